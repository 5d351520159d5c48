/*
 * Drives the follow-up screens end to end against the backend. One test creates a follow-up
 * through the add form, finds it in the list and in the detail screen, then deletes it with a long
 * press. The other seeds eleven follow-ups through the service and checks that the list loads ten,
 * then the eleventh after a scroll to the end. It also covers the empty form, an unknown id and
 * the logged-out submit.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MFollow;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FollowTest extends Screens {

    @Before
    public void logIn() throws Exception {
        // Runs before each test, so both start logged in to this account; the second test clears
        // the user info itself when it needs the logged-out path.
        Backend.logIn("13800000012");
    }

    /**
     * Opens the date dialog of the given field and confirms it with the positive button, keeping
     * the date it shows; idling the main looper then runs the tasks the click queued, so the field
     * is set before the next step reads it.
     */
    private static void pickDate(FollowAdd add, int field) {
        add.findViewById(field).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsShowsAndDeletesAFollowUp() throws Exception {
        FollowList list = open(FollowList.class);
        // The add button is only pressed once the list's progress view is GONE, that is, after its
        // first load has ended.
        Backend.await(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        ((TopBar) list.findViewById(R.id.titlebar)).getRightButton().performClick();
        FollowAdd add = next(list, FollowAdd.class);
        type(add, R.id.et_disease, "高血压");
        // Tapping the department row shows a popup list, and clicking its item 0 picks the entry
        // that the detail screen later shows as 内科.
        add.findViewById(R.id.ll_depart_name).performClick();
        Backend.await(() -> popup() != null);
        ((ListView) popup().getContentView().findViewById(R.id.pop_view)).performItemClick(null, 0, 0);
        pickDate(add, R.id.et_start_date);
        pickDate(add, R.id.et_end_date);
        type(add, R.id.et_freq, "3");
        add.findViewById(R.id.btn_submit).performClick();
        // The add screen finishes after a successful save, so waiting for isFinishing waits out
        // the asynchronous submit.
        Backend.await(add::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        // Robolectric does not hand an activity result back by itself, so the add screen's result
        // code is delivered to the list by hand; the row count check that follows shows the list
        // reloading.
        shadowOf(list).receiveResult(new Intent(list, FollowAdd.class), shadowOf(add).getResultCode(), null);
        ListView follows = (ListView) list.findViewById(R.id.list_view);
        Backend.await(() -> rows(follows) == 1);
        // The only follow-up is used at position 1, and the long press below uses the same
        // position, so both go through the list's own positions.
        View row = follows.getAdapter().getView(1, null, follows);
        follows.performItemClick(row, 1, 0);
        FollowDetail detail = next(list, FollowDetail.class);
        // The detail fills in after its own load, so the test waits for the frequency text before
        // reading the other fields.
        Backend.await(() -> !text(detail, R.id.tv_fre).isEmpty());
        assertEquals("高血压", text(detail, R.id.tv_desease_name));
        assertEquals("内科", text(detail, R.id.tv_depart_name));
        assertEquals("3", text(detail, R.id.tv_fre));

        // The long-press listener is called directly; confirming the dialog it shows with OK
        // should drop the rows to zero and show the deleted toast.
        follows.getOnItemLongClickListener().onItemLongClick(follows, row, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        Backend.await(() -> rows(follows) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesByTenAndChecksTheForm() throws Exception {
        HealthyService service = new HealthyService();
        // Eleven items are one more than the ten that the first page shows, so exactly one is left
        // for the page loaded after scrolling.
        for (int i = 0; i < 11; i++) {
            MFollow f = new MFollow();
            f.disease = "糖尿病" + i;
            f.deptName = "内科";
            f.startDate = f.endDate = "2024-03-01";
            f.freq = "1";
            f.freqUnit = "月";
            Backend.call(l -> {
                // The listener that Backend.call supplies is set before addFollow, so each add
                // reports to the listener for its own call.
                service.setResultListener(l);
                service.addFollow(f);
            });
        }
        ListView follows = (ListView) open(FollowList.class).findViewById(R.id.list_view);
        Backend.await(() -> rows(follows) == 10);
        // Scrolls by 400 pixels at a time until the last item is visible; the idle scroll state is
        // then reported by hand through the list's own OnScrollListener, and that is what loads
        // the eleventh row.
        while (follows.getLastVisiblePosition() < follows.getCount() - 1) {
            follows.scrollListBy(400);
        }
        ((AbsListView.OnScrollListener) follows).onScrollStateChanged(follows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.await(() -> rows(follows) == 11);

        FollowAdd add = open(FollowAdd.class);
        // An untouched add form is refused on submit with the incomplete-information toast,
        // checked at once with no wait.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("信息未完善", ShadowToast.getTextOfLatestToast());
        // An id with no follow-up behind it gives the not-found toast once the detail's load
        // returns.
        open(FollowDetail.class, new Intent().putExtra("id", "999"));
        Backend.await(() -> "随访不存在".equals(ShadowToast.getTextOfLatestToast()));

        // With the user info cleared, submitting the form that is already open sends the user to
        // Login and finishes the form.
        UserService.clearUserInfo();
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals(Login.class.getName(), started(add));
        assertTrue(add.isFinishing());
    }
}
