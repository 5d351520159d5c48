/*
 * Builds the health screen. It shows a step ring with today's count against a daily target, tiles
 * for consultation, questionnaire, vital signs, medication and follow-up reminders, appointments
 * and doctor search, and a title bar with a message badge. The view is inflated once and cached in
 * mView, and initView, onCreateTitleBar and initEvents run only on the first onCreateView.
 * initView greys out feature icons using module flags saved in the dynamic_module preferences,
 * then asks HealthyService for the current flags and stores them. Three click handlers read these
 * flags when tapped. Each onResume reloads today's steps from the local step store, refreshes the
 * unread-message badge and requests the consultation count shown in mTvSum.
 */
package com.ixtalix.healthCarePlatform.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.health.AskList;
import com.ixtalix.healthCarePlatform.activity.health.BodyQuality;
import com.ixtalix.healthCarePlatform.activity.health.ConsultChooseDoctorList;
import com.ixtalix.healthCarePlatform.activity.health.FollowList;
import com.ixtalix.healthCarePlatform.activity.health.HealthyQuestionNew;
import com.ixtalix.healthCarePlatform.activity.health.MedicalAppointmentIndex;
import com.ixtalix.healthCarePlatform.activity.health.MedicationNewList;
import com.ixtalix.healthCarePlatform.activity.health.StepTrend;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.Message;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseFragment;
import com.ixtalix.healthCarePlatform.commontools.ui.BadgeView;
import com.ixtalix.healthCarePlatform.commontools.ui.CircleBar;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.commontools.utils.HealthyUtil;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.model.MStep;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;
import com.ixtalix.healthCarePlatform.sqlite.StepCountHelper;

import java.util.Map;

/**
 * 健康模块
 *
 * @ClassName: Healthy
 * @PackageName: com.ixtalix.healthCarePlatform.fragment
 */
public class Healthy extends BaseFragment {
    private View mView;
    private BadgeView mConsultBadge;
    private LinearLayout mLlHealthyAsk;//健康咨询
    private LinearLayout mLlQestions;


    private ImageView mIvBodyQuality, mIvHealthyAsk, mIvQestions;
    private LinearLayout mLlBodyQuality, mLlMedication, mLlFollow, mLlReservation, mLlfindDoctor;
    private HealthyService mService;
    private LinearLayout mLlSum;
    private TextView mTvSum;
    private CircleBar mCircleBar;
    /**
     * Local step store, queried on each resume for today's record.
     */
    private StepCountHelper schelper;
    private MStep mstep;
    private HealthyUtil hutil = new HealthyUtil();
    private TopBar mBar;
    private BadgeView mBadge;
    /**
     * Preferences named dynamic_module that hold one boolean per module name. The click handlers
     * read the same store again through PreferenceUtils.getInstance.
     */
    private PreferenceUtils mModuleShared;
    private ImageView mIvMedication;
    private ImageView mIvFollow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must come first: onCreateTitleBar then sets mBar, and initEvents attaches
        // listeners to the views that initView found.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_second, null);
            initView();
            onCreateTitleBar();
            initEvents();
        }
        return mView;
    }

    @Override
    protected void initView() {
        mService = new HealthyService();
        mCircleBar = (CircleBar) mView.findViewById(R.id.circle_bar);
        mLlHealthyAsk = (LinearLayout) mView.findViewById(R.id.ll_healthy_ask);
        mLlQestions = (LinearLayout) mView.findViewById(R.id.ll_questions);
        mLlBodyQuality = (LinearLayout) mView.findViewById(R.id.ll_body_quality);
        mLlMedication = (LinearLayout) mView.findViewById(R.id.ll_medication_record);
        mLlFollow = (LinearLayout) mView.findViewById(R.id.ll_follow);
        mLlReservation = (LinearLayout) mView.findViewById(R.id.ll_reservation);
        mLlfindDoctor = (LinearLayout) mView.findViewById(R.id.ll_find_doctor);

        mIvBodyQuality = (ImageView) mView.findViewById(R.id.iv_body_quality);
        mIvMedication = (ImageView) mView.findViewById(R.id.iv_medication_record);
        mIvHealthyAsk = (ImageView) mView.findViewById(R.id.iv_healthy_ask);
        mIvQestions = (ImageView) mView.findViewById(R.id.iv_questions);
        mIvFollow = (ImageView) mView.findViewById(R.id.iv_follow);

        mTvSum = (TextView) mView.findViewById(R.id.tv_sum);
        mLlSum = (LinearLayout) mView.findViewById(R.id.ll_sum);

        // Created with the activity when the view is first built, and used later by onResume.
        schelper = new StepCountHelper(getActivity());

        mModuleShared = PreferenceUtils.getInstance("dynamic_module");
        // Greys icons from flags saved earlier, before the request below returns. On a first run
        // with nothing saved, each flag defaults to false, so all three gated icons are greyed.
        // setImageGrey is only called here, so flags that arrive later do not recolour icons while
        // this cached view lives.
        setImageGrey();
        // 各模块是否开放以服务器为准
        mService.getmoduleDetails(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Each entry of the returned module map is saved under its own name, so later
                // clicks see the server's value. This loop writes only the keys present in the
                // response.
                for (Map.Entry<String, Boolean> module : ((Map<String, Boolean>) result).entrySet()) {
                    mModuleShared.setPrefBoolean(module.getKey(), module.getValue());
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.i("dynamic_module  error :", errorMsg);
            }
        });
    }

    @Override
    protected void onCreateTitleBar() {
        mBar = (TopBar) mView.findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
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
        //健康咨询
        mLlHealthyAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login opens only when there is no user id and UserService.replace() returns
                // false; otherwise the server is asked whether the user is a VIP.
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    // The blocking dialog stays up until the VIP check answers, and both callbacks
                    // close it before doing anything else.
                    showUnClickableProcessDialog(getContext());
                    mService.isVip(new OnResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            closeProcessDialog();
                            // The result is unboxed as a boolean. True opens the consultation
                            // list, but only while the activity is present and not finishing.
                            // False shows a toast instead.
                            boolean isVip = (boolean) result;
                            if (isVip){
                                if(getActivity()!=null && !getActivity().isFinishing()){
                                    Intent intent = new Intent(getActivity(), AskList.class);
                                    startActivity(intent);
                                }
                            }else {
                                showShortToast("您不是vip会员，暂不能咨询。");
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            closeProcessDialog();
                            Log.i("dynamic_module  error :", errorMsg);
                            showShortToast(errorMsg);
                        }
                    });
                }
            }
        });

        //健康问卷
        mLlQestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile checks only Consts.userId, without the UserService.replace() fallback
                // that the other login checks use.
                if (Consts.userId == null) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), HealthyQuestionNew.class);
                    intent.putExtra("appointmentId", 75);
                    startActivity(intent);
                }
            }
        });

        //体征数据
        mLlBodyQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when the tile is tapped and defaults to false, so the tile
                // stays closed until a saved server value opens it. Here the flag is checked
                // before login, while the medication tile checks login first.
                if (PreferenceUtils.getInstance("dynamic_module").getPrefBoolean("体征数据", false)) {
                    if (Consts.userId == null && !UserService.replace()) {
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), BodyQuality.class);
                        startActivity(intent);
                    }
                } else {
                    showShortToast("该功能暂未开放");
                }

            }
        });
        //吃药提醒
        mLlMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    if (PreferenceUtils.getInstance("dynamic_module").getPrefBoolean("吃药提醒", false)) {
                        Intent intent = new Intent(getActivity(), MedicationNewList.class);
                        // Passes the integer extra type = 2 to the medication list.
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else {
                        showShortToast("该功能暂未开放");
                    }
                }
            }
        });

        //随访提醒
        mLlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow-up checks only the module flag; no login check is made before the list
                // opens.
                if (PreferenceUtils.getInstance("dynamic_module").getPrefBoolean("随访提醒", false)) {
                    Intent intent = new Intent(getActivity(), FollowList.class);
                    startActivity(intent);
                } else {
                    showShortToast("该功能暂未开放");
                }
            }
        });
        if (mCircleBar != null) {
            // Tapping the step ring opens login when there is no user id, and otherwise the step
            // trend screen.
            mCircleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Consts.userId == null) {
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), StepTrend.class);
                        startActivity(intent);
                    }
                }
            });
        }


        //就诊预约
        mLlReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MedicalAppointmentIndex.class);
                    startActivity(intent);
                }
            }
        });

        //找医生
        mLlfindDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConsultChooseDoctorList.class);
                startActivity(intent);
            }
        });
    }


    /**
     * For each gated module whose saved flag is false or absent, tints the icon background grey
     * with SRC_IN. The vital-sign icon is also set to alpha 100 of 255. Icons whose flag is true
     * are left unchanged.
     */
    private void setImageGrey() {
        //体征
        if (!mModuleShared.getPrefBoolean("体征数据", false)) {
            mIvBodyQuality.getBackground().setAlpha(100);
            mIvBodyQuality.getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
        }
        //吃药
        if (!mModuleShared.getPrefBoolean("吃药提醒", false)) {
            mIvMedication.getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
        }
        //随访
        if (!mModuleShared.getPrefBoolean("随访提醒", false)) {
            mIvFollow.getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
        }


    }

    @Override
    public void onResume() {
        // Looks up today's record by the current date formatted as yyyyMMdd.
        mstep = schelper.queryToday(DateUtil.getCurrentDate("yyyyMMdd"));
        // A zero daily target falls back to 7000 before it is passed to the ring.
        if (Consts.MAX_STEP == 0) {
            Consts.MAX_STEP = 7000;
        }
        // With no record for today, the ring starts at 0 of the target and mstep gets an empty
        // MStep. Otherwise the saved steps are used: with 3500 saved steps and the default target,
        // initStep receives 3500 and 7000.
        if (mstep == null) {
            mCircleBar.initStep(0, Consts.MAX_STEP);
            mstep = new MStep();
        } else {
            mCircleBar.initStep(mstep.steps, Consts.MAX_STEP);
        }
        // The message badge and the consultation count are refreshed on every resume, after the
        // ring.
        setBadge();
        myConsultBadge();
        super.onResume();
    }

    /**
     * 设置徽标
     */
    private void setBadge() {
        // Queries the local message store on each resume and shows or hides the red-dot badge to
        // match its isHasNews answer.
        MessageHelper helper = new MessageHelper(getActivity());
        if (mBadge == null) {
            mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
        }
        mBadge.setBadgePosition(2);
        mBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_dot));
        // 设置Badge内容到边界的距离，
        mBadge.setBadgeMargin(0, 0);
        if (helper.isHasNews()) {
            mBadge.show();
        } else {
            if (mBadge != null) {
                mBadge.hide();
            }
        }
    }

    /**
     * 咨询按钮上显示医生信息条数
     */
    private void myConsultBadge() {
        // The count arrives asynchronously; an error leaves the current count display as it is.
        mService.getCosultNumber(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is turned into text and then parsed, so a value of 3 or "3" both give
                // 3. A non-numeric result throws NumberFormatException.
                showBadge(Integer.valueOf(String.valueOf(result)), mIvHealthyAsk);
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * 根据messageCount显示不同数字
     */
    private void showBadge(int messageCount, View mtview) {
        // Counts above zero show mLlSum with the number. Zero or a negative count hides it with
        // GONE, so it takes no space.
        if (messageCount > 0) {
            mLlSum.setVisibility(View.VISIBLE);
            mTvSum.setText(String.valueOf(messageCount));
        } else {
            mLlSum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView returns the same cached mView, so it is detached from its old parent here
        // to be attached again on the next onCreateView.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
