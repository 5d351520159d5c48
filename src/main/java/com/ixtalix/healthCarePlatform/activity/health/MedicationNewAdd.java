/*
 * Activity for entering a new medication reminder and sending it to the server through
 * SetupService. onCreate must bind views first (initView), then set up the title bar, then reset
 * the toggles and sync the panel visibility (initData), and only then attach listeners
 * (initEvents). The user types a name, picks a unit, chooses long-term or a start/end range, and
 * turns on any of four intake slots (breakfast, lunch, dinner, bedtime), each with a time, dose
 * and interval. The date, time, interval and unit pickers are bottom popups that all share the
 * dateWindow field. The submit handler checks the fields in a fixed order, stops at the first gap,
 * and otherwise posts every value in one updateMedication call.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用药提醒新建
 */
public class MedicationNewAdd extends BaseActivity {

	private TopBar mBar;// 标题栏
	private Switch switchLongdate;// 是否是长期开关
	private RelativeLayout llStartDate;
	private RelativeLayout llEndDate;
	private ToggleButton tbtnBreakfast;// 早餐开关
	private ToggleButton tbtnLunch;// 中餐开关
	private ToggleButton tbtnDinner;// 晚餐开关
	private ToggleButton tbtnSleep;// 睡前开关
	private RelativeLayout llBreakfast;// 早餐模块父布局/消失容器
	private RelativeLayout llLunch;// 中餐模块父布局/消失容器
	private RelativeLayout llDinner;// 晚餐模块父布局/消失容器
	private RelativeLayout llSleep;// 睡前模块父布局/消失容器
	private TextView tvStartTime;// 开始时间
	private TextView tvEndTime;// 结束时间
	private TextView tvBreakfast;// 早餐时间
	private TextView tvLunch;// 中餐时间
	private TextView tvDinner;// 晚餐时间
	private TextView tvSleep;// 睡前设置时间
	private Button btnSubmit;// 新增
	private EditText etName;// 药品名称
	private EditText mEtUnit;// 计量单位
	private SegmentView svBreakfast;// 早餐吃饭时间先后open或close
	private SegmentView svLunch;// 中餐吃饭时间先后open或close
	private SegmentView svDinner;// 晚餐吃饭时间先后open或close
	private EditText weightBreakfast;// 早上用药药量
	private EditText weightLunch;// 中午用药药量
	private EditText weightDinner;// 晚上用药药量
	private EditText weightSleep;// 睡前用药药量
	private String startTime;// 开始日期
	private String endTime;// 结束日期
	/**
	 * Holds whichever popup is showing now; each show method replaces it, and that popup's OK and
	 * cancel buttons dismiss it through this field.
	 */
	private BasePopupWindow dateWindow;
	private BasePopupWindow tiemWindow;
	/**
	 * Created in initView; submit sets a new result listener on it before each call.
	 */
	private SetupService mService;
	private TextView daysBreakfast;
	private String daysBreakfastVal;
	private TextView daysLunch;
	private String daysLunchVal;
	private TextView daysDinner;
	private String daysDinnerVal;
	private TextView daysSleep;
	private String daysSleepVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medication_new_add);
		// Every later step dereferences the view fields, so binding must come first.
		initView();// 初始化控件
		onCreateTitleBar();
		// Runs before initEvents, so the setChecked calls here fire no listener and the panel
		// visibility has to be set by hand below.
		initData();
		initEvents();// 注册控件监听事件
	}

	@Override
	protected void initView() {
		// Built here so that it exists before the submit listener can use it.
		mService = new SetupService();
		etName = (EditText) findViewById(R.id.et_name);// 药品名称
		tvStartTime = (TextView) findViewById(R.id.tv_start_date);// 开始时间
		tvEndTime = (TextView) findViewById(R.id.tv_end_date);// 结束时间
		tbtnBreakfast = (ToggleButton) findViewById(R.id.tbtn_breakfast);// 早餐开关
		tbtnLunch = (ToggleButton) findViewById(R.id.tbtn_lunch);// 中餐开关
		tbtnDinner = (ToggleButton) findViewById(R.id.tbtn_dinner);// 晚餐开关
		tbtnSleep = (ToggleButton) findViewById(R.id.tbtn_sleep);// 睡前开关
		llBreakfast = (RelativeLayout) findViewById(R.id.ll_breakfast);// 早餐模块父布局/消失容器
		llLunch = (RelativeLayout) findViewById(R.id.ll_lunch);// 中餐模块父布局/消失容器
		llDinner = (RelativeLayout) findViewById(R.id.ll_dinner);// 晚餐模块父布局/消失容器
		llSleep = (RelativeLayout) findViewById(R.id.ll_sleep);// 睡前模块父布局/消失容器
		switchLongdate = (Switch) findViewById(R.id.switch_longdate);// 是否是长期开关
		llStartDate = (RelativeLayout) findViewById(R.id.ll_start_date);// 开始日期
		llEndDate = (RelativeLayout) findViewById(R.id.ll_end_date);// 结束日期
		tvBreakfast = (TextView) findViewById(R.id.tv_breakfast);// 早餐时间
		tvLunch = (TextView) findViewById(R.id.tv_lunch);// 中餐时间
		tvDinner = (TextView) findViewById(R.id.tv_dinner);// 晚餐时间
		tvSleep = (TextView) findViewById(R.id.tv_sleep);// 睡前设置时间
		btnSubmit = (Button) findViewById(R.id.btn_submit);// 新增
		svBreakfast = (SegmentView) findViewById(R.id.sv_breakfast);// 早餐吃饭时间先后open或close
		svLunch = (SegmentView) findViewById(R.id.sv_lunch);// 中餐吃饭时间先后open或close
		svDinner = (SegmentView) findViewById(R.id.sv_dinner);// 晚餐吃饭时间先后open或close
		mEtUnit = (EditText) findViewById(R.id.et_unit);// 计量单位
		weightBreakfast = (EditText) findViewById(R.id.et_weight_breakfast);// 早上用药药量
		weightLunch = (EditText) findViewById(R.id.et_weight_lunch);// 中午用药药量
		weightDinner = (EditText) findViewById(R.id.et_weight_dinner);// 晚上用药药量
		weightSleep = (EditText) findViewById(R.id.et_weight_sleep);// 睡前用药药量
		daysBreakfast = (TextView) findViewById(R.id.tv_days_breakfast);// 早餐间隔天数
		daysLunch = (TextView) findViewById(R.id.tv_days_lunch);// 中餐间隔天数
		daysDinner = (TextView) findViewById(R.id.tv_days_dinner);// 晚餐间隔天数
		daysSleep = (TextView) findViewById(R.id.tv_days_sleep);// 睡前间隔天数
	}

	/**
	 * Starts the meal slots unchecked and makes each panel and the date rows match the current
	 * switch states. The bedtime toggle is not reset, so its panel follows the state the layout
	 * gives it.
	 */
	private void initData() {

		tbtnBreakfast.setChecked(false);
		tbtnLunch.setChecked(false);
		tbtnDinner.setChecked(false);

		if (tbtnBreakfast.isChecked()) {
			llBreakfast.setVisibility(View.VISIBLE);
		} else {
			llBreakfast.setVisibility(View.GONE);
		}

		if (tbtnLunch.isChecked()) {
			llLunch.setVisibility(View.VISIBLE);
		} else {
			llLunch.setVisibility(View.GONE);
		}

		if (tbtnDinner.isChecked()) {
			llDinner.setVisibility(View.VISIBLE);
		} else {
			llDinner.setVisibility(View.GONE);
		}

		if (tbtnSleep.isChecked()) {
			llSleep.setVisibility(View.VISIBLE);
		} else {
			llSleep.setVisibility(View.GONE);
		}

		// 设置是否需要开始日期/结束日期
		if (switchLongdate.isChecked()) {
			// 长期
			llStartDate.setVisibility(View.GONE);
			llEndDate.setVisibility(View.GONE);
		} else {
			// 短期
			llStartDate.setVisibility(View.VISIBLE);
			llEndDate.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreateTitleBar() {
		mBar = (TopBar) findViewById(R.id.titlebar);
		// Left button closes the screen without saving; the right button has no action.
		mBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void leftButtonOnClick() {
				finish();
			}

			@Override
			public void rightButtonOnClick() {
			}

		});
	}

	@Override
	protected void initEvents() {
		// 计量单位
		mEtUnit.setFocusable(false);
		mEtUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnitWindows(mEtUnit);
			}
		});
		// 设置早餐开关切换事件
		tbtnBreakfast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					llBreakfast.setVisibility(View.VISIBLE);
				} else {
					llBreakfast.setVisibility(View.GONE);
				}
			}
		});
		// 设置中餐开关切换事件
		tbtnLunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					llLunch.setVisibility(View.VISIBLE);
				} else {
					llLunch.setVisibility(View.GONE);
				}
			}
		});
		// 设置晚餐开关切换事件
		tbtnDinner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					llDinner.setVisibility(View.VISIBLE);
				} else {
					llDinner.setVisibility(View.GONE);
				}
			}
		});
		// 设置睡前开关切换事件
		tbtnSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					llSleep.setVisibility(View.VISIBLE);
				} else {
					llSleep.setVisibility(View.GONE);
				}
			}
		});

		// Only the end-date row follows this switch; the start row keeps whatever visibility it
		// already has.
		switchLongdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 长期
					llEndDate.setVisibility(View.GONE);
				} else {
					// 短期
					llEndDate.setVisibility(View.VISIBLE);
				}
			}
		});
		// 选择开始日期
		tvStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已选结束日期时，以结束日期为上界
				if (!"".equals(tvEndTime.getText().toString())) {
					// The label holds the date, two spaces and a weekday; showDateWindow's parse
					// reads only the leading yyyy-M-d part.
					showDateWindow(tvStartTime, "", tvEndTime.getText().toString());
				} else {
					showDateWindow(tvStartTime, "", "");
				}
			}
		});
		// 选择结束日期
		tvEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已选开始日期时，以开始日期为下界
				if (!"".equals(tvStartTime.getText().toString())) {
					showDateWindow(tvEndTime, tvStartTime.getText().toString(), "");
				} else {
					showDateWindow(tvEndTime, "", "");
				}
			}
		});
		// 早餐时间设置
		tvBreakfast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindow(tvBreakfast);
			}
		});
		// 中餐时间设置
		tvLunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindow(tvLunch);
			}
		});

		// 晚餐时间设置
		tvDinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindow(tvDinner);
			}
		});

		// 睡前时间设置
		tvSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeWindow(tvSleep);
			}
		});

		// 早餐间隔天数
		daysBreakfast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysWindows(daysBreakfast);
			}
		});
		// 中餐间隔天数
		daysLunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysWindows(daysLunch);
			}
		});
		// 晚餐间隔天数
		daysDinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysWindows(daysDinner);
			}
		});
		// 睡前间隔天数
		daysSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDaysWindows(daysSleep);
			}
		});

		// 新建提交按钮
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set on every tap, before validation, so the callbacks of the latest submit are
				// the ones used. On success the dialog closes, a toast shows and the screen
				// finishes; on error, LoginUnuseHandle gets the first chance, and only if it
				// returns false is the message shown.
				mService.setResultListener(new OnResultListener() {
					@Override
					public void onSuccess(Object result) {
						closeProcessDialog();
						showShortToast("保存成功");
						finish();
					}

					@Override
					public void onError(String message) {
						if (!LoginUnuseHandle.handleUnLogin(MedicationNewAdd.this, message)) {
							showShortToast(message);
						}
						closeProcessDialog();
					}
				});

				// 药的名称/计量单位
				String name = etName.getText().toString().trim();
				String unit = mEtUnit.getText().toString().trim();

				//判断单位是否为空，为空提示
				if ("".equals(unit)) {
					showShortToast("请填写计量单位");
					// 让计量单位获取焦点
					mEtUnit.setFocusable(true);
					return;
				}
				//判断药名是否为空，为空提示
				if ("".equals(name)) {
					showShortToast("请填写药名");
					// 让药品名称获取焦点
					etName.setFocusable(true);
					return;
				}
				//开始日期和结束日期，是否需要长期服用的问题
				String startDate = "";
				String endDate = "";
				String longTermFlag = "";
				// 获取是否是长期的开关状态
				if (switchLongdate.isChecked()) {
					// 长期
					longTermFlag = "1";

					startDate = tvStartTime.getText().toString().trim();
					if ("".equals(startDate)) {
						// 提示用户选择起始提醒日期
						showShortToast("请选择开始提醒日期");
						// Reopens the start picker for the user, bounded above by the end date if
						// one is already chosen.
						if (!"".equals(tvEndTime.getText().toString())) {
							// 如果用户已经选择了结束日期，则以结束日期为上界任选
							showDateWindow(tvStartTime, "", tvEndTime.getText().toString());
						} else {
							showDateWindow(tvStartTime, "", "");
						}
						return;
					}
				} else {
					// A fixed-range reminder sends an empty flag and needs both dates, with the
					// start checked before the end.
					longTermFlag = "";

					// 提醒结束/开始日期
					endDate = tvEndTime.getText().toString().trim();
					startDate = tvStartTime.getText().toString().trim();

					// 判断是否为空
					// 如果是开始时间为空
					if ("".equals(startDate)) {
						// 提示用户选择起始提醒日期
						showShortToast("请选择开始提醒日期");

						if (!"".equals(tvEndTime.getText().toString())) {
							// 如果用户已经选择了结束日期，则以结束日期为上界任选
							showDateWindow(tvStartTime, "", tvEndTime.getText().toString());
						} else {
							// 如果用户未选定结束日期，则不限制任选
							showDateWindow(tvStartTime, "", "");
						}
						return;
					}
					// 如果结束时间为空
					if ("".equals(endDate)) {
						// 提示用户选择结束提醒日期
						showShortToast("请选择结束提醒日期");
						// The end picker is bounded below by the chosen start date, so the end
						// cannot precede it.
						if (!"".equals(tvStartTime.getText().toString())) {
							showDateWindow(tvEndTime, tvStartTime.getText().toString(), "");
						} else {
							showDateWindow(tvEndTime, "", "");
						}
						return;
					}
				}

				// 早上的药品内容
				String takeTimeB4 = "";// 早餐用药时间
				String takeTimeB4Pat = "";// 早餐时间前后
				String taketimeB4ShedWeight = "";// 早餐用药重量
				String taketimeB4SheDaysWeight = "";// 早餐间隔天数
				// 判断是否选用了早餐用药
				if (tbtnBreakfast.isChecked()) {
					// 如果选择了早餐用药 判断是否有相应的用药具体时间
					String takeTimeB4T = tvBreakfast.getText().toString().trim();
					if ("".equals(takeTimeB4T)) {
						// 提示用户设置时间
						showShortToast("请选择早餐吃饭时间");

						showTimeWindow(tvBreakfast);
						return;
					}
					// 存储早餐的用药时间
					takeTimeB4 = takeTimeB4T + ":00";

					// Flag is 0 when the segment control is checked and 1 otherwise; an unchecked
					// slot sends an empty flag.
					takeTimeB4Pat = "1";
					if (svBreakfast.isChecked()) {
						takeTimeB4Pat = "0";
					}

					// 用户已选择服药时间，需要判断早上用药量
					taketimeB4ShedWeight = weightBreakfast.getText().toString();
					// 紧接着判断用户是否已经填写药量
					if ("".equals(taketimeB4ShedWeight)) {
						showShortToast("请填写早上用药剂量");

						// 让早上用药的剂量填写栏获取焦点
						weightBreakfast.setFocusable(true);
						return;
					}

					// 判断早上间隔的天数
					String daysBreakfastVal = daysBreakfast.getText().toString();
					// Keeps the text before 天(, e.g. "3天(隔3天吃)" gives "3"; this needs the label to
					// contain 天(, as every entry from the interval popup does.
					taketimeB4SheDaysWeight = daysBreakfastVal.substring(0, daysBreakfastVal.indexOf("天("));
				}

				// 中餐的药品内容
				String takeTimeNo = "";// 中餐用药时间
				String takeTimeNoPat = "";// 中餐时间前后
				String taketimeNoShedWeight = "";// 中餐用药重量
				String taketimeNoSheDaysWeight = "";// 中餐间隔天数
				// 判断是否选用了中餐用药
				if (tbtnLunch.isChecked()) {
					// 如果选择了中餐用药 判断是否有相应的用药具体时间
					String takeTimeNoT = tvLunch.getText().toString().trim();
					if ("".equals(takeTimeNoT)) {
						// 提示用户设置中餐时间
						showShortToast("请选择午餐吃饭时间");

						showTimeWindow(tvLunch);
						return;
					}
					// 存储中餐的用药时间
					takeTimeNo = takeTimeNoT + ":00";

					takeTimeNoPat = "1";
					if (svLunch.isChecked()) {
						takeTimeNoPat = "0";
					}

					// 用户已选择服药时间，需要判断中午用药量
					taketimeNoShedWeight = weightLunch.getText().toString();
					// 紧接着判断用户是否已经填写药量
					if ("".equals(taketimeNoShedWeight)) {
						showShortToast("请填写中午用药剂量");

						// 让中午用药的剂量填写栏获取焦点
						weightLunch.setFocusable(true);
						return;
					}

					// 判断中午间隔的天数
					String daysLunchVal = daysLunch.getText().toString();
					// Same extraction as breakfast, e.g. "0天(每天吃)" gives "0".
					taketimeNoSheDaysWeight = daysLunchVal.substring(0, daysLunchVal.indexOf("天("));
				}

				// 晚上的药品内容
				String takeTimeNi = "";// 晚餐用药时间
				String takeTimeNiPat = "";// 晚餐时间前后
				String taketimeNiShedWeight = "";// 晚餐用药重量
				String taketimeNiSheDaysWeight = "";// 晚餐间隔的天数
				// 判断是否选用了晚餐用药
				if (tbtnDinner.isChecked()) {
					// 如果选择了晚餐用药 判断是否有相应的用药具体时间
					String takeTimeNiT = tvDinner.getText().toString().trim();
					if ("".equals(takeTimeNiT)) {
						// 提示用户设置晚餐时间
						showShortToast("请选择晚餐吃饭时间");

						showTimeWindow(tvDinner);
						return;
					}
					// 存储晚餐的用药时间
					takeTimeNi = takeTimeNiT + ":00";

					takeTimeNiPat = "1";
					if (svDinner.isChecked()) {
						takeTimeNiPat = "0";
					}

					// 用户已选择服药时间，需要判断晚餐用药量
					taketimeNiShedWeight = weightDinner.getText().toString();
					// 紧接着判断用户是否已经填写药量
					if ("".equals(taketimeNiShedWeight)) {
						showShortToast("请填写晚上用药剂量");

						// 让晚餐用药的剂量填写栏获取焦点
						weightDinner.setFocusable(true);
						return;
					}

					// 判断晚上间隔的天数
					String daysDinnerVal = daysDinner.getText().toString();
					// Same extraction as breakfast, applied to the dinner interval label.
					taketimeNiSheDaysWeight = daysDinnerVal.substring(0, daysDinnerVal.indexOf("天("));
				}

				// 睡前的药品内容
				String takeTimeSleep = "";// 睡前用药时间
				String taketimeSleepShedWeight = "";// 睡前用药重量
				String taketimeSleepSheDaysWeight = "";// 睡前间隔天数

				// 判断是否选用了睡前用药
				if (tbtnSleep.isChecked()) {
					// 如果选择了睡前用药 判断是否有相应的用药具体时间
					String takeTimeSleepT = tvSleep.getText().toString().trim();
					if ("".equals(takeTimeSleepT)) {
						// 提示用户设置睡前时间
						showShortToast("请选择晚餐吃饭时间");

						showTimeWindow(tvSleep);
						return;
					}
					// 存储睡前的用药时间
					takeTimeSleep = takeTimeSleepT + ":00";

					// 用户已选择服药时间，需要判断睡前用药量
					taketimeSleepShedWeight = weightSleep.getText().toString();
					// 紧接着判断用户是否已经填写药量
					if ("".equals(taketimeSleepShedWeight)) {
						showShortToast("请填写晚上用药剂量");

						// 让睡前用药的剂量填写栏获取焦点
						weightSleep.setFocusable(true);
						return;
					}

					// 判断睡前间隔的天数
					String daysSleepVal = daysSleep.getText().toString();
					// Same extraction as the other slots, applied to the bedtime interval label.
					taketimeSleepSheDaysWeight = daysSleepVal.substring(0, daysSleepVal.indexOf("天("));
				}

				// Shown only after every check has passed; both result callbacks close it.
				showUnClickableProcessDialog(MedicationNewAdd.this, R.string.submiting);

				// 将用药的所有信息 新建用药提醒用药信息
				mService.updateMedication(
						takeTimeB4Pat,// 早餐吃饭时间先后
						takeTimeNiPat,// 晚餐吃饭时间先后
						takeTimeNoPat,// 中餐吃饭时间先后
						takeTimeB4,// 早餐用药时间
						takeTimeNi,// 晚餐用药时间
						endDate.split("  ")[0],// 提醒结束时间
						takeTimeNo,// 中餐用药时间
						name,// 药名
						takeTimeSleep,// 睡前用药时间
						startDate.split("  ")[0],// 提醒开始时间
						longTermFlag,// 是否长期提醒
						taketimeB4ShedWeight + unit,//早上用药量包含计量单位
						taketimeB4SheDaysWeight,//早上间隔天数
						taketimeNoShedWeight + unit,//中午用药量
						taketimeNoSheDaysWeight,//中午间隔天数
						taketimeNiShedWeight + unit,//晚上用药量
						taketimeNiSheDaysWeight,//晚上间隔天数
						taketimeSleepShedWeight + unit,//睡前用药量
						taketimeSleepSheDaysWeight//睡前间隔天数
						);
			}
		});

	}

	/**
	 * 设置开始日期结束日期
	 * 
	 * @param tv 显示所选日期的控件
	 * @param minDate 可选下界，空串表示不限制
	 * @param maxDate 可选上界，空串表示不限制
	 */
	private void showDateWindow(final TextView tv, String minDate, String maxDate) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Hides the soft keyboard first so the popup is not drawn behind it.
		final LayoutInflater layoutInflater = getLayoutInflater();
		final View popupWindow = layoutInflater.inflate(R.layout.activity_select_date_popup_window, null);
		// 确定按钮
		final TextView tvOk = (TextView) popupWindow.findViewById(R.id.tv_ok);
		final DatePicker datePicker = (DatePicker) popupWindow.findViewById(R.id.datePickerStart);
		Date mMaxDate = null;// 上界日期
		Date mMinDate = null;// 下界日期

		// Pattern for the bounds; a label such as "2024-5-7  <weekday>" still parses because parse
		// stops after the date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// An empty bound means no limit on that side.
		if (!"".equals(minDate)) {
			// 如果有有效的下界，则限制下界选择
			try {
				mMinDate = sdf.parse(minDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 限制下界
			datePicker.setMinDate(mMinDate.getTime());
		}
		if (!"".equals(maxDate)) {
			// 如果有有效的上界，则限制上界选择
			try {
				mMaxDate = sdf.parse(maxDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 限制上界
			datePicker.setMaxDate(mMaxDate.getTime());
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months are zero-based, hence the +1; month and day are not
				// zero-padded, so month index 2 and day 4 give "-3-4".
				String datetime = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-"
						+ datePicker.getDayOfMonth();
				// Updated with the confirmed date whichever label the popup was opened for.
				startTime = datetime;
				// 获取日期星期
				String weekDate = DateUtil.getWeekOfDate(DateUtil.strToDate(datetime, "yyyy-MM-dd"));
				// Joins the date and weekday with two spaces; submit splits on the same two spaces
				// to recover the date.
				String dataText = datetime + "  " + weekDate;
				// 设置时间
				tv.setText(dataText);
				dateWindow.dismiss();
			}
		});

		final TextView tvOff = (TextView) popupWindow.findViewById(R.id.tv_off);
		tvOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}

		});
		// A new popup is built on each call and stored in dateWindow so the button handlers can
		// dismiss it. The start-date view only anchors the window, which appears at the bottom,
		// centred.
		dateWindow = new BasePopupWindow(this, popupWindow, R.style.AnimBottom, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dateWindow.showAtLocation((View) findViewById(R.id.tv_start_date), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 选择时间
	 * 
	 * @param tv 显示所选时间的控件
	 */
	private void showTimeWindow(final TextView tv) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final LayoutInflater layoutInflater = getLayoutInflater();
		final View popupWindow = layoutInflater.inflate(R.layout.activity_select_time_popup_window, null);
		// 确定按钮
		final TextView tvOk = (TextView) popupWindow.findViewById(R.id.tv_ok);
		final TimePicker timePicker = (TimePicker) popupWindow.findViewById(R.id.timePicker);
		// 设置24小时显示效果
		timePicker.setIs24HourView(true);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户选择时间
				String mHour = "";
				// Pads to two digits, e.g. hour 7 and minute 5 give "07:05", the form that submit
				// extends with ":00".
				if (timePicker.getCurrentHour() < 10) {
					mHour = "0" + timePicker.getCurrentHour();
				} else {
					mHour = "" + timePicker.getCurrentHour();
				}
				String mMinute = "";
				if (timePicker.getCurrentMinute() < 10) {
					mMinute = "0" + timePicker.getCurrentMinute();
				} else {
					mMinute = "" + timePicker.getCurrentMinute();
				}

				// 设置时间
				tv.setText(mHour + ":" + mMinute);

				// The time popup is dismissed through the shared dateWindow field as well.
				dateWindow.dismiss();
			}
		});
		final TextView tvOff = (TextView) popupWindow.findViewById(R.id.tv_off);
		tvOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}

		});
		dateWindow = new BasePopupWindow(this, popupWindow, R.style.AnimBottom, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dateWindow.showAtLocation((View) findViewById(R.id.tv_start_date), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 选择间隔天数
	 * 
	 * @param tv 显示所选天数的控件
	 */
	private void showDaysWindows(final TextView tv) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final LayoutInflater layoutInflater = getLayoutInflater();
		final View popupWindow = layoutInflater.inflate(R.layout.activity_select_ever_days_popup, null);
		// 确定按钮
		final TextView tvOk = (TextView) popupWindow.findViewById(R.id.tv_ok);
		final NumberPicker daysPickerView = (NumberPicker) popupWindow.findViewById(R.id.daysPickerView);

		// Each label's index equals its day count, and submit reads that count back from the text
		// before 天(.
		final String[] days = { "0天(每天吃)", "1天(隔1天吃)", "2天(隔2天吃)", "3天(隔3天吃)", "4天(隔4天吃)", "5天(隔5天吃)", "6天(隔6天吃)", "7天(隔7天吃)",
				"8天(隔8天吃)", "9天(隔9天吃)", "10天(隔10天吃)", "11天(隔11天吃)", "12天(隔12天吃)", "13天(隔13天吃)", "14天(隔14天吃)", "15天(隔15天吃)",
				"16天(隔16天吃)", "17天(隔17天吃)", "18天(隔18天吃)", "19天(隔19天吃)", "20天(隔20天吃)", "21天(隔21天吃)", "22天(隔22天吃)", "23天(隔23天吃)",
				"24天(隔24天吃)", "25天(隔25天吃)", "26天(隔26天吃)", "27天(隔27天吃)", "28天(隔28天吃)", "29天(隔29天吃)", "30天(隔30天吃)" };
		// Range 0..30 covers all 31 labels, so getValue can index the days array directly.
		daysPickerView.setDisplayedValues(days);
		daysPickerView.setMinValue(0);
		daysPickerView.setMaxValue(30);

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the full label; submit later extracts only the number from it.
				tv.setText(days[daysPickerView.getValue()]);
				dateWindow.dismiss();
			}
		});
		final TextView tvOff = (TextView) popupWindow.findViewById(R.id.tv_off);
		tvOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}

		});
		dateWindow = new BasePopupWindow(this, popupWindow, R.style.AnimBottom, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dateWindow.showAtLocation((View) findViewById(R.id.tv_start_date), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 选择用药计量单位
	 */
	private void showUnitWindows(final TextView tv) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final LayoutInflater layoutInflater = getLayoutInflater();
		final View popupWindow = layoutInflater.inflate(R.layout.activity_select_unit_popup_window, null);
		// 确定按钮
		final TextView tvOk = (TextView) popupWindow.findViewById(R.id.tv_ok);
		final NumberPicker unitPickerView = (NumberPicker) popupWindow.findViewById(R.id.unitPickerView);

		// Seven entries match the 0..6 range set below; the picked index is used straight into
		// this array.
		final String[] units = { "颗", "片", "克", "毫克", "升", "毫升", "其他" };
		unitPickerView.setDisplayedValues(units);
		unitPickerView.setMinValue(0);
		unitPickerView.setMaxValue(6);

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 其他 clears the field and turns it into a normal text input: focusable, not
				// clickable, focused, and with the keyboard toggled on once the popup closes.
				if ("其他".equals(units[unitPickerView.getValue()])) {
					// 设置其他选项
					// 提示用户填写其他计量单位
					tv.setText("");

					tv.setFocusable(true);
					tv.setFocusableInTouchMode(true);
					tv.setClickable(false);

					tv.requestFocus();

					dateWindow.dismiss();
					InputMethodManager inputManager = 
							(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					
					// The keyboard was hidden when this popup opened, so toggling it here shows it
					// for typing the custom unit.
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					// Writes the chosen unit; submit appends this text to each dose.
					tv.setText(units[unitPickerView.getValue()]);
					dateWindow.dismiss();
				}
			}
		});
		final TextView tvOff = (TextView) popupWindow.findViewById(R.id.tv_off);
		tvOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}

		});
		// Stored in the shared field, replacing any earlier popup reference, so OK and cancel can
		// dismiss this one.
		dateWindow = new BasePopupWindow(this, popupWindow, R.style.AnimBottom, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dateWindow.showAtLocation((View) findViewById(R.id.tv_start_date), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
