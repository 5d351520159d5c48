/*
 * Builds the 3x3 gesture grid from nine point views and one GestureDrawline that covers the whole
 * area and tracks touches. The line view shares the point list, so indices 0 to 8 here, in row
 * order, are the same indices it turns into digits 1 to 9.
 */
package com.ixtalix.healthCarePlatform.gesture.weiget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalix.healthCarePlatform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：按 3x3 摆放 9 个点，上面覆盖一层连线
 */
public class GestureContentView extends ViewGroup {
	private List<View> mPoints = new ArrayList<View>();
	private GestureDrawline mDrawline;

	/**
	 * @param isVerify true 为验证手势，与 passWord 比较；false 为设置手势
	 * @param passWord 已保存的手势密码
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		for (int i = 0; i < 9; i++) {
			View point = new View(context);
			point.setBackgroundResource(R.drawable.gesture_point);
			mPoints.add(point);
			addView(point);
		}
		mDrawline = new GestureDrawline(context, mPoints, isVerify, passWord, callBack);
		// Added last, so it is drawn above the points and is the topmost child for touches.
		addView(mDrawline);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// Each cell is a third of the shorter side, each point is half a cell, and the grid is
		// centred. For a 600x800 view, cell is 200 and size is 100, the grid starts 100 down, and
		// point 4 lands at (250, 350).
		int cell = Math.min(width, height) / 3;
		int size = cell / 2;
		int left = (width - cell * 3) / 2;
		int top = (height - cell * 3) / 2;
		for (int i = 0; i < mPoints.size(); i++) {
			int x = left + (i % 3) * cell + (cell - size) / 2;
			int y = top + (i / 3) * cell + (cell - size) / 2;
			mPoints.get(i).layout(x, y, x + size, y + size);
		}
		// Filling the whole view keeps its touch coordinates in the same space as the points' left
		// and top.
		mDrawline.layout(0, 0, width, height);
	}

	/**
	 * 把九宫格放进页面中的容器
	 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 延时清除本次绘制
	 */
	public void clearDrawlineState(long delayTime) {
		mDrawline.clearDrawlineState(delayTime);
	}
}
