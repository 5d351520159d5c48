package com.ixtalix.healthCarePlatform.activity.health;

import static com.ixtalix.healthCarePlatform.activity.health.ConsultDoctorTest.asks;
import static com.ixtalix.healthCarePlatform.activity.health.ConsultDoctorTest.call;
import static com.ixtalix.healthCarePlatform.activity.health.ConsultDoctorTest.login;
import static com.ixtalix.healthCarePlatform.activity.health.ConsultDoctorTest.next;
import static com.ixtalix.healthCarePlatform.activity.health.ConsultDoctorTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.model.MAsk;
import com.ixtalix.healthCarePlatform.model.MConsultResult;
import com.ixtalix.healthCarePlatform.service.AskService;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AskTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** A consultation sent to the doctor as AskBegin sends it; its order paid by test code when asked. */
    static int consult(String doctorId, String title, boolean paid) throws Exception {
        HealthyService service = new HealthyService();
        MConsultResult c = (MConsultResult) call(l -> service.addConsult(doctorId, null, AskBegin.TYPE_CONSULT, title, title + "，怎么办？",
                null, null, null, null, null, l));
        if (paid) {
            String order = (String) call(l -> service.addOrder(AskBegin.TYPE_CONSULT, null, null, Integer.valueOf(c.consultId), l));
            assertTrue(backend.Server.markPaid(order));
        }
        return Integer.parseInt(c.consultId);
    }

    static AskList askList() throws Exception {
        AskList asks = Robolectric.buildActivity(AskList.class).setup().get();
        ListView list = (ListView) asks.findViewById(R.id.list_view);
        Backend.await(() -> rows(list) > 0);
        return asks;
    }

    /** The dialog a tap on the row with this text opens. */
    static Dialog tapRow(ListView list, String text) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(list).clickFirstItemContainingText(text);
        Backend.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void myConsultationsNeedAPaidMembershipAndShowTheQueueAndUnreadOnes() throws Exception {
        login("13800000021");
        consult("1", "头晕", false);
        consult("1", "胸闷", false);
        ActivityController<ActIndex> home = Robolectric.buildActivity(ActIndex.class).setup();
        View ask = home.get().findViewById(R.id.ll_healthy_ask);
        ask.performClick();
        Backend.await(() -> "您不是vip会员，暂不能咨询。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        String orderInfo = (String) call(l -> new UserService().payAlipStoreFee("1", "12", "99.00", l));
        assertTrue(backend.Server.markPaid(orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1")));
        ask.performClick();
        Backend.await(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        AskList asks = next(home.get(), AskList.class);
        ListView list = (ListView) asks.findViewById(R.id.list_view);
        Backend.await(() -> rows(list) == 2);

        Dialog queue = tapRow(list, "胸闷");
        assertEquals("您的前面还有1人", ((TextView) queue.findViewById(R.id.tv_content)).getText().toString());
        queue.findViewById(R.id.button_ok).performClick();
        tapRow(list, "头晕").findViewById(R.id.pay_alone).performClick();
        Backend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        MAsk accepted = asks(1).get(1);
        assertEquals(20, accepted.status);
        assertFalse(accepted.ispaid);

        // the doctor is free again once the first one ends, and accepts the queued one
        call(l -> new AskService().updateConsultStatus(String.valueOf(accepted.id), l));
        home.pause().resume();
        TextView sum = (TextView) home.get().findViewById(R.id.tv_sum);
        Backend.await(() -> home.get().findViewById(R.id.ll_sum).getVisibility() == View.VISIBLE);
        assertEquals("1", sum.getText().toString());
    }
}
