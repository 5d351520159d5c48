/*
 * Walks the health exam booking flow: centre and package lists, a package detail whose price and
 * items depend on the chosen sex, and the booking form. The form collects a date, ethnicity,
 * questionnaire and extra items, and the test ends on the unpaid order in the reservation screens.
 * The detail screen refuses bookings in the 23:00 hour. atHour moves the default time zone so the
 * clock reads a chosen hour, and tearDown resets it after each test. confirm taps a button,
 * accepts the custom confirm dialog, and returns the next started Intent. MAN and WOMAN are ID
 * numbers typed into the form; the second test submits WOMAN to a package that answers with a sex
 * mismatch.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.health.calendar.CalcendarCheckedActivity;
import com.ixtalix.healthCarePlatform.activity.health.calendar.CalendarCellView;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationAppointDetail;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationDetail;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationList;
import com.ixtalix.healthCarePlatform.model.MAppointment;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.HealthyService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AppointmentTest extends Screens {

    static final String MAN = "510104198001011236";
    static final String WOMAN = "510104198001011228";

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsCentresAndPackagesAndShowsAPackagesItems() throws Exception {
        // the package is not bookable for men for now, but is for women
        Map<String, Object> men = (Map<String, Object>) ((Map<String, Map<String, Object>>) ((List<Map<String, Object>>)
                ((Map<?, ?>) Backend.serverMap("data")).get("packages")).get(0).get("sexes")).get("男");
        // serverMap returns the backend's data map, which is changed in place before any screen
        // loads. The detail therefore first shows the not-bookable label, until the second sex
        // choice is tapped.
        men.put("appointmentable", 0);
        MedicalAppointmentIndex index = open(MedicalAppointmentIndex.class);
        ListView centres = index.findViewById(R.id.list_view);
        // The centre list fills asynchronously with three centres.
        Backend.await(() -> centres.getAdapter().getCount() == 3);
        assertEquals("四川大学华西医院", text(row(centres, 0), R.id.item_name));
        Intent next = tap(centres, 0);
        assertEquals("115", next.getStringExtra("hospitalId"));

        MedicalAppointment packages = open(MedicalAppointment.class, next);
        ListView list = packages.findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("入职体检套餐", text(row(list, 0), R.id.item_name));
        next = tap(list, 0);
        // The hospitalAddr extra joins the centre name and its address with a newline.
        assertEquals("四川大学华西医院\n成都市武侯区国学巷37号", next.getStringExtra("hospitalAddr"));

        MedicalAppointmentDetail detail = open(MedicalAppointmentDetail.class, next);
        assertEquals("320.00", price(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.twice_choice).getVisibility());
        ListView items = detail.findViewById(R.id.expandable_listView);
        // The count is written as a sum of three parts. Choosing the second sex changes only the
        // last part, from 4 to 2, as the later assertion shows.
        assertEquals(1 + 2 + 4, items.getAdapter().getCount());
        assertEquals("暂不可预约", text(detail, R.id.btn_submit));
        ((ViewGroup) detail.findViewById(R.id.twice_choice)).getChildAt(1).performClick();
        // The second choice raises the price from 320.00 to 360.00 and makes the submit button
        // bookable.
        assertEquals("360.00", price(detail));
        assertEquals("立即预约", text(detail, R.id.btn_submit));
        assertTrue(detail.findViewById(R.id.btn_submit).isClickable());
        assertEquals(1 + 2 + 2, items.getAdapter().getCount());

        packages.findViewById(R.id.rl_hospital).performClick();
        Backend.await(() -> popup() != null);
        ListView centreList = popup().getContentView().findViewById(R.id.pop_view);
        // Picking the second centre in the popup reloads the package list in place. The test waits
        // on the first row's name.
        centreList.performItemClick(row(centreList, 1), 1, 1);
        Backend.await(() -> "团体年度体检".equals(text(row(list, 0), R.id.item_name)));
        assertEquals("四川大学华西空港医院", text(packages, R.id.tv_hospital));

        // MedicalAppointment1 lists three packages without a chosen centre. The second one's
        // detail shows 260.00.
        MedicalAppointment1 older = open(MedicalAppointment1.class);
        ListView all = older.findViewById(R.id.list_view);
        Backend.await(() -> all.getAdapter().getCount() == 3);
        assertEquals("260.00", price(open(MedicalAppointmentDetail.class, tap(all, 1))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void booksADateWithItemsAndEndsUnpaid() throws Exception {
        Backend.logIn("13800000011");
        // The detail is kept as a controller so the end of the test can check that the booking
        // finished it.
        ActivityController<MedicalAppointmentDetail> detail = Robolectric.buildActivity(MedicalAppointmentDetail.class,
                new Intent().putExtra("detailId", "1").putExtra("addrId", "115").putExtra("name", "入职体检套餐")
                        .putExtra("hospitalAddr", "四川大学华西医院").putExtra("isTemp", "")).setup();
        // price waits until the detail has loaded, so the buttons below act on a filled screen.
        price(detail.get());
        assertEquals(MedicalPersonalAppointmentInfo.class.getName(),
                confirm(detail.get(), R.id.btn_personal).getComponent().getClassName());
        // Noon is outside the refused hour. The zone is reset right after the confirm, before the
        // form screen opens.
        atHour(12);
        Intent next = confirm(detail.get(), R.id.btn_submit);
        TimeZone.setDefault(null);
        assertEquals(MedicalAppointmentInfo.class.getName(), next.getComponent().getClassName());

        // The controller is kept so the form can be paused and resumed later, which makes it
        // re-read the added items.
        ActivityController<MedicalAppointmentInfo> controller = Robolectric.buildActivity(MedicalAppointmentInfo.class, next).setup();
        MedicalAppointmentInfo info = controller.get();
        info.findViewById(R.id.tv_date).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        CalcendarCheckedActivity calendar = open(CalcendarCheckedActivity.class, pick);
        ViewGroup days = calendar.findViewById(R.id.fl_calendar);
        Backend.await(() -> days.getChildCount() > 0);
        // bookable returns the first calendar cell with a click listener. Clicking it finishes the
        // calendar with the chosen date as its result.
        bookable(days).performClick();
        assertTrue(calendar.isFinishing());
        // Robolectric does not pass results between activities, so the calendar's result intent is
        // delivered to the form by hand.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        String date = text(info, R.id.tv_date);
        assertTrue(date.matches("\\d{4}-\\d\\d-\\d\\d"));

        info.findViewById(R.id.tv_nation).performClick();
        // The ethnicity list dialog appears asynchronously; item 1 is its second entry.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("回族", text(info, R.id.tv_nation));

        // his card answered this year; the booking reuses that answer (沿用, then 知道了)
        Backend.call(l -> new AppointmentService().checkUserYearAnswerStatus(MAN, l));
        // Both calls run before the form asks, so the questionnaire screen finds an answer for
        // this card this year and shows the reuse button.
        Backend.call(l -> new HealthyService().saveAnwsers(
                "[{\"arrId\":101,\"type\":1,\"val\":\"1\",\"itemId\":\"1001\"},{\"arrId\":201,\"type\":2,\"val\":\"2\",\"itemId\":\"2002\"}]",
                -1, "", "", "SCHX", 5, HealthyQuestionNew.TYPE_APPOINTMENTDETAIL, l));
        type(info, R.id.et_id_card, MAN);
        info.findViewById(R.id.ll_question).performClick();
        Intent asked = shadowOf(info).getNextStartedActivity();
        ChooseToQuestion choose = open(ChooseToQuestion.class, asked);
        Backend.await(() -> choose.findViewById(R.id.btn_last).getVisibility() == View.VISIBLE);
        choose.findViewById(R.id.btn_last).performClick();
        Intent reuse = shadowOf(choose).getNextStartedActivity();
        HealthyQuestionSuccess success = open(HealthyQuestionSuccess.class, reuse);
        success.findViewById(R.id.btn_ok).performClick();
        // Results are again passed by hand along the chain: success screen to chooser, then
        // chooser to form.
        shadowOf(choose).receiveResult(reuse, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
        assertTrue(choose.isFinishing());
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("已填写", text(info, R.id.tv_question));
        TextView added = info.findViewById(R.id.tv_added);
        // The reused answers add two items, so the text starts with "2项" and the total becomes
        // 560.00.
        Backend.await(() -> added.getText().toString().startsWith("2项"));
        assertEquals("560.00", text(info, R.id.tv_total));
        info.findViewById(R.id.ll_added).performClick();
        MedicalDeleteItem delete = open(MedicalDeleteItem.class, shadowOf(info).getNextStartedActivity());
        ListView deletable = delete.findViewById(R.id.list_view);
        deletable.getAdapter().getView(1, null, deletable).findViewById(R.id.btn_delete).performClick();
        // Pause and resume make the form re-read the items after the delete. Worked numbers:
        // 380.00 is the 320.00 package plus the 60.00 kept item, so the removed item was 180.00
        // (560 − 380).
        controller.pause().resume();
        assertEquals("1项  ￥60.00", added.getText().toString());
        assertEquals("380.00", text(info, R.id.tv_total));

        type(info, R.id.et_name, "张三");
        type(info, R.id.et_id_card, MAN);
        type(info, R.id.et_mobile, "13800000011");
        info.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes the form and toasts that the booking is unpaid.
        Backend.await(info::isFinishing);
        assertEquals("预约已提交，尚未支付，可在我的预约中查看", toast());
        assertTrue(detail.get().isFinishing());

        // The first entry of the appointment list is this booking. It has the picked date, an
        // empty paidTime, and a pay result of "false".
        MAppointment held = (MAppointment) ((List<?>) Backend.call(l -> new AppointmentService().getAppointmentList(l))).get(0);
        assertEquals(date, held.examDate);
        assertEquals("", held.paidTime);
        assertEquals("false", Backend.call(l -> new AppointmentService().queryPayResult(held.orderNumber, l)));
        // the kept item and the total reach the order and 我的预约
        assertEquals("380.00", ((Map<String, List<Map<?, ?>>>) Backend.serverMap("tables")).get("orders").get(0).get("price"));
        // The reservation list must show the one booking; its detail repeats the 380.00 total.
        ListView mine = open(ReservationList.class).findViewById(R.id.list_view);
        Backend.await(() -> mine.getAdapter().getCount() == 1);
        ReservationDetail booked = open(ReservationDetail.class, tap(mine, 0));
        Backend.await(() -> text(booked, R.id.tv_totalPrice).length() > 0);
        assertEquals("￥380.00", text(booked, R.id.tv_totalPrice));
        booked.findViewById(R.id.ll_detail).performClick();
        ListView items = next(booked, ReservationAppointDetail.class).findViewById(R.id.expandable_listView);
        // The booked item list has 1 + 3 + 5 rows and includes the kept extra item.
        assertEquals(1 + 3 + 5, items.getAdapter().getCount());
        assertTrue(shadowOf(items).findIndexOfItemContainingText("糖化血红蛋白") > 0);
    }

    @Test
    public void bookingChecksLoginHourFieldsAndTheServersAnswer() throws Exception {
        // A temporary package with a package number, opened while logged out.
        MedicalAppointmentDetail detail = Robolectric.buildActivity(MedicalAppointmentDetail.class,
                new Intent().putExtra("detailId", "2").putExtra("name", "团体年度体检").putExtra("isTemp", "临时套餐")
                        .putExtra("packageNum", "T2024")).setup().get();
        price(detail);
        // The detail labels package 2 as a men's package. The final sex check against WOMAN relies
        // on this.
        assertEquals("男性套餐", text(detail, R.id.tv_alone_list));
        detail.findViewById(R.id.btn_personal).performClick();
        // Personal booking is not open yet and only toasts.
        assertEquals("即将开放，敬请期待！", toast());
        atHour(12);
        // Logged out, confirming the submit opens Login instead of the form.
        assertEquals(Login.class.getName(), confirm(detail, R.id.btn_submit).getComponent().getClassName());

        // In the 23:00 hour the submit refuses before any dialog, so a plain click shows the
        // toast.
        atHour(23);
        detail.findViewById(R.id.btn_submit).performClick();
        assertEquals("23点到24点之间暂不能预约，请在其他时间预约", toast());
        atHour(12);
        Backend.logIn("13800000012");
        MedicalAppointmentInfo info = open(MedicalAppointmentInfo.class, confirm(detail, R.id.btn_submit));
        TimeZone.setDefault(null);
        // This package needs a visit card number, so the card row is shown.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_card).getVisibility());
        info.findViewById(R.id.ll_question).performClick();
        // The questionnaire cannot open before an ID number is typed.
        assertEquals("请先填写身份证号", toast());
        // Each step fills more fields and submits. The toast names the first missing field, in
        // this order: date, name, a valid ID ("123" fails), mobile, then card number.
        String[][] steps = {{"", "", ""}, {"", "", ""}, {"李四", "123", ""}, {"李四", WOMAN, ""}, {"李四", WOMAN, "13800000012"}};
        String[] toasts = {"请选择体检日期", "请输入真实姓名", "请输入正确的身份证号", "请输入手机号码", "请输入就诊卡号"};
        for (int i = 0; i < steps.length; i++) {
            if (i == 1) {
                info.findViewById(R.id.tv_date).performClick();
                // The date is set by delivering a result straight to the form, without opening the
                // calendar.
                shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().putExtra("date", bookableDate()));
            }
            type(info, R.id.et_name, steps[i][0]);
            type(info, R.id.et_id_card, steps[i][1]);
            type(info, R.id.et_mobile, steps[i][2]);
            info.findViewById(R.id.btn_submit).performClick();
            assertEquals(toasts[i], toast());
        }
        type(info, R.id.et_card, "C001");
        info.findViewById(R.id.btn_submit).performClick();
        // With every field filled, the server refuses because a woman's ID does not fit this
        // package.
        Backend.await(() -> "该套餐不适用于体检人的性别".equals(toast()));
    }

    /** Moves the default zone to one where the hour now is the given one; the detail screen refuses bookings at 23. */
    static void atHour(int hour) {
        // Offset equals the wanted hour minus the UTC hour. Example: UTC hour 9 and hour 12 give
        // "GMT+03:00"; UTC hour 20 and hour 12 give "GMT-08:00". %+03d always writes the sign and
        // at least two digits.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utc)));
    }

    /** The package price, once the detail has come. */
    private static String price(Activity detail) throws Exception {
        // The price is looked up inside ll_bottom, so only that bar's tv_price is read.
        TextView price = detail.findViewById(R.id.ll_bottom).findViewById(R.id.tv_price);
        Backend.await(() -> price.length() > 0);
        return price.getText().toString();
    }

    /** Taps a button that asks for confirmation, confirms, and returns the screen it opened. */
    private static Intent confirm(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // The custom dialog's OK button is clicked on the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static CalendarCellView bookable(View view) {
        // Depth-first search that returns the first cell with a click listener, or null when none
        // has one.
        if (view instanceof CalendarCellView && view.hasOnClickListeners()) return (CalendarCellView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CalendarCellView found = bookable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Tomorrow, or Monday when tomorrow is the centres' closed Sunday. */
    static String bookableDate() {
        Calendar day = Calendar.getInstance();
        // A Saturday adds two days to reach Monday; any other day adds one, so a Friday gives
        // Saturday. The date is formatted in the default zone.
        day.add(Calendar.DATE, day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 2 : 1);
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }
}
