package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.StepCountHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs a user in the way UserServiceTest does, and opens and reads the screens a job runs through. */
final class Jobs {

    private Jobs() {
    }

    /** A service listener that keeps the last answer; an error fails the test. */
    static final class Answer implements OnResultListener {
        Object value;

        @Override
        public void onSuccess(Object result) {
            value = result == null ? "ok" : result;
        }

        @Override
        public void onError(String msg) {
            throw new AssertionError(msg);
        }

        Object await() throws Exception {
            Backend.await(() -> value != null);
            Object v = value;
            value = null;
            return v;
        }
    }

    static void logIn(String mobile) throws Exception {
        Answer answer = new Answer();
        UserService service = new UserService();
        service.setResultListener(answer);
        service.getSecurityCode(mobile, 1, 0);
        service.userRegister(mobile, "secret1", "secret1", ((MUser) answer.await()).securityCode);
        answer.await();
        service.userLogin(mobile, "secret1", null);
        answer.await();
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

    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Puts today's count in the phone's step table. */
    static void walkToday(int steps) {
        SQLiteDatabase db = new StepCountHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO step_count (date, steps) VALUES (?, ?)", new Object[] {DateUtil.getCurrentDate("yyyyMMdd"), steps});
        db.close();
    }

    /** Data rows of a list, without its header and footer. */
    static int rows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }
}
