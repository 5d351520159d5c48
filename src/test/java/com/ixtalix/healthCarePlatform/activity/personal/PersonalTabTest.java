package com.ixtalix.healthCarePlatform.activity.personal;

import static com.ixtalix.healthCarePlatform.activity.personal.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Personal tab: logged out, logged in with data from the server, log out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void logInFromTabShowsServerDataAndLogOutClears() throws Exception {
        register("13800000041", "secret1");
        UserService s = new UserService();
        call(s, l -> s.authentication("王五", "wu", "11010519491231002X", "SCHX", 115));
        Object order = call(s, l -> s.payAlipStoreFee("1", "12", "99.00", l));
        backend.Server.markPaid(String.valueOf(order).replaceAll("^out_trade_no=([^&]*).*", "$1"));
        UserService.clearUserInfo();

        ActivityController<ActIndex> index = Robolectric.buildActivity(ActIndex.class).setup();
        index.get().findViewById(R.id.four).performClick();
        ViewPager pager = index.get().findViewById(R.id.viewPager);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        assertEquals("未登录，点击登录", text(tab, R.id.tv_name));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_logout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_vip).getVisibility());

        tab.findViewById(R.id.tv_name).performClick();
        Login login = next(index.get(), Login.class).get();
        type(login, R.id.et_phone, "13800000041");
        type(login, R.id.et_password, "secret1");
        tapForToast(login, R.id.btn_login);
        Intent push = shadowOf(login).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(PushService.class, push).create();
        Backend.await(() -> new MessageHelper(App.getContext()).isHasNews());

        index.pause().resume();
        View badge = ((ViewGroup) ((TopBar) tab.findViewById(R.id.titlebar)).getRightTextView().getParent()).getChildAt(1);
        Backend.await(() -> text(tab, R.id.tv_dealine).startsWith("（会员截至："));
        assertEquals("王五", text(tab, R.id.tv_name));
        assertEquals("(四川大学华西医院)", text(tab, R.id.tv_hospital_name));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_vip).getVisibility());
        assertEquals(View.VISIBLE, badge.getVisibility());

        tab.findViewById(R.id.ll_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        assertEquals("未登录，点击登录", text(tab, R.id.tv_name));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_logout).getVisibility());
        assertEquals("", text(tab, R.id.tv_dealine));
        assertFalse(UserService.replace());
        tab.findViewById(R.id.ll_personal).performClick();
        assertTrue(shadowOf(index.get()).getNextStartedActivity().getComponent().getClassName().endsWith(".Login"));
    }
}
