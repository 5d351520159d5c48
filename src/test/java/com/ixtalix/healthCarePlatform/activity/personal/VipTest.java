/*
 * Tests buying and renewing VIP membership from the personal tab, for a user logged in and
 * authenticated before each test. In these tests Alipay's PayTask reports every order unpaid, and
 * a WeChat cancel also toasts failure; both leave the fee status at 2. Only an order the test
 * marks paid through backend.Server makes the user a member. The member then gets VipDetail and
 * its payment records, and a renewal answered by a simulated WeChat success closes that screen
 * with result code 4.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class VipTest extends Screens {

    @Before
    public void logIn() throws Exception {
        Backend.logIn("13800000031");
        // Setup fails at once if real-name authentication answers with an error string.
        assertFalse(String.valueOf(Backend.call(l -> Backend.users(l).authentication("张三", "wu", "11010519491231002X", "SCHX", 115)))
                .startsWith("error:"));
    }

    /**
     * Reads the fee status flag from UserService; 2 is the value these tests see while the user is
     * not a member.
     */
    private static Object status() throws Exception {
        return ((Map<?, ?>) Backend.call(l -> new UserService().getStoreFeeStatus(l))).get("flag");
    }

    /**
     * Ticks the given payment box and submits. Toasts are cleared first so an old one cannot end
     * the wait, and the latest one is returned.
     */
    private static String pay(VipPayMember screen, int method) throws Exception {
        ((CheckBox) screen.findViewById(method)).setChecked(true);
        ShadowToast.reset();
        screen.findViewById(R.id.btn_submit).performClick();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** What WeChat sends back at the end of a payment, sent the way its SDK sends messages. */
    private static Intent fromWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = answer;
        // MMessageActV2.send starts the target activity instead of handing the bundle over. The
        // started intent is therefore taken back from the shadow application for the test to open.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void buyingEndsUnpaidAndOnlyAPaymentMarkedByTheTestMakesAMember() throws Exception {
        ActIndex host = Robolectric.buildActivity(ActIndex.class).setup().get();
        View tab = tab(host, 3);
        tab.findViewById(R.id.ll_vip).performClick();

        VipPayMember buy = next(host, VipPayMember.class);
        TextView price = (TextView) buy.findViewById(R.id.tv_real);
        Backend.await(() -> price.length() > 0);
        // Prices arrive from the server after the screen opens, hence the wait on the real price.
        assertEquals("￥99.00元/年", price.getText().toString());
        assertEquals("￥199.00元/年", ((TextView) buy.findViewById(R.id.tv_original)).getText().toString());
        assertEquals("支付失败", pay(buy, R.id.pay_aliy));
        assertEquals(2, status());
        ((CheckBox) buy.findViewById(R.id.pay_weixin)).setChecked(true);
        buy.findViewById(R.id.btn_submit).performClick();
        // The WeChat path shows a progress dialog, and the test waits for it to close before
        // sending WeChat's reply.
        Dialog progress = ShadowDialog.getLatestDialog();
        Backend.await(() -> !progress.isShowing());
        ShadowToast.reset();
        open(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL));
        Backend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, status());

        // Makes an order straight through the service and cuts its number from the reply with the
        // regex. For example, "out_trade_no=AB12&sign=x" gives "AB12", which backend.Server then
        // marks paid.
        String order = (String) Backend.call(l -> new UserService().payAlipStoreFee("1", "12", "99.00", l));
        assertTrue(backend.Server.markPaid(order.replaceAll("^out_trade_no=([^&]*).*", "$1")));
        // Now that the user is a member, the VIP row opens VipDetail instead of VipPayMember, and
        // the tab shows the membership deadline.
        tab.findViewById(R.id.ll_vip).performClick();
        VipDetail renew = next(host, VipDetail.class);
        assertTrue(((TextView) tab.findViewById(R.id.tv_dealine)).getText().toString().startsWith("（会员截至："));
        assertTrue(((TextView) renew.findViewById(R.id.description)).getText().toString().startsWith("亲爱的健康会员"));
        Backend.await(() -> ((TextView) renew.findViewById(R.id.tv_real)).length() > 0);

        ((TopBar) renew.findViewById(R.id.titlebar)).getRightTextView().performClick();
        PayMemberRecord records = next(renew, PayMemberRecord.class);
        ListView list = (ListView) records.findViewById(R.id.list_view);
        Backend.await(() -> list.getCount() == 1);

        // a renewal paid in WeChat closes the screen with the refresh result
        renew.findViewById(R.id.btn_submit).performClick();
        // Three orders exist already, one each from the Alipay, WeChat and direct attempts, so the
        // renewal's order is the fourth, at index 3.
        List<Map<?, ?>> orders = ((Map<String, List<Map<?, ?>>>) Backend.serverMap("tables")).get("orders");
        Backend.await(() -> orders.size() == 4);
        assertTrue(backend.Server.markPaid((String) orders.get(3).get("orderNumber")));
        open(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK));
        Backend.await(renew::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(renew).getResultCode());
    }
}
