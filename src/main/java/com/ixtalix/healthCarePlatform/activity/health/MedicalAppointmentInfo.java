/*
 * Books an exam package: the user picks a date through CalcendarCheckedActivity, fills in personal
 * data, may answer a questionnaire via ChooseToQuestion, then submits. Both sub-pages report back
 * through onActivityResult, told apart by REQUEST_DATE and REQUEST_QUESTION. A questionnaire
 * answer triggers a fetch of recommended items into mAddedList, and showAdded recomputes the added
 * sum and the total on every onResume. If submit returns a positive realCost, Alipay starts on a
 * worker thread, which posts MSG_PAY to mHandler. mHandler asks the server for the payment state
 * before finishAppointment closes the flow.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.health.calendar.CalcendarCheckedActivity;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.IdcardValidator;
import com.ixtalix.healthCarePlatform.model.MAppointentDetailItem;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 套餐预约：选日期、填写体检人信息、可选健康问卷（问卷推荐的加项可删除），
 * 提交后支付宝支付，再向服务端查询支付结果，最后以 "appointmentClose" 广播关闭预约流程的页面
 */
public class MedicalAppointmentInfo extends BaseActivity {
    /**
     * Request codes for the two pages started for a result; onActivityResult tells the returns
     * apart only by these values.
     */
    private static final int REQUEST_DATE = 1;
    private static final int REQUEST_QUESTION = 2;
    /**
     * Message.what used by the payment thread; mHandler ignores any other value.
     */
    private static final int MSG_PAY = 5;

    /**
     * 问卷推荐的加项，MedicalDeleteItem 直接在此列表上删除
     */
    public static List<MAppointentDetailItem> mCanDeleteItemList;

    /**
     * 问卷类型，个人预约为 HealthyQuestionNew.TYPE_PERSONAL
     */
    protected int mQuestionType = HealthyQuestionNew.TYPE_APPOINTMENTDETAIL;

    private AppointmentService mService;
    /**
     * Recommended items kept for the booking. This list is only cleared and refilled, never
     * replaced, so the static reference handed out in onCreate stays the same object.
     */
    private List<MAppointentDetailItem> mAddedList = new ArrayList<MAppointentDetailItem>();
    private String mDetailId;
    private String mSex;
    private String mAddrId;
    private String mIsTemp;
    private double mPrice;
    private int mPackageId;
    private int isNeedPatientCard;
    private String mDate;
    private String mCulledId;
    private String mCulledIdExcel;
    private String mAnswerId;
    private String mOrderNumber;

    private TextView mTvDate;
    private EditText mEtName;
    private EditText mEtIdCard;
    private EditText mEtMobile;
    private EditText mEtCard;
    private TextView mTvNation;
    private EditText mEtEducation;
    private EditText mEtProfession;
    private CheckBox mCbMarried;
    private CheckBox mCbPregnancy;
    private CheckBox mCbMenstrual;
    private TextView mTvQuestion;
    private LinearLayout mLlAdded;
    private TextView mTvAdded;
    private TextView mTvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_appointment_info);
        initView();
        onCreateTitleBar();
        initEvents();
        // After this call the static mCanDeleteItemList (or the subclass's own field, through the
        // override) refers to mAddedList itself. Items removed through it are gone from mAddedList
        // too, and the change shows at the next onResume.
        setCanDeleteItemList(mAddedList);
    }

    protected void setCanDeleteItemList(List<MAppointentDetailItem> list) {
        mCanDeleteItemList = list;
    }

    @Override
    protected void initView() {
        mService = new AppointmentService();
        Intent intent = getIntent();
        mDetailId = intent.getStringExtra("detailId");
        mPrice = intent.getDoubleExtra("price", 0);
        mSex = intent.getStringExtra("sex");
        mPackageId = intent.getIntExtra("packageId", -1);
        mAddrId = intent.getStringExtra("addrId");
        // Only the value 1 turns on the patient card row here and the card check in submit; any
        // other value, including the default 0, leaves both off.
        isNeedPatientCard = intent.getIntExtra("isNeedPatientCard", 0);
        // 个人预约没有 isTemp
        mIsTemp = intent.getStringExtra("isTemp") == null ? "" : intent.getStringExtra("isTemp");

        ((TextView) findViewById(R.id.tv_package)).setText(intent.getStringExtra("packageName")
                + "（" + mSex + "性）\n" + intent.getStringExtra("hospitalAddr"));
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtIdCard = (EditText) findViewById(R.id.et_id_card);
        mEtMobile = (EditText) findViewById(R.id.et_mobile);
        mEtCard = (EditText) findViewById(R.id.et_card);
        mTvNation = (TextView) findViewById(R.id.tv_nation);
        mEtEducation = (EditText) findViewById(R.id.et_education);
        mEtProfession = (EditText) findViewById(R.id.et_profession);
        mCbMarried = (CheckBox) findViewById(R.id.cb_married);
        mCbPregnancy = (CheckBox) findViewById(R.id.cb_pregnancy);
        mCbMenstrual = (CheckBox) findViewById(R.id.cb_menstrual);
        mTvQuestion = (TextView) findViewById(R.id.tv_question);
        mLlAdded = (LinearLayout) findViewById(R.id.ll_added);
        mTvAdded = (TextView) findViewById(R.id.tv_added);
        mTvTotal = (TextView) findViewById(R.id.tv_total);
        if (isNeedPatientCard == 1) {
            findViewById(R.id.ll_card).setVisibility(View.VISIBLE);
        }
        // The female-only section with the pregnancy and menstrual boxes appears only when the sex
        // extra is exactly "女".
        if ("女".equals(mSex)) {
            findViewById(R.id.ll_female).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicalAppointmentInfo.this, CalcendarCheckedActivity.class);
                intent.putExtra("addrId", mAddrId);
                intent.putExtra("packageId", mPackageId);
                intent.putExtra("detailId", mDetailId);
                intent.putExtra("sex", mSex);
                intent.putExtra("isTemp", mIsTemp);
                startActivityForResult(intent, REQUEST_DATE);
            }
        });
        mTvNation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNation();
            }
        });
        findViewById(R.id.ll_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID card number is required first because it is passed to ChooseToQuestion
                // together with the package, the sex and mQuestionType.
                String idCard = mEtIdCard.getText().toString().trim();
                if (idCard.length() == 0) {
                    showShortToast("请先填写身份证号");
                    return;
                }
                Intent intent = new Intent(MedicalAppointmentInfo.this, ChooseToQuestion.class);
                intent.putExtra("idCard", idCard);
                intent.putExtra("packageId", mPackageId);
                intent.putExtra("sex", mSex);
                intent.putExtra("type", mQuestionType);
                startActivityForResult(intent, REQUEST_QUESTION);
            }
        });
        mLlAdded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicalAppointmentInfo.this, MedicalDeleteItem.class);
                // Carries the runtime class's simple name, so the subclass sends
                // "MedicalPersonalAppointmentInfo" instead of "MedicalAppointmentInfo".
                intent.putExtra("from", MedicalAppointmentInfo.this.getClass().getSimpleName());
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从加项页面返回时列表可能已删减
        showAdded();
    }

    /**
     * Adds up the prices in mAddedList, skipping null or empty price strings, and shows the count,
     * the added sum and the total with two decimals. For example, mPrice 500 with prices "120", ""
     * and "80.5" gives added 200.5, the text "3项  ￥200.50" and a total of "700.50". A price that
     * is not a number makes Double.valueOf throw NumberFormatException.
     */
    private void showAdded() {
        double added = 0;
        for (MAppointentDetailItem item : mAddedList) {
            if (item.price != null && item.price.length() > 0) {
                added += Double.valueOf(item.price);
            }
        }
        mLlAdded.setVisibility(mAddedList.isEmpty() ? View.GONE : View.VISIBLE);
        mTvAdded.setText(mAddedList.size() + "项  ￥" + String.format("%.2f", added));
        // submit reads this text back and sends it as the booking price, so it must be refreshed
        // whenever mPrice or mAddedList changes.
        mTvTotal.setText(String.format("%.2f", mPrice + added));
    }

    private void getNation() {
        showUnClickableProcessDialog(this);
        mService.getNationList(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                // The dialog lists the server's array in the order it was returned. The tapped
                // index picks the same entry, which goes into mTvNation and is read again in
                // submit.
                final String[] nations = (String[]) result;
                new AlertDialog.Builder(MedicalAppointmentInfo.this).setTitle("民族")
                        .setItems(nations, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mTvNation.setText(nations[which]);
                            }
                        }).show();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                if (!LoginUnuseHandle.handleUnLogin(MedicalAppointmentInfo.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled page or missing data leaves the earlier date and answer untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The date result also brings the source ids culledId and culledIdExcel, which submit
        // sends along with mDate; of the three, submit checks only mDate.
        if (requestCode == REQUEST_DATE) {
            mDate = data.getStringExtra("date");
            mCulledId = data.getStringExtra("culledId");
            mCulledIdExcel = data.getStringExtra("culledIdExcel");
            mTvDate.setText(mDate);
        } else if (requestCode == REQUEST_QUESTION && data.getStringExtra("answerId") != null) {
            mAnswerId = data.getStringExtra("answerId");
            mTvQuestion.setText("已填写");
            getAddedItems();
        }
    }

    /**
     * 问卷推荐的加项
     */
    private void getAddedItems() {
        // Here the appointment id argument is the fixed string "-1"; packageId and the new answer
        // id select the recommendations. clear plus addAll keeps the shared list object, and a
        // failed call leaves the old items in place.
        mService.getAttachExamItemsAfterQuestionnaire("-1", mAnswerId, mPackageId, new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                mAddedList.clear();
                mAddedList.addAll((List<MAppointentDetailItem>) result);
                showAdded();
            }

            @Override
            public void onError(String error) {
                showShortToast(error);
            }
        });
    }

    /**
     * Checks the inputs in this order and stops at the first failure with a toast: date chosen,
     * name not empty, ID card accepted by IdcardValidator, mobile not empty, and patient card only
     * when isNeedPatientCard is 1. Education and profession are trimmed but optional, and the
     * nation text is sent as shown.
     */
    private void submit() {
        String name = mEtName.getText().toString().trim();
        String idCard = mEtIdCard.getText().toString().trim();
        String mobile = mEtMobile.getText().toString().trim();
        String card = mEtCard.getText().toString().trim();
        if (mDate == null) {
            showShortToast("请选择体检日期");
            return;
        }
        if (name.length() == 0) {
            showShortToast(R.string.error_no_real_name);
            return;
        }
        if (!new IdcardValidator().isValidatedAllIdcard(idCard)) {
            showShortToast("请输入正确的身份证号");
            return;
        }
        if (mobile.length() == 0) {
            showShortToast(R.string.register_hint);
            return;
        }
        if (isNeedPatientCard == 1 && card.length() == 0) {
            showShortToast("请输入就诊卡号");
            return;
        }
        String addedIds = "";
        String addedNames = "";
        // Joins ids and names with commas and no leading comma; items with ids 3 and 7 give "3,7".
        // An empty mAddedList sends two empty strings.
        for (MAppointentDetailItem item : mAddedList) {
            addedIds += (addedIds.length() == 0 ? "" : ",") + item.id;
            addedNames += (addedNames.length() == 0 ? "" : ",") + item.name;
        }
        showUnClickableProcessDialog(this);
        mService.addAppointment(mCulledId, mCulledIdExcel, mDate, idCard, mobile, String.valueOf(mPackageId),
                name, mTvTotal.getText().toString(), mCbPregnancy.isChecked(), mCbMenstrual.isChecked(),
                mAnswerId, addedIds, addedNames, mCbMarried.isChecked(), card, mTvNation.getText().toString(),
                mEtEducation.getText().toString().trim(), mEtProfession.getText().toString().trim(), mIsTemp,
                new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        closeProcessDialog();
                        Map<String, Object> map = (Map<String, Object>) result;
                        // The order number is stored before paying because mHandler's payment
                        // query uses it after the worker thread returns.
                        mOrderNumber = (String) map.get("orderNumber");
                        // realCost must be present as a Double, since it is unboxed for this
                        // comparison. Zero or less skips payment and closes the flow with the
                        // server message.
                        if ((Double) map.get("realCost") > 0) {
                            pay((String) map.get("orderInfo"));
                        } else {
                            finishAppointment((String) map.get("message"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        closeProcessDialog();
                        if (!LoginUnuseHandle.handleUnLogin(MedicalAppointmentInfo.this, error)) {
                            showShortToast(error);
                        }
                    }
                });
    }

    /**
     * 支付宝支付须在子线程中调用，结果交给 mHandler
     */
    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 returns only when the Alipay flow ends; posting to mHandler moves the
                // follow-up back to the main thread, where dialogs and toasts are shown.
                Map<String, String> result = new PayTask(MedicalAppointmentInfo.this).payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 无论支付宝返回什么，都以服务端查询到的支付结果为准
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_PAY) {
                return;
            }
            showUnClickableProcessDialog(MedicalAppointmentInfo.this);
            mService.queryPayResult(mOrderNumber, new OnResultListener() {
                @Override
                public void onSuccess(Object result) {
                    closeProcessDialog();
                    // Only the exact string "true" counts as paid; any other result closes the
                    // flow with a note that the booking exists but is unpaid.
                    finishAppointment("true".equals(result) ? "支付成功" : "预约已提交，尚未支付，可在我的预约中查看");
                }

                @Override
                public void onError(String error) {
                    closeProcessDialog();
                    // A failed query still closes the flow and shows the error text as the toast.
                    finishAppointment(error);
                }
            });
        }
    };

    /**
     * Every successful submit ends here, whether paid, free or unpaid. The toast is shown before
     * finish so it outlives the page.
     */
    private void finishAppointment(String message) {
        showShortToast(message);
        sendBroadcast(new Intent("appointmentClose"));
        finish();
    }
}
