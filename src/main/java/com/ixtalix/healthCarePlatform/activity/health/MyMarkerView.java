package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.ixtalix.healthCarePlatform.R;

/**
 * Chart marker that shows the highlighted value as a whole number.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Candle entries show their high value; other entries show their plain value.
        if(e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // No decimal places, with thousands grouped by a space.
            tvContent.setText(""+ Utils.formatNumber(ce.getHigh(), 0, true,' '));
        } else {

            tvContent.setText("" + Utils.formatNumber(e.getVal(), 0, true,' '));
        }
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
