/*
 * Shows a paged list of consultations of one type, loaded through AskService into an AutoListView
 * backed by askDataList and AskAdapter. Page 1 is reloaded by several paths: pull-to-refresh, the
 * push listener, the 30 s timer, onResume when isFromBegin is set, and results coming back from
 * started activities. Load-more moves to the next page. A row click branches on the status and
 * read flag stored in the row's views: it can show the queue position, offer payment, or open
 * AskDetail. Alipay payment runs on a background thread and reports back through mHandler, which
 * marks the row paid and opens its detail. All these paths share mPage, askDataList and the
 * adapter.
 */
package com.ixtalix.healthCarePlatform.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.common.PayDailog;
import com.ixtalix.healthCarePlatform.activity.common.PayResult;
import com.ixtalix.healthCarePlatform.activity.health.AskDetail;
import com.ixtalix.healthCarePlatform.activity.health.AskList;
import com.ixtalix.healthCarePlatform.activity.health.ConsultChooseDoctorList;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.adapter.AskAdapter;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.BaseFragment;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.BaseDialog;
import com.ixtalix.healthCarePlatform.model.MAsk;
import com.ixtalix.healthCarePlatform.service.AskService;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnFragmentCallBack;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DealingAsk extends BaseFragment {
	private View mView;
	// Pages start at 1. Every reload sets mPage to 1 first, because getData's success handler
	// clears the list only when mPage is 1.
	private int mPage;// 当前加载页数
	// Read from the "type" argument and sent with each list request. A value of 1 turns on the
	// timer refresh and makes finished consultations drop out of the list on return from the
	// detail.
	private int mType;
	private List<MAsk> askDataList = null;
	private AutoListView mListView;
	private AskAdapter askAdt = null;
	private AskService askService = new AskService();
	private OnFragmentCallBack fragmentCallBack = null;
	private HealthyService mService;
	// Comes from the "isFromBegin" argument. Only when it is true does onResume reload page 1.
	private boolean isFromBegin;
	private boolean isCompleteOnactivity;//收到过onActivityResult后，onResume中不再调用getData()
	private Timer mTimer;
	private TimerTask mTask;
	private boolean isTimerPause;//为true时定时器执行刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ask_list, null);
		// Order matters: initEvents uses mListView and calls getData, which needs the list,
		// adapter and service that initView creates.
		initView();
		onCreateTitleBar();
		initEvents();
		return mView;
	}

	@Override
	protected void onCreateTitleBar() {
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) mView.findViewById(R.id.list_view);
		askDataList = new ArrayList<MAsk>();
		askAdt = new AskAdapter(getActivity(), askDataList, mListView);
		mService=new HealthyService();
		mListView.setAdapter(askAdt);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mType = getArguments().getInt("type");
			isFromBegin = bundle.getBoolean("isFromBegin");
		}
		
		//创建定时器，每隔30s去刷新一次，开始的3s后执行
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// The timer task runs on the Timer's own background thread, first after 3 s and then every
		// 30 s, and posts the reload to the main thread. It reloads page 1 only while isTimerPause
		// is true, which is between onResume and onPause and only when mType is 1.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(isTimerPause){
							mPage=1;
							getData();
						}
					}
				});
			}
		}, 3000,1000 * 30);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// isCompleteOnactivity is never reset in this class. After the first returned activity
		// result, onResume stops reloading for the rest of the fragment's life.
		if(isFromBegin){
			if(!isCompleteOnactivity){
				mPage = 1;
				getData();
			}
		}
		if(mType==1){
			// 启动定时器
			isTimerPause=true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isTimerPause=false;
		// 定时器暂停
	}
	@Override
	public void onDestroy() {
		// Stopping the timer and clearing the push listener keeps later ticks and pushes from
		// reaching a destroyed fragment.
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		PushService.setAskRefreshListener(null);
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 1;
				getData();
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// If this page fails to load, getData's error handler steps mPage back. A failed
				// load of page 2 leaves mPage at 1, so the next load-more asks for page 2 again.
				mPage++;
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				itemClick(adapterView, view, position, id);
			}
		});

		// First load of page 1, made when the view is created.
		mPage = 1;
		getData();

		PushService
				.setAskRefreshListener(new PushService.AskListRefreshListener() {
					@Override
					public void onRefresh() {
						// A push can arrive while the fragment is detached or its activity is
						// finishing, and then nothing is reloaded.
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						mPage = 1;
						getData();
					}
				});
	}

	private void itemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Rows without a status view are ignored. The status, id and read flag are read back from
		// text views in the row. A non-numeric status or read flag makes Integer.valueOf throw.
		TextView tv_state = (TextView) view.findViewById(R.id.status);
		if (tv_state == null)
			return;
		String stateStr = tv_state.getText().toString();
		String idstr = ((TextView) view.findViewById(R.id.ask_item_id))
				.getText().toString();
		String isRead = ((TextView) view.findViewById(R.id.is_read)).getText().toString();
		TextView tv_title = (TextView) view.findViewById(R.id.ask_item_title);
		TextView tv_content = (TextView) view.findViewById(R.id.ask_item_content);
		String title = tv_title.getText().toString();
		String content = tv_content.getText().toString();
		int state = Integer.valueOf(stateStr);
		int is_read = Integer.valueOf(isRead);
		// The adapter item id, not the position, is used as the index into askDataList. Status 3
		// asks for the queue position, status 20 opens the payment choice, and any other status
		// opens the detail.
		if (state == 3) {
			getWatingNum(idstr, (int) id, view);
			return;
		}else if (state == 20) {
			showDialog(idstr, (int)id);
			return;
		}else if(is_read==0){
			// An unread row is replaced at the same index by a copy with isRead set to 1, so it
			// shows as read before the detail opens.
			MAsk ask = MAsk.copyMask(askDataList.remove((int)id));
			ask.isRead = 1;
			askDataList.add((int)id, ask);
			askAdt.notifyDataSetChanged();
		}
		Intent intent = new Intent(getActivity(), AskDetail.class);
		intent.putExtra("consultId", idstr);
		intent.putExtra("status", stateStr);
		intent.putExtra("position", (int) id);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// Uses request code 1. onActivityResult handles what comes back by result code only.
		startActivityForResult(intent, 1);
	}

	// With waitNum above 0 the button only closes the dialog. view can be null only when state is
	// null, and the branches taken then never touch it.
	private void show(final int waitNum, final Integer state, final String idstr, 
			final int position, final View view) {
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_show_waitnum, null);
		TextView tv = (TextView) dialogView.findViewById(R.id.tv_content);
		tv.setText("您的前面还有" + String.valueOf(waitNum) + "人");
		final BaseDialog mBaseDialog = new BaseDialog(getActivity(), dialogView);
		mBaseDialog.show();
		Button btnOk = (Button) dialogView.findViewById(R.id.button_ok);
		if (waitNum == 0){
			if(state != null && state == 12){
				tv.setText("医生已拒绝您的咨询请求，请重新选择医生！");
				btnOk.setText("重新选择");
				((TextView)view.findViewById(R.id.status)).setText(String.valueOf(12));
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClick(null, view, 0, position);
						mBaseDialog.dismiss();
					}
				});
			}else{
				tv.setText("医生已接受您的咨询，请立即支付！");
				btnOk.setText("立即支付");
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(idstr, position);
						mBaseDialog.dismiss();
					}
				});
			}
		} else{
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBaseDialog.dismiss();
				}
			});
		}
		
	}

	// waitingNum is cast to Integer and unboxed into show's int parameter, so a reply without it
	// throws.
	private void getWatingNum(final String idStr, final int position, final View view) {
		askService.getQueueByConsult(idStr, new OnResultListener() {
			@Override
			public void onSuccess(Object data) {
				Map map = (Map) data;
				if (map.containsKey("status")) {
					show((Integer) map.get("waitingNum"),(Integer) map.get("status"),idStr,position, view);
				} else {
					show((Integer) map.get("waitingNum"),null,idStr,position, null);
				}
			}

			@Override
			public void onError(String error) {
				showShortToast(error);
			}
		});
	}

	// When UserService.replace() returns false, this opens Login and finishes the host activity
	// instead of loading.
	private void getData() {
		if (UserService.replace()) {
			askService.setResultListener(new OnResultListener() {
				@Override
				public void onSuccess(Object data) {
					mListView.onLoadComplete();
					mListView.onRefreshComplete();
					// Page 1 replaces the list and later pages append to it. The item count of the
					// page is passed to the list view.
					if (mPage == 1) {
						askDataList.clear();
					}
					askDataList.addAll((List<MAsk>) data);
					askAdt.notifyDataSetChanged();
					mListView.setResultSize(((List) data).size());

				}

				@Override
				public void onError(final String error) {

						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mListView.onLoadComplete();
								mListView.onRefreshComplete();
								mListView.setResultSize(0);
								// Undoes the load-more increment so the failed page is requested
								// again, and never lets mPage go below 1.
								if (mPage > 1) {
									mPage--;
								}
								// The error is shown as a toast only when LoginUnuseHandle does
								// not handle it.
								if (!LoginUnuseHandle.handleUnLogin(
										getActivity(), error)) {
									showShortToast(error);
								}
							}
						});
				}
			});
			askService.getAskList(mPage, mType);
		} else {
			startActivity(new Intent(getActivity(), Login.class));
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isCompleteOnactivity = true;
		// Activity.RESULT_CANCELED is 0, so a plain back press reloads page 1, and RESULT_OK (-1)
		// falls to the default reload.
		switch (resultCode) {
			case 0:
				mPage = 1;
				getData();
				break;
			case 1:
				if(data == null)
					break;
				try {
					// A missing "state" extra or a position of -1 throws. The exception is caught
					// and printed, and the list is left unchanged.
					int state = Integer.valueOf(data.getStringExtra("state"));
					int position = data.getIntExtra("position", -1);
					// State 11 marks the row as paid with status 1 and opens the detail again. The
					// intent is built from the old object, so it carries the previous status.
					if (state == 11) {
						MAsk askc = askDataList.remove(position);
						MAsk ask = MAsk.copyMask(askc);
						ask.status = 1;
						ask.ispaid = true;
						askDataList.add(position, ask);
						askAdt.notifyDataSetChanged();
						Intent intent = new Intent(getActivity(), AskDetail.class);
						intent.putExtra("consultId", String.valueOf(askc.id));
						intent.putExtra("status", String.valueOf(askc.status));
						intent.putExtra("position", position);
						intent.putExtra("title", askc.title);
						intent.putExtra("content", askc.content);
						askc.isRead = 1;
						startActivityForResult(intent, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Returns without calling super.onActivityResult, while the other cases call it.
				if(data == null)
					return;
				try {
					int state = Integer.valueOf(data.getStringExtra("status"));
					int position = data.getIntExtra("position", -1);
					String score = data.getStringExtra("score");
					if(position>=0 && position<askDataList.size()){
						MAsk mask = askDataList.remove(position);
						// For type 1, statuses 5, 4 and 2 remove the row. Any other status puts a
						// copy back at the same index with the new status and, when given, the new
						// score.
						if(mType == 1 && (state==5 || state==4 || state==2)){
							askAdt.notifyDataSetChanged();
						}else{
							MAsk ask = MAsk.copyMask(mask);
							ask.status = state;
							if(score!=null)
								ask.score = Integer.valueOf(score);
							askDataList.add(position, ask);
							askAdt.notifyDataSetChanged();
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				break;
			case 4:
			default:
				mPage = 1;
				getData();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be an AskList, or this cast throws ClassCastException.
		fragmentCallBack = (AskList) activity;
	}

	private void showDialog(final String idstr, final int position){
		final PayDailog dilog = new PayDailog(getActivity(), "请选择支付");
		dilog.show();
		dilog.setClickListener(new PayDailog.ClickListener() {

			@Override
			public void onPayMember() {
				
			}

			@Override
			public void onPayAlone() {
				dilog.dismiss();
				// continuePay returns the order string. payV2 blocks while paying, so it runs on a
				// new thread, and its result comes back through mHandler as message 5 with the row
				// position in arg1.
				mService.continuePay(idstr, new OnResultListener() {
					
					@Override
					public void onSuccess(Object data) {
						final String orderInfo = (String) data;
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								
								PayTask alipay = new PayTask(getActivity());
								Map<String,String> result = alipay.payV2(orderInfo,true);
								Log.i("msp", result.toString());
								
								Message msg = new Message();
								msg.what = 5;
								msg.arg1 = position;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
					
					@Override
					public void onError(String error) {
						showShortToast(error);
					}
				});
			}

			@Override
			public void onCancel() {
				dilog.dismiss();
			}
		});
	}
	
	// Built with no Looper, so it is bound to the thread that constructs the fragment. Both the
	// timer and the pay thread use it to get onto that thread.
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==5){
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
					try {
						final int position = msg.arg1;
						// Same paid-row update and detail launch as result state 11 in
						// onActivityResult.
						MAsk askc = askDataList.remove(position);
						MAsk ask = MAsk.copyMask(askc);
						ask.status = 1;
						ask.ispaid = true;
						askDataList.add(position, ask);
						askAdt.notifyDataSetChanged();
						Intent intent = new Intent(getActivity(), AskDetail.class);
						intent.putExtra("consultId", String.valueOf(askc.id));
						intent.putExtra("status", String.valueOf(askc.status));
						intent.putExtra("position", position);
						intent.putExtra("title", askc.title);
						intent.putExtra("content", askc.content);
						askc.isRead = 1;
						startActivityForResult(intent, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
					
				}
			}
		}
	};
	
	public void openBegainAsk() {
		// Uses request code 1 as well, so the result of choosing a doctor is handled by result
		// code in onActivityResult.
		Intent intent = new Intent(getActivity(), ConsultChooseDoctorList.class);
		startActivityForResult(intent, 1);
	}
}
