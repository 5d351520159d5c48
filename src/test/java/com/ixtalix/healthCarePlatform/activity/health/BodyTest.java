package com.ixtalix.healthCarePlatform.activity.health;

import static com.ixtalix.healthCarePlatform.activity.health.Jobs.next;
import static com.ixtalix.healthCarePlatform.activity.health.Jobs.open;
import static com.ixtalix.healthCarePlatform.activity.health.Jobs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.fragment.BodyHeartRate;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BodyTest {

    private final Object[] answer = new Object[1];

    private final OnResultListener keep = new OnResultListener() {
        @Override
        public void onSuccess(Object result) {
            answer[0] = result == null ? "ok" : result;
        }

        @Override
        public void onError(String msg) {
            throw new AssertionError(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Jobs.logIn("13800000014");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static ListView heartRates(BodyQuality quality) {
        for (Fragment f : quality.getSupportFragmentManager().getFragments()) {
            if (f instanceof BodyHeartRate) {
                return (ListView) f.getView().findViewById(R.id.list_view);
            }
        }
        throw new AssertionError("no heart-rate page");
    }

    private static int image(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheHistorySavesResultsAndSwitchesTheDevices() throws Exception {
        new HealthyService().addSignsData(3, null, "72", null, null, null, "2024-03-07 08:00:00", keep);
        Backend.await(() -> answer[0] != null);
        BodyQuality quality = open(BodyQuality.class, null);
        Backend.await(() -> rows(heartRates(quality)) == 1);

        BodyResultBloodPressure pressure = open(BodyResultBloodPressure.class,
                new Intent().putExtra("systolic", 150).putExtra("diastolic", 95).putExtra("typeEquipment", 1));
        assertEquals("150", ((TextView) pressure.findViewById(R.id.tv_systolic)).getText().toString());
        assertEquals(R.drawable.img_blood_qdgxy, image((ImageView) pressure.findViewById(R.id.iv_blood_result)));
        pressure.findViewById(R.id.btn_savemeasure).performClick();
        assertEquals(1, rows((ListView) next(pressure, BodyQuality2.class).findViewById(R.id.list_view)));
        BodyResultHeartRate heart = open(BodyResultHeartRate.class, new Intent().putExtra("heartHate", 72).putExtra("typeEquipment", 1));
        heart.findViewById(R.id.btn_savemeasure).performClick();
        assertEquals(2, rows((ListView) next(heart, BodyQuality2.class).findViewById(R.id.list_view)));

        SetupService settings = new SetupService();
        settings.setResultListener(keep);
        for (int type = 1; type <= 3; type++) {
            answer[0] = null;
            settings.setMessageFlag(Consts.userId, 0, type);
            Backend.await(() -> answer[0] != null);
        }
        ((TopBar) quality.findViewById(R.id.titlebar)).getRightButton().performClick();
        BodySetup setup = next(quality, BodySetup.class);
        setup.findViewById(R.id.switch_setup_blood_pressure).performClick();
        setup.findViewById(R.id.switch_setup_oxygen).performClick();
        setup.findViewById(R.id.switch_setup_heart_hate).performClick();
        Backend.await(() -> {
            answer[0] = null;
            settings.getMessageFlag(keep);
            Backend.await(() -> answer[0] != null);
            Map<?, ?> flags = (Map<?, ?>) answer[0];
            return flags.get("receiveMessageFlag").equals(1) && flags.get("motionMonitorFlag").equals(1)
                    && flags.get("followUpMessageFlag").equals(1);
        });
    }

    @Test
    public void gradesTheResultsAndShowsALostConnection() throws Exception {
        BodyResultBloodPressure high = open(BodyResultBloodPressure.class, new Intent().putExtra("systolic", 185).putExtra("diastolic", 90));
        assertEquals(R.drawable.img_blood_gdgxy, image((ImageView) high.findViewById(R.id.iv_blood_result)));
        BodyResultBloodPressure low = open(BodyResultBloodPressure.class, new Intent().putExtra("systolic", 85).putExtra("diastolic", 55));
        assertEquals(R.drawable.img_blood_lower, image((ImageView) low.findViewById(R.id.iv_blood_result)));
        BodyResultHeartRate fast = open(BodyResultHeartRate.class, new Intent().putExtra("heartHate", 120));
        assertEquals(R.drawable.img_heartrate_higher, image((ImageView) fast.findViewById(R.id.iv_result)));
        BodyResultHeartRate slow = open(BodyResultHeartRate.class, new Intent().putExtra("heartHate", 50));
        assertEquals(R.drawable.img_heartrate_lower, image((ImageView) slow.findViewById(R.id.iv_result)));
        slow.findViewById(R.id.btn_remeasure).performClick();
        assertTrue(slow.isFinishing());

        Backend.stop();
        open(BodyQuality.class, null);
        Backend.await(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
    }
}
