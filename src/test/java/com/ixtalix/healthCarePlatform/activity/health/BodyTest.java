/*
 * Tests of the body-measurement screens: the history pages, grading on the result screens, saving
 * results locally, the device switches and a lost connection. BodyQuality shows one page per sign
 * type, and records picks a page's list by index. Readings are posted to the server first and then
 * awaited on the page. The helpers pressure and heartRate open a result screen with its reading in
 * extras. Saving a result opens BodyQuality2, which lists the rows stored in the local
 * body_measure table. Every test logs in first through logIn.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.fragment.BodyHeartRate;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.SetupService;
import com.ixtalix.healthCarePlatform.sqlite.BodyMeasureHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class BodyTest extends Screens {

    @Before
    public void logIn() throws Exception {
        Backend.logIn("13800000014");
    }

    private static ListView records(BodyQuality quality, int i) {
        // Every history page is a BodyHeartRate fragment. As the tests seed them, index 0 holds
        // blood pressure (sign type 1), 1 heart rate (type 3) and 2 blood sugar (type 4).
        Fragment page = quality.getSupportFragmentManager().getFragments().get(i);
        assertTrue(page instanceof BodyHeartRate);
        return (ListView) page.getView().findViewById(R.id.list_view);
    }

    private static Activity pressure(int systolic, int diastolic) {
        // The extras use the key names the result screen reads. typeEquipment is passed as 1 in
        // every call.
        return open(BodyResultBloodPressure.class, new Intent().putExtra("systolic", systolic).putExtra("diastolic", diastolic)
                .putExtra("typeEquipment", 1));
    }

    private static Activity heartRate(int rate) {
        // The extra key is spelled heartHate, as the screen reads it.
        return open(BodyResultHeartRate.class, new Intent().putExtra("heartHate", rate).putExtra("typeEquipment", 1));
    }

    private static int image(Activity a, int id) {
        // The resource id the drawable was loaded from lets the grading be compared with an
        // R.drawable constant.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheHistorySavesResultsAndSwitchesTheDevices() throws Exception {
        // A heart-rate reading of 72 (sign type 3) is stored on the server before the screen
        // opens, so page 1 must show exactly one row.
        Backend.call(l -> new HealthyService().addSignsData(3, null, "72", null, null, null, "2024-03-07 08:00:00", l));
        BodyQuality quality = open(BodyQuality.class);
        Backend.await(() -> rows(records(quality, 1)) == 1);

        Activity result = pressure(150, 95);
        assertEquals("150", text(result, R.id.tv_systolic));
        // 150/95 is graded with img_blood_qdgxy.
        assertEquals(R.drawable.img_blood_qdgxy, image(result, R.id.iv_blood_result));
        result.findViewById(R.id.btn_savemeasure).performClick();
        // Each save adds one local row: 1 after the blood pressure, 2 after the heart rate.
        assertEquals(1, rows((ListView) next(result, BodyQuality2.class).findViewById(R.id.list_view)));
        result = heartRate(72);
        result.findViewById(R.id.btn_savemeasure).performClick();
        assertEquals(2, rows((ListView) next(result, BodyQuality2.class).findViewById(R.id.list_view)));
        // blood pressure is kept as measure type 1, heart rate as 3
        assertEquals("1,3", DatabaseUtils.stringForQuery(new BodyMeasureHelper(result).getReadableDatabase(),
                "SELECT group_concat(typeMeasure) FROM body_measure", null));

        // Flag kinds 1 to 3 are all reset to 0 on the server first. That way, each switch click
        // below should turn its flag to 1.
        for (int type = 1; type <= 3; type++) {
            // The loop variable is copied because the lambda needs an effectively final value.
            int flag = type;
            Backend.call(l -> {
                SetupService settings = new SetupService();
                // setMessageFlag takes no listener, so the listener is set on the service before
                // the call.
                settings.setResultListener(l);
                settings.setMessageFlag(Consts.userId, 0, flag);
            });
        }
        ((TopBar) quality.findViewById(R.id.titlebar)).getRightButton().performClick();
        BodySetup setup = next(quality, BodySetup.class);
        setup.findViewById(R.id.switch_setup_blood_pressure).performClick();
        setup.findViewById(R.id.switch_setup_oxygen).performClick();
        setup.findViewById(R.id.switch_setup_heart_hate).performClick();
        // The switches save asynchronously, so the server's flags are polled until all three read
        // 1.
        Backend.await(() -> {
            Map<?, ?> flags = (Map<?, ?>) Backend.call(l -> new SetupService().getMessageFlag(l));
            return flags.get("receiveMessageFlag").equals(1) && flags.get("motionMonitorFlag").equals(1)
                    && flags.get("followUpMessageFlag").equals(1);
        });
    }

    @Test
    public void listsTheBloodPressureAndBloodSugarRecords() throws Exception {
        Backend.call(l -> new HealthyService().addSignsData(1, null, null, null, "120", "80", "2024-03-07 08:00:00", l));
        Backend.call(l -> new HealthyService().addSignsData(4, null, null, "5.6", null, null, "2024-03-07 09:00:00", l));
        BodyQuality quality = open(BodyQuality.class);
        // The blood-pressure row lands on page 0 and the blood-sugar row on page 2.
        Backend.await(() -> rows(records(quality, 0)) == 1 && rows(records(quality, 2)) == 1);
        assertEquals("血压 120/80 mmHg", text(row(records(quality, 0), 0), R.id.tv_title));
        assertEquals("血糖 5.6 mmol/L", text(row(records(quality, 2), 0), R.id.tv_title));
    }

    @Test
    public void gradesTheResultsAndShowsALostConnection() throws Exception {
        // Grading examples: 185/90 gives img_blood_gdgxy, 85/55 gives img_blood_lower, and a rate
        // of 120 gives img_heartrate_higher.
        assertEquals(R.drawable.img_blood_gdgxy, image(pressure(185, 90), R.id.iv_blood_result));
        assertEquals(R.drawable.img_blood_lower, image(pressure(85, 55), R.id.iv_blood_result));
        assertEquals(R.drawable.img_heartrate_higher, image(heartRate(120), R.id.iv_result));
        Activity slow = heartRate(50);
        assertEquals(R.drawable.img_heartrate_lower, image(slow, R.id.iv_result));
        // Remeasure closes the result screen.
        slow.findViewById(R.id.btn_remeasure).performClick();
        assertTrue(slow.isFinishing());

        // With the backend stopped, loading the history only raises the network toast. A service
        // call reports the same message as a string prefixed with "error:".
        Backend.stop();
        open(BodyQuality.class);
        Backend.await(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("error:网络连接失败，请检查网络设置",
                Backend.call(l -> new HealthyService().addSignsData(3, null, "72", null, null, null, "2024-03-07 08:00:00", l)));
    }
}
