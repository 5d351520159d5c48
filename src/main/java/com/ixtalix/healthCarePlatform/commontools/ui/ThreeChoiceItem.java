/*
 * Draws a three-way segmented selector: three equally weighted text views inside a rounded
 * background, with exactly one showing its pressed look at a time. The attribute-set constructor
 * reads the texts, drawables and colours, builds the children and selects the left one. Each tap
 * goes to a private handler that restyles all three views and then calls the matching method on
 * the registered listener. The selection is held only in which drawables and colours are applied,
 * not in a field, so no getter exposes it.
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

public class ThreeChoiceItem extends LinearLayout {

	TextView tvLeft;

	TextView tvRight;

	TextView tvCenter;

	/**
	 * The two-argument constructor reads the texts, drawables and colours below once, and after
	 * that only the click handlers read them. Drawables missing from the XML stay null, which
	 * clears a view's background when applied.
	 */
	private String mLeftTextString;

	private String mRightTextString;

	private String mCenterTextString;

	private Drawable mLeftBackgroudNormal;

	private Drawable mLeftBackgroudPress;

	private Drawable mRightBackgroudNormal;

	private Drawable mRightBackgroudPress;

	private Drawable mCenterBackgroudNormal;

	private Drawable mCenterBackgroudPress;

	private int mLeftTextColorNormal;

	private int mLeftTextColorPress;

	private int mRightTextColorNormal;

	private int mRightTextColorPress;

	private int mCenterTextColorNormal;

	private int mCenterTextColorPress;

	/**
	 * Null until set; the handlers skip the callback while it is null.
	 */
	private OnItemButtonClickListener buttonClickListener;

	/**
	 * Callbacks fire after the restyle, and fire again each time the already-selected view is
	 * tapped.
	 */
	public interface OnItemButtonClickListener {
		void centerButtonClick();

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

	private int measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		int defaultSize = DensityUtil.dip2px(40);
		// EXACTLY returns the given size; AT_MOST and UNSPECIFIED both fall back to 40dp, so
		// wrap_content yields 40dp even when the parent offers less.
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return defaultSize;
		}
	}

	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		// Same rule as the height, with a 300dp default width.
		int defaultSize = DensityUtil.dip2px(300);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return defaultSize;
		}
	}

	/**
	 * Builds no children; only the attribute-set constructor creates the text views.
	 */
	public ThreeChoiceItem(Context context) {
		super(context);
	}

	public ThreeChoiceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes come from the TwiceChoiceItem styleable, which also carries the Center
		// entries used here.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TwiceChoiceItem);
		mLeftTextString = ta.getString(R.styleable.TwiceChoiceItem_LeftText);
		mRightTextString = ta.getString(R.styleable.TwiceChoiceItem_RightText);
		mCenterTextString = ta.getString(R.styleable.TwiceChoiceItem_CenterText);
		mLeftBackgroudNormal = ta
				.getDrawable(R.styleable.TwiceChoiceItem_LeftBackgroud);
		mLeftBackgroudPress = ta
				.getDrawable(R.styleable.TwiceChoiceItem_LeftBackgroudPress);
		mRightBackgroudNormal = ta
				.getDrawable(R.styleable.TwiceChoiceItem_RightBackgroud);
		mRightBackgroudPress = ta
				.getDrawable(R.styleable.TwiceChoiceItem_RightBackgroudPress);

		mCenterBackgroudNormal = ta
				.getDrawable(R.styleable.TwiceChoiceItem_CenterBackgroud);
		mCenterBackgroudPress = ta
				.getDrawable(R.styleable.TwiceChoiceItem_CenterBackgroudPress);
		// Unset colours default to white for the normal state and to titleblue for the pressed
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
		
		mCenterTextColorNormal = ta.getColor(
				R.styleable.TwiceChoiceItem_CenterText_Color,
				getResources().getColor(R.color.white));
		mCenterTextColorPress = ta.getColor(
				R.styleable.TwiceChoiceItem_CenterText_ColorPress, getResources()
						.getColor(R.color.titleblue));
		// Recycle only after every attribute has been read from the array.
		ta.recycle();

		tvLeft = new TextView(context);
		tvLeft.setText(mLeftTextString);
		tvLeft.setGravity(Gravity.CENTER);

		tvRight = new TextView(context);
		tvRight.setGravity(Gravity.CENTER);
		tvRight.setText(mRightTextString);
		tvCenter = new TextView(context);
		tvCenter.setGravity(Gravity.CENTER);
		tvCenter.setText(mCenterTextString);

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
		tvCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				centerTextViewClick();
			}
		});
		// Applies the initial left selection. The listener is still null here, so no callback
		// fires during construction.
		leftTextViewClick();
		// Every child gets FILL_PARENT with weight 1, so in this horizontal layout the three share
		// the width evenly before margins.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		// Margins are raw pixels. The 3px on the outer edges let the corner background show as a
		// border, while the zero inner margin lets this view meet its neighbour.
		layout.setMargins(3, 3, 0, 3);
		
		LinearLayout.LayoutParams layoutRight = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		layoutRight.setMargins(0, 3, 3, 3);
		
		LinearLayout.LayoutParams layoutCenter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		// The centre's 2px left and 3px right margins separate it from both neighbours, whose
		// inner margins are zero.
		layoutCenter.setMargins(2, 3, 3, 2);

		// Insertion order sets the on-screen order: left, centre, right.
		addView(tvLeft, layout);
		addView(tvCenter,layoutCenter);
		addView(tvRight, layoutRight);
		this.setBackgroundResource(R.drawable.corner);
	}

	public ThreeChoiceItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Selects the left view: pressed look on it, normal look on the other two, then the callback.
	 * The right and centre handlers follow the same pattern for their own view.
	 */
	private void leftTextViewClick() {
		tvLeft.setBackgroundDrawable(mLeftBackgroudPress);
		tvLeft.setTextColor(mLeftTextColorPress);

		tvRight.setBackgroundDrawable(mRightBackgroudNormal);
		tvRight.setTextColor(mRightTextColorNormal);
		
		tvCenter.setBackgroundDrawable(mCenterBackgroudNormal);
		tvCenter.setTextColor(mCenterTextColorNormal); 
		if (buttonClickListener != null) {
			buttonClickListener.leftButtonClick();
		}
	}

	private void rightTextViewClick() {
		tvLeft.setBackgroundDrawable(mLeftBackgroudNormal);
		tvLeft.setTextColor(mLeftTextColorNormal);
		tvRight.setBackgroundDrawable(mRightBackgroudPress);
		tvRight.setTextColor(mRightTextColorPress);
		tvCenter.setBackgroundDrawable(mCenterBackgroudNormal);
		tvCenter.setTextColor(mCenterTextColorNormal);
		if (buttonClickListener != null) {
			buttonClickListener.rightButtonClick();
		}

	}
		/**
		 * Same pattern with the centre view pressed; the left and right views are reset to normal.
		 */
		private void centerTextViewClick() {
			tvCenter.setBackgroundDrawable(mCenterBackgroudPress);
			tvCenter.setTextColor(mCenterTextColorPress);
			tvLeft.setBackgroundDrawable(mLeftBackgroudNormal);
			tvLeft.setTextColor(mLeftTextColorNormal);
			tvRight.setBackgroundDrawable(mRightBackgroudNormal);
			tvRight.setTextColor(mRightTextColorNormal);
			if (buttonClickListener != null) {
				buttonClickListener.centerButtonClick();
			}

		}
}
