/*
 * Checks the health tab of the main screen: the step ring's text, the message badge and the tiles
 * that open each module. It also follows a step-detector sensor's count through to the step trend
 * list, and checks the refusals for a closed module and for a logged-out user. Each test opens the
 * tab through openTab, which waits until all three module flags in the dynamic_module preferences
 * read true, so tiles are only clicked once their modules are enabled.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.model.MMessage;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class HealthyTabTest extends Screens {

    /**
     * Both fields are set by openTab and used by ring and opens, so those helpers are only valid
     * after openTab has run.
     */
    private ActIndex index;
    private View page;

    @Before
    public void logIn() throws Exception {
        Backend.logIn("13800000015");
    }

    private void openTab() throws Exception {
        // Tab 1 is the page whose tiles, ring and badge the tests read; openTab returns only after
        // all three module flags are true, since a tile whose flag is false shows a not-open toast
        // instead of starting its screen.
        index = open(ActIndex.class);
        page = tab(index, 1);
        PreferenceUtils modules = PreferenceUtils.getInstance("dynamic_module");
        Backend.await(() -> modules.getPrefBoolean("体征数据", false) && modules.getPrefBoolean("吃药提醒", false)
                && modules.getPrefBoolean("随访提醒", false));
    }

    /** The line of text the step ring draws. */
    private String ring(int line) {
        // The ring is drawn into an offscreen 400×400 bitmap so the shadow canvas records its text
        // calls; text event 0 is the step count and event 1 the goal, as the first test shows.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        page.findViewById(R.id.circle_bar).draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(line).text;
    }

    private String opens(int tile) {
        // Clicks a tile and returns the name of the activity class that the index screen started,
        // which the tests compare with class names.
        page.findViewById(tile).performClick();
        return started(index);
    }

    @Test
    public void showsTodaysStepsTheMessageBadgeAndTheOpenModules() throws Exception {
        // Seeds 2345 steps for today and stores one message, so the ring shows that count against
        // the 7000 goal and the title bar's badge becomes visible.
        StepTest.walkToday(2345);
        new MessageHelper(RuntimeEnvironment.getApplication()).insert(new MMessage(new JSONObject("{\"id\":\"1\",\"title\":\"体检提醒\",\"content\":\"明天体检\",\"time\":\"2024-03-07\"}")));
        openTab();

        assertEquals("2345", ring(0));
        assertEquals("目标 7000 步", ring(1));
        // The badge is the second child of the parent of the title bar's right text view.
        View badge = ((ViewGroup) ((TopBar) page.findViewById(R.id.titlebar)).getRightTextView().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_sum).getVisibility());

        // Each tile opens its own screen, and tapping the ring itself opens the step trend.
        assertEquals(MedicationNewList.class.getName(), opens(R.id.ll_medication_record));
        assertEquals(FollowList.class.getName(), opens(R.id.ll_follow));
        assertEquals(BodyQuality.class.getName(), opens(R.id.ll_body_quality));
        assertEquals(StepTrend.class.getName(), opens(R.id.circle_bar));
    }

    @Test
    public void thePhonesStepSensorFillsTheRingAndTheUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        // The sensor is added before start-up runs again, so a listener can be registered for it;
        // each of the twelve events carries the value 1, so the ring should read 12.
        shadowOf(sensors).addSensor(detector);
        app.onCreate(); // the app starts on a phone with a step sensor
        for (int i = 0; i < 12; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[] {1}).build(), detector);
        }
        openTab();
        assertEquals("12", ring(0));

        // The trend list then holds a single day with the same twelve steps, so the sensor count
        // reaches the stored data as well as the ring.
        page.findViewById(R.id.circle_bar).performClick();
        ListView days = (ListView) next(index, StepTrend.class).findViewById(R.id.list_view);
        Backend.await(() -> days.getCount() == 1);
        assertEquals("12 步", ((Map<?, ?>) days.getItemAtPosition(0)).get("steps"));
    }

    @Test
    public void keepsClosedModulesShutAndSendsGuestsToLogin() throws Exception {
        openTab();
        // The flag is turned off after the tab has loaded, so the tile must read the preference
        // when it is clicked to show the not-yet-open toast.
        PreferenceUtils.getInstance("dynamic_module").setPrefBoolean("随访提醒", false);
        page.findViewById(R.id.ll_follow).performClick();
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());

        // After the user info is cleared, each of these three targets starts Login instead of its
        // own screen.
        UserService.clearUserInfo();
        assertEquals(Login.class.getName(), opens(R.id.ll_medication_record));
        assertEquals(Login.class.getName(), opens(R.id.ll_body_quality));
        assertEquals(Login.class.getName(), opens(R.id.circle_bar));
    }
}
