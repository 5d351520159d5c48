package com.ixtalix.healthCarePlatform.activity.health;

import static com.ixtalix.healthCarePlatform.activity.health.Jobs.next;
import static com.ixtalix.healthCarePlatform.activity.health.Jobs.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.sqlite.StepCountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StepTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Jobs.logIn("13800000013");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static TextView field(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static void save(StepSetup setup) {
        ((TopBar) setup.findViewById(R.id.titlebar)).getRightButton().performClick();
    }

    @Test
    public void uploadsTodaysStepsSavesTheTargetAndShowsTheDailyNotice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new StepCountHelper(app).getWritableDatabase().execSQL("INSERT INTO step_count (date, steps) VALUES (?, ?)",
                new Object[] {DateUtil.getCurrentDate("yyyyMMdd"), 4321});
        StepTrend trend = open(StepTrend.class, null);
        ListView days = (ListView) trend.findViewById(R.id.list_view);
        Backend.await(() -> days.getCount() == 1);
        assertEquals("4321 步", ((Map<?, ?>) days.getItemAtPosition(0)).get("steps"));

        ((TopBar) trend.findViewById(R.id.titlebar)).getRightButton().performClick();
        StepSetup setup = next(trend, StepSetup.class);
        Backend.await(() -> "7000".equals(field(setup, R.id.et_step).getText().toString()));
        CompoundButton daily = (CompoundButton) setup.findViewById(R.id.switch_dailyup);
        assertTrue(daily.isChecked());
        field(setup, R.id.et_step).setText("8000");
        field(setup, R.id.et_hight).setText("170");
        field(setup, R.id.et_weight).setText("60");
        save(setup);
        Backend.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8000, Consts.MAX_STEP);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("今天已走4321步，目标8000步", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, alarms.getScheduledAlarms().size());

        daily.setChecked(false);
        save(setup);
        Backend.await(() -> alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void checksTheSettingsAndShowsTheServersAnswer() throws Exception {
        StepSetup setup = open(StepSetup.class, null);
        Backend.await(() -> field(setup, R.id.et_step).length() > 0);
        save(setup);
        assertEquals("请填写身高", ShadowToast.getTextOfLatestToast());
        field(setup, R.id.et_step).setText("");
        save(setup);
        assertEquals("请填写每日运动目标", ShadowToast.getTextOfLatestToast());
        field(setup, R.id.et_step).setText("0");
        field(setup, R.id.et_hight).setText("170");
        save(setup);
        assertEquals("请填写体重", ShadowToast.getTextOfLatestToast());
        field(setup, R.id.et_weight).setText("60");
        save(setup);
        Backend.await(() -> "请填写每日运动目标".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 4);

        Consts.token = "stale";
        StepTrend trend = open(StepTrend.class, null);
        Backend.await(() -> shadowOf(trend).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(trend).getNextStartedActivity().getComponent().getClassName());
    }
}
