package com.ixtalix.healthCarePlatform.activity.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    private static final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        Backend.start();
        UserService.replace();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Registers and logs in through UserService; verify() binds the ID card the seed reports carry. */
    public static void login(String mobile, boolean verified) throws Exception {
        UserService service = service();
        service.getSecurityCode(mobile, 1, 0);
        service.userRegister(mobile, "secret1", "secret1", ((MUser) await()).securityCode);
        await();
        service.userLogin(mobile, "secret1", null);
        await();
        if (verified) {
            verify();
        }
    }

    static void verify() throws Exception {
        service().authentication("张三", null, "510104198001011236", "HXKG", 3);
        await();
    }

    private static UserService service() {
        UserService service = new UserService();
        service.setResultListener(new OnResultListener() {
            public void onSuccess(Object result) {
                answer[0] = result == null ? "ok" : result;
            }

            public void onError(String msg) {
                answer[0] = new AssertionError(msg);
            }
        });
        return service;
    }

    private static Object await() throws Exception {
        answer[0] = null;
        Backend.await(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        return answer[0];
    }

    public static int rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    public static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a row; answers the screen it opened. */
    public static Intent tap(ListView list, int i) {
        int pos = list.getHeaderViewsCount() + i;
        list.performItemClick(row(list, i), pos, pos);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** The address and the page the server serves there. */
    public static String served(String url) throws Exception {
        return url + "\n" + new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static String page(Activity activity, int webView) throws Exception {
        return served(shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl());
    }

    @Test
    public void samplesWhenLoggedOutOrUnverified() throws Exception {
        ActIndex activity = Robolectric.buildActivity(ActIndex.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_archive);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_update).getVisibility());
        assertEquals(2, rows(list));
        assertEquals("2014-04-18 体检报告", text(row(list, 0), R.id.archive_item_title));

        tap(list, 1);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.my_dialog_message).contains("示例报告"));
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Conclution.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("idRow", 0));

        login("13800000011", false);
        activity = Robolectric.buildActivity(ActIndex.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_archive);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_choose_hospital).getVisibility());
        assertEquals(2, rows(list));
        tap(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_cancel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void verifiedUserSeesOwnReportsAndSyncCountsDown() throws Exception {
        login("13800000012", true);
        ActIndex activity = Robolectric.buildActivity(ActIndex.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_archive);
        Backend.await(() -> rows(list) == 3);
        assertEquals("2", text(row(list, 0), R.id.archive_item_exam_type));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_update).getVisibility());
        assertEquals(101, tap(list, 2).getIntExtra("idRow", 0));

        Button sync = (Button) activity.findViewById(R.id.btn_update);
        sync.performClick();
        Backend.await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sync.isEnabled());
        String first = sync.getText().toString();
        Backend.await(() -> !sync.getText().toString().equals(first));
        assertEquals(Integer.parseInt(first) - 1, Integer.parseInt(sync.getText().toString()));
    }

    @Test
    public void expiredLoginOpensLogin() throws Exception {
        login("13800000013", true);
        Backend.start();
        Activity activity = Robolectric.buildActivity(ActIndex.class).setup().get();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
