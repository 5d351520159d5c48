package com.ixtalix.healthCarePlatform.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh and load-more list. The refresh header is always row 0, so item positions are
 * one ahead of the data; the load-more footer is the last row.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	private final Header header;
	private final TextView footer;
	private OnLoadListener onLoadListener;
	private boolean loadEnable = true;
	private boolean isLoading;
	private boolean isLoadFull;
	// The largest page seen so far; a smaller page is the last one.
	private int pageSize;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new Header(this);
		footer = Header.newLabel(context);
		footer.setText("加载更多");
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		header.listener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setRefreshEnable(boolean refreshEnable) {
		header.enable = refreshEnable;
	}

	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		removeFooterView(footer);
		if (loadEnable) {
			addFooterView(footer, null, false);
		}
	}

	public void removeFooter() {
		removeFooterView(footer);
	}

	public void onRefreshComplete() {
		header.complete();
	}

	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	/**
	 * Takes the number of rows the last request returned; 0 or a short page means there is no
	 * more to load.
	 */
	public void setResultSize(int resultSize) {
		pageSize = Math.max(pageSize, resultSize);
		isLoadFull = resultSize == 0 || resultSize < pageSize;
		updateFooter();
	}

	private void updateFooter() {
		if (isLoading) {
			footer.setText("正在加载...");
		} else if (!isLoadFull) {
			footer.setText("加载更多");
		} else if (getCount() - getHeaderViewsCount() - getFooterViewsCount() > 0) {
			footer.setText("已全部加载");
		} else {
			footer.setText("暂无数据");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& loadEnable && !isLoading && !isLoadFull && !header.refreshing
				&& onLoadListener != null) {
			isLoading = true;
			updateFooter();
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		header.onTouch(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * The pull-down header, shared with AutoExpandedListView. It is hidden by a negative top
	 * padding as tall as itself; pulling shows it, and releasing past its height refreshes.
	 */
	static class Header {
		final TextView view;
		private final ListView list;
		private final int height;
		OnRefreshListener listener;
		boolean enable = true;
		boolean refreshing;
		private float startY = -1;

		Header(ListView list) {
			this.list = list;
			view = newLabel(list.getContext());
			view.setText("下拉刷新");
			view.measure(0, 0);
			height = view.getMeasuredHeight();
			list.addHeaderView(view, null, false);
			setTop(-height);
		}

		static TextView newLabel(Context context) {
			TextView label = new TextView(context);
			int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
			label.setGravity(Gravity.CENTER);
			label.setPadding(0, padding, 0, padding);
			return label;
		}

		private void setTop(int top) {
			view.setPadding(0, top, 0, view.getPaddingBottom());
		}

		void onTouch(MotionEvent ev) {
			int pull = (int) (ev.getY() - startY) / 2;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = enable && !refreshing && list.getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY >= 0) {
					setTop(Math.max(pull, 0) - height);
					view.setText(pull >= height ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (startY >= 0 && pull >= height) {
					startY = -1;
					refreshing = true;
					setTop(0);
					view.setText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
					break;
				}
				// a short pull falls back like a cancel
			case MotionEvent.ACTION_CANCEL:
				if (startY >= 0) {
					setTop(-height);
				}
				startY = -1;
				break;
			}
		}

		void complete() {
			refreshing = false;
			setTop(-height);
			view.setText("下拉刷新");
		}
	}
}
