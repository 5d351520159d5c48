package com.ixtalix.healthCarePlatform.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;

/**
 * 确认对话框，按钮只回调，由调用方关闭
 */
public class MyDialog extends Dialog {
	private String mMessage;
	private String mOkText;
	private String mCancelText;
	private ClickListener mClickListener;

	public interface ClickListener {
		void onButtonOk();

		void onButtonCancel();
	}

	public MyDialog(Context context, String message) {
		this(context, message, "确定", "取消");
	}

	public MyDialog(Context context, String message, String okText, String cancelText) {
		super(context);
		mMessage = message;
		mOkText = okText;
		mCancelText = cancelText;
	}

	public void setClickListener(ClickListener clickListener) {
		mClickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_my_dialog);
		((TextView) findViewById(R.id.my_dialog_message)).setText(mMessage);
		Button ok = (Button) findViewById(R.id.my_dialog_ok);
		ok.setText(mOkText);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onButtonOk();
				}
			}
		});
		Button cancel = (Button) findViewById(R.id.my_dialog_cancel);
		cancel.setText(mCancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onButtonCancel();
				}
			}
		});
	}
}
