/*
 * Builds a two-option segmented switch from two equal-width TextViews, with the left one labelled
 * before meal and the right one after meal, and the left one selected at start. Selection is kept
 * in the views' selected state, which drives the text color and background selectors. After any
 * click or setSelect call, exactly one of the two views is selected. Taps change the selection and
 * report position 0 or 1 to the registered listener, while setSelect changes it silently, and
 * isChecked reads it back as true for the left option.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;

/**
 * @描述:自定义分段控件
 */
public class SegmentView extends LinearLayout {
    private TextView leftTextView;
    private TextView rightTextView;
    /**
     * This may be null; clicks still switch the selection without it.
     */
    private onSegmentViewClickListener segmentListener;
    public interface onSegmentViewClickListener{
        void onSegmentViewClick(View v , int position);
    }
    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public SegmentView(Context context) {
        super(context);
        initView();
    }
    private void initView() {
        leftTextView = new TextView(getContext());
        rightTextView = new TextView(getContext());
        // Width 0 with weight 1 on both children gives each of them half of the row.
        leftTextView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
        rightTextView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
        leftTextView.setText("饭前");
        rightTextView.setText("饭后");
        ColorStateList colorStateList = getResources().getColorStateList(R.drawable.segment_text_color_selector);
        leftTextView.setTextColor(colorStateList);
        rightTextView.setTextColor(colorStateList);
        leftTextView.setGravity(Gravity.CENTER);
        rightTextView.setGravity(Gravity.CENTER);
        // setPadding takes pixel values, unlike the text size below, which is set in dip.
        leftTextView.setPadding(14,10,14,10);
        rightTextView.setPadding(14,10,14,10);
        setSegmentTextSize(14);
        leftTextView.setBackgroundResource(R.drawable.segment_left_background);
        rightTextView.setBackgroundResource(R.drawable.segment_right_background);
        leftTextView.setSelected(true);
        // Clears any children present at this point, so the pair are the only views this method
        // leaves in place.
        removeAllViews();
        addView(leftTextView);
        addView(rightTextView);
        invalidate();

        leftTextView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Tapping the side that is already selected returns early, so the listener fires
                // only when the selection actually changes.
                if(leftTextView.isSelected())
                {
                    return;
                }
                leftTextView.setSelected(true);
                rightTextView.setSelected(false);
                if(segmentListener!=null){
                    segmentListener.onSegmentViewClick(leftTextView, 0);
                }
            }
        });


        rightTextView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(rightTextView.isSelected())
                {
                    return;
                }
                rightTextView.setSelected(true);
                leftTextView.setSelected(false);
                if(segmentListener!=null){
                    segmentListener.onSegmentViewClick(rightTextView,1);
                }
            }
        });
    }

    private void setSegmentTextSize(int textSize) {
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
    /**
     * Any idx other than 0 selects the right side, so setSelect(1) and setSelect(5) act the same;
     * the listener is not notified.
     */
    public void setSelect(int idx)
    {
        if(idx==0)
        {
            leftTextView.setSelected(true);
            rightTextView.setSelected(false);
        }
        else
        {
            leftTextView.setSelected(false);
            rightTextView.setSelected(true);
        }
    }

    /**
     * Returns true for the left option (index 0) and false for the right one.
     */
    public boolean isChecked() {
        if (leftTextView.isSelected()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Indexes other than 0 and 1 are ignored.
     */
    public void setSegmentText(CharSequence text ,int idx)
    {
        if(idx==0)
        {
            leftTextView.setText(text);
        }
        if(idx==1)
        {
            rightTextView.setText(text);
        }
    }
    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener )
    {
        this.segmentListener = listener;
    }

}
