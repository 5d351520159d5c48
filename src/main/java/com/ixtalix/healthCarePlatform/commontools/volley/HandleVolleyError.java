/*
 * Turns a Volley error into a user-facing message by testing which subclass it is.
 */
package com.ixtalix.healthCarePlatform.commontools.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 把网络错误转成给用户看的提示
 */
public class HandleVolleyError {

	public static String handlerError(VolleyError error) {
		if (error instanceof TimeoutError) {
			return "网络请求超时，请稍后重试";
		} else if (error instanceof NoConnectionError) {
			return "网络连接失败，请检查网络设置";
		} else if (error instanceof ServerError || error instanceof AuthFailureError) {
			return "内部服务器错误";
		} else if (error instanceof ParseError) {
			return "解析出错";
		}
		// Any other error gets this generic network message, and so does null, because instanceof
		// is false for null.
		return "网络异常，请稍后重试";
	}
}
