package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.robolectric.Robolectric;

/** Logs a user in the way UserServiceTest does, and opens the screens a job runs through. */
final class Jobs {

    private Jobs() {
    }

    static void logIn(String mobile) throws Exception {
        final Object[] answer = new Object[1];
        UserService service = new UserService();
        service.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result == null ? "ok" : result;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        service.getSecurityCode(mobile, 1, 0);
        Backend.await(() -> answer[0] != null);
        String code = ((MUser) answer[0]).securityCode;
        answer[0] = null;
        service.userRegister(mobile, "secret1", "secret1", code);
        Backend.await(() -> answer[0] != null);
        answer[0] = null;
        service.userLogin(mobile, "secret1", null);
        Backend.await(() -> answer[0] != null);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that from has just started, after checking that it is the one expected. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Data rows of a list, without its header and footer. */
    static int rows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }
}
