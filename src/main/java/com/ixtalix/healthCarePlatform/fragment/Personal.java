/*
 * Renders the user's account screen and routes each tap to a login screen or a feature screen,
 * depending on whether a user is signed in. Signed-in state is read from the shared static fields
 * on Consts (userId, token, authenticationFlag, realName, sex, hospitalName) and from
 * UserService.replace(). These fields are read here and cleared on logout. onCreateView inflates
 * the layout once, binds the fields, then wires the title bar and the row clicks. Each onResume
 * repaints the badge, the login-dependent rows and the hospital label, then asks the server for
 * membership status. handleVIP turns that status into row visibility and deadline text, and opens
 * a detail or payment screen only when the request came from a tap.
 */
package com.ixtalix.healthCarePlatform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.activity.health.HealthyQuestionNew;
import com.ixtalix.healthCarePlatform.activity.personal.BindHospital;
import com.ixtalix.healthCarePlatform.activity.personal.CompletePersonalInfo;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.Message;
import com.ixtalix.healthCarePlatform.activity.personal.PersonalInfo;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationList;
import com.ixtalix.healthCarePlatform.activity.personal.Setup;
import com.ixtalix.healthCarePlatform.activity.personal.SuggestList;
import com.ixtalix.healthCarePlatform.activity.personal.VipDetail;
import com.ixtalix.healthCarePlatform.activity.personal.VipPayMember;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.MyDialog;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.BaseFragment;
import com.ixtalix.healthCarePlatform.commontools.ui.BadgeView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;

import java.util.Map;

public class Personal extends BaseFragment {
	private TopBar mBar;
	private View mView;
	private LinearLayout mLlShare;
	private LinearLayout mLlSuggestion;
	private LinearLayout mLlSetup;
	private LinearLayout mLlAboutus;
	private LinearLayout mLlVip;
	private LinearLayout mLlLogout;
	private Button mBtnLogin;
	private TextView mTvName;
	/**
	 * Divider views shown and hidden together with the logout and personal-info rows by
	 * setLoginVisible and setLoginGone.
	 */
	private View mLinePersonal, mGapLogout, mLineLogout;
	private LinearLayout mLlPersonal;
	private ImageView mIvThumb;
	private BadgeView mBadge;
	private LinearLayout mLlReservation;
	private LinearLayout mLlQuestions;
	private View mLineVip;
	private TextView mTvDeadLine;
	private LinearLayout mLlHospital;
	private TextView mHospitalName;

	/** 会员到期 0 */
	public static final int VIP_OVER = 0;
	/** 会员未开通 2 */
	public static final int VIP_UNOPEN = 2;
	/** 会员还未到期 1 */
	public static final int VIP_ING = 1;
	/** 已认证用户 3 */
	public static final int AUTHORIZED = 3;
	/**
	 * Created lazily on the first membership request and reused for later requests.
	 */
	private UserService mService;
	/**
	 * Holds the last successful membership response, read for an Integer under "flag" and a String
	 * under "deadline".
	 */
	private Map<String, Object> vipMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is kept across view destruction, so a returning fragment reuses it and
		// skips re-binding. onDestroyView detaches it so it can be attached to the new container.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_personal, null);
			// Must run before the next two calls, because they dereference the fields this
			// assigns.
			initView();
			onCreateTitleBar();
			initEvents();
		}
		return mView;
	}

	@Override
	protected void initView() {
		mLlShare = (LinearLayout) mView.findViewById(R.id.ll_share);
		mLlSuggestion = (LinearLayout) mView.findViewById(R.id.ll_suggestion);
		mLlSetup = (LinearLayout) mView.findViewById(R.id.ll_setup);
		mLlAboutus = (LinearLayout) mView.findViewById(R.id.ll_aboutus);
		mLlVip = (LinearLayout) mView.findViewById(R.id.ll_vip);
		mLlLogout = (LinearLayout) mView.findViewById(R.id.ll_logout);
		mBtnLogin = (Button) mView.findViewById(R.id.btn_login);
		mTvName = (TextView) mView.findViewById(R.id.tv_name);

		// line0, line1 and line2 are the personal-row divider, the logout gap and the logout
		// divider.
		mLinePersonal = mView.findViewById(R.id.line0);
		mGapLogout = mView.findViewById(R.id.line1);
		mLineLogout = mView.findViewById(R.id.line2);
		mLlPersonal = (LinearLayout) mView.findViewById(R.id.ll_personal);
		mIvThumb = (ImageView) mView.findViewById(R.id.thumb);
		mLlReservation = (LinearLayout) mView.findViewById(R.id.ll_reservation);
		mLlQuestions = (LinearLayout) mView.findViewById(R.id.ll_questions);
		mLineVip = mView.findViewById(R.id.view_vip);
		mTvDeadLine = (TextView) mView.findViewById(R.id.tv_dealine);
		mLlHospital = (LinearLayout) mView.findViewById(R.id.ll_hospital);
		mHospitalName = (TextView) mView.findViewById(R.id.tv_hospital_name);

	}

	@Override
	protected void onCreateTitleBar() {
		mBar = (TopBar) mView.findViewById(R.id.titlebar);
		mBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// This gate checks only Consts.userId and, unlike the personal, membership and
				// reservation rows, does not consult UserService.replace().
				if (Consts.userId == null) {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), Message.class);
					startActivity(intent);

				}
			}

			@Override
			public void leftButtonOnClick() {
			}
		});

	}

	@Override
	protected void initEvents() {

		mLlShare.setOnClickListener(new View.OnClickListener() { // 分享
					@Override
					public void onClick(View v) {
						showShare();
					}
				});

		// Hospital binding uses the same userId-only gate as the message button.
		mLlHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Consts.userId == null) {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), BindHospital.class);
					startActivity(intent);
				}
			}
		});

		mLlSuggestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 意见反馈

				if (Consts.userId == null) {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), SuggestList.class);
					startActivity(intent);
				}
			}
		});

		// The login button, the name text and the thumbnail all share clickLogin's three-way
		// routing.
		mBtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickLogin();
			}
		});

		mLlSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 设置
				Intent intent = new Intent(getActivity(), Setup.class);
				startActivity(intent);
			}
		});
		mTvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLogin();
			}
		});
		mIvThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLogin();
			}
		});
		mLlLogout.setOnClickListener(new View.OnClickListener() { // 注销
					@Override
					public void onClick(View v) {
						// Logout asks for confirmation first; the session is torn down only in
						// onButtonOk.
						final MyDialog dialog = new MyDialog(getActivity(),
								getActivity().getResources().getString(
										R.string.logout_tips));
						dialog.show();
						dialog.setClickListener(new MyDialog.ClickListener() {
							@Override
							public void onButtonOk() { // 确定退出

								// Teardown order: stop the push service, clear stored user
								// preferences and gesture-password data, hide the logged-in rows,
								// then null the globals. setPersonalState runs after userId and
								// token are nulled, so its check sees them as null.
								Intent intent = new Intent(getActivity(),
										PushService.class);
								getActivity().stopService(intent);
								PreferenceUtils.getInstance("user_info")
										.clearPreference();
								UserService.clearGesturePswInfo();
								setLoginGone();
								Consts.userId = null;
								Consts.token = null;
								setPersonalState();
								// setPersonalState hides the membership row but does not reset the
								// deadline text, so the text is blanked here.
								if(mTvDeadLine != null){
									mTvDeadLine.setText("");
								}
								dialog.dismiss();
							}

							@Override
							public void onButtonCancel() {
								dialog.dismiss();
							}
						});

					}
				});

		mLlPersonal.setOnClickListener(new View.OnClickListener() { // 个人信息
					@Override
					public void onClick(View v) {
						// A user counts as signed in if Consts.userId is set or
						// UserService.replace() returns true. The same test gates membership,
						// reservations, clickLogin and setPersonalState.
						if (Consts.userId == null && !UserService.replace()) {
							Intent intent = new Intent(getActivity(),
									Login.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									PersonalInfo.class);
							startActivity(intent);
						}
					}
				});

		mLlAboutus.setOnClickListener(new View.OnClickListener() { // 关于我们

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ActWebview.class);
						intent.putExtra("url",
								"http://app.healthcare.example//healthy/templates/jsp/about.jsp");
						intent.putExtra("title", "关于我们");
						startActivity(intent);
					}
				});

		mLlVip.setOnClickListener(new View.OnClickListener() { // 健康会员

					@Override
					public void onClick(View v) {
						if (Consts.userId == null && !UserService.replace()) {
							Intent intent = new Intent(getActivity(),
									Login.class);
							startActivity(intent);
						} else {
							// Passing true shows a blocking progress dialog and lets handleVIP
							// open the resulting screen.
							getSotreFee(true);
						}
					}
				});

		mLlReservation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Consts.userId == null && !UserService.replace()) {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							ReservationList.class);
					startActivity(intent);
				}
			}
		});

		mLlQuestions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						HealthyQuestionNew.class);
				startActivity(intent);
			}
		});

	}

	/** 是否可以缴费 */
	private void getSotreFee(final boolean isClick) {

		// The request is sent only for a signed-in user whose authenticationFlag is nonzero.
		// Otherwise the method returns without a dialog, a request or any view change.
		if ((Consts.userId != null || UserService.replace())
				&& Consts.authenticationFlag != 0) {// 已登录且已认证用户
			if(mService == null){
				mService = new UserService();
			}
			// No progress dialog is shown when the fragment has no activity or when this is the
			// silent onResume refresh.
			if(getActivity() != null && isClick){
				showUnClickableProcessDialog(getActivity());
			}
			// The listener runs later, so the views it touches may belong to a fragment that has
			// since been hidden.
			mService.getStoreFeeStatus(new OnResultListener() {
				@Override
				public void onSuccess(Object object) {
					closeProcessDialog();
					// The response is expected to be a map. The flag is unboxed from an Integer
					// and the deadline is cast to a String.
					vipMap = (Map<String, Object>) object;
					int flag = (Integer) vipMap.get("flag") ;// 有效期状态
					String deadline = (String) vipMap.get("deadline");// 缴费到期时间
					handleVIP(flag, deadline, isClick);
				}

				@Override
				public void onError(String msg) {
					// The literal "unLogin" message sends the user to Login; any other error text
					// is shown as a short toast.
					if ("unLogin".equals(msg)) {
						Intent intent = new Intent(getActivity(), Login.class);
						startActivity(intent);
					} else {
						showShortToast(msg);
					}
					// Called on every error path, including refreshes where no dialog was opened.
					closeProcessDialog();
				}
			});
		}
	}

	/**
	 * Maps the status flag to the row's state. With flag 1 and a deadline, the row shows black
	 * text containing that deadline and a tap opens VipDetail with a tip. Flag 0 shows red renew
	 * text and targets VipDetail. Flag 2 shows no text and targets VipPayMember. Flag 3 or any
	 * other value hides the row and sets no intent.
	 */
	private void handleVIP(int flag, String deadline,final boolean isClick) {
		String text = "";
		Intent intent = null;
		if (flag == VIP_OVER) { // 已到期
			mLlVip.setVisibility(View.VISIBLE);
			mLineVip.setVisibility(View.VISIBLE);
			intent = new Intent(getActivity(), VipDetail.class);
			mTvDeadLine.setTextColor(getResources().getColor(R.color.red));
			text = "（会员已过期，请续费）";
			intent.putExtra("dealine", "您的会员已过期，请及时续费以免影响您查看体检报告");
		} else if (flag == VIP_ING) { // 还未到期
			mLlVip.setVisibility(View.VISIBLE);
			mLineVip.setVisibility(View.VISIBLE);
			intent = new Intent(getActivity(), VipDetail.class);
			String tip = "亲爱的健康会员，您的会员有效期至："+ deadline + "，您还可以提前续费，以免到期后影响您查看体检报告。";
			mTvDeadLine.setTextColor(getResources().getColor(R.color.textBlack));
			text = "（会员截至：" + deadline + "）";
			intent.putExtra("dealine", tip);
		} else if (flag == VIP_UNOPEN) { // 未开通
			mLlVip.setVisibility(View.VISIBLE);
			mLineVip.setVisibility(View.VISIBLE);
			intent = new Intent(getActivity(), VipPayMember.class);
		} else if (flag == AUTHORIZED) { // 认证
			mLlVip.setVisibility(View.GONE);
			mLineVip.setVisibility(View.GONE);
		} else {
			mLlVip.setVisibility(View.GONE);
			mLineVip.setVisibility(View.GONE);
		}
		// Runs for every branch, so flags 2, 3 and unknown values leave the label empty.
		if(mTvDeadLine != null){
			mTvDeadLine.setText(text);
		}
		// Navigation happens only for a tap. An onResume refresh updates the row and text without
		// leaving the screen.
		if(isClick && intent != null){
			startActivity(intent);
		}
	}

	/**
	 * The badge is built once and attached to the title bar's right text view. Its position,
	 * red-dot background and margin are reapplied on each call, then it is shown or hidden
	 * according to MessageHelper.isHasNews().
	 */
	private void setBadge() {
		MessageHelper helper = new MessageHelper(getActivity());
		if (mBadge == null) {
			mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
		}
		mBadge.setBadgePosition(2); // Badge的显示位置
		mBadge.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.red_dot)); // 设置Badge的背景图片
		mBadge.setBadgeMargin(0, 0); // Badge控件的外边距
		if (helper.isHasNews()) {
			mBadge.show();
		} else {
			if(mBadge != null){
				mBadge.hide();
			}
		}
	}

	/**
	 * A signed-out user goes to Login. A signed-in user with authenticationFlag 0 goes to
	 * CompletePersonalInfo. Any other flag opens PersonalInfo.
	 */
	private void clickLogin(){
		if (Consts.userId == null && !UserService.replace()) {
			Intent intent = new Intent(getActivity(), Login.class);
			startActivity(intent);
		} else {
			if (Consts.authenticationFlag == 0) {// 无效
				Intent intent = new Intent(getActivity(),
						CompletePersonalInfo.class);
				startActivity(intent);
			} else { // 已认证
				Intent intent = new Intent(getActivity(),
						PersonalInfo.class);
				startActivity(intent);
			}

		}
	}
	
	/**
	 * Order: badge, then login-dependent rows, then the membership request. The request's callback
	 * can change the membership row after setPersonalState has set it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setBadge();
		setPersonalState();
		getSotreFee(false);
		
		// The hospital label is shown in parentheses only when Consts.hospitalName is non-null and
		// non-empty; otherwise it is hidden.
		if(Consts.hospitalName != null && !"".equals(Consts.hospitalName)){
			mHospitalName.setText("(" + Consts.hospitalName + ")");
			mHospitalName.setVisibility(View.VISIBLE);
		} else {
			mHospitalName.setVisibility(View.GONE);
		}

	}

	private void setPersonalState() {
		// When signed out, it shows the default icon and the not-logged-in text, and hides the
		// login button, membership, hospital, reservation and logout-related rows.
		if (Consts.userId == null && !UserService.replace()) {
			mIvThumb.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_default));
			mTvName.setText(getResources().getString(R.string.not_login));
			mTvName.setTextColor(getResources().getColor(R.color.btn_blue));
			mBtnLogin.setVisibility(View.GONE);
			mLlVip.setVisibility(View.GONE);
			mLineVip.setVisibility(View.GONE);
			mLlHospital.setVisibility(View.GONE);
			mLlReservation.setVisibility(View.GONE);
			setLoginGone();
		} else {
			setLoginVisible();
			mLlHospital.setVisibility(View.VISIBLE);
			mLlReservation.setVisibility(View.VISIBLE);
			// With authenticationFlag 0, it shows the completion prompt and the login button and
			// hides membership. Otherwise it shows Consts.realName, and membership visibility is
			// left to handleVIP.
			if (Consts.authenticationFlag == 0) { // 无效
				mTvName.setText(getResources().getString(
						R.string.four_login_tips));
				mTvName.setTextColor(getResources().getColor(R.color.textBlack));

				mBtnLogin.setVisibility(View.VISIBLE);
				mLlVip.setVisibility(View.GONE);
				mLineVip.setVisibility(View.GONE);
			} else { // 已认证
				mTvName.setTextColor(getResources().getColor(R.color.textBlack));
				mTvName.setText(Consts.realName);

				mBtnLogin.setVisibility(View.GONE);
			}
			// The icon is picked from Consts.sex: 2 gives icon_mail, 1 gives icon_femail, and any
			// other value gives icon_default.
			if (Consts.sex == 2) {
				mIvThumb.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_mail));
			} else if (Consts.sex == 1){
				mIvThumb.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_femail));
			} else {
				mIvThumb.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_default));
			}
		}
	}

	/**
	 * Shows the logout row, both logout dividers, the personal divider and the personal row as one
	 * group.
	 */
	private void setLoginVisible() {
		mLlLogout.setVisibility(View.VISIBLE);
		mGapLogout.setVisibility(View.VISIBLE);
		mLineLogout.setVisibility(View.VISIBLE);
		mLinePersonal.setVisibility(View.VISIBLE);
		mLlPersonal.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the same five views that setLoginVisible shows.
	 */
	private void setLoginGone() {
		mLlLogout.setVisibility(View.GONE);
		mGapLogout.setVisibility(View.GONE);
		mLineLogout.setVisibility(View.GONE);
		mLinePersonal.setVisibility(View.GONE);
		mLlPersonal.setVisibility(View.GONE);
	}

	/**
	 * ShareSDK is initialized on every share tap before the OnekeyShare panel is configured and
	 * shown.
	 */
	private void showShare() {
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// Silent mode is enabled on the share panel before its content is set.
		oks.setSilent(true);
		// 标题
		oks.setTitle(getString(R.string.share));
		// 标题的网络链接
		oks.setTitleUrl("http://app.healthcare.example//healthy/app-download.action");
		// 分享文本
		oks.setText("示例医疗中心推出四川健康管理平台，解决看病难、挂号难等问题，提供在线医疗一站式服务.");

		oks.setImageUrl("http://app.healthcare.example//healthy/resources/image/logo.jpg");

		oks.setUrl("http://app.healthcare.example//healthy/app-download.action");
		// The comment field is set to an empty string.
		oks.setComment("");
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl("http://app.healthcare.example//healthy/app-download.action");

		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * The cached view is detached from its current parent here, so the next onCreateView can
	 * return it into a new container.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

}
