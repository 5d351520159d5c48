package com.ixtalix.healthCarePlatform.service;

public interface OnResultListener {
	void onSuccess(Object result);

	/** msg 为 "unLogin" 时表示登录已失效 */
	void onError(String msg);
}
