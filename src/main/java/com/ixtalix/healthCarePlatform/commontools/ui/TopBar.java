/*
 * Builds a title bar in code from XML attributes: an image button and a text view on each side, a
 * centred single-line title, and a progress strip inflated along the bottom edge. The two-argument
 * constructor first reads every attribute, then creates and styles the child views. It adds them
 * with their RelativeLayout rules and finally wires the click handlers, so the children exist
 * before any setter or getter is used. Taps on either left view go to one listener method, and
 * taps on either right view go to the other. Callers adjust the bar later through the title setter
 * and the right-side accessors.
 */
package com.ixtalix.healthCarePlatform.commontools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.utils.DensityUtil;

public class TopBar extends RelativeLayout {

	private ImageButton mLeftButton, mRightButton;

	private TextView mTvTitle, mTvLeft, mTvRight;

	private String mTitle;

	private float mTitleSize;

	private int mTitleColor;

	private String mRightText;

	private int mRightTextColor;

	private Drawable mRightBackground;

	private float mRightTextSize;

	private String mLeftText;

	private int mLeftTextColor;

	private Drawable mLeftBackground;

	/**
	 * The left and right params fields are reassigned while children are added, so after
	 * construction they hold only the last params built for that side.
	 */
	private LayoutParams mLeftParams, mRightParams, mTitleParams;

	/**
	 * Margins for the left image button, in pixels truncated from the attribute dimension; the
	 * left text view reuses only the left margin.
	 */
	private int mLeftLeftMargin;
	private int mLeftTopMargin;
	private int mLeftBottomMargin;

	/**
	 * Null until setClickListener. The handlers read it at click time, so it may be set or
	 * replaced at any point.
	 */
	private ButtonClickListener mClickListener;

	public interface ButtonClickListener {
		public void leftButtonOnClick();

		public void rightButtonOnClick();
	}

	public void setClickListener(ButtonClickListener clickListener) {
		mClickListener = clickListener;
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tab = context.obtainStyledAttributes(attrs,
				R.styleable.Topbar);
		mTitle = tab.getString(R.styleable.Topbar_title);
		// The size arrives in pixels, is passed through DensityUtil.px2dip, and is later applied
		// with the DIP unit. The displayed size therefore depends on px2dip undoing the platform's
		// dip scaling.
		mTitleSize = tab.getDimensionPixelSize(R.styleable.Topbar_titleTextSize,
				DensityUtil.dip2px(18));
		mTitleSize = DensityUtil.px2dip(mTitleSize);
		mTitleColor = tab.getColor(R.styleable.Topbar_titleTextColor,
				context.getResources().getColor(android.R.color.white));
		mRightText = tab.getString(R.styleable.Topbar_rightButtonText);
		mRightTextColor = tab.getColor(R.styleable.Topbar_rightButtonTextColor,
				context.getResources().getColor(android.R.color.black));
		mRightBackground = tab.getDrawable(R.styleable.Topbar_rightBackground);
		// getDimension keeps the fractional pixel value, unlike the title's getDimensionPixelSize,
		// before the same px2dip conversion.
		mRightTextSize = tab.getDimension(R.styleable.Topbar_rightTextSize,
				DensityUtil.dip2px(14));
		mRightTextSize = DensityUtil.px2dip(mRightTextSize);
		mLeftText = tab.getString(R.styleable.Topbar_leftButtonText);
		mLeftTextColor = tab.getColor(R.styleable.Topbar_leftButtonTextColor,
				context.getResources().getColor(android.R.color.black));
		mLeftBackground = tab.getDrawable(R.styleable.Topbar_leftBackground);

		mLeftLeftMargin = (int) tab.getDimension(
				R.styleable.Topbar_LeftLeftMargin, 0);
		mLeftTopMargin = (int) tab.getDimension(
				R.styleable.Topbar_LeftTopMargin, 0);

		mLeftBottomMargin = (int) tab.getDimension(
				R.styleable.Topbar_LeftBottomMargin, 0);

		tab.recycle();
		mLeftButton = new ImageButton(context);
		mRightButton = new ImageButton(context);
		mTvTitle = new TextView(context);
		// Caps the title at four fifths of DensityUtil.WITH using integer arithmetic, e.g. 1080 *
		// 4 / 5 = 864; when WITH is 0, the cap is 200dp instead.
		if (DensityUtil.WITH != 0) {
			mTvTitle.setMaxWidth(DensityUtil.WITH * 4 / 5);
		} else {
			mTvTitle.setMaxWidth(DensityUtil.dip2px(200));
		}
		// Titles longer than the cap are cut to one line ending in an ellipsis.
		mTvTitle.setSingleLine(true);
		mTvTitle.setEllipsize(TextUtils.TruncateAt.END);

		// Background attributes that were not set leave these drawables null, so the buttons get
		// no background.
		mLeftButton.setBackgroundDrawable(mLeftBackground);
		mRightButton.setBackgroundDrawable(mRightBackground);
		mTvLeft = new TextView(context);
		mTvLeft.setText(mLeftText);
		mTvLeft.setTextColor(mLeftTextColor);
		// The left text size is fixed at 18dp; no attribute feeds it.
		mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mTvRight = new TextView(context);
		mTvRight.setTextColor(mRightTextColor);
		mTvRight.setText(mRightText);
		mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mRightTextSize);

		mTvTitle.setText(mTitle);
		mTvTitle.setTextColor(mTitleColor);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleSize);
		mTvTitle.setGravity(Gravity.CENTER);

		// Calls the private no-argument overload below, not a ViewGroup method.
		addView();
		setClickLisener();

	}

	/**
	 * Children are added in drawing order, so later ones draw on top: the title overlays the side
	 * views and the progress bar is topmost. The image button and text on each side sit at the
	 * same edge and overlap.
	 */
	private void addView() {
		// The left image button spans the full bar height, less the top and bottom margins from
		// the attributes.
		mLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		mLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mLeftParams.leftMargin = mLeftLeftMargin;
		mLeftParams.topMargin = mLeftTopMargin;
		mLeftParams.bottomMargin = mLeftBottomMargin;
		addView(mLeftButton, mLeftParams);
		mLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// ALIGN_PARENT_LEFT already fixes the horizontal position, so CENTER_IN_PARENT only
		// centres the text vertically. The same holds for the right-side views with
		// ALIGN_PARENT_RIGHT.
		mLeftParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mLeftParams.leftMargin = mLeftLeftMargin;
		addView(mTvLeft, mLeftParams);
		mRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mRightParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Both right-side views keep an 8dp gap from the right edge.
		mRightParams.rightMargin = DensityUtil.dip2px(8);
		addView(mRightButton, mRightParams);
		// The title is as tall as the bar, and its CENTER gravity centres the text vertically
		// within that height.
		mTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		mTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(mTvTitle, mTitleParams);
		mRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mRightParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mRightParams.rightMargin = DensityUtil.dip2px(8);
		addView(mTvRight, mRightParams);

		initProgressBar();
	}

	private void initProgressBar() {
		// Inflated with a null root, so layout attributes on the XML root are ignored and
		// progressLayout decides the full width, wrapped height and bottom placement.
		View loading = LayoutInflater.from(App.getContext()).inflate(
				R.layout.title_progress_bar, null);
		LayoutParams progressLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		progressLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(loading, progressLayout);
	}


	/**
	 * Returns the same button as getRightImageButton.
	 */
	public ImageButton getRightButton() {
		return mRightButton;
	}

	public void setTitle(String title) {
		this.mTvTitle.setText(title);
	}

	public TextView getRightTextView() {
		return this.mTvRight;
	}

	public ImageButton getRightImageButton() {
		return mRightButton;
	}

	/**
	 * The image and text on the same side report the same callback; with no listener set, taps do
	 * nothing.
	 */
	private void setClickLisener() {

		mLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.leftButtonOnClick();
				}
			}
		});

		mTvLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.leftButtonOnClick();
				}
			}
		});

		mRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.rightButtonOnClick();
				}
			}
		});

		mTvRight.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.rightButtonOnClick();
				}
			}
		});
	}

	/**
	 * Changes only the right text view's visibility and expects View.VISIBLE, INVISIBLE or GONE;
	 * the right image button keeps its state.
	 */
	public void setmRightButton(int visible) {
		this.mTvRight.setVisibility(visible);
	}

}
