/*
 * Builds the drop-down pickers used by forms. Each pick shows a list of names in a popup below an
 * anchor view. A tap closes that popup and either calls back or opens the next level under the
 * same anchor. Multi-level choices (city, district, hospital; disease, department, sub-department)
 * chain these popups. The chosen parents are carried forward in closures until the last level
 * reports through an OnResultBackListener. Dates go through a system date dialog instead. Some
 * methods read the listener set with setListener, while others take one as an argument.
 */
package com.ixtalix.healthCarePlatform.activity.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.model.Country;
import com.ixtalix.healthCarePlatform.model.Hospital;
import com.ixtalix.healthCarePlatform.model.MCity;
import com.ixtalix.healthCarePlatform.model.MDepartment;
import com.ixtalix.healthCarePlatform.model.MDepartmentSub;
import com.ixtalix.healthCarePlatform.model.MDisease;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 筛选：在控件下方弹出选择列表（医院、科室、病种、类型）或日期选择框
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Filter {

	private Activity mActivity;
	// Read only by initDatePicker and initComboPicker; every other picker uses the listener passed
	// to it.
	private OnResultBackListener mListener;

	// onBack(Object) carries single picks. The three-argument onBack carries disease, department
	// and sub-department, with null for any level that was skipped. onPictypeBack carries
	// initComboPicker picks.
	public interface OnResultBackListener {
		void onBack(Object result);

		void onBack(MDisease disease, MDepartment department, MDepartmentSub departmentSub);

		void onPictypeBack(MSimpleModel model);
	}

	public Filter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 监听在选中时才读取，可在 init 方法之前或之后设置
	 */
	public void setListener(OnResultBackListener listener) {
		mListener = listener;
	}

	/**
	 * 日期选择，以控件中的 yyyy-MM-dd 为初始日期，选中后经 onBack(Object) 返回同样格式的字符串
	 */
	public void initDatePicker(TextView textView) {
		Calendar calendar = Calendar.getInstance();
		// When strToDate returns null, the calendar keeps the current date as the dialog's
		// starting day.
		Date date = DateUtil.strToDate(textView.getText().toString(), "yyyy-MM-dd");
		if (date != null) {
			calendar.setTime(date);
		}
		new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				if (mListener != null) {
					// DatePicker months start at 0, so month + 1 is written and both parts are
					// zero-padded: picker month 2 and day 5 become 03 and 05.
					mListener.onBack(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 选中项经 onPictypeBack 返回
	 */
	public void initComboPicker(TextView textView, final List<MSimpleModel> list) {
		pop(textView, names(list), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					// position can index list directly because names keeps one name per element,
					// in the same order.
					mListener.onPictypeBack(list.get(position));
				}
			}
		});
	}

	/**
	 * list 为 MSimpleModel，选中项经 onBack(Object) 返回
	 */
	public void initComboPickerObject(LinearLayout layout, final List list, final OnResultBackListener listener) {
		pop(layout, names(list), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onBack(list.get(position));
			}
		});
	}

	public void initHospital(LinearLayout layout, List<Hospital> list, OnResultBackListener listener) {
		popHospital(layout, list, listener);
	}

	/**
	 * 服务端返回的是城市列表（MCity），依次选城市、区县、医院，选中的医院经 onBack(Object) 返回
	 */
	public void popHospital(final View anchor, List<Hospital> list, final OnResultBackListener listener) {
		// Each level reads the child list of the item just picked: MCity.list gives the districts
		// and Country.list gives the hospitals.
		final List<MCity> cities = (List) list;
		pop(anchor, names(cities), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final List<Country> countries = cities.get(position).list;
				// The next popup reuses the same anchor, so every level opens in the same place
				// once the previous one has been dismissed.
				pop(anchor, names(countries), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						final List<Hospital> hospitals = countries.get(position).list;
						pop(anchor, names(hospitals), new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								listener.onBack(hospitals.get(position));
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 先选科室，有亚专科时再选亚专科，经 onBack(null, 科室, 亚专科或 null) 返回
	 */
	public void popConsultDepart(TextView textView, List list, OnResultBackListener listener) {
		// Passing null as the disease makes the callback report only the department levels.
		popDepart(textView, null, list, listener);
	}

	/**
	 * 先选病种，再选该病种的科室和亚专科，经 onBack(病种, 科室, 亚专科) 返回
	 */
	public void popDisease(final TextView textView, final List<MDisease> list, final OnResultBackListener listener) {
		pop(textView, names(list), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MDisease disease = list.get(position);
				// A disease without departments ends the pick at once, with null department and
				// sub-department.
				if (disease.departmentList == null || disease.departmentList.isEmpty()) {
					listener.onBack(disease, null, null);
				} else {
					// The chosen disease is handed to popDepart so it comes back alongside the
					// department.
					popDepart(textView, disease, disease.departmentList, listener);
				}
			}
		});
	}

	private void popDepart(final View anchor, final MDisease disease, final List list,
			final OnResultBackListener listener) {
		pop(anchor, names(list), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final MDepartment department = (MDepartment) list.get(position);
				final List subList = department.subList;
				// A department with no sub-departments ends the chain here, with null as the third
				// argument.
				if (subList == null || subList.isEmpty()) {
					listener.onBack(disease, department, null);
					return;
				}
				pop(anchor, names(subList), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						listener.onBack(disease, department, (MDepartmentSub) subList.get(position));
					}
				});
			}
		});
	}

	// Maps each element to its display text by runtime type, keeping the input order that the
	// click handlers rely on when they index by position. Anything not matched by the earlier
	// checks is cast to MDepartmentSub, so an element of another type throws ClassCastException.
	private List<String> names(List list) {
		List<String> names = new ArrayList<String>();
		for (Object o : list) {
			if (o instanceof MSimpleModel) {
				names.add(((MSimpleModel) o).name);
			} else if (o instanceof MCity) {
				names.add(((MCity) o).name);
			} else if (o instanceof Country) {
				names.add(((Country) o).name);
			} else if (o instanceof Hospital) {
				names.add(((Hospital) o).name);
			} else if (o instanceof MDisease) {
				names.add(((MDisease) o).name);
			} else if (o instanceof MDepartment) {
				names.add(((MDepartment) o).deptName);
			} else {
				names.add(((MDepartmentSub) o).subName);
			}
		}
		return names;
	}

	/**
	 * 在 anchor 下方弹出列表，点击后关闭并回调
	 */
	private void pop(View anchor, List<String> names, final AdapterView.OnItemClickListener listener) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.list_view_simple, null);
		final BasePopupWindow popWindow = new BasePopupWindow(mActivity, view);
		ListView listView = (ListView) view.findViewById(R.id.pop_view);
		listView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismiss comes first, so a listener that opens the next level shows it only after
				// this popup is gone.
				popWindow.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		popWindow.showAsDropDown(anchor);
	}
}
