/*
 * Serves the web pages' jquery and echarts script requests from the app's assets instead of the
 * network, stops loading on any certificate error, and replaces a page that fails to load with a
 * bundled error page.
 */
package com.ixtalix.healthCarePlatform.common;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

/**
 * 网页用到的 jquery、echarts 脚本从本地 assets 读取；加载失败时显示本地错误页
 */
public class WebViewLocalFilter extends WebViewClient {
	private static final String RESOURCES = "/resources/";

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Only URLs containing /resources/jquery or /resources/echarts are taken over; the asset
		// name is everything after the first "/resources/", so .../resources/jquery.min.js opens
		// asset "jquery.min.js".
		if (url.contains(RESOURCES + "jquery") || url.contains(RESOURCES + "echarts")) {
			String fileName = url.substring(url.indexOf(RESOURCES) + RESOURCES.length());
			try {
				return new WebResourceResponse("text/javascript", "UTF-8", view.getContext().getAssets().open(fileName));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();// 证书无效时停止加载
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.v("webViewFilter", failingUrl);
		view.loadUrl("file:///android_asset/fail_page.html");
	}
}
