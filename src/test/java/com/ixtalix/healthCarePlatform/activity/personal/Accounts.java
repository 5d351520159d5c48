package com.ixtalix.healthCarePlatform.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** What the user does and sees on the account screens: typing, the SMS and picture codes, the next screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class Accounts {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Screens opened by {@link #next}; the code screen's countdown outlives them, so their windows are closed. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
        opened.clear();
        Backend.stop();
    }

    /** Calls the service and waits: the result, "ok" for none, or the error text. */
    static Object call(UserService service, Consumer<OnResultListener> request) throws Exception {
        final Object[] answer = new Object[1];
        OnResultListener listener = new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result == null ? "ok" : result;
            }

            @Override
            public void onError(String msg) {
                answer[0] = "error:" + msg;
            }
        };
        service.setResultListener(listener);
        request.accept(listener);
        Backend.await(() -> answer[0] != null);
        return answer[0];
    }

    /** Registers the number through UserService, which leaves it logged in. */
    static void register(String phone, String password) throws Exception {
        UserService s = new UserService();
        MUser sent = (MUser) call(s, l -> s.getSecurityCode(phone, 1, 0));
        assertEquals("ok", call(s, l -> s.userRegister(sent.userId, password, password, sent.securityCode)));
    }

    static Object login(String phone, String password) throws Exception {
        UserService s = new UserService();
        return call(s, l -> s.userLogin(phone, password, null));
    }

    /** The last SMS code the server sent to the number. */
    static String sms(String phone) throws Exception {
        return ((String[]) serverMap("smsCodes").get(phone))[0];
    }

    /** The code drawn in the number's picture. */
    static String picture(String phone) throws Exception {
        return (String) serverMap("pictureCodes").get(phone);
    }

    private static Map<?, ?> serverMap(String name) throws Exception {
        Field api = backend.Server.class.getDeclaredField("api"), map = backend.Server.class.getDeclaredField(name);
        api.setAccessible(true);
        map.setAccessible(true);
        return (Map<?, ?>) map.get(api.get(null));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps and waits for the toast that answers the tap. */
    static String tapForToast(Activity a, int id) throws Exception {
        int shown = ShadowToast.shownToastCount();
        tap(a, id);
        Backend.await(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits until the screen starts another, checks which, and opens it. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    /** Draws a gesture through the points 1-9 on the screen's nine-point view. */
    static void draw(Activity a, int... points) {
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
