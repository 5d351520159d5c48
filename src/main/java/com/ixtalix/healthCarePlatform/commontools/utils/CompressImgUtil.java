/*
 * Shrinks a local image for upload. It reads only the image size first, decodes at a power-of-two
 * sample that brings the longer side to 1280 or less, and writes the result as a quality-80 JPEG
 * into the cache directory under the given name.
 */
package com.ixtalix.healthCarePlatform.commontools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtalix.healthCarePlatform.commontools.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class CompressImgUtil {
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;

	/**
	 * 把本地图片缩小并压缩成 jpg，存到缓存目录
	 *
	 * @return 压缩后的文件，失败时为 null
	 */
	public static File saveMyBitmap(String srcPath, String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int inSampleSize = 1;
		// For 4000x3000, 4000/2 = 2000 is too large but 4000/4 = 1000 fits, so the sample is 4. An
		// unreadable file leaves sizes at or below zero, so the loop is skipped and the decode
		// returns null.
		while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		File file = new File(App.getContext().getCacheDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Recycled on the success and failure paths alike, so the file is the only result
			// left.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
