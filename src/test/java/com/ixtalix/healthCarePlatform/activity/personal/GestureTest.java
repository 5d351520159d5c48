package com.ixtalix.healthCarePlatform.activity.personal;

import static com.ixtalix.healthCarePlatform.activity.personal.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.gesture.GestureLockActivity;
import com.ixtalix.healthCarePlatform.gesture.GestureVerifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Gesture lock: set, verify, change and switch off. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.text_tip)).getText().toString();
    }

    private static String saved() {
        return PreferenceUtils.getInstance("gesture").getPrefString("gesturePsw", "");
    }

    /** Flips the settings switch, runs the screen it opens and hands its end back. */
    private static void flip(GuesturePckSetup setup, boolean on, int... gesture) throws Exception {
        ((CheckBox) setup.findViewById(R.id.switch_gesture)).setChecked(on);
        Intent sent = shadowOf(setup).peekNextStartedActivityForResult().intent;
        Activity screen = next(setup, (Class<? extends Activity>) (on ? GestureLockActivity.class : GuestureChangeVerify.class)).get();
        draw(screen, gesture);
        if (on) {
            draw(screen, gesture);
        }
        assertTrue(screen.isFinishing());
        shadowOf(setup).receiveResult(sent, Activity.RESULT_OK, null);
    }

    @Test
    public void setVerifyChangeAndSwitchOff() throws Exception {
        register("13800000031", "secret1");
        GuesturePckSetup setup = Robolectric.buildActivity(GuesturePckSetup.class).setup().get();
        View change = setup.findViewById(R.id.ll_pck_gesture);
        assertEquals(View.GONE, change.getVisibility());
        flip(setup, true, 1, 4, 7, 8);
        assertEquals("1478", saved());
        assertEquals(View.VISIBLE, change.getVisibility());

        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        draw(verify, 1, 2, 3, 6);
        assertEquals("密码错误，还可以再输入4次", tip(verify));
        draw(verify, 1, 4, 7, 8);
        assertTrue(verify.isFinishing());

        tap(setup, R.id.ll_pck_gesture);
        GuestureChangeVerify old = next(setup, GuestureChangeVerify.class).get();
        draw(old, 1, 2, 3, 6);
        assertEquals("密码错误，请重新输入！", tip(old));
        draw(old, 1, 4, 7, 8);
        GestureLockActivity lock = next(old, GestureLockActivity.class).get();
        draw(lock, 3, 5, 7);
        assertEquals("至少连接4个点，请重新绘制", tip(lock));
        draw(lock, 3, 5, 7, 8);
        draw(lock, 3, 5, 7, 9);
        assertEquals("与上次绘制不一致，请重新绘制", tip(lock));
        draw(lock, 3, 5, 7, 8);
        draw(lock, 3, 5, 7, 8);
        assertEquals("3578", saved());

        flip(setup, false, 3, 5, 7, 8);
        assertFalse(PreferenceUtils.getInstance("gesture").getPrefBoolean("isOpen", true));
        assertEquals("", saved());
        assertFalse(((CheckBox) setup.findViewById(R.id.switch_gesture)).isChecked());
        assertEquals(View.GONE, change.getVisibility());
    }

    @Test
    public void lockedOutOrLoggedOutGoesToLogin() throws Exception {
        GuesturePckSetup setup = Robolectric.buildActivity(GuesturePckSetup.class).setup().get();
        ((CheckBox) setup.findViewById(R.id.switch_gesture)).setChecked(true);
        next(setup, Login.class);
        assertFalse(((CheckBox) setup.findViewById(R.id.switch_gesture)).isChecked());

        register("13800000032", "secret1");
        PreferenceUtils.getInstance("gesture").setPrefBoolean("isOpen", true);
        PreferenceUtils.getInstance("gesture").setPrefString("gesturePsw", "1478");
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            draw(verify, 1, 2, 3, 6);
        }
        next(verify, Login.class);
        assertTrue(verify.isFinishing());
        assertNull(Consts.userId);
        assertEquals("", saved());
    }
}
