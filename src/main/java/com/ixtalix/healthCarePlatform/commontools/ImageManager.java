/*
 * Loads an image URL through Volley's shared queue and sets the bitmap on the view when it
 * arrives.
 */
package com.ixtalix.healthCarePlatform.commontools;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;

/**
 * 加载网络图片
 */
public class ImageManager {

	public static void load(String url, final ImageView view) {
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null);
		RequestManager.getRequestQueue().add(request);
	}
}
