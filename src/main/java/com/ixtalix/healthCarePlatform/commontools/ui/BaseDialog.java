package com.ixtalix.healthCarePlatform.commontools.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * A dialog whose whole content is the caller's view, with no title and a transparent window, so
 * the view draws its own frame. The caller wires the buttons.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, View view) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
