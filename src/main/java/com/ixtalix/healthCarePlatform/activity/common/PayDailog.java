/*
 * Shows the title passed to the constructor above three buttons, each mapped to one ClickListener
 * method.
 */
package com.ixtalix.healthCarePlatform.activity.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;

/**
 * 选择支付方式：会员支付、单独支付（支付宝）或取消，按钮只回调，由调用方关闭
 */
public class PayDailog extends Dialog {
	/**
	 * Kept until onCreate writes it into pay_title when the dialog is first created.
	 */
	private String mTitle;
	private ClickListener mClickListener;

	public interface ClickListener {
		void onPayMember();

		void onPayAlone();

		void onCancel();
	}

	public PayDailog(Context context, String title) {
		super(context);
		mTitle = title;
	}

	/**
	 * Can be set before or after show, since each click reads mClickListener at that moment; with
	 * none set, clicks do nothing and the dialog stays open.
	 */
	public void setClickListener(ClickListener clickListener) {
		mClickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pay);
		((TextView) findViewById(R.id.pay_title)).setText(mTitle);
		findViewById(R.id.pay_member).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onPayMember();
				}
			}
		});
		findViewById(R.id.pay_alone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onPayAlone();
				}
			}
		});
		findViewById(R.id.pay_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onCancel();
				}
			}
		});
	}
}
