package com.ixtalix.healthCarePlatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs each test against the stand-in backend, logged out; what the user does and sees on the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    /** Screens opened by {@link #next}; the code screen's countdown outlives them, so their windows are closed. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        opened.clear();
        Backend.start();
        UserService.replace();
    }

    @After
    public void stopBackend() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
        opened.clear();
        Backend.stop();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the screen starts another, checks which, and opens it. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) throws Exception {
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return nextController(from, type).get();
    }

    /** The class of the screen that from has just started. */
    public static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps and waits for the toast that answers the tap. */
    public static String tapForToast(Activity a, int id) throws Exception {
        int shown = ShadowToast.shownToastCount();
        tap(a, id);
        Backend.await(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Data rows of a list, without its header and footer. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of a data row (headers not counted). */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Taps a data row; answers the screen it opened. */
    public static Intent tap(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(row(list, i), position, position);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the anchor and, in each popup list it opens in turn, the entry with the text. */
    public static void choose(View anchor, String... texts) throws Exception {
        PopupWindow before = popup();
        boolean wasShowing = before != null && before.isShowing();
        anchor.performClick();
        Backend.await(() -> popup() != null && (popup() != before || !wasShowing && popup().isShowing()));
        for (String text : texts) {
            shadowOf((ListView) popup().getContentView().findViewById(R.id.pop_view)).clickFirstItemContainingText(text);
        }
    }

    /** Goes to the start screen's tab (0 Archive, 1 Healthy, 2 Discover, 3 Personal) and gives its page. */
    public static View tab(ActIndex app, int page) {
        int[] tabs = {R.id.first, R.id.second, R.id.third, R.id.four};
        app.findViewById(tabs[page]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) app.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /** The title and the page that an ActWebview intent shows. */
    public static String page(Intent web) throws Exception {
        assertEquals(ActWebview.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("title") + "\n" + Backend.served(web.getStringExtra("url"));
    }

    /** The page a screen's web view shows. */
    public static String page(Activity activity, int webView) throws Exception {
        return Backend.served(shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl());
    }

    /** Draws a gesture through the points 1-9 on the screen's nine-point view. */
    public static void draw(Activity a, int... points) {
        ViewGroup content = (ViewGroup) ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
        View line = content.getChildAt(9);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            View p = content.getChildAt(points[Math.min(i, points.length - 1)] - 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.getLeft() + p.getWidth() / 2f, p.getTop() + p.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
