/*
 * Drives the step-count screens end to end: a row written into the local step table appears on the
 * trend list, and the setup screen saves a new target, height and weight. When the daily reminder
 * alarm is fired by hand, it posts a notification that combines today's count with the new target.
 * Both tests start logged in. The second test walks the setup form's messages in the order the
 * screen checks its fields.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.sqlite.StepCountHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class StepTest extends Screens {

    /**
     * Logs in the same account before every test, so each test starts from one known user.
     */
    @Before
    public void logIn() throws Exception {
        Backend.logIn("13800000013");
    }

    /** Puts today's count in the phone's step table. */
    static void walkToday(int steps) {
        // Writes straight into the database that StepCountHelper opens, keyed by today's date in
        // yyyyMMdd form, so the trend screen finds exactly one day with this count.
        SQLiteDatabase db = new StepCountHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO step_count (date, steps) VALUES (?, ?)", new Object[] {DateUtil.getCurrentDate("yyyyMMdd"), steps});
        db.close();
    }

    /**
     * The setup screen saves through the right-hand button of its title bar, and reports the
     * outcome in a toast.
     */
    private static void save(StepSetup setup) {
        ((TopBar) setup.findViewById(R.id.titlebar)).getRightButton().performClick();
    }

    @Test
    public void uploadsTodaysStepsSavesTheTargetAndShowsTheDailyNotice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        walkToday(4321);
        StepTrend trend = open(StepTrend.class);
        ListView days = (ListView) trend.findViewById(R.id.list_view);
        // The list fills after the screen opens, so the test waits for the single row written
        // above before reading its label, which is the count followed by the unit 步.
        Backend.await(() -> days.getCount() == 1);
        assertEquals("4321 步", ((Map<?, ?>) days.getItemAtPosition(0)).get("steps"));

        ((TopBar) trend.findViewById(R.id.titlebar)).getRightButton().performClick();
        StepSetup setup = next(trend, StepSetup.class);
        // The target field is filled after the screen opens; 7000 is what it shows for this
        // account before any change, and the daily switch starts checked.
        Backend.await(() -> "7000".equals(text(setup, R.id.et_step)));
        CompoundButton daily = (CompoundButton) setup.findViewById(R.id.switch_dailyup);
        assertTrue(daily.isChecked());
        type(setup, R.id.et_step, "8000");
        type(setup, R.id.et_hight, "170");
        type(setup, R.id.et_weight, "60");
        save(setup);
        Backend.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save (保存成功) also updates the static Consts.MAX_STEP from its earlier value
        // to the 8000 just typed.
        assertEquals(8000, Consts.MAX_STEP);

        // Firing the next scheduled alarm and idling the main looper runs the reminder at once.
        // The notice then pairs the 4321 steps walked with the 8000 target, and one alarm is still
        // scheduled afterwards.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("今天已走4321步，目标8000步", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Unchecking the daily switch and saving again removes the scheduled alarm, so the list of
        // alarms ends up empty.
        daily.setChecked(false);
        save(setup);
        Backend.await(() -> alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void checksTheSettingsAndShowsTheServersAnswer() throws Exception {
        StepSetup setup = open(StepSetup.class);
        // Waits for the loaded target, so the first save sees a filled target field and stops at
        // the missing height instead.
        Backend.await(() -> !text(setup, R.id.et_step).isEmpty());
        save(setup);
        assertEquals("请填写身高", ShadowToast.getTextOfLatestToast());
        // With the target cleared and the height still missing, the target message wins, so the
        // target is checked before height, and height before weight.
        type(setup, R.id.et_step, "");
        save(setup);
        assertEquals("请填写每日运动目标", ShadowToast.getTextOfLatestToast());
        type(setup, R.id.et_step, "0");
        type(setup, R.id.et_hight, "170");
        save(setup);
        assertEquals("请填写体重", ShadowToast.getTextOfLatestToast());
        type(setup, R.id.et_weight, "60");
        save(setup);
        // A target of 0 passes the local checks (the weight message came next), so this save
        // reaches the server, whose answer is the fourth toast and again asks for a daily target.
        Backend.await(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("请填写每日运动目标", ShadowToast.getTextOfLatestToast());
    }
}
