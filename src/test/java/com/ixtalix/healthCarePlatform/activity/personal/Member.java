package com.ixtalix.healthCarePlatform.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** A registered and logged-in user of the stand-in backend, and the taps the personal-service tests share. */
final class Member {

    private Member() {
    }

    /** Makes the request and waits: the result, "ok" for none, or "error:" and the message. */
    static Object call(Consumer<OnResultListener> request) throws Exception {
        final Object[] answer = new Object[1];
        request.accept(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result == null ? "ok" : result;
            }

            @Override
            public void onError(String msg) {
                answer[0] = "error:" + msg;
            }
        });
        Backend.await(() -> answer[0] != null);
        return answer[0];
    }

    /** Registers and logs in the number; with an ID card it is also authenticated at hospital 115. */
    static void logIn(String mobile, String idCard) throws Exception {
        MUser sent = (MUser) call(l -> with(l).getSecurityCode(mobile, 1, 0));
        call(l -> with(l).userRegister(sent.userId, "secret1", "secret1", sent.securityCode));
        assertEquals("ok", call(l -> with(l).userLogin(mobile, "secret1", null)));
        if (idCard != null) {
            assertFalse(String.valueOf(call(l -> with(l).authentication("张三", "wu", idCard, "SCHX", 115))).startsWith("error:"));
        }
    }

    static UserService with(OnResultListener listener) {
        UserService service = new UserService();
        service.setResultListener(listener);
        return service;
    }

    /** Waits for the screen's pop-up list and picks its named row. */
    static void pick(String name) throws Exception {
        Backend.await(() -> popup() != null && popup().isShowing());
        ListView list = (ListView) popup().getContentView().findViewById(R.id.pop_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Goes to the start screen's Personal tab ("我的") and gives its view. */
    static View personalTab(ActIndex app) {
        app.findViewById(R.id.four).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) app.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits until the screen starts another, checks which, and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
