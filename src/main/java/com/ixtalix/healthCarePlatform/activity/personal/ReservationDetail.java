/*
 * Shows one health-check appointment, loaded by the id in the "id" extra, and links it to
 * follow-up screens. initView only looks up views. initData, called from every onResume, fetches
 * the appointment through AppointmentService and fills the views and the fields appointment,
 * mItem, mCoordinate and mAddrId, which the click handlers set up in initEvents then read. Until
 * the first load succeeds those fields are null, so sharing and navigation return early. Sharing
 * asks UserService for a share link and then opens the one-key share panel; the questionnaire is
 * started for result 111, which hides its button.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.activity.common.ActNavigation;
import com.ixtalix.healthCarePlatform.activity.health.HealthyQuestionNew;
import com.ixtalix.healthCarePlatform.activity.health.HealthyQuestionSuccess;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ImageManager;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MAppointment;
import com.ixtalix.healthCarePlatform.model.MAppointmentDetail;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.io.Serializable;
import java.util.List;

/**
 * 预约详情
 */
public class ReservationDetail extends BaseActivity {

    private TextView mTvOrderNumber;

    private TextView mTvName;

    private TextView mTvAddr;

    private TextView mTvDate;

    private TextView mTvTotalPrice;

    private TextView mTvAlipayNumber;

    private TextView mTvPaidTime;

    private LinearLayout mLlDetail;

    private Button btnNext;

    private AppointmentService mService;

    /**
     * The appointment id as a string. It is parsed to int for the questionnaire and recommendation
     * screens, and sent unchanged in service calls and the notice page query.
     */
    private String mId;
    
    private TextView mTvExamNum;

    /**
     * Null until initData succeeds. The share button and showShare use it only to check whether
     * the data has loaded.
     */
    private MAppointment appointment;

    // 进行推荐医生
    private LinearLayout mLlDoctorRecommend;

    // 交通指南
    private LinearLayout mLLGuide;

    // 体检地址
    private String mAddr;

    // 体检中心id
    private String mAddrId;

    // 体检中心经纬度
    private String mCoordinate;

    private LinearLayout mLlAddr;

    // 健康检查注意事项
    private LinearLayout mLlNotice;

    private ImageView mIvBarCode;

    private TextView mTvPersonName;

    private TextView mTvIdCard;

    private LinearLayout mLlPatientCard;

    private TextView mTvPatientCard;

    private View mLinePatientCard;

    /**
     * Detail rows of the loaded appointment, passed to ReservationAppointDetail as a Serializable
     * extra.
     */
    private List<MAppointmentDetail> mItem;

    private UserService mUserService = new UserService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_reservation_detail);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes values after the user returns from a linked screen,
        // such as the exam number, which shows a placeholder until one is assigned.
        initData();
    }

    @Override
    protected void initView() {
        mTvOrderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvAddr = (TextView) findViewById(R.id.tv_addr);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        mTvAlipayNumber = (TextView) findViewById(R.id.tv_alipayNumber);
        mTvPaidTime = (TextView) findViewById(R.id.tv_paidTime);
        mLlDetail = (LinearLayout) findViewById(R.id.ll_detail);
        btnNext = (Button) findViewById(R.id.btn_next);
        mTvExamNum = (TextView) findViewById(R.id.tv_examNum);
        mService = new AppointmentService();
        mId = getIntent().getStringExtra("id");
        mLlDoctorRecommend = (LinearLayout) findViewById(R.id.ll_doctor_recommend);
        mLlAddr = (LinearLayout) findViewById(R.id.ll_addr);
        mLlNotice = (LinearLayout) findViewById(R.id.ll_notice);
        mLLGuide = (LinearLayout) findViewById(R.id.ll_guide);
        mIvBarCode = (ImageView) findViewById(R.id.iv_barCode);
        mTvPersonName = (TextView) findViewById(R.id.tv_person_name);
        mTvIdCard = (TextView) findViewById(R.id.tv_id_card);
        mLlPatientCard = (LinearLayout) findViewById(R.id.ll_patient_card);
        mTvPatientCard = (TextView) findViewById(R.id.tv_patient_card);
        mLinePatientCard = findViewById(R.id.line_patient);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar topBar = (TopBar) findViewById(R.id.titlebar);
        topBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
                // Sharing waits for the appointment to load, although only mId is sent to fetch
                // the link.
                if (appointment == null) {
                    return;
                }
                mUserService.getShareUrl(mId, new OnResultListener() {

                    @Override
                    public void onSuccess(Object result) {
                        String url = (String) result;
                        showShare(url);
                    }

                    @Override
                    public void onError(String error) {
                        // The error goes to the login helper first. A toast appears only when the
                        // helper returns false.
                        if (!LoginUnuseHandle.handleUnLogin(ReservationDetail.this, error)) {
                            showShortToast(error);
                        }
                    }
                });

            }

            @Override
            public void leftButtonOnClick() {
                ReservationDetail.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        mLlDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReservationDetail.this, ReservationAppointDetail.class);
                // mItem is still null if the appointment has not loaded yet.
                intent.putExtra("list", (Serializable) mItem);
                startActivity(intent);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转问题页面去回答
                Intent intent = new Intent(ReservationDetail.this, HealthyQuestionNew.class);
                // Request code 111 ties the result back to onActivityResult, which hides this
                // button on RESULT_OK.
                intent.putExtra("appointmentId", Integer.parseInt(mId));
                startActivityForResult(intent, 111);
            }
        });
        mLlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAddrId is set only by initData's success callback, so the page receives the
                // centre id of the loaded appointment.
                String url = "http://health.example//healthy/notice_getAllNoticeInfo1.action?appointmentId=" + mId
                        + "&addr=" + mAddrId;
                Intent intent = new Intent(ReservationDetail.this, ActWebview.class);
                intent.putExtra("title", "健康检查注意事项");
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        mLlDoctorRecommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This row checks mId for null or empty before parsing it.
                if (mId != null && !mId.equals("")) {
                    Intent intent = new Intent(ReservationDetail.this, HealthyQuestionSuccess.class);
                    intent.putExtra("appointmentId", Integer.parseInt(mId));
                    intent.putExtra("isFromReservation", true);
                    startActivity(intent);

                }
            }
        });
        mLlAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReservationDetail.this, ActNavigation.class);
                // The coordinate string holds longitude first, then latitude. For "116.40,39.90",
                // split[0] (116.40) becomes desLongitude and split[1] (39.90) becomes desLatitude.
                // With fewer than two parts, nothing is opened.
                if (mCoordinate == null) {
                    return;
                }
                String[] split = mCoordinate.split(",");
                if (split.length >= 2) {
                    double desLatitude = Double.valueOf(split[1]);
                    double desLongitude = Double.valueOf(split[0]);
                    intent.putExtra("desLatitude", desLatitude);
                    intent.putExtra("desLongitude", desLongitude);
                    intent.putExtra("desName", mTvAddr.getText().toString());
                    startActivity(intent);
                }

            }
        });
        mLLGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The traffic guide page address is built from the global session user id and
                // token in Consts, plus the centre id.
                String url = "http://health.example//healthy/appointment/html_getAddrById.action?userId=" + Consts.userId
                        + "&token=" + Consts.token + "&addr=" + mAddrId;
                Intent intent = new Intent(ReservationDetail.this, ActWebview.class);
                intent.putExtra("title", "交通指南");
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    private void initData() {
         // The blocking progress dialog is closed in both callbacks, so the screen is released
         // whether the fetch succeeds or fails.
         showUnClickableProcessDialog(this);
        mService.getAppointmentInfo(mId, new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                 BaseActivity.closeProcessDialog();
                appointment = (MAppointment) result;
                mAddr = appointment.addr;
                mTvAddr.setText(appointment.addr);
                mTvDate.setText(appointment.examDate);
                mTvName.setText(appointment.name);
                mTvOrderNumber.setText(appointment.orderNumber);
                mTvTotalPrice.setText("￥" + appointment.totalPrice);
                mTvAlipayNumber.setText(appointment.alipayNumber);
                mTvPaidTime.setText(appointment.paidTime);
                mTvIdCard.setText(appointment.idCard);
                mTvPersonName.setText(appointment.realname);
                // When idPatient is null or "0", no exam number is shown; placeholder text asks
                // the user to wait.
                if(appointment.idPatient==null||"0".equals(appointment.idPatient)){
                    mTvExamNum.setText("正在生成，请耐心等待...");
                }else{
                    mTvExamNum.setText(appointment.idPatient);
                }
                mItem = appointment.rows;
                mCoordinate = appointment.coordinate;
                mAddrId = appointment.addrId;
                int answered = appointment.isAnswered;
                int isAddedPaid = appointment.isAddedPaid;
                // Only the value 1 hides the questionnaire button. Nothing here makes it visible
                // again, so once hidden it stays hidden while the screen lives.
                if (answered == 1) {
                    btnNext.setVisibility(View.GONE);
                }
                // The patient card row and its divider are toggled together, and are shown only
                // when the card number is non-empty.
                if (appointment.patientCard == null || "".equals(appointment.patientCard)) {
                    mLlPatientCard.setVisibility(View.GONE);
                    mLinePatientCard.setVisibility(View.GONE);

                } else {
                    mLlPatientCard.setVisibility(View.VISIBLE);
                    mTvPatientCard.setText(appointment.patientCard);
                    mLinePatientCard.setVisibility(View.VISIBLE);
                }
                // barCode is a server-relative path, appended to the site prefix to form the image
                // address.
                ImageManager.load("http://health.example/" + appointment.barCode, mIvBarCode);
            }

            @Override
            public void onError(String error) {
                 BaseActivity.closeProcessDialog();
                if (!LoginUnuseHandle.handleUnLogin(ReservationDetail.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the button as soon as the questionnaire returns RESULT_OK, before onResume reloads
        // the data.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            btnNext.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called only from the share-link callback. The single link from the server is used as the
     * title link, the share link and the site link, and is also placed in the share text.
     */
    private void showShare(String url) {
        if (appointment == null) {
            return;
        }
        // The SDK is initialised on every share, before the share panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setSilent(true);
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络连接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText("我在健管在线为您预约了体检，请点击查看" + url);
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://health.example//healthy/resources/image/logo.jpg");
        // url是分享的链接
        oks.setUrl(url);
        // comment是我对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);

    }
}
