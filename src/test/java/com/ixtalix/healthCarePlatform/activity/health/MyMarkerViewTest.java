/*
 * Checks the chart marker's text. A plain entry shows its value rounded to a whole number, with a
 * space between groups of three digits. A candle entry shows its high, and negative values keep
 * their sign. Worked case: 1234567.6 rounds to 1234568 and shows as "1 234 568", and the candle's
 * high of 2500.4 shows as "2 500".
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.ixtalix.healthCarePlatform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyMarkerViewTest {

    @Test
    public void showsValueAsWholeNumberAndCandleHigh() {
        MyMarkerView marker = new MyMarkerView(RuntimeEnvironment.getApplication(), R.layout.custom_marker_view);
        TextView content = (TextView) marker.findViewById(R.id.tvContent);

        marker.refreshContent(new Entry(1234567.6f, 0), null);
        assertEquals("1 234 568", content.getText().toString());

        marker.refreshContent(new CandleEntry(0, 2500.4f, 1000f, 1200f, 2400f), null);
        assertEquals("2 500", content.getText().toString());

        marker.refreshContent(new Entry(-98.2f, 1), null);
        assertEquals("-98", content.getText().toString());
    }
}
