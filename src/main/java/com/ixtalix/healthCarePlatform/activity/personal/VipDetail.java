/*
 * Shows the price of the first membership package returned by UserService and pays for it with
 * Alipay or WeChat Pay. On success it finishes with result code 4. onCreate sets up views, title
 * bar and listeners, and only then calls getData, which stores memberGrade; the submit button does
 * nothing until that field is set. mPayMethod stays in step with two check boxes that exclude each
 * other, and each submit saves it to preferences. An Alipay result comes back from a worker thread
 * through mHandler, a WeChat result arrives as a "weixinPay" broadcast, and both paths end in
 * dealPaySucess or a failure toast.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.activity.common.PayResult;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.model.MemberGrade;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VipDetail extends BaseActivity {

    private UserService mService;

    private List<Object> mList;

    private TextView mTvOriginal;
    private TextView mTvReal;
    private Button mBtnSubmit;

    private Handler mHandler;
    private CheckBox mCheckPayApli;
    private CheckBox mCheckPayWeixin;
    /**
     * Holds APLI_PAY (1) or WEIXIN_PAY (2); submit and initView send any value other than 1 to the
     * WeChat path.
     */
    private int mPayMethod;
    private int APLI_PAY=1;
    private int WEIXIN_PAY=2;
    /**
     * Chooses result code 4 instead of -1 (Activity.RESULT_OK) when the page is left by the back
     * key or the title bar's left button.
     */
    private boolean isRefresh;
    /**
     * First package from getData; null until that request returns a non-empty list, and while null
     * the submit click only saves the pay method.
     */
    private MemberGrade memberGrade;
    private TextView mTvDescription;
    private TextView mTvAgreement;
    /**
     * WeChat handle; initView registers it before weixinPay sends a PayReq through it.
     */
    private IWXAPI api;

    /**
     * Registered in initView for action "weixinPay" and unregistered in onDestroy; receives the
     * WeChat payment outcome as a broadcast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and counts as success; any other code, for example -2,
            // shows the failure toast and keeps the page open.
            int code=intent.getIntExtra("errCode",0);
            if(code==0){
                dealPaySucess();
            }else{
                showShortToast("支付失败");
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before initView looks them up, and getData runs last so its callback
        // finds the price views and listeners in place.
        setContentView(R.layout.activity_presonal_pay_detail);
        initView();
        onCreateTitleBar();
        initEvents();
        getData();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mService = new UserService();
        mList = new ArrayList<Object>();

        mTvReal = (TextView) findViewById(R.id.tv_real);
        mTvOriginal = (TextView) findViewById(R.id.tv_original);
        mTvOriginal.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线

        mTvDescription=(TextView) findViewById(R.id.description);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        // 显示VIP有效期
        String tecChecked = getIntent().getStringExtra("dealine");
        mTvDescription.setText(tecChecked);
        // 查看用户协议
        mTvAgreement = (TextView) findViewById(R.id.agreement);
        mCheckPayApli=(CheckBox) findViewById(R.id.pay_aliy);
        mCheckPayWeixin=(CheckBox) findViewById(R.id.pay_weixin);

        // The handle is created with no app id and then registered with one; this must precede any
        // sendReq in weixinPay.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        IntentFilter filter=new IntentFilter();
        filter.addAction("weixinPay");
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older platforms use the overload
        // without flags; with the flag, other apps cannot deliver "weixinPay" here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Restores the method saved by the last submit click, with WEIXIN_PAY as the default. The
        // boxes are checked before initEvents attaches listeners, so mPayMethod already holds the
        // value and no listener fires.
        mPayMethod= PreferenceUtils.getInstance("payMethod").getPrefInt("method", WEIXIN_PAY);
        if(mPayMethod==APLI_PAY){
            mCheckPayApli.setChecked(true);
        }else{
            mCheckPayWeixin.setChecked(true);
        }
    }

    /**
     * The cast requires every element of mList to be a MemberGrade.
     */
    private void setAllFalse() {
        for (int i = 0; i < mList.size(); i++) {
            ((MemberGrade) mList.get(i)).isChecked = false;
        }
    }

    /**
     * 初始化标题栏属性
     */
    @Override
    protected void onCreateTitleBar() {
        ((TopBar) findViewById(R.id.titlebar))
                .setClickListener(new TopBar.ButtonClickListener() {

                    // Opens PayMemberRecord on top of this page, which stays open.
                    @Override
                    public void rightButtonOnClick() {
                        Intent intent=new Intent(VipDetail.this,PayMemberRecord.class);
                        startActivity(intent);

                    }

                    // Same exit as the back key: picks the result code from isRefresh, then
                    // finishes.
                    @Override
                    public void leftButtonOnClick() {
                        Intent intent = new Intent();
                        if (isRefresh) {
                            setResult(4, intent);
                        } else {
                            setResult(-1, intent);
                        }
                        finish();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking the repeat count means a held back key finishes only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            if (isRefresh) {
                setResult(4, intent);
            } else {
                setResult(-1, intent);
            }
            finish();
        }

        return false;
    }

    @Override
    protected void initEvents() {
        // Created on the main thread during onCreate, so handleMessage runs there; the Alipay
        // worker thread relies on this to reach the views and finish the activity.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                // 5 is the code the Alipay worker posts; other codes are ignored.
                case 5:
                    // 支付宝处理结果
                    dealPayResult(msg);
                    break;
                }
            }

        };

        // 提交支付
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The choice is saved even when memberGrade is still null.
                PreferenceUtils.getInstance("payMethod").setPrefInt("method", mPayMethod);
                    if (memberGrade != null) {
                        submit(memberGrade); // 确认提交
                    }
            }
        });

        // 查看用户协议
        mTvAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VipDetail.this,
                        ActWebview.class);
                intent.putExtra("url",
                        "http://app.healthcare.example//healthy/templates/jsp/agreementOfVippay.jsp");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });

        //点击[选择支付方式-支付宝]

        mCheckPayApli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check acts here. Tapping Alipay sets it true, unchecks WeChat, whose
                // listener sees false and does nothing, and sets mPayMethod to 1. Unchecking a box
                // by hand leaves mPayMethod unchanged.
                if (isChecked) {
                    mCheckPayWeixin.setChecked(false);
                    mPayMethod=APLI_PAY;
                }
            }
        });

        //点击[选择支付方式-微信支付]
        mCheckPayWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckPayApli.setChecked(false);
                    mPayMethod=WEIXIN_PAY;
                }
            }
        });
    }


    // 获取会员套餐价格
    public void getData() {
        // The blocking dialog is closed in onSuccess, and in onError only when handleUnLogin
        // returns false.
        showUnClickableProcessDialog(VipDetail.this);
        mService.getPackageList(new OnResultListener() {

            @Override
            public void onSuccess(Object result) {

                closeProcessDialog();
                // Only the first package is used. An empty list leaves memberGrade null and the
                // prices blank. With originalPrice 198 and price 98, the views read "￥198元/年"
                // (struck through) and "￥98元/年".
                List<MemberGrade> list = (List<MemberGrade>) result;
                if(!list.isEmpty()){

                    //取第一个会员套餐
                    memberGrade = list.get(0);

                    //显示会员价格
                    mTvOriginal.setText("￥"            //初始原价
                            +memberGrade.originalPrice
                            +"元/年");
                    mTvReal.setText("￥"            //实际支付价
                            +memberGrade.price
                            +"元/年");
                }

            }

            @Override
            public void onError(String errorMessage) {
                // When handleUnLogin returns true, this callback shows no toast and does not close
                // the dialog.
                if (!LoginUnuseHandle.handleUnLogin(VipDetail.this, errorMessage)) {
                    showShortToast(errorMessage);
                    closeProcessDialog();
                }
            }
        });
    }

    private void submit(MemberGrade memberGrade) {
        // Each pay method's callbacks close this dialog on both success and error.
        showUnClickableProcessDialog(this);
        if(mPayMethod==APLI_PAY)
               alipay( memberGrade);
        else
               weixinPay(memberGrade);
    }



    private void alipay(MemberGrade vip){
        // The service turns package id, month and price into an order string, which onSuccess
        // receives as its String result.
        mService.payAlipStoreFee(String.valueOf(vip.id),vip.month,vip.price, new OnResultListener() {
            @Override
            public void onSuccess(Object vip) {
                closeProcessDialog();
                final String info=(String)vip;
                // payV2 blocks until the user finishes paying, so it runs on a new thread rather
                // than the main thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(VipDetail.this);
                        // The second argument true lets the SDK show its own loading screen; the
                        // returned map holds the status that dealPayResult reads.
                        Map<String, String> result = alipay.payV2(info, true);
                        Log.i("msp", result.toString());

                        // Sends the result to the main thread with code 5, where dealPayResult
                        // handles it.
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onError(String errorMessage) {
                closeProcessDialog();
                showShortToast(errorMessage);
            }
        });
    }

    private void weixinPay(MemberGrade vip){
        // onSuccess receives a map of prepay fields; a missing key leaves the matching PayReq
        // field null.
        mService.payWeixinStoreFee(String.valueOf(vip.id),vip.month,vip.price,new OnResultListener() {

            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                Map<String,String> map=(Map<String,String>)result;
                PayReq req = new PayReq();
                req.appId	    = "YOUR_WECHAT_APP_ID";
                req.partnerId	= map.get("partnerid");
                req.prepayId	= map.get("prepayid");
                req.packageValue= "Sign=WXPay";
                req.nonceStr	= map.get("noncestr");
                req.timeStamp	= map.get("timestamp");
                req.sign	    = map.get("sign");
                // Passes control to WeChat; the outcome comes back later through receiver, not
                // through this callback.
                api.sendReq(req);
            }

            @Override
            public void onError(String errorMessage) {
                closeProcessDialog();
                showShortToast(errorMessage);
            }
        });
    }


    private void dealPayResult(Message msg) {
        // msg.obj is the map that payV2 returned on the worker thread.
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // 支付成功
            dealPaySucess();
        } else {
            showShortToast("支付失败");
        }
    }

    /**
     * Both pay paths end here: toast, result code 4, then finish.
     */
    public  void dealPaySucess(){
        showShortToast("支付成功");
        setResult(4, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

}
