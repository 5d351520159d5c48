/*
 * Exercises the medication screens. It covers the plan flow (add a plan, take today's dose, find
 * it in the history, delete it from the settings list), the older record list and add form, and
 * the order in which the plan form reports missing fields. It also checks the redirect to Login
 * when the token is not accepted. Pickers on the plan form are popup windows that pick confirms
 * with OK and their preset value, so no test scrolls a picker.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MedicationTest extends Screens {

    @Before
    public void logIn() throws Exception {
        Backend.logIn("13800000011");
    }

    /** Taps a field that opens one of the add screen's pickers, then the picker's OK. */
    private static void pick(Activity a, int field) {
        a.findViewById(field).performClick();
        // The popup is found as the application's latest popup window, so each call confirms the
        // picker opened by its own click.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
    }

    /**
     * Checks the latest toast straight after the click with no wait, so it fits only checks the
     * form makes before sending any request.
     */
    private static void submit(Activity a, String toast) {
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsAPlanTakesTodaysDoseAndDeletesThePlan() throws Exception {
        MedicationNewList list = open(MedicationNewList.class);
        list.findViewById(R.id.ll_medication_reminder_add).performClick();
        MedicationNewAdd add = next(list, MedicationNewAdd.class);
        pick(add, R.id.et_unit);
        type(add, R.id.et_name, "阿司匹林");
        // Turning on the long-date switch lets the plan save with no end date picked; in
        // checksTheFormsAndTheLogin, where the switch is untouched, the form asks for an end date
        // after the start date.
        add.findViewById(R.id.switch_longdate).performClick();
        pick(add, R.id.tv_start_date);
        // Turning on the breakfast toggle makes the breakfast time and the breakfast dose
        // required; the dose of 2 is the only one given.
        add.findViewById(R.id.tbtn_breakfast).performClick();
        pick(add, R.id.tv_breakfast);
        type(add, R.id.et_weight_breakfast, "2");
        add.findViewById(R.id.btn_submit).performClick();
        Backend.await(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        ExpandableListView today = (ExpandableListView) list.findViewById(R.id.expandable_listView);
        // The list is resumed by hand to run its reload; today's view then has one group, the
        // morning one for the breakfast dose.
        list.onResume();
        Backend.await(() -> today.getExpandableListAdapter().getGroupCount() == 1);
        View group = today.getExpandableListAdapter().getGroupView(0, true, null, today);
        assertEquals("上午 服用以下药品", ((TextView) group.findViewById(R.id.tv_title)).getText().toString());
        // The take button is pressed on a group view built straight from the adapter rather than
        // one attached to the list, so the adapter itself must wire the click into the view.
        group.findViewById(R.id.btn_eat).performClick();
        Backend.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        list.findViewById(R.id.ll_medication_history).performClick();
        ListView days = (ListView) next(list, MedicationNewHistory.class).findViewById(R.id.listView);
        // Taking the dose should add one day to the history list.
        Backend.await(() -> rows(days) == 1);

        list.findViewById(R.id.ll_medication_reminder).performClick();
        ListView plans = (ListView) next(list, MedicationNewSetting.class).findViewById(R.id.listView);
        Backend.await(() -> plans.getAdapter() != null && rows(plans) == 1);
        // Long-presses position 1 with a null view, then confirms the dialog; the plan list should
        // then be empty and show the deleted toast.
        plans.getOnItemLongClickListener().onItemLongClick(plans, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        Backend.await(() -> rows(plans) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensEachPickerWithNoFieldFocused() {
        MedicationNewAdd add = open(MedicationNewAdd.class);
        // No view may hold focus when the form opens, before any picker has been touched.
        assertNull(add.getCurrentFocus());
        for (int field : new int[] {R.id.et_unit, R.id.tv_start_date, R.id.tv_breakfast, R.id.tv_days_breakfast}) {
            pick(add, field);
        }
        // Confirming each picker without changing it leaves its preset value, which these two
        // assertions pin.
        assertEquals("颗", text(add, R.id.et_unit));
        assertEquals("0天(每天吃)", text(add, R.id.tv_days_breakfast));
    }

    @Test
    public void keepsOlderMedicationRecords() throws Exception {
        MedicationList list = open(MedicationList.class);
        // The add button is pressed only after the list's progress view is GONE.
        Backend.await(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        ((TopBar) list.findViewById(R.id.titlebar)).getRightButton().performClick();
        MedicationAdd add = next(list, MedicationAdd.class);
        type(add, R.id.et_type_name, "降压药");
        type(add, R.id.et_medication_name, "硝苯地平");
        add.findViewById(R.id.btn_submit).performClick();
        Backend.await(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // As in the plan flow, the add screen's result code is handed back by hand, and the list
        // should then show the one record.
        shadowOf(list).receiveResult(new Intent(list, MedicationAdd.class), shadowOf(add).getResultCode(), null);
        Backend.await(() -> rows((ListView) list.findViewById(R.id.list_view)) == 1);
    }

    @Test
    public void checksTheFormsAndTheLogin() throws Exception {
        MedicationNewAdd add = open(MedicationNewAdd.class);
        // Each submit reports only the first missing field, so the fields are filled one at a time
        // in the order the form checks them: unit, name, start date, end date, breakfast time,
        // breakfast dose.
        submit(add, "请填写计量单位");
        pick(add, R.id.et_unit);
        submit(add, "请填写药名");
        type(add, R.id.et_name, "二甲双胍");
        submit(add, "请选择开始提醒日期");
        pick(add, R.id.tv_start_date);
        submit(add, "请选择结束提醒日期");
        pick(add, R.id.tv_end_date);
        add.findViewById(R.id.tbtn_breakfast).performClick();
        submit(add, "请选择早餐吃饭时间");
        pick(add, R.id.tv_breakfast);
        submit(add, "请填写早上用药剂量");
        // The older add form reports any missing data with a single incomplete-information toast.
        submit(open(MedicationAdd.class), "信息未完善");

        // With a token the backend does not accept, the today list is sent to Login only after its
        // request returns, so the test waits for a started activity first.
        Consts.token = "stale";
        MedicationNewList today = open(MedicationNewList.class);
        Backend.await(() -> shadowOf(today).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), started(today));
        // The older list is checked with no wait: it must already have started Login and be
        // finishing.
        MedicationList records = open(MedicationList.class);
        assertEquals(Login.class.getName(), started(records));
        assertTrue(records.isFinishing());
    }
}
