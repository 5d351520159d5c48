/*
 * Shows a trend-analysis page in a WebView for a report whose id, title and hospital id come from
 * the launching intent. initEvents builds a demo or a logged-in URL, loads it and keeps it in a
 * field that a reload broadcast and the JavaScript bridge reuse. WebViewLocalClient serves jQuery
 * and ECharts scripts from app assets instead of the network, blocks all link navigation except
 * the VIP button, and shows a local page on errors. onDestroy undoes the receiver registration
 * made in initEvents.
 */
package com.ixtalix.healthCarePlatform.activity.archive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.VipPayMember;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.ArchiveService;

import java.io.IOException;

/**
 * <p>
 * 趋势分析
 * </p>
 */
public class ReportAnalysis extends BaseActivity {
	// 请求地址
	private String url;
	private WebView mWebView;

	private ArchiveService mService;
	private String id = null;
	private String title = null;
	private String hospitalId = null;

	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report_analysis);
		super.onCreate(savedInstanceState);

		// initView must come first, because onCreateTitleBar needs title and initEvents needs id
		// and hospitalId.
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {

		mWebView = (WebView) findViewById(R.id.webview);
		mService = new ArchiveService();
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		hospitalId = getIntent().getStringExtra("hospitalId");
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) this.findViewById(R.id.titlebar);
		titleBar.setTitle(title);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {

			}

			@Override
			public void leftButtonOnClick() {

				ReportAnalysis.this.finish();

			}
		});
	}

	/**
	 * 初始化事件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initEvents() {

		// Users who are not logged in or have authenticationFlag 0 see the static demo. Missing
		// intent extras are concatenated as the text "null".
		if (Consts.userId == null || Consts.authenticationFlag == 0) {
			url = "http://app.example//healthy/exam2/html_getStaticDemoHtml.action?type=analysis&ids="
					+ id;
		} else {
			url = "http://app.example//healthy/exam2/html_trendAnalysisHtml.action?"
					+ "hospitalId=" + hospitalId + "&id=" + id + "&userId="
					+ Consts.userId + "&token=" + Consts.token;
		}

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);

		int webViewTextSize = this.getResources().getInteger(
				R.integer.webViewDefaultSize);
		webSettings.setDefaultFontSize(webViewTextSize);
		// Using the same size for fixed-width fonts keeps monospace text in line with the rest of
		// the page.
		webSettings.setDefaultFixedFontSize(webViewTextSize);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.addJavascriptInterface(new JavaScriptObject(), "androidObject");

		mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Shown before loading starts. onProgressChanged closes it when progress reaches 100.
		showUnClickableProcessDialog(ReportAnalysis.this);
		mWebView.loadUrl(url);

		mWebView.setWebViewClient(new WebViewLocalClient());

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					closeProcessDialog();
				}
				super.onProgressChanged(view, newProgress);
			}

		});

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mWebView.loadUrl(url);
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("reload");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initEvents always registers mReceiver, so unregistering here unconditionally matches it.
		unregisterReceiver(mReceiver);
		mWebView.setWebViewClient(null);
	}

	public class WebViewLocalClient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			WebResourceResponse response = null;
			// On older platforms response stays null, so every request goes to the network
			// unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The default result is kept whenever no branch below replaces it, including when
				// opening an asset fails.
				response = super.shouldInterceptRequest(view, url);

				// 本地资源替换远程脚本
				if (url.contains("/resources/jquery")) {
					// The offset 10 + 1 skips the 11 characters of "/resources/". For example,
					// ".../resources/jquery/jquery.min.js" maps to the asset
					// "jquery/jquery.min.js".
					String fileName = url.substring(url
							.indexOf("/resources/jquery") + 10 + 1);
					try {
						response = new WebResourceResponse("text/javascript",
								"UTF-8", App.getContext().getAssets()
										.open(fileName));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// This is a separate if and not an else-if, so a URL that matches both checks ends
				// up with the echarts mapping.
				if (url.contains("/resources/echarts")) {
					String fileName = url.substring(url
							.indexOf("/resources/echarts") + 10 + 1);
					try {
						response = new WebResourceResponse("text/javascript",
								"UTF-8", App.getContext().getAssets()
										.open(fileName));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (url.contains("huaxi://echarts/echarts.js")) {
					try {
						response = new WebResourceResponse("text/javascript",
								"UTF-8", App.getContext().getAssets()
										.open("echarts/echarts.js"));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			return response;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();// 证书无效时停止加载
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.contains("/healthy/exam2/btn_vip")) {
				Intent intent = new Intent(ReportAnalysis.this,
						VipPayMember.class);
				ReportAnalysis.this.startActivity(intent);
			}
			// Always returns true, so links never navigate the WebView. Only the VIP button has
			// any effect, and it opens VipPayMember.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v("webViewFilter", failingUrl);
			// Replaces the failed page with the offline page bundled in the app's assets.
			view.loadUrl("file:///android_asset/fail_page.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	public class JavaScriptObject {
		/**
		 * 调取Activity 刷新WebView
		 */
		@JavascriptInterface
		public void reload() {
			// Bridge calls arrive off the UI thread, so the dialog and loadUrl are posted to it.
			// The page is reloaded from the url built in initEvents.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ReportAnalysis.this
							.showUnClickableProcessDialog(ReportAnalysis.this);
					mWebView.loadUrl(url);

				}
			});
		}
	}
}
