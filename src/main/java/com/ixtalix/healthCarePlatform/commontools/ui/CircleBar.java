/*
 * Draws a step ring: a grey full circle, a blue arc clockwise from the top for the share of steps
 * out of the target, and the count and target as text in the middle. initStep stores both numbers
 * and requests a redraw.
 */
package com.ixtalix.healthCarePlatform.commontools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtalix.healthCarePlatform.R;

/**
 * The step ring: a grey circle with a blue arc for today's steps against the target, and the
 * step count in the middle.
 */
public class CircleBar extends View {

	private int step;
	private int maxStep;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float density;

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void initStep(int step, int maxStep) {
		this.step = step;
		this.maxStep = maxStep;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 10 * density;
		// The ring fits the smaller side, reduced by one stroke width so the half of the stroke
		// outside the oval is not clipped.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#dddddd"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.titleblue));
		// Capped at a full turn: 6000 of 8000 steps sweeps 270 degrees, 9000 of 8000 sweeps 360,
		// and a target of 0 or less draws no arc.
		float sweep = maxStep > 0 ? 360f * Math.min(step, maxStep) / maxStep : 0;
		canvas.drawArc(oval, -90, sweep, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 5);
		// The centre y is the text baseline, so the count sits just above the middle and the
		// target line below it.
		canvas.drawText(String.valueOf(step), cx, cy, paint);
		paint.setColor(Color.GRAY);
		paint.setTextSize(size / 12);
		canvas.drawText("目标 " + maxStep + " 步", cx, cy + size / 6, paint);
	}
}
