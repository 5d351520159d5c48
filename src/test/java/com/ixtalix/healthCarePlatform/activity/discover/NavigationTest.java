/*
 * Tests route planning to a hospital on ActNavigation, reached by tapping a row of the hospital
 * guide list. Consts.latitude holds a location fix shared across screens. The @Before method sets
 * it to -1 so no fix carries over between tests. plan picks a travel mode, brings up the route
 * popup, and flattens the mode title, destination and steps into one "|"-separated string. The
 * tests cover a device with a known location, one with permission but no fix, and one where
 * permission is refused.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.common.ActNavigation;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends Screens {

    @Before
    public void noLocation() {
        // -1 means no fix; the first test checks it turns positive once the screen reads a
        // location.
        Consts.latitude = -1;
    }

    private static Intent hospital(int i) throws Exception {
        // The guide list fills asynchronously. tap returns the intent for ActNavigation, with the
        // destination name and coordinates as extras.
        ListView list = (ListView) open(GuideHospitalList.class).findViewById(R.id.list_view);
        Backend.await(() -> rows(list) == 2);
        return tap(list, i);
    }

    /** Taps a travel mode (transit shows its steps at once, the others on the route button); answers the title and the steps shown. */
    private static String plan(ActNavigation activity, int mode) {
        // Mode 0 keeps the screen's default mode, which gives the driving title. Any other id
        // clicks that mode button and idles the looper so the switch runs.
        if (mode != 0) {
            activity.findViewById(mode).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Transit shows its steps as soon as the mode is chosen. The other modes need the route
        // button.
        if (mode != R.id.bus) {
            activity.route.performClick();
        }
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.titlebar);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only title bar TextViews ending in the route suffix are kept, which picks the mode
            // title out of the bar's other texts.
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getText().toString().endsWith("线路")) {
                shown.append(((TextView) bar.getChildAt(i)).getText());
            }
        }
        View dialog = popup().getContentView();
        ListView steps = (ListView) dialog.findViewById(R.id.lv_route);
        // The result has the form title|destination|step|step…; the regexes below expect exactly
        // one step, the total distance in metres.
        shown.append("|").append(text(dialog, R.id.tv_des_name));
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            shown.append("|").append(steps.getAdapter().getItem(i));
        }
        return shown.toString();
    }

    @Test
    public void findsAHospitalAndPlansTheRoutes() throws Exception {
        Intent nav = hospital(0);
        assertEquals(ActNavigation.class.getName(), nav.getComponent().getClassName());
        assertEquals("四川大学华西医院", nav.getStringExtra("desName"));
        assertEquals(30.6452, nav.getDoubleExtra("desLatitude", 0), 1e-9);
        assertEquals(104.0720, nav.getDoubleExtra("desLongitude", 0), 1e-9);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.6595);
        here.setLongitude(104.0657);
        // A last known GPS location is set on the shadow LocationManager, and coarse location is
        // granted before opening. The screen then finds a fix without asking.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActNavigation activity = open(ActNavigation.class, nav);
        // Idling the main looper lets the screen process the location before Consts.latitude is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Consts.latitude > 0);
        assertTrue(plan(activity, 0).matches("自驾线路\\|四川大学华西医院\\|全程\\d+米"));
        assertTrue(plan(activity, R.id.walking).matches("步行线路\\|四川大学华西医院\\|全程\\d+米"));
        PopupWindow walking = popup();
        assertTrue(plan(activity, R.id.bus).matches("公交线路\\|四川大学华西医院\\|全程\\d+米"));
        // Transit shows its steps in a new popup, not the one walking used.
        assertNotSame(walking, popup());

        ((TopBar) activity.findViewById(R.id.titlebar)).getRightTextView().performClick();
        // With no map app installed, the right title text only shows a failure toast.
        assertEquals("打开失败，请检查是否安装了百度地图", ShadowToast.getTextOfLatestToast());

        // A Baidu Maps too old to navigate: confirming the prompt opens its install page.
        PackageInfo old = new PackageInfo();
        old.packageName = "com.baidu.BaiduMap";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(activity.getPackageManager()).installPackage(old);
        ((TopBar) activity.findViewById(R.id.titlebar)).getRightTextView().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noDeviceLocationRefusesToNavigate() throws Exception {
        // Permission is granted but no last known location is set, so the screen has no fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActNavigation activity = open(ActNavigation.class, hospital(0));
        shadowOf(Looper.getMainLooper()).idle();
        ((TopBar) activity.findViewById(R.id.titlebar)).getRightTextView().performClick();
        assertEquals("对不起，定位失败", ShadowToast.getTextOfLatestToast());
        // Choosing walking or transit gives the same failure toast when there is no fix.
        for (int mode : new int[] {R.id.walking, R.id.bus}) {
            activity.findViewById(mode).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("对不起，定位失败", ShadowToast.getTextOfLatestToast());
        }
        // A fix from an earlier visit is no start point for this one.
        Consts.latitude = 30.6595;
        ((TopBar) activity.findViewById(R.id.titlebar)).getRightTextView().performClick();
        assertEquals("对不起，定位失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLocationClosesTheMap() throws Exception {
        ActNavigation activity = open(ActNavigation.class, hospital(1));
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // Without a grant, the screen requests coarse location as soon as it opens.
        assertEquals(asked[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Delivering a denial for request code 222 finishes the screen.
        activity.onRequestPermissionsResult(222, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
