/*
 * Robolectric tests drive the consultation list and detail screens against the test backend,
 * checking the server state through the service layer. The helper consult seeds a consultation and
 * its order and can pay the order. The helper open taps a list row and builds the detail screen
 * from the intent it started, keeping that intent in a one-slot array. The helper answer then
 * feeds the finished detail's result back to the list, so a test must call open before answer.
 * Server-side checks reuse ConsultDoctorTest.asks and info.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static com.ixtalix.healthCarePlatform.activity.health.ConsultDoctorTest.asks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MAsk;
import com.ixtalix.healthCarePlatform.model.MConsult;
import com.ixtalix.healthCarePlatform.model.MConsultResult;
import com.ixtalix.healthCarePlatform.model.MPicture;
import com.ixtalix.healthCarePlatform.service.AskService;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class AskTest extends Screens {

    /** A consultation sent to the doctor with its order as AskBegin sends them; the order paid by test code when asked. */
    static int consult(String doctorId, String title, boolean paid) throws Exception {
        HealthyService service = new HealthyService();
        // Backend.call hands the listener l to the service and returns what it delivers. The
        // content is the title plus a fixed suffix, so the title alone is enough to find the row
        // later.
        MConsultResult c = (MConsultResult) Backend.call(l -> service.addConsult(doctorId, null, AskBegin.TYPE_CONSULT, title, title + "，怎么办？",
                null, null, null, null, null, l));
        // The order is created for the consultation's id, parsed from the string consultId. The
        // string that comes back is the order key that markPaid takes.
        String order = (String) Backend.call(l -> service.addOrder(AskBegin.TYPE_CONSULT, null, null, Integer.valueOf(c.consultId), l));
        if (paid) {
            // The server must report the order as marked paid, or the test fails here before any
            // screen opens.
            assertTrue(backend.Server.markPaid(order));
        }
        // Returned as an int so callers can pass it straight to ConsultDoctorTest.info.
        return Integer.parseInt(c.consultId);
    }

    /** The dialog a tap on the row with this text opens. */
    static Dialog tapRow(ListView list, String text) throws Exception {
        // The dialog shown before the tap is captured first. Without it, the wait below would end
        // at once whenever any older dialog was still the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(list).clickFirstItemContainingText(text);
        // The row may open its dialog only after a backend reply, so the wait is for a dialog
        // different from the earlier one.
        Backend.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void myConsultationsNeedAPaidMembershipAndShowTheQueueAndUnreadOnes() throws Exception {
        // Each test logs in with its own number, so consultations from other tests do not show up
        // in these lists.
        Backend.logIn("13800000021");
        // 头晕 is created before 胸闷, and this order is what makes 胸闷 the queued one later.
        consult("1", "头晕", false);
        consult("1", "胸闷", false);
        ActivityController<ActIndex> home = Robolectric.buildActivity(ActIndex.class).setup();
        View ask = home.get().findViewById(R.id.ll_healthy_ask);
        ask.performClick();
        Backend.await(() -> "您不是vip会员，暂不能咨询。".equals(ShadowToast.getTextOfLatestToast()));
        // Without a paid membership, the tap only shows the toast and starts no screen.
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        String orderInfo = (String) Backend.call(l -> new UserService().payAlipStoreFee("1", "12", "99.00", l));
        // orderInfo is a query string, and the regex keeps only the out_trade_no value:
        // "a=1&out_trade_no=X&b=2" becomes "X", which is the key markPaid needs.
        assertTrue(backend.Server.markPaid(orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1")));
        ask.performClick();
        // peek leaves the started intent in place for next() to take.
        Backend.await(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        AskList asks = next(home.get(), AskList.class);
        ListView list = (ListView) asks.findViewById(R.id.list_view);
        Backend.await(() -> rows(list) == 2);

        Dialog queue = tapRow(list, "胸闷");
        // The second consultation to the same doctor waits behind the first, so its dialog reports
        // one person ahead.
        assertEquals("您的前面还有1人", ((TextView) queue.findViewById(R.id.tv_content)).getText().toString());
        queue.findViewById(R.id.button_ok).performClick();
        tapRow(list, "头晕").findViewById(R.id.pay_alone).performClick();
        Backend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // asks lists the newest first, so index 1 is the earlier 头晕. It has been accepted (status
        // 20) but is still unpaid after the failed payment.
        MAsk accepted = asks(1).get(1);
        assertEquals(20, accepted.status);
        assertFalse(accepted.ispaid);

        // the doctor is free again once the first one ends, and accepts the queued one
        Backend.call(l -> new AskService().updateConsultStatus(String.valueOf(accepted.id), l));
        // Pausing and resuming the home screen makes it reload, which brings up the count badge.
        home.pause().resume();
        TextView sum = (TextView) home.get().findViewById(R.id.tv_sum);
        Backend.await(() -> home.get().findViewById(R.id.ll_sum).getVisibility() == View.VISIBLE);
        assertEquals("1", sum.getText().toString());
    }

    /** Opens the row with this text of the list AskList shows, as DealingAsk opens it; the intent stays for the answer. */
    static AskDetail open(AskList asks, String text, Intent[] opened) throws Exception {
        ListView list = (ListView) asks.findViewById(R.id.list_view);
        // Rows load from the backend, and clicking before they exist would find no matching item.
        Backend.await(() -> rows(list) > 0);
        shadowOf(list).clickFirstItemContainingText(text);
        // Taking the started intent consumes it. It is stored in opened[0] because answer must
        // hand it back as the request the result belongs to.
        opened[0] = shadowOf(asks).getNextStartedActivity();
        AskDetail detail = Robolectric.buildActivity(AskDetail.class, opened[0]).setup().get();
        // The talk list fills asynchronously. Checking isFinishing makes sure the screen did not
        // close while it loaded.
        Backend.await(() -> !detail.isFinishing() && ((ListView) detail.findViewById(R.id.list_view)).getCount() > 0);
        return detail;
    }

    /** Hands what the detail screen returned back to the list that opened it. */
    static void answer(AskList asks, Intent opened, AskDetail detail) {
        assertTrue(detail.isFinishing());
        // The result code and intent are delivered to the list as the answer to the request
        // opened.
        shadowOf(asks).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Running the main looper lets the list finish any refresh that the result posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConsultationTalksEndsAndIsRated() throws Exception {
        Backend.logIn("13800000022");
        // The consultation is paid, so tapping its row opens the detail screen rather than a pay
        // dialog.
        consult("1", "咳嗽", true);
        AskList asks = open(AskList.class);
        Intent[] opened = new Intent[1];
        AskDetail detail = open(asks, "咳嗽", opened);
        ListView talk = (ListView) detail.findViewById(R.id.list_view);
        assertEquals("医生：李明", ((TextView) detail.findViewById(R.id.tv_doctor)).getText().toString());

        detail.findViewById(R.id.btn_send).performClick();
        // An empty message is refused with a toast before anything is sent.
        assertEquals("请输入咨询内容", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.et_message, "晚上咳得厉害");
        detail.findViewById(R.id.btn_send).performClick();
        // The typed message appears as the second entry of the conversation.
        Backend.await(() -> talk.getCount() == 2);
        detail.findViewById(R.id.btn_picture).performClick();
        String photo = ConsultDoctorTest.picture(detail);
        // The picture button started a gallery pick, which pickPicture answers with the generated
        // PNG.
        ConsultDoctorTest.pickPicture(detail, photo);
        Backend.await(() -> talk.getCount() == 3);
        assertEquals(1, ((MConsult) talk.getItemAtPosition(2)).attsList.size());
        // the picture's address answers with the bytes the app sent: the photo as it compressed it
        String path = ((MPicture) ((MConsult) talk.getItemAtPosition(2)).attsList.get(0)).path;
        try (InputStream in = new URL("http://api.example/" + path).openStream()) {
            // The app's cached copy is named from the hashCode of the picked path plus ".jpg".
            // That is the file whose bytes must match what the server serves.
            assertArrayEquals(Files.readAllBytes(new File(detail.getCacheDir(), photo.hashCode() + ".jpg").toPath()), in.readAllBytes());
        }

        ((TopBar) detail.findViewById(R.id.titlebar)).getRightTextView().performClick();
        // Ending the consultation needs confirmation in this dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        Backend.await(detail::isFinishing);
        answer(asks, opened[0], detail);
        // The ended consultation leaves the ongoing list.
        assertEquals(0, rows((ListView) asks.findViewById(R.id.list_view)));

        ((ViewGroup) asks.findViewById(R.id.twice_choice)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail = open(asks, "咳嗽", opened);
        ((TopBar) detail.findViewById(R.id.titlebar)).getRightTextView().performClick();
        // On an ended consultation, the same top-bar button opens a rating list instead of ending
        // it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).clickFirstItemContainingText("5分");
        Backend.await(detail::isFinishing);
        assertEquals("5", shadowOf(detail).getResultIntent().getStringExtra("score"));
        answer(asks, opened[0], detail);
        // asks(2) reads the ended consultations, and the server has stored the chosen score.
        assertEquals(Integer.valueOf(5), asks(2).get(0).score);
    }

    @Test
    public void aConsultationChangesItsDoctorThroughATeamAndIsRefunded() throws Exception {
        Backend.logIn("13800000023");
        // The id is kept to read the consultation's doctor from the server afterwards.
        int id = consult("1", "心悸", true);
        AskList asks = open(AskList.class);
        Intent[] opened = new Intent[1];
        AskDetail detail = open(asks, "心悸", opened);

        detail.findViewById(R.id.btn_change_doctor).performClick();
        Backend.await(() -> "请重新选择医生".equals(ShadowToast.getTextOfLatestToast()));
        Intent toChoose = shadowOf(detail).getNextStartedActivity();
        // The mode of the chooser travels in the intent flags, not in an extra.
        assertEquals(ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR, toChoose.getFlags());
        ConsultChooseDoctorList choose = Robolectric.buildActivity(ConsultChooseDoctorList.class, toChoose).setup().get();
        ListView doctors = (ListView) choose.findViewById(R.id.listView);
        Backend.await(() -> rows(doctors) == 3);
        // The chooser shows 3 rows here against 4 when choosing freely, because the current doctor
        // 李明 is left out.
        assertEquals(-1, shadowOf(doctors).findIndexOfItemContainingText("李明"));
        shadowOf(doctors).clickFirstItemContainingText("专家团队");
        Intent toTeam = shadowOf(choose).getNextStartedActivity();
        ConsultTeamDoctorList team = Robolectric.buildActivity(ConsultTeamDoctorList.class, toTeam).setup().get();
        ListView teamDoctors = (ListView) team.findViewById(R.id.list_view);
        Backend.await(() -> rows(teamDoctors) == 3);
        shadowOf(teamDoctors).clickFirstItemContainingText("王芳");
        Backend.await(team::isFinishing);
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        // Results are passed back one screen at a time: team to chooser, which then finishes, and
        // chooser to detail.
        shadowOf(choose).receiveResult(toTeam, shadowOf(team).getResultCode(), null);
        assertTrue(choose.isFinishing());
        shadowOf(detail).receiveResult(toChoose, shadowOf(choose).getResultCode(), null);
        // The detail screen finishes with result code 4, which answer forwards to the list.
        assertEquals(4, shadowOf(detail).getResultCode());
        answer(asks, opened[0], detail);
        assertEquals("王芳", ConsultDoctorTest.info(id).get("doctorName"));

        detail = open(asks, "心悸", opened);
        detail.findViewById(R.id.btn_refund).performClick();
        Backend.await(detail::isFinishing);
        assertEquals("退款申请已受理", ShadowToast.getTextOfLatestToast());
        answer(asks, opened[0], detail);
        // After the refund request, the consultation is gone from the ongoing list.
        assertEquals(0, rows((ListView) asks.findViewById(R.id.list_view)));
        // It now sits in the ended list with status 4.
        assertEquals(4, asks(2).get(0).status);
    }
}
