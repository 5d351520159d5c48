/*
 * Draws a two-way segmented selector: two equally weighted text views on a rounded background, one
 * showing its pressed look and the other its normal look. The attribute-set constructor reads the
 * texts, drawables and colours, builds both views and selects the left one. A tap on either view
 * restyles both and then tells the registered listener which side was chosen. The selected side is
 * held only in the applied styling, not in a field.
 */
package com.ixtalix.healthCarePlatform.commontools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.utils.DensityUtil;

public class TwiceChoiceItem extends LinearLayout {

	TextView tvLeft;

	TextView tvRight;

	private String mLeftTextString;

	private String mRightTextString;

	/**
	 * Drawables absent from the XML are null and clear the view's background when applied.
	 */
	private Drawable mLeftBackgroudNormal;

	private Drawable mLeftBackgroudPress;

	private Drawable mRightBackgroudNormal;

	private Drawable mRightBackgroudPress;

	private int mLeftTextColorNormal;

	private int mLeftTextColorPress;

	private int mRightTextColorNormal;

	private int mRightTextColorPress;


	/**
	 * Null until set; no callback fires while it is null, including for the initial selection made
	 * in the constructor.
	 */
	private OnItemButtonClickListener buttonClickListener;

	public interface OnItemButtonClickListener {
		void leftButtonClick();

		void rightButtonClick();
	}

	public void setButtonClickListener(
			OnItemButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * EXACTLY returns the requested size; AT_MOST and UNSPECIFIED return 40dp, so wrap_content
	 * gives 40dp whatever the parent offers.
	 */
	private int measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		int defaultSize = DensityUtil.dip2px(40);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return defaultSize;
		}
	}

	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		// The default width is 200dp under the same rule.
		int defaultSize = DensityUtil.dip2px(200);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return defaultSize;
		}
	}

	/**
	 * Leaves the layout empty; only the two-argument constructor creates the text views.
	 */
	public TwiceChoiceItem(Context context) {
		super(context);
	}

	public TwiceChoiceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TwiceChoiceItem);
		mLeftTextString = ta.getString(R.styleable.TwiceChoiceItem_LeftText);
		mRightTextString = ta.getString(R.styleable.TwiceChoiceItem_RightText);
		mLeftBackgroudNormal = ta
				.getDrawable(R.styleable.TwiceChoiceItem_LeftBackgroud);
		mLeftBackgroudPress = ta
				.getDrawable(R.styleable.TwiceChoiceItem_LeftBackgroudPress);
		mRightBackgroudNormal = ta
				.getDrawable(R.styleable.TwiceChoiceItem_RightBackgroud);
		mRightBackgroudPress = ta
				.getDrawable(R.styleable.TwiceChoiceItem_RightBackgroudPress);

		// Unset colours fall back to white for the normal state and to titleblue for the pressed
		// state.
		mLeftTextColorNormal = ta.getColor(
				R.styleable.TwiceChoiceItem_LeftText_Color,
				getResources().getColor(R.color.white));
		mLeftTextColorPress = ta.getColor(
				R.styleable.TwiceChoiceItem_LeftText_ColorPress, getResources()
						.getColor(R.color.titleblue));
		mRightTextColorNormal = ta.getColor(
				R.styleable.TwiceChoiceItem_RightText_Color, getResources().getColor(R.color.white));
		mRightTextColorPress = ta
				.getColor(R.styleable.TwiceChoiceItem_RightText_ColorPress,
						getResources().getColor(R.color.titleblue));
		// Recycle only after every attribute has been read from the array.
		ta.recycle();

		tvLeft = new TextView(context);
		tvLeft.setText(mLeftTextString);
		tvLeft.setGravity(Gravity.CENTER);

		tvRight = new TextView(context);
		tvRight.setGravity(Gravity.CENTER);
		tvRight.setText(mRightTextString);

		tvLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leftTextViewClick();
			}
		});
		tvRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightTextViewClick();
			}
		});
		// Applies the default left selection before the views are added. It only restyles, because
		// no listener can be registered yet.
		leftTextViewClick();
		// FILL_PARENT with an equal weight of 1 makes the two views split the width in half.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		// Pixel margins keep 3px of the corner background visible around the outside and leave no
		// gap between the two views.
		layout.setMargins(3, 3, 0, 3);

		LinearLayout.LayoutParams layoutRight = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		layoutRight.setMargins(0, 3, 3, 3);
		addView(tvLeft, layout);
		addView(tvRight, layoutRight);
		this.setBackgroundResource(R.drawable.corner);
	}

	public TwiceChoiceItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Pressed look on the left, normal look on the right, then the callback; tapping the selected
	 * side again repeats the callback.
	 */
	private void leftTextViewClick() {
		tvLeft.setBackgroundDrawable(mLeftBackgroudPress);
		tvLeft.setTextColor(mLeftTextColorPress);

		tvRight.setBackgroundDrawable(mRightBackgroudNormal);
		tvRight.setTextColor(mRightTextColorNormal);
		if (buttonClickListener != null) {
			buttonClickListener.leftButtonClick();
		}
	}

	/**
	 * Mirror of the left handler: the right view gets the pressed look and rightButtonClick is
	 * reported.
	 */
	private void rightTextViewClick() {
		tvLeft.setBackgroundDrawable(mLeftBackgroudNormal);
		tvLeft.setTextColor(mLeftTextColorNormal);
		tvRight.setBackgroundDrawable(mRightBackgroudPress);
		tvRight.setTextColor(mRightTextColorPress);
		if (buttonClickListener != null) {
			buttonClickListener.rightButtonClick();
		}

	}

}
