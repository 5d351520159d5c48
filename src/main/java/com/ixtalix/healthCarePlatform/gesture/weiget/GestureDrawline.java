/*
 * Tracks a finger across the grid points and draws the path between their centres. On release it
 * turns the order of the selected indices into a digit string. In setup mode that string goes to
 * onGestureCodeInput; in verify mode it is compared with the saved password. After a release the
 * view locks itself, and only clearDrawlineState unlocks it, so every callback path has to call
 * that method.
 */
package com.ixtalix.healthCarePlatform.gesture.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层：跟踪手指经过的点并画线，抬起时得到密码（点的序号 1-9 依次相连）
 */
public class GestureDrawline extends View {
	private static final int COLOR_NORMAL = Color.parseColor("#2B8FD8");
	private static final int COLOR_ERROR = Color.parseColor("#C70C1E");

	private List<View> mPoints;
	/**
	 * Indices of points in the order they were hit; each index appears at most once.
	 */
	private List<Integer> mSelected = new ArrayList<Integer>();
	private boolean isVerify;
	private String passWord;
	private GestureCallBack callBack;
	private Paint mPaint;
	private float mMoveX, mMoveY;
	private boolean isDrawing;
	/** 一次绘制结束后到清除前不再响应触摸 */
	private boolean isLocked;

	public interface GestureCallBack {
		/** 设置手势时，绘制完成的密码 */
		void onGestureCodeInput(String inputCode);

		/** 验证手势时，与保存的密码一致 */
		void checkedSuccess();

		/** 验证手势时，与保存的密码不一致 */
		void checkedFail();
	}

	public GestureDrawline(Context context, List<View> points, boolean isVerify, String passWord,
			GestureCallBack callBack) {
		super(context);
		mPoints = points;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(8);
		mPaint.setColor(COLOR_NORMAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isLocked) {
			// Touches are consumed but ignored while a finished drawing waits to be cleared.
			return true;
		}
		mMoveX = event.getX();
		mMoveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			reset();
			isDrawing = true;
			selectPointAt(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectPointAt(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_UP:
			isDrawing = false;
			// A release that hit no point neither locks the view nor reports anything.
			if (!mSelected.isEmpty()) {
				isLocked = true;
				handleCode();
			}
			break;
		}
		invalidate();
		return true;
	}

	private void handleCode() {
		StringBuilder code = new StringBuilder();
		for (int index : mSelected) {
			// Indices are 0-based and digits are 1-based, so hitting indices 0, 4 and 8 gives 159.
			code.append(index + 1);
		}
		if (!isVerify) {
			callBack.onGestureCodeInput(code.toString());
		} else if (code.toString().equals(passWord)) {
			callBack.checkedSuccess();
		} else {
			// Only a failed check turns the line and the selected points to the error state; reset
			// undoes both.
			mPaint.setColor(COLOR_ERROR);
			for (int index : mSelected) {
				mPoints.get(index).setActivated(true);
			}
			callBack.checkedFail();
		}
	}

	private void selectPointAt(float x, float y) {
		for (int i = 0; i < mPoints.size(); i++) {
			View point = mPoints.get(i);
			float radius = point.getWidth() / 2f;
			// The hit test is a circle of half the point's width around its centre, measured in
			// this view's coordinates.
			float dx = x - (point.getLeft() + radius);
			float dy = y - (point.getTop() + radius);
			if (!mSelected.contains(i) && dx * dx + dy * dy <= radius * radius) {
				mSelected.add(i);
				point.setSelected(true);
				// At most one new point is taken per touch event, and points lying between two
				// hits are not added on their own.
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSelected.isEmpty()) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < mSelected.size(); i++) {
			View point = mPoints.get(mSelected.get(i));
			float cx = point.getLeft() + point.getWidth() / 2f;
			float cy = point.getTop() + point.getHeight() / 2f;
			if (i == 0) {
				path.moveTo(cx, cy);
			} else {
				path.lineTo(cx, cy);
			}
		}
		// While the finger is down, the path also runs on to its current position.
		if (isDrawing) {
			path.lineTo(mMoveX, mMoveY);
		}
		canvas.drawPath(path, mPaint);
	}

	/**
	 * 延时清除连线和选中的点，之后可以重新绘制
	 */
	public void clearDrawlineState(long delayTime) {
		// Even with a delay of 0, the reset runs later through the view's message queue, not
		// inside this call.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				reset();
				isLocked = false;
				invalidate();
			}
		}, delayTime);
	}

	private void reset() {
		for (View point : mPoints) {
			point.setSelected(false);
			point.setActivated(false);
		}
		mSelected.clear();
		mPaint.setColor(COLOR_NORMAL);
	}
}
