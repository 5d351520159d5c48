package com.ixtalix.healthCarePlatform.commontools.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

/**
 * A focusable popup around the caller's view that closes on a touch outside it.
 */
public class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(Context context, View view) {
		this(context, view, 0, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * anim is an animation resource played on the content view each time it is attached.
	 */
	public BasePopupWindow(final Context context, View view, final int anim) {
		this(context, view);
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(context, anim));
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
	}

	/**
	 * animStyle is a window animation style; 0 keeps the default.
	 */
	public BasePopupWindow(Context context, View view, int animStyle, int width, int height) {
		super(view, width, height, true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (animStyle != 0) {
			setAnimationStyle(animStyle);
		}
	}
}
