/*
 * Verifies an SMS code the user types against the code the server sent, then routes by the
 * launching intent's flags: on to a new-phone entry screen, to a mobile-number change request, or
 * to the password screen. initView reads the code, user id, phone and user type from the intent
 * and starts a 60-second countdown. A Timer thread posts each remaining second to the main-thread
 * handler, which shows the count and, at zero, swaps the counter for a resend button. Resending
 * refreshes the stored code through UserService. A "close" or "close1" broadcast, registered in
 * onResume, finishes the screen.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterSecurityCode extends BaseActivity {

    private Button mBtnSubmit;

    private TextView mTvSecurity;

    // 服务器下发的验证码
    private String mRealSercurityCode;

    private UserService mService;

    // 用户id
    private String mUserId;

    // 发往的手机号
    private String mPhone;

    private TextView mTvSendSercurity;

    /**
     * Seconds left in the countdown. It is written by the Timer thread and by the resend handlers,
     * and is reset to 60 before each restart.
     */
    private int totalTime = 60;

    private LinearLayout mLlCounter;

    private TextView mTvLeftTime;

    private Button mBtnSendAgain;

    // 当前标识
    private int flag;

    private int mUserType;

    /**
     * Added to the intent that opens RegisterPhone in the change-mobile case, and compared with
     * this screen's own intent flags to choose the submit branch that sends the new number.
     */
    public static final int NEW_PHONE = 4;

    /**
     * Created with the activity on the main thread, so messages posted from the Timer thread are
     * handled on the UI thread, where views may be changed. msg.what carries the seconds left, and
     * 0 ends the countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mLlCounter.setVisibility(View.GONE);
                mBtnSendAgain.setVisibility(View.VISIBLE);
            } else {
                mTvLeftTime.setText(msg.what + "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvents, which attaches listeners to the buttons that
        // initView looks up.
        setContentView(R.layout.activity_personal_security_code);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        mRealSercurityCode = intent.getStringExtra("securityCode");
        mUserId = intent.getStringExtra("userId");
        mPhone = intent.getStringExtra("phone");
        mService = new UserService();
        mUserType = intent.getIntExtra("userType", 0);
        // Masked only after mPhone is read, since subStringPhone works on that field.
        String subPhone = subStringPhone();
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mTvSecurity = (TextView) findViewById(R.id.tv_security);
        mTvSendSercurity = (TextView) findViewById(R.id.tv_send_security);
        mLlCounter = (LinearLayout) findViewById(R.id.ll_counter);
        mTvLeftTime = (TextView) findViewById(R.id.left_time);
        mLlCounter = (LinearLayout) findViewById(R.id.ll_counter);
        mBtnSendAgain = (Button) findViewById(R.id.btn_send_again);
        mTvSendSercurity.setText("已经向" + subPhone + "发送了短信验证码");
        // getFlags returns the intent's whole flag set. The equality tests in initEvents pick a
        // branch only when it equals one constant exactly; any other value goes to the password
        // screen.
        flag = getIntent().getFlags();
        startCountTimer();
    }

    /**
     * Starts a fresh Timer that ticks once a second, beginning now. From 60, the first tick shows
     * 59. The tick that takes 1 to 0 posts 0 and reveals the resend button, and the next tick,
     * finding 0, posts 0 again and cancels the task and the timer.
     */
    private void startCountTimer() {
        mLlCounter.setVisibility(View.VISIBLE);
        mBtnSendAgain.setVisibility(View.GONE);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (totalTime > 0) {
                    totalTime--;
                    handler.sendEmptyMessage(totalTime);
                } else {
                    handler.sendEmptyMessage(0);
                    cancel();
                    timer.purge();
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }

    // 将手机号隐藏为 139***3333
    private String subStringPhone() {
        // Returns an empty string when mPhone is null or shorter than four characters, because
        // substring then throws and the exception is caught here.
        String subPhone = "";
        try {
            int length = mPhone.length();
            subPhone = mPhone.substring(0, 3) + "***" + mPhone.substring(length - 4, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subPhone;
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar topBar = (TopBar) findViewById(R.id.titlebar);
        topBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                RegisterSecurityCode.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String security = mTvSecurity.getText().toString() ;
                // The typed text is compared by plain string equality with the code held in
                // mRealSercurityCode, which comes from the intent or from the last successful
                // resend.
                if(security.equals(mRealSercurityCode)){
                    // Verifying the current number leads to RegisterPhone, tagged with NEW_PHONE
                    // so that the following step takes the new-number branch.
                    if(flag==RegisterPhone.CHANGE_MOBILE){
                        Intent intent = new Intent(RegisterSecurityCode.this,RegisterPhone.class);
                        intent.addFlags(NEW_PHONE);
                        startActivity(intent);
                    }else if(flag==NEW_PHONE){
                        //设置新的手机号
                        mService.setResultListener(new OnResultListener(){
                            @Override
                            public void onSuccess(Object result) {
                                Intent intent = new Intent();
                                intent.setAction("close");
                                sendBroadcast(intent);
                                showShortToast("设置成功");
                            }

                            @Override
                            public void onError(String error) {
                                showShortToast(error);
                            }});
                        mService.changeMobile(mPhone,security);
                    }else{
                        // Any other flag value forwards the user id, the verified code and the
                        // same flag to the password screen.
                        Intent intent = new Intent(RegisterSecurityCode.this, RegisterPassword.class);
                        intent.putExtra("userId", mUserId);
                        intent.putExtra("securityCode", security);
                        intent.addFlags(flag);
                        startActivity(intent);
                    }
                }else {
                    showShortToast(getResources().getString(R.string.security_error));
                }
            }
        });
        // 重新发送验证码
        mBtnSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set after the request is issued. On success the stored code is
                // replaced by the one in the returned MUser. On error, setting totalTime to 0
                // makes the running timer's next tick end the countdown and show the resend button
                // again.
                mService.getSecurityCode(mPhone, flag, mUserType);
                mService.setResultListener(new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        MUser user = (MUser) result;
                        mRealSercurityCode = user.securityCode;
                    }

                    @Override
                    public void onError(String error) {
                        showShortToast(error);
                        totalTime = 0;
                    }
                });
                // Restarts the 60-second countdown at once, without waiting for a server reply.
                totalTime = 60;
                startCountTimer();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        //设置的对应的BroadcastReceiver所能接收的消息的类型
        intentFilter.addAction("close") ;
        intentFilter.addAction("close1");
        // Either action reaching the receiver finishes this screen, including the "close"
        // broadcast this activity sends after a successful number change.
        registerReceiver(receiver, intentFilter);
    }
    
       @Override
    protected void onDestroy() {
        //注销广播
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver(){
           @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
       };
}
