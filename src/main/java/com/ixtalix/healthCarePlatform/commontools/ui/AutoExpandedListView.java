package com.ixtalix.healthCarePlatform.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * Expandable list with the same pull-to-refresh header as AutoListView. It has no load-more
 * footer.
 */
public class AutoExpandedListView extends ExpandableListView {

	private final AutoListView.Header header;

	public interface OnRefreshListener extends AutoListView.OnRefreshListener {
	}

	public AutoExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new AutoListView.Header(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		header.listener = onRefreshListener;
	}

	public void setRefreshEnable(boolean refreshEnable) {
		header.enable = refreshEnable;
	}

	/**
	 * There is no load-more here, so there is nothing to switch off.
	 */
	public void setLoadEnable(boolean loadEnable) {
	}

	public void onRefreshComplete() {
		header.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		header.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
