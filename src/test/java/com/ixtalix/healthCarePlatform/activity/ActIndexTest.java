/*
 * Robolectric checks on the start screen, built without the Screens setup, so no backend runs. One
 * test taps each of the four tabs and checks the label, its colour, the pager position and the
 * fragment shown. The other test presses back twice and expects a toast the first time and the
 * screen to finish the second time.
 */
package com.ixtalix.healthCarePlatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.fragment.Archive;
import com.ixtalix.healthCarePlatform.fragment.Discover;
import com.ixtalix.healthCarePlatform.fragment.Healthy;
import com.ixtalix.healthCarePlatform.fragment.Personal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActIndexTest {

    @Test
    public void tappingEachOfTheFourTabsShowsItsPage() {
        // The activity is created, started and resumed in one go, so the pager and its fragments
        // already exist before any tab is tapped.
        ActIndex activity = Robolectric.buildActivity(ActIndex.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        int[] tabs = {R.id.first, R.id.second, R.id.third, R.id.four};
        int[] labels = {R.id.tv_first, R.id.tv_second, R.id.tv_third, R.id.tv_four};
        String[] names = {"档案", "健康", "发现", "我的"};
        Class<?>[] pages = {Archive.class, Healthy.class, Discover.class, Personal.class};
        int blue = activity.getResources().getColor(R.color.btn_blue);

        assertEquals(4, adapter.getCount());
        // Tabs are tapped from the last to the first, so tab 0 is tapped after other pages have
        // been shown rather than first, when the pager may already sit on it.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            // The click's fragment work is posted to the main looper; without idling, the page
            // checks below could run before the switch has taken effect.
            shadowOf(Looper.getMainLooper()).idle();
            TextView label = (TextView) activity.findViewById(labels[i]);
            // The isResumed and getParent checks only pass if getItem hands back the fragment the
            // pager actually attached, not a fresh instance.
            Fragment page = adapter.getItem(i);
            assertEquals(names[i], label.getText().toString());
            assertEquals(blue, label.getCurrentTextColor());
            assertEquals(i, pager.getCurrentItem());
            assertSame(pages[i], page.getClass());
            // Being resumed is not enough: FragmentPagerAdapter marks only its primary page as
            // user-visible, so this also proves that page i is the current one.
            assertTrue(page.isResumed() && page.getUserVisibleHint());
            assertSame(pager, page.getView().getParent());
        }
    }

    @Test
    public void backTwiceWithinASecondExits() {
        ActIndex activity = Robolectric.buildActivity(ActIndex.class).setup().get();

        // The two presses run back to back with no clock advance, so the second falls inside the
        // one-second window that the toast announces.
        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends both key down and key up, because Activity only reaches onBackPressed on the up event
     * after it has tracked the down event, and the screen may listen on either one.
     */
    private static void pressBack(ActIndex activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
