package com.ixtalix.healthCarePlatform.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 问卷选项用的复选框
 */
public class MyCheckBox extends CheckBox {

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
