/*
 * Checks the message list and the unread badge on the main screen's Personal tab. Opening ActIndex
 * starts PushService, which the test then creates by hand from the recorded intent. The badge
 * follows whether MessageHelper reports news, and it is only redrawn when the host is paused and
 * resumed. The second test shows that the Message screen loads unread messages itself, and that an
 * expired token sends the user to Login.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

public class MessageTest extends Screens {

    @Before
    public void logIn() throws Exception {
        Backend.logIn("13800000041");
    }

    /**
     * Each list row is a map, and the title is read from its title key.
     */
    private static String firstTitle(Message screen) {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        return (String) ((Map<?, ?>) list.getItemAtPosition(0)).get("title");
    }

    @Test
    public void pushedMessagesShowTheBadgeUntilTheyAreRead() throws Exception {
        ActivityController<ActIndex> host = Robolectric.buildActivity(ActIndex.class).setup();
        // Tab index 3 is the Personal tab; the badge is the second child of the view that holds
        // the title bar's right text.
        TopBar bar = (TopBar) tab(host.get(), 3).findViewById(R.id.titlebar);
        View badge = ((ViewGroup) bar.getRightTextView().getParent()).getChildAt(1);
        assertEquals(View.GONE, badge.getVisibility());

        // Robolectric only records started services, so the push service is built and created here
        // from the intent ActIndex sent.
        Intent push = shadowOf(host.get()).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, push).create();
        MessageHelper helper = new MessageHelper(host.get());
        // Waits until the service has stored an unread message; the pause and resume then let the
        // host redraw the badge.
        Backend.await(helper::isHasNews);
        host.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Opening the list marks the messages read, so the flag drops and the badge hides on the
        // next resume.
        bar.getRightTextView().performClick();
        Message screen = next(host.get(), Message.class);
        assertEquals("欢迎加入", firstTitle(screen));
        assertFalse(helper.isHasNews());
        host.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
        // Destroys the service that the test created by hand.
        service.destroy();
    }

    @Test
    public void theScreenFetchesUnreadMessagesItselfAndAnExpiredLoginOpensLogin() throws Exception {
        Message screen = Robolectric.buildActivity(Message.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        Backend.await(() -> list.getCount() == 1);
        assertEquals("欢迎加入", firstTitle(screen));
        assertFalse(new MessageHelper(screen).isHasNews());

        // With the token replaced, the new screen's fetch ends by opening Login, yet the list
        // still shows one row.
        Consts.token = "expired";
        Message again = Robolectric.buildActivity(Message.class).setup().get();
        Backend.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((ListView) again.findViewById(R.id.list_view)).getCount());
    }
}
