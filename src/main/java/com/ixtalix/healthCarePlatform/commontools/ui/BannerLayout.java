/*
 * Makes a RelativeLayout a looping slideshow of its own children. showPage makes one child
 * visible, re-arms the auto-advance and posts a dot refresh. Child changes, attaching to the
 * window, the timer and swipes all go through showPage, so current always wraps into range of the
 * child count. An optional dots layout mirrors the pages, and a tap reports the current page to
 * the listener.
 */
package com.ixtalix.healthCarePlatform.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtalix.healthCarePlatform.R;

/**
 * Pages through its own child views, one shown at a time, turning every few seconds and on a
 * sideways swipe. The dots layout gets one dot per page, the current one selected.
 */
public class BannerLayout extends RelativeLayout {

	private static final long INTERVAL = 3000;

	private LinearLayout dotsLayout;
	private OnItemClickListener onItemClickListener;
	private int current;
	private float downX;
	private final int touchSlop;

	/**
	 * showPage removes and re-posts this runnable each time, so a swipe restarts the three-second
	 * wait.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			showPage(current + 1);
		}
	};

	private final Runnable updateDots = new Runnable() {
		@Override
		public void run() {
			if (dotsLayout == null) {
				return;
			}
			int count = getChildCount();
			// Dots are added or removed until they match the page count, then only the current one
			// gets the selected image.
			while (dotsLayout.getChildCount() < count) {
				ImageView dot = new ImageView(getContext());
				// The minimum width is in pixels, not dp.
				dot.setMinimumWidth(15);
				dotsLayout.addView(dot);
			}
			while (dotsLayout.getChildCount() > count) {
				dotsLayout.removeViewAt(dotsLayout.getChildCount() - 1);
			}
			for (int i = 0; i < count; i++) {
				((ImageView) dotsLayout.getChildAt(i)).setImageResource(i == current
						? R.drawable.banner_layout_dot_selected : R.drawable.dot_unselected);
			}
		}
	};

	public interface OnItemClickListener {
		void onClick(int position, View view);
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDotsLayout(LinearLayout dotsLayout) {
		this.dotsLayout = dotsLayout;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private void showPage(int page) {
		removeCallbacks(next);
		int count = getChildCount();
		// Wraps both ways: with 3 pages, page 3 gives 0 and page -1 gives (-1+3)%3 = 2. With no
		// children, current is 0.
		current = count == 0 ? 0 : (page + count) % count;
		for (int i = 0; i < count; i++) {
			getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
		}
		// Later, so that dots the caller adds along with its pages are counted too.
		removeCallbacks(updateDots);
		post(updateDots);
		// A single page does not rotate.
		if (count > 1) {
			postDelayed(next, INTERVAL);
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Re-runs the page logic so the new child is hidden; after a removal the index is wrapped,
		// e.g. current 2 of 3 becomes (2+2)%2 = 0.
		showPage(current);
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		showPage(current);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		showPage(current);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the auto-advance; attaching again restarts it through showPage.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	/**
	 * A sideways drag is taken from the page; a tap stays with the page when it handles clicks.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Only a move past the touch slop is intercepted. After that the rest of the gesture comes
		// to onTouchEvent, which never sees that down event, so it relies on downX set here.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				// A leftward drag (negative dx) goes to the next page, a rightward one to the
				// previous page.
				showPage(dx < 0 ? current + 1 : current - 1);
			} else if (onItemClickListener != null && getChildCount() > 0) {
				// Reached for a tap that no child consumed.
				onItemClickListener.onClick(current, getChildAt(current));
			}
		}
		// Returning true claims the gesture so the up event arrives here.
		return true;
	}
}
