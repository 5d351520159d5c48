/*
 * Drives the archive list on the index screen under Robolectric against the test Backend in three
 * account states: logged out, logged in without a bound ID card, and bound. verify is shared with
 * ReportTest and binds the card of whoever is logged in, so it must follow Backend.logIn. Logged
 * out or unbound, the list shows two sample rows. A bound user sees three own rows and a sync
 * button.
 */
package com.ixtalix.healthCarePlatform.activity.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.activity.personal.Login;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArchiveTest extends Screens {

    /** Binds the ID card the seed reports carry. */
    static void verify() throws Exception {
        // Backend.call runs the authentication request and returns its answer. The test fails only
        // when the answer's text starts with "error:".
        assertFalse(String.valueOf(Backend.call(l -> Backend.users(l).authentication("张三", null, "510104198001011236", "HXKG", 3)))
                .startsWith("error:"));
    }

    @Test
    public void samplesWhenLoggedOutOrUnverified() throws Exception {
        ActIndex activity = open(ActIndex.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_archive);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_update).getVisibility());
        assertEquals(2, rows(list));
        assertEquals("2014-04-18 体检报告", text(row(list, 0), R.id.archive_item_title));

        // Tapping a sample row first shows a confirmation dialog that names the sample report.
        // Only its OK button starts Conclution.
        tap(list, 1);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.my_dialog_message).contains("示例报告"));
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Conclution.class.getName(), opened.getComponent().getClassName());
        // The second sample row carries idRow 2 in the intent it starts.
        assertEquals(2, opened.getIntExtra("idRow", 0));

        // Logging in without binding a card still gives the two sample rows. The login strip gives
        // way to the hospital chooser.
        Backend.logIn("13800000011");
        activity = open(ActIndex.class);
        list = (ListView) activity.findViewById(R.id.lv_archive);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_choose_hospital).getVisibility());
        assertEquals(2, rows(list));
        tap(list, 0);
        // Cancelling the dialog must start nothing, which the assertNull on the next started
        // activity proves.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_cancel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void verifiedUserSeesOwnReportsAndSyncCountsDown() throws Exception {
        Backend.logIn("13800000012");
        verify();
        ActIndex activity = open(ActIndex.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_archive);
        // Own reports load asynchronously, so the test waits for three rows rather than asserting
        // right after open.
        Backend.await(() -> rows(list) == 3);
        assertEquals("2", text(row(list, 0), R.id.archive_item_exam_type));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_update).getVisibility());
        // tap returns the started Intent. The third own row carries idRow 101, the report
        // ReportTest later opens as the bound user's own.
        assertEquals(101, tap(list, 2).getIntExtra("idRow", 0));

        Button sync = (Button) activity.findViewById(R.id.btn_update);
        sync.performClick();
        // Once the success toast shows, the button is disabled and its text is a number that
        // counts down. The test reads one value, waits for a change, and expects it to be exactly
        // one lower.
        Backend.await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sync.isEnabled());
        String first = sync.getText().toString();
        Backend.await(() -> !sync.getText().toString().equals(first));
        assertEquals(Integer.parseInt(first) - 1, Integer.parseInt(sync.getText().toString()));
    }

    @Test
    public void expiredLoginOpensLogin() throws Exception {
        Backend.logIn("13800000013");
        verify();
        // Backend.start runs after login and binding. Opening the index must then lead to Login,
        // as the test name says. peekNextStartedActivity is used while waiting so the intent is
        // not consumed before the final check.
        Backend.start();
        Activity activity = open(ActIndex.class);
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
