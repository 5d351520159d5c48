package com.ixtalix.healthCarePlatform.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.ImageManager;

/**
 * 图片弹窗：点图片回调 onButtonOk，点关闭回调 onButtonCancel
 */
public class ImageDialog extends Dialog {
	private String mImagePath;
	private ClickListener mClickListener;

	public interface ClickListener {
		void onButtonOk();

		void onButtonCancel();
	}

	/**
	 * @param newsId 图片对应的新闻，打开新闻由调用方在 onButtonOk 中处理
	 */
	public ImageDialog(Context context, String imagePath, int newsId) {
		super(context);
		mImagePath = imagePath;
	}

	public void setClickListener(ClickListener clickListener) {
		mClickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_image_dialog);
		ImageView image = (ImageView) findViewById(R.id.image_dialog_image);
		ImageManager.load(mImagePath, image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onButtonOk();
				}
			}
		});
		findViewById(R.id.image_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onButtonCancel();
				}
			}
		});
	}
}
