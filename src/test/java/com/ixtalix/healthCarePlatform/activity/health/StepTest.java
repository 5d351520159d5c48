package com.ixtalix.healthCarePlatform.activity.health;

import static com.ixtalix.healthCarePlatform.activity.health.Jobs.next;
import static com.ixtalix.healthCarePlatform.activity.health.Jobs.open;
import static com.ixtalix.healthCarePlatform.activity.health.Jobs.text;
import static com.ixtalix.healthCarePlatform.activity.health.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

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

    private static void save(StepSetup setup) {
        ((TopBar) setup.findViewById(R.id.titlebar)).getRightButton().performClick();
    }

    @Test
    public void uploadsTodaysStepsSavesTheTargetAndShowsTheDailyNotice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Jobs.walkToday(4321);
        StepTrend trend = open(StepTrend.class, null);
        ListView days = (ListView) trend.findViewById(R.id.list_view);
        Backend.await(() -> days.getCount() == 1);
        assertEquals("4321 步", ((Map<?, ?>) days.getItemAtPosition(0)).get("steps"));

        ((TopBar) trend.findViewById(R.id.titlebar)).getRightButton().performClick();
        StepSetup setup = next(trend, StepSetup.class);
        Backend.await(() -> "7000".equals(text(setup, R.id.et_step)));
        CompoundButton daily = (CompoundButton) setup.findViewById(R.id.switch_dailyup);
        assertTrue(daily.isChecked());
        type(setup, R.id.et_step, "8000");
        type(setup, R.id.et_hight, "170");
        type(setup, R.id.et_weight, "60");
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
        Backend.await(() -> !text(setup, R.id.et_step).isEmpty());
        save(setup);
        assertEquals("请填写身高", ShadowToast.getTextOfLatestToast());
        type(setup, R.id.et_step, "");
        save(setup);
        assertEquals("请填写每日运动目标", ShadowToast.getTextOfLatestToast());
        type(setup, R.id.et_step, "0");
        type(setup, R.id.et_hight, "170");
        save(setup);
        assertEquals("请填写体重", ShadowToast.getTextOfLatestToast());
        type(setup, R.id.et_weight, "60");
        save(setup);
        Backend.await(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("请填写每日运动目标", ShadowToast.getTextOfLatestToast());
    }
}
