/*
 * Drives the Setup screen under Robolectric with a test user logged in before each test. One test
 * flips the message and follow-up switches, polls SetupService until the server holds each change,
 * and then reopens the screen to see that the change was kept. The other test checks the activity
 * each row starts, the update toast, and that the account block is hidden when no user is known.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.service.SetupService;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SetupTest extends Screens {

    @Before
    public void logIn() throws Exception {
        Backend.logIn("13800000051");
    }

    /**
     * Waits until the motion switch is on, which is how the server holds it for this user, so the
     * other switches are read only after the settings arrive.
     */
    private static Setup open() throws Exception {
        Setup screen = Robolectric.buildActivity(Setup.class).setup().get();
        Backend.await(() -> ((CompoundButton) screen.findViewById(R.id.switch_motion)).isChecked());
        return screen;
    }

    /**
     * Returns one named flag from the map SetupService hands back. An absent name gives null,
     * which never equals the Integer 0 that the test polls for.
     */
    private static Object flag(String name) throws Exception {
        return ((Map<?, ?>) Backend.call(l -> new SetupService().getMessageFlag(l))).get(name);
    }

    @Test
    public void theSwitchesShowAndSaveTheServersSettings() throws Exception {
        Setup screen = open();
        assertTrue(((CompoundButton) screen.findViewById(R.id.switch_message)).isChecked());
        // Each click saves on its own, so the flag is polled until the server holds 0. The motion
        // flag, left alone, stays 1.
        screen.findViewById(R.id.switch_message).performClick();
        Backend.await(() -> Integer.valueOf(0).equals(flag("receiveMessageFlag")));
        screen.findViewById(R.id.switch_follow_up).performClick();
        Backend.await(() -> Integer.valueOf(0).equals(flag("followUpMessageFlag")));
        assertEquals(1, flag("motionMonitorFlag"));

        Setup again = open();
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_message)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_follow_up)).isChecked());
    }

    @Test
    public void theEntriesOpenTheirScreensAndAccountRowsNeedALogin() throws Exception {
        Setup screen = open();
        int[] rows = {R.id.ll_pck_gesture, R.id.ll_change_password, R.id.ll_aboutus};
        Class<?>[] opens = {GuesturePckSetup.class, ChangePassword.class, Aboutus.class};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        screen.findViewById(R.id.ll_update).performClick();
        // The update check answers asynchronously, and its toast says the app is already the
        // latest version.
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // With the stored user info and Consts.userId both gone, a newly built screen hides the
        // account block.
        UserService.clearUserInfo();
        Consts.userId = null;
        Setup out = Robolectric.buildActivity(Setup.class).setup().get();
        assertEquals(View.GONE, out.findViewById(R.id.ll_account).getVisibility());
    }
}
