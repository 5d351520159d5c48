/*
 * Receives either a request's raw response text or its Volley error.
 */
package com.ixtalix.healthCarePlatform.commontools.volley;

import com.android.volley.VolleyError;

public interface RequestListener {
	/** 返回的原始内容 */
	void requestSuccess(String response);

	void requestError(VolleyError error);
}
