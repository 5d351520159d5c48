/*
 * Activity base that closes the page on a rightward swipe starting at the left edge; the down
 * position is stored and then checked on the up event.
 */
package com.ixtalix.healthCarePlatform.commontools;

import android.view.MotionEvent;

import com.ixtalix.healthCarePlatform.commontools.utils.DensityUtil;

/**
 * 页面基类，从屏幕左边缘向右滑动关闭页面
 */
public abstract class BaseActivity extends BaseActivityNoSwipe {
	private static final int EDGE_DP = 30;

	private float mDownX;
	private float mDownY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// On a 1080 px wide window the touch must start within 30 dp of the edge, move right
			// more than 360 px, and move vertically less than half that horizontal distance.
			if (mDownX < DensityUtil.dip2px(EDGE_DP) && dx > getWindow().getDecorView().getWidth() / 3
					&& Math.abs(ev.getY() - mDownY) < dx / 2) {
				finish();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
