/*
 * Checks the appointment screens. It covers the list and the detail with its address, person,
 * price, barcode, notice, map, share and recommended items, plus the item breakdown. Then it
 * checks the login redirect, the empty list, a paid booking with a patient card and an id with no
 * booking. Bookings are made straight through AppointmentService by book, for package 1 and the
 * man's ID card, so the screens have data to show.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static com.ixtalix.healthCarePlatform.activity.health.AppointmentTest.MAN;
import static com.ixtalix.healthCarePlatform.activity.health.AppointmentTest.bookableDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.activity.common.ActNavigation;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationAppointDetail;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationDetail;
import com.ixtalix.healthCarePlatform.activity.personal.ReservationList;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.HealthyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ReservationTest extends Screens {

    @Test
    public void listsMyAppointmentsWithTheirDetailAndItems() throws Exception {
        Backend.logIn("13800000031");
        // The answer is saved first and the id that Backend.call returns is attached to the
        // booking; it holds the single option 2002 that the recommended items show later.
        book("", (String) Backend.call(l -> new HealthyService().saveAnwsers("[{\"arrId\":201,\"type\":2,\"val\":\"2\",\"itemId\":\"2002\"}]",
                -1, "", "", "SCHX", 5, HealthyQuestionNew.TYPE_APPOINTMENTDETAIL, l)));
        ReservationList list = open(ReservationList.class);
        ListView rows = list.findViewById(R.id.list_view);
        Backend.await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("入职体检套餐", text(row(rows, 0), R.id.tv_title));
        // tap returns the intent that the row's click started, and the detail is opened with it.
        ReservationDetail detail = open(ReservationDetail.class, tap(rows, 0));
        // Waits until the order number is filled in before reading the detail's other fields.
        Backend.await(() -> text(detail, R.id.tv_orderNumber).length() > 0);
        assertEquals("四川大学华西医院", text(detail, R.id.tv_addr));
        assertEquals("张三", text(detail, R.id.tv_person_name));
        assertEquals("￥320.00", text(detail, R.id.tv_totalPrice));
        // This booking has not been paid, so it has no exam number yet and shows a wait message;
        // the patient card row is hidden because the booking was made with an empty card.
        assertEquals("正在生成，请耐心等待...", text(detail, R.id.tv_examNum));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_patient_card).getVisibility());
        ImageView barCode = detail.findViewById(R.id.iv_barCode);
        // The barcode image is set after the detail has loaded, so the test waits for it
        // separately.
        Backend.await(() -> barCode.getDrawable() != null);

        detail.findViewById(R.id.ll_notice).performClick();
        Intent notice = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActWebview.class.getName(), notice.getComponent().getClassName());
        // The notice page's url must end with an addr parameter.
        assertTrue(notice.getStringExtra("url").endsWith("&addr=115"));
        detail.findViewById(R.id.ll_addr).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActNavigation.class.getName(), map.getComponent().getClassName());
        // The map screen gets the destination latitude as an extra, and the delta of 0 demands the
        // exact value.
        assertEquals(30.6452, map.getDoubleExtra("desLatitude", 0), 0);
        ((TopBar) detail.findViewById(R.id.titlebar)).getRightTextView().performClick();
        // The share button starts a chooser asynchronously; the shared text is in the chooser's
        // EXTRA_INTENT and must end with this booking's order number.
        Backend.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?order=" + text(detail, R.id.tv_orderNumber)));

        // 医生推荐项目: the items of the appointment's own answer
        detail.findViewById(R.id.ll_doctor_recommend).performClick();
        ListView recommended = next(detail, HealthyQuestionSuccess.class).findViewById(R.id.list_view);
        Backend.await(() -> recommended.getAdapter() != null);
        // The recommended list shows the item for option 2002 from the booking's answer.
        assertEquals("糖化血红蛋白", text(row(recommended, 0), R.id.tv_name));

        detail.findViewById(R.id.ll_detail).performClick();
        ReservationAppointDetail items = next(detail, ReservationAppointDetail.class);
        ListView groups = items.findViewById(R.id.expandable_listView);
        // The expandable list is read through its plain adapter, which must hold seven entries.
        assertEquals(1 + 2 + 4, groups.getAdapter().getCount());
        assertEquals(View.GONE, items.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void paidCardsForeignIdsEmptyListAndLogin() throws Exception {
        ReservationList list = open(ReservationList.class);
        // With no login made in this test, the list starts Login after its request returns.
        Backend.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        Backend.logIn("13800000032");
        ReservationList empty = open(ReservationList.class);
        View none = empty.findViewById(R.id.tv_empty);
        Backend.await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("暂无预约", ((TextView) none).getText().toString());

        // Books with card C001 and no answer, then marks the order paid on the server, so the
        // detail shows a paid time, an exam number of TJ followed by the booking id, and the card.
        Map<String, Object> booked = book("C001", null);
        assertTrue(backend.Server.markPaid((String) booked.get("orderNumber")));
        String id = String.valueOf(booked.get("appointmentId"));
        ActivityController<ReservationDetail> detail = Robolectric.buildActivity(ReservationDetail.class,
                new Intent().putExtra("id", id)).setup();
        Backend.await(() -> text(detail.get(), R.id.tv_paidTime).length() > 0);
        assertEquals("TJ" + id, text(detail.get(), R.id.tv_examNum));
        assertEquals("C001", text(detail.get(), R.id.tv_patient_card));

        // An id with no booking behind it gives a not-found toast and leaves the order number
        // empty.
        ReservationDetail foreign = open(ReservationDetail.class, new Intent().putExtra("id", "9999"));
        Backend.await(() -> "预约不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(foreign, R.id.tv_orderNumber));
    }

    /** Books package 1 through the service, with the answer given (or none). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> book(String card, String answerId) throws Exception {
        // Each booking uses the same ID card, phone, name and price of 320.00, whichever account
        // is logged in; only the card and the answer id change between calls.
        return (Map<String, Object>) Backend.call(l -> new AppointmentService().addAppointment("", "", bookableDate(), MAN, "13800000031", "1", "张三",
                "320.00", false, false, answerId, "", "", false, card, "汉族", "", "", "", l));
    }
}
