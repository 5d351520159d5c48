// Stand-in for the Alipay SDK's PayTask: no payment can be made here, so every order ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's status for a payment the user did not complete; success is "9000". */
    private static final String NOT_PAID = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", NOT_PAID);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
