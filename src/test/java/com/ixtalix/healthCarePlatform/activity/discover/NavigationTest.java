package com.ixtalix.healthCarePlatform.activity.discover;

import static com.ixtalix.healthCarePlatform.activity.discover.DiscoverTest.rows;
import static com.ixtalix.healthCarePlatform.activity.discover.DiscoverTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.common.ActNavigation;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Consts.latitude = -1;
        Consts.longitude = -1;
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static Intent hospital(int i) throws Exception {
        GuideHospitalList activity = Robolectric.buildActivity(GuideHospitalList.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        Backend.await(() -> rows(list) == 2);
        return tap(list, i);
    }

    private static boolean titled(ActNavigation activity, String title) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.titlebar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The route dialog now shown: the destination, then each step. */
    private static String route(PopupWindow dialog) {
        ListView steps = (ListView) dialog.getContentView().findViewById(R.id.lv_route);
        StringBuilder shown = new StringBuilder(((TextView) dialog.getContentView().findViewById(R.id.tv_des_name)).getText());
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            shown.append("|").append(steps.getAdapter().getItem(i));
        }
        return shown.toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void findsAHospitalAndPlansTheRoutes() throws Exception {
        Intent nav = hospital(0);
        assertEquals(ActNavigation.class.getName(), nav.getComponent().getClassName());
        assertEquals("四川大学华西医院", nav.getStringExtra("desName"));
        assertEquals(30.6452, nav.getDoubleExtra("desLatitude", 0), 1e-9);
        assertEquals(104.0720, nav.getDoubleExtra("desLongitude", 0), 1e-9);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActNavigation activity = Robolectric.buildActivity(ActNavigation.class, nav).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titled(activity, "自驾线路") && Consts.latitude > 0);
        activity.route.performClick();
        assertTrue(route(latestPopup()).matches("四川大学华西医院\\|全程\\d+米"));

        activity.findViewById(R.id.walking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titled(activity, "步行线路"));
        activity.route.performClick();
        assertTrue(route(latestPopup()).matches("四川大学华西医院\\|全程\\d+米"));

        PopupWindow walking = latestPopup();
        activity.findViewById(R.id.bus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titled(activity, "公交线路"));
        assertNotSame(walking, latestPopup());
        assertTrue(latestPopup().isShowing() && route(latestPopup()).matches("四川大学华西医院\\|全程\\d+米"));

        ((TopBar) activity.findViewById(R.id.titlebar)).getRightTextView().performClick();
        assertEquals("打开失败，请检查是否安装了百度地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLocationClosesTheMap() throws Exception {
        ActNavigation activity = Robolectric.buildActivity(ActNavigation.class, hospital(1)).setup().get();
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION};
        assertEquals(asked[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(222, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
