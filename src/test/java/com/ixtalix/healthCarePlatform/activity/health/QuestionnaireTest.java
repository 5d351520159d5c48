/*
 * Runs the health questionnaire against the backend. It answers both pages from an appointment and
 * checks the suggested items, then reuses the same day's answer on a later booking and keeps
 * answers apart per ID card. It also starts the questionnaire from the health tab, covers required
 * questions and leaving midway, and covers a one-page questionnaire with its times and an optional
 * question that links on. The private open waits for the welcome page and presses start, so each
 * questionnaire begins on its first page of questions; submit answers one option on each of two
 * pages.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static com.ixtalix.healthCarePlatform.activity.health.AppointmentTest.MAN;
import static com.ixtalix.healthCarePlatform.activity.health.AppointmentTest.WOMAN;
import static com.ixtalix.healthCarePlatform.activity.health.AppointmentTest.atHour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class QuestionnaireTest extends Screens {

    @After
    public void tearDown() {
        // Setting null restores the JVM-wide default time zone, so a zone chosen during a test
        // does not leak into later tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void answersTheQuestionnaireAndSeesTheSuggestedItems() throws Exception {
        Backend.logIn("13800000021");
        // The same start intent, for this ID card and package 1, is reused below so that later
        // choosers look up this person's answer.
        Intent start = new Intent().putExtra("idCard", MAN).putExtra("packageId", 1).putExtra("sex", "男")
                .putExtra("type", HealthyQuestionNew.TYPE_APPOINTMENTDETAIL);
        ChooseToQuestion choose = open(ChooseToQuestion.class, start);
        choose.findViewById(R.id.btn_start).performClick();
        // The chooser starts the questionnaire for a result; the test opens that intent itself and
        // feeds the result back later.
        ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();

        HealthyQuestionNew question = open(asked.intent);
        // Options are found by numeric view ids such as 1001 and 2001 rather than by R ids.
        question.findViewById(1001).performClick();
        ((TextView) question.findViewById(R.id.et_answer)).setText("175");
        question.findViewById(R.id.btn_next).performClick();
        // With two pages, the second one shows 100% progress.
        assertEquals("( 100% ) 当前页：病史", text(question, R.id.tv_current));
        question.findViewById(2001).performClick();
        question.findViewById(2002).performClick();
        // On the last page the next button reads as the submit label.
        assertEquals("提交问卷", text(question, R.id.btn_next));
        question.findViewById(R.id.btn_next).performClick();
        Backend.await(question::isFinishing);
        assertEquals("问卷提交成功", ShadowToast.getTextOfLatestToast());
        // The same answerId goes back to the chooser in the result intent and on to the success
        // screen.
        Intent answered = shadowOf(question).getResultIntent();
        Intent success = shadowOf(question).getNextStartedActivity();
        assertEquals(answered.getStringExtra("answerId"), success.getStringExtra("answerId"));

        ListView items = suggested(success);
        // Choosing 1001, then 2001 and 2002, gives these two suggested items in this order.
        assertEquals("颈动脉彩超", text(items.getAdapter().getView(0, null, items), R.id.tv_name));
        assertEquals("糖化血红蛋白", text(items.getAdapter().getView(1, null, items), R.id.tv_name));
        // Delivering the result makes the chooser finish and pass the same intent on as its own
        // result.
        shadowOf(choose).receiveResult(asked.intent, Activity.RESULT_OK, answered);
        assertTrue(choose.isFinishing());
        assertEquals(answered, shadowOf(choose).getResultIntent());

        ChooseToQuestion again = open(ChooseToQuestion.class, start);
        View last = again.findViewById(R.id.btn_last);
        // A new chooser for the same card finds today's answer: the reuse button becomes visible
        // and the tip names today's date as yyyy-MM-dd in the default time zone.
        Backend.await(() -> last.getVisibility() == View.VISIBLE);
        assertEquals("您于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "已经做过问卷调查，本次预约推荐是否沿用当日作答？",
                text(again, R.id.tv_tips));
        last.performClick();
        // Reusing the earlier answer leads to the same two suggested items.
        assertEquals(2, suggested(shadowOf(again).getNextStartedActivity()).getAdapter().getCount());

        // another person booked on the account answers for her own ID card; his answer stays his
        ChooseToQuestion her = open(ChooseToQuestion.class, new Intent(start).putExtra("idCard", WOMAN));
        her.findViewById(R.id.btn_start).performClick();
        HealthyQuestionNew hers = open(shadowOf(her).getNextStartedActivityForResult().intent);
        // Her answer picks 1002 and only 2002; he still gets two items afterwards, so his stored
        // answer was not replaced.
        submit(hers, 1002, 2002);
        ChooseToQuestion his = open(ChooseToQuestion.class, start);
        Backend.await(() -> his.findViewById(R.id.btn_last).getVisibility() == View.VISIBLE);
        his.findViewById(R.id.btn_last).performClick();
        assertEquals(2, suggested(shadowOf(his).getNextStartedActivity()).getAdapter().getCount());
    }

    @Test
    public void answersTheHealthyTabsQuestionnaire() throws Exception {
        Backend.logIn("13800000023");
        ActIndex app = open(ActIndex.class);
        tab(app, 1).findViewById(R.id.ll_questions).performClick();
        HealthyQuestionNew question = open(shadowOf(app).getNextStartedActivity());
        // Choosing 1001 and then 2003 gives a single suggested item.
        submit(question, 1001, 2003);
        assertEquals("问卷提交成功", ShadowToast.getTextOfLatestToast());
        ListView items = suggested(shadowOf(question).getNextStartedActivity());
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("颈动脉彩超", text(items.getAdapter().getView(0, null, items), R.id.tv_name));
    }

    @Test
    public void requiredQuestionsAndLeaving() throws Exception {
        Backend.logIn("13800000022");
        HealthyQuestionNew question = open(new Intent());
        CheckBox yes = question.findViewById(1001), no = question.findViewById(1002);
        // Yes and no on the first question exclude each other: checking no unchecks yes.
        yes.performClick();
        no.performClick();
        assertFalse(yes.isChecked());
        question.findViewById(R.id.btn_next).performClick();
        // Tapping 2003 twice leaves it unchecked, so the required third question has no answer;
        // submit is refused with a toast and the screen stays open.
        question.findViewById(2003).performClick();
        question.findViewById(2003).performClick();
        question.findViewById(R.id.btn_next).performClick();
        assertEquals("第3题为必答题!", ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());

        // Back is sent as a down and up pair; it only raises a confirmation dialog, and only the
        // dialog's OK finishes the screen.
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(question.isFinishing());
        assertEquals("返回后已答的所有问卷将删除，是否确定返回?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.my_dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        assertTrue(question.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendsAOnePageQuestionnaireWithItsTimesAndFollowsAnOptionalQuestionsLink() throws Exception {
        Backend.logIn("13800000024");
        // The groups list is edited in place, and the next open hands out the edited
        // questionnaire; removing the second group leaves a one-page questionnaire.
        List<Map<String, Object>> groups = (List<Map<String, Object>>) ((Map<?, ?>) ((Map<?, ?>) Backend.serverMap("data")).get("questionnaire")).get("groups");
        Map<String, Object> history = groups.remove(1);
        // With the hour set to 15, both the start and end times sent with the answer must contain
        // " 15:"; the assertion message prints both times if not.
        atHour(15);
        HealthyQuestionNew one = open(new Intent());
        one.findViewById(1001).performClick();
        assertEquals("提交问卷", text(one, R.id.btn_next));
        one.findViewById(R.id.btn_next).performClick();
        Backend.await(one::isFinishing);
        // The first record in the server's answers table holds the times that were sent.
        Map<?, ?> sent = ((Map<String, List<Map<?, ?>>>) Backend.serverMap("tables")).get("answers").get(0);
        assertTrue(sent.get("startTime") + " " + sent.get("endTime"), sent.get("startTime").toString().contains(" 15:")
                && sent.get("endTime").toString().contains(" 15:"));

        // an optional question that links on to the next page skips the rest of its own
        groups.add(history);
        // With the first question optional, unanswered and set to go to 201, the page shows no
        // et_answer field, and a single press of next reaches the 100% history page.
        Map<String, Object> smoking = ((List<Map<String, Object>>) groups.get(0).get("arr")).get(0);
        smoking.put("required", false);
        smoking.put("next", 201);
        HealthyQuestionNew linked = open(new Intent());
        assertNull(linked.findViewById(R.id.et_answer));
        linked.findViewById(R.id.btn_next).performClick();
        assertEquals("( 100% ) 当前页：病史", text(linked, R.id.tv_current));
    }

    /** Opens the questionnaire, waits for its welcome page and starts it. */
    private static HealthyQuestionNew open(Intent intent) throws Exception {
        // This overload takes only an Intent, so calls with a class and an intent still reach the
        // shared open; the title check makes sure the welcome page has loaded before start is
        // pressed.
        HealthyQuestionNew question = open(HealthyQuestionNew.class, intent);
        View welcome = question.findViewById(R.id.scroll_view_welcome);
        Backend.await(() -> welcome.getVisibility() == View.VISIBLE);
        assertEquals("健康基线问卷", text(welcome, R.id.welcome_title));
        question.findViewById(R.id.btn_start).performClick();
        return question;
    }

    /** Chooses one option on each of the two pages and submits. */
    private static void submit(HealthyQuestionNew question, int first, int second) throws Exception {
        question.findViewById(first).performClick();
        question.findViewById(R.id.btn_next).performClick();
        question.findViewById(second).performClick();
        question.findViewById(R.id.btn_next).performClick();
        // The screen finishes once the submit is done, so callers can read the toast and the next
        // started activity straight away.
        Backend.await(question::isFinishing);
    }

    private static ListView suggested(Intent intent) throws Exception {
        // Opens the success screen with the intent the questionnaire started and returns its list
        // once an adapter has been set.
        Activity success = open(HealthyQuestionSuccess.class, intent);
        ListView items = success.findViewById(R.id.list_view);
        Backend.await(() -> items.getAdapter() != null);
        return items;
    }
}
