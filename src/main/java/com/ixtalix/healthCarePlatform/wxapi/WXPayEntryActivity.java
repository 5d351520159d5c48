/*
 * Receives the result of a payment started through the SDK and passes it on as an app broadcast.
 * onCreate hands the launching intent to the SDK, which calls back into onReq or onResp, then
 * closes the activity at once. onResp sends pay responses only, as action "weixinPay" with the
 * integer errCode extra, so a waiting screen must have a receiver registered for that action.
 */
package com.ixtalix.healthCarePlatform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，把 errCode 广播给等待中的支付页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches the incoming intent to onReq or onResp on this handler before
        // finish runs.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        // Finishes right away, so the activity never shows a screen of its own.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are broadcast; any other response type is dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent();
            intent.setAction("weixinPay");
            // errCode is copied as an int extra, and the receiver interprets its value.
            intent.putExtra("errCode", resp.errCode);
            sendBroadcast(intent);
        }
    }
}
