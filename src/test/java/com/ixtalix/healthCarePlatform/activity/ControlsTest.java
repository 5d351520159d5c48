/*
 * Exercises the app's custom controls on real screens: the title bar and three-way choice on the
 * body-signs screen, the two-way sex choice on a package detail, and the meal segment on a new
 * medication. It extends Screens, so each test runs with the backend started and the user logged
 * out. Each control is read by child index, so the checks depend on the order in which the
 * controls lay out their children. The sex choice needs the backend's price before it can be
 * checked, so that test waits for the price first.
 */
package com.ixtalix.healthCarePlatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.health.BodyQuality;
import com.ixtalix.healthCarePlatform.activity.health.BodySetup;
import com.ixtalix.healthCarePlatform.activity.health.MedicalAppointmentDetail;
import com.ixtalix.healthCarePlatform.activity.health.MedicationNewAdd;
import com.ixtalix.healthCarePlatform.activity.health.SegmentView;
import com.ixtalix.healthCarePlatform.commontools.utils.DensityUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ControlsTest extends Screens {

    /**
     * Reads the child at that index as a TextView; if the control's child there is not a TextView,
     * this throws a ClassCastException rather than failing an assertion.
     */
    private static String childText(ViewGroup parent, int child) {
        return ((TextView) parent.getChildAt(child)).getText().toString();
    }

    private static int color(ViewGroup parent, int child) {
        return ((TextView) parent.getChildAt(child)).getCurrentTextColor();
    }

    @Test
    public void titleBarAndThreeWayChoiceOnTheBodySignsScreen() {
        // The title bar keeps the back text at child 1, the title at child 3 and the right-hand
        // action at child 4; children 0 and 2 are not checked.
        BodyQuality activity = Robolectric.buildActivity(BodyQuality.class).setup().get();
        int white = activity.getResources().getColor(R.color.white);
        int blue = activity.getResources().getColor(R.color.titleblue);

        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.titlebar);
        assertEquals("返回", childText(bar, 1));
        assertEquals(white, color(bar, 1));
        // The 10dp margin goes through the same DensityUtil conversion the app uses, so the check
        // holds at whatever density Robolectric reports.
        assertEquals(DensityUtil.dip2px(10), ((RelativeLayout.LayoutParams) bar.getChildAt(1).getLayoutParams()).leftMargin);
        assertEquals("体征数据", childText(bar, 3));
        assertEquals("设置", childText(bar, 4));
        bar.getChildAt(4).performClick();
        // Only the intent is checked; the settings screen is never built.
        assertEquals(BodySetup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ViewGroup choice = (ViewGroup) activity.findViewById(R.id.three_choice);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals("血压", childText(choice, 0));
        assertEquals("心率", childText(choice, 1));
        assertEquals("血糖", childText(choice, 2));
        // At the start, item 0 is selected: its text is title blue, while the unselected item 1
        // shows a btn_blue background. After tapping item 1 these swap: item 0's text turns white
        // and item 1 gets blue text on a white background.
        assertEquals(blue, color(choice, 0));
        assertEquals(activity.getResources().getColor(R.color.btn_blue),
                ((ColorDrawable) choice.getChildAt(1).getBackground()).getColor());
        choice.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(white, color(choice, 0));
        assertEquals(blue, color(choice, 1));
        assertEquals(white, ((ColorDrawable) choice.getChildAt(1).getBackground()).getColor());
        choice.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The third page, blood sugar, hides the measure button.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_measure).getVisibility());
        // a swipe moves the choice with the page
        pager.setCurrentItem(0);
        // Setting the pager directly still recolours the choice, so the control follows page
        // changes and not only its own taps.
        assertEquals(blue, color(choice, 0));
        assertEquals(white, color(choice, 2));

        bar.getChildAt(1).performClick();
        // The back text finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sexChoiceOnAPackageAndMealSegmentOnANewMedication() throws Exception {
        // The extras name the package and mark it as not a template; the price comes from the
        // backend, so the screen starts before the price is known.
        MedicalAppointmentDetail detail = Robolectric.buildActivity(MedicalAppointmentDetail.class, new Intent()
                .putExtra("detailId", "1").putExtra("name", "入职体检套餐").putExtra("isTemp", "0")).setup().get();
        final TextView price = (TextView) detail.findViewById(R.id.ll_bottom).findViewById(R.id.tv_price);
        // The price text is filled in asynchronously from the service answer, so the test waits
        // for the male price, 320.00, before it taps anything.
        Backend.await(() -> "320.00".equals(price.getText().toString()));
        ViewGroup sexes = (ViewGroup) detail.findViewById(R.id.twice_choice);
        assertEquals("男", childText(sexes, 0));
        assertEquals("女", childText(sexes, 1));
        // Choosing the second sex switches the total to 360.00 and tapping the first restores
        // 320.00, so the price is recomputed on each choice rather than only once.
        sexes.getChildAt(1).performClick();
        assertEquals("360.00", price.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.titleblue), color(sexes, 1));
        sexes.getChildAt(0).performClick();
        assertEquals("320.00", price.getText().toString());

        // This screen needs no backend answer; the breakfast segment starts checked, which means
        // its first option is selected.
        MedicationNewAdd add = Robolectric.buildActivity(MedicationNewAdd.class).setup().get();
        SegmentView breakfast = (SegmentView) add.findViewById(R.id.sv_breakfast);
        assertEquals("饭前", childText(breakfast, 0));
        assertEquals("饭后", childText(breakfast, 1));
        assertTrue(breakfast.isChecked());
        breakfast.getChildAt(1).performClick();
        // The segment's checked state is only read after the posted click work has run on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(breakfast.isChecked());
        // The selected option shows white text and the other one shows btn_blue text.
        assertEquals(add.getResources().getColor(R.color.white), color(breakfast, 1));
        assertEquals(add.getResources().getColor(R.color.btn_blue), color(breakfast, 0));
    }
}
