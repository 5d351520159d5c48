/*
 * First screen of the phone-number flows: registration, changing the bound mobile by entering the
 * old number, entering a new number, and recovering a password. The mode arrives as the intent's
 * flag word. It decides the title, whether the phone field is locked, and whether the agreement
 * and privacy boxes gate the button. The button sends the number, mode and user type to
 * UserService.getSecurityCode. On success it opens RegisterSecurityCode with the returned userId
 * and security code plus the same mode. A broadcast receiver finishes this screen when a later
 * step sends "close" or "close1".
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

public class RegisterPhone extends BaseActivity {
    private Button mBtnGetSecurity;
    private EditText mEtPhone;
    private LinearLayout mLlGrade;
    private String mPhone;
    private String mOldPhone;
    /**
     * These are mode values carried in the intent flags. RegisterPassword tests for
     * FORGET_PASSWORD_FLAG (3), and PersonalInfo sends CHANGE_MOBILE (2).
     */
    public static final int REGISTER_FLAG = 1;
    public static int CHANGE_MOBILE = 2;
    public static final int FORGET_PASSWORD_FLAG = 3;
    private UserService mService;
    private LayoutInflater mInflater;
    /**
     * Read from the user_type_info preferences and left at 0 when the key is absent. It is passed
     * both to the service and to the next screen.
     */
    private int mUserType;
    private CheckBox checkBox, privacyBox;
    /* 关闭broadcast */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pesonal_register_phone);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mService = new UserService();
        mBtnGetSecurity = (Button) findViewById(R.id.btn_get_security);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        flag = getIntent().getFlags();
        mInflater = LayoutInflater.from(getApplicationContext());
        mLlGrade = (LinearLayout) findViewById(R.id.ll_grade);
        PreferenceUtils mPreferenceUtils = PreferenceUtils.getInstance("user_type_info");
        if (mPreferenceUtils != null) {
            mUserType = mPreferenceUtils.getPrefInt("userType", 0);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Prefills the number from a phone extra. In change-mobile mode, onCreateTitleBar runs
            // afterwards and overwrites it with oldMobile.
            String num = intent.getStringExtra("phone");
            mEtPhone.setText(num);
        }
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        privacyBox = (CheckBox) findViewById(R.id.privacybox);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar topBar = ((TopBar) findViewById(R.id.titlebar));
        topBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {

            }

            @Override
            public void leftButtonOnClick() {
                finish();
            }
        });
        // Runs after initView, so flag has already been read. Each mode sets its own title, only
        // registration shows the two consent boxes, and any other value keeps the layout's default
        // title.
        if (flag == FORGET_PASSWORD_FLAG) {
            topBar.setTitle("找回密码");
        } else if (flag == CHANGE_MOBILE) {
            topBar.setTitle("输入旧手机");
            Intent intent = getIntent();
            mOldPhone = intent.getStringExtra("oldMobile");
            mEtPhone.setText(mOldPhone);
            // Disabling the field means the user can only submit the number the screen was opened
            // with.
            mEtPhone.setEnabled(false);
        } else if (flag == RegisterSecurityCode.NEW_PHONE) {
            topBar.setTitle("输入新手机");
        } else if (flag == REGISTER_FLAG) {
            setAgreement();
            setPrivacy();
        }
    }

    @Override
    protected void initEvents() {
        // The button starts dimmed (alpha 100 of 255). Full opacity comes back only through the
        // consent listeners in registration mode.
        mBtnGetSecurity.getBackground().setAlpha(100);
        mBtnGetSecurity.setClickable(false);
        mBtnGetSecurity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhone = mEtPhone.getText().toString().trim();
                // In change-mobile mode the number must match oldMobile exactly. With the field
                // disabled, this check can fail when no oldMobile extra was passed, because
                // mOldPhone is then null.
                if (flag == CHANGE_MOBILE && (mOldPhone == null || !mOldPhone.equals(mPhone))) {
                    showShortToast("输入的手机号不正确,请输入您已经绑定的手机号");
                } else if (mPhone.equals("")) {
                    showShortToast(R.string.register_hint);
                } else {
                    mService.setResultListener(new OnResultListener() {

                        @Override
                        public void onSuccess(Object response) {
                            closeProcessDialog();
                            MUser user = (MUser) response;
                            Intent intent = new Intent(RegisterPhone.this, RegisterSecurityCode.class);
                            intent.putExtra("userId", user.userId);
                            intent.putExtra("securityCode", user.securityCode);
                            intent.putExtra("phone", mPhone);
                            intent.putExtra("userType", mUserType);
                            // The same mode flag is forwarded so the code and password screens
                            // follow the same flow.
                            intent.addFlags(flag);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            closeProcessDialog();
                            showShortToast(errorMsg);
                        }
                    });
                    showUnClickableProcessDialog(RegisterPhone.this, R.string.get_security_coding);
                    mService.getSecurityCode(mPhone, flag, mUserType);
                }

            }
        });
        // setOnClickListener makes a view clickable again, which undoes the earlier
        // setClickable(false). This line sets the final state: registration stays blocked until
        // both consent boxes are checked, and every other mode is clickable.
        mBtnGetSecurity.setClickable(flag != REGISTER_FLAG);
    }

    /**
     * 阅读协议
     */
    private void setAgreement() {
        LinearLayout llCheckbox = (LinearLayout) findViewById(R.id.ll_checkbox);
        llCheckbox.setVisibility(View.VISIBLE);
        //默认不勾选
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each box's listener checks the other box. The button turns on only when both are
                // ticked, in either order, and turns off as soon as either is cleared.
                if (isChecked && privacyBox.isChecked()) {
                    mBtnGetSecurity.getBackground().setAlpha(255);
                    mBtnGetSecurity.setClickable(true);
                } else {
                    mBtnGetSecurity.getBackground().setAlpha(100);
                    mBtnGetSecurity.setClickable(false);
                }
            }
        });
        TextView tvAgreement = (TextView) findViewById(R.id.agreement);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement opens in the in-app web view, with its page address and title
                // passed as extras.
                Intent intent = new Intent(RegisterPhone.this, ActWebview.class);
                intent.putExtra("url", "http://health.example//healthy/templates/jsp/agreementOfRegister.jsp");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
    }

    /**
     * 隐私政策
     */
    private void setPrivacy() {
        LinearLayout llPrivacy = (LinearLayout) findViewById(R.id.ll_privacybox);
        llPrivacy.setVisibility(View.VISIBLE);
        //默认不勾选
        privacyBox.setChecked(false);
        privacyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && checkBox.isChecked()) {
                    mBtnGetSecurity.getBackground().setAlpha(255);
                    mBtnGetSecurity.setClickable(true);
                } else {
                    mBtnGetSecurity.getBackground().setAlpha(100);
                    mBtnGetSecurity.setClickable(false);
                }
            }
        });
        TextView tvAgreement = (TextView) findViewById(R.id.privacy);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterPhone.this, ActWebview.class);
                intent.putExtra("url", "http://health.example//healthy/private/privacy.jsp");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close");
        intentFilter.addAction("close1");
        // Registered in onResume and removed only in onDestroy, so the receiver stays active while
        // later screens of the flow are in front.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
