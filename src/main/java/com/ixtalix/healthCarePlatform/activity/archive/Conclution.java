/*
 * Shows an examination report page in a WebView and routes the page's links to native screens.
 * initView reads the report id and type from the intent, and initEvents uses them to pick a demo,
 * suggestion or recheck URL. That URL is stored in a field and reused by the reload broadcast
 * receiver, the JavaScript bridge and MyWebViewClient's host check. MyWebViewClient handles every
 * navigation itself: it opens native screens or loads the page with the user id and token added.
 * normalDownload saves a PDF on a worker thread and reports progress to mHandler, which hides and
 * restores the title bar's right button.
 */
package com.ixtalix.healthCarePlatform.activity.archive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.activity.health.AskBegin;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.VipPayMember;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.BaseDialog;
import com.ixtalix.healthCarePlatform.commontools.ui.BasePopupWindow;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class Conclution extends BaseActivity {

	private WebView mWebView;

	private ImageView imageView;
	private UserService mService;

	/**
	 * Created and registered only when initEvents gets past its idRow check, so it stays null
	 * otherwise; onDestroy tests for that.
	 */
	private BroadcastReceiver mReceiver;

	private static final int DOWNLOADING = 1;
	private static final int DOWNLOADED = 2;
	private TopBar titleBar;

	// 体检报告明细id
	private Integer idRow;
	// 体检类型标志：1:体检报告明细，2:复诊体检明细
	private Integer examType;
	/**
	 * Page address chosen in initEvents. The reload receiver, JavaScriptObject.reload and
	 * MyWebViewClient.isAppHost all read it later, so it must be set before any of them runs.
	 */
	private String url;
	private String urlStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_archive_conclution);
		// Order matters: initEvents reads idRow, examType, imageView and mWebView, which initView
		// assigns.
		onCreateTitleBar();
		initView();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 展示提示图片
	 */
	private void showTips() {
		// The "isFirst" flag defaults to true, so the tip image appears only until this method
		// first writes false.
		final SharedPreferences sp = this.getSharedPreferences("tip",
				Context.MODE_PRIVATE);
		boolean show = sp.getBoolean("isFirst", true);

		if (show) {
			View contentView = getLayoutInflater().inflate(R.layout.tip_view,
					null);
			final ImageView popView = (ImageView) contentView
					.findViewById(R.id.pop_view);
			popView.setImageDrawable(getResources().getDrawable(
					R.drawable.tip_iv));
			final BasePopupWindow popup = new BasePopupWindow(
					this.getApplicationContext(), contentView);
			// The flag below is cleared even when the activity is finishing and the popup is never
			// shown.
			if (!isFinishing()) {
				popup.showAtLocation(mWebView, Gravity.TOP, 0, 0);
			}
			SharedPreferences.Editor edtor = sp.edit();
			edtor.putBoolean("isFirst", false);
			// commit writes synchronously on the UI thread, so the flag is stored before the
			// method returns.
			edtor.commit();

			popView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		}

	}

	@Override
	protected void initView() {
		mService = new UserService();
		mWebView = (WebView) findViewById(R.id.wv_archive);
		idRow = getIntent().getIntExtra("idRow", 0);
		examType = getIntent().getIntExtra("examType", 1);
		imageView = (ImageView) findViewById(R.id.archive_example);
	}

	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
		if (Consts.userId == null) {
			titleBar.setmRightButton(View.GONE);
		}
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				Conclution.this.finish();
			}
		});
	}

	// 普通下载功能
	public void normalDownload() {
		// The network and file work runs off the UI thread. Dialogs are posted back with
		// runOnUiThread, and status changes go through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The millisecond timestamp gives each download a distinct name, so repeated
				// downloads do not overwrite one another.
				final String fileName = "体检报告" + System.currentTimeMillis()
						+ ".pdf";
				InputStream inputStream = null;
				// 输出流
				FileOutputStream fileOutputStream = null;
				// 创造一个url，参数赋值地址
				URL url;
				// 创造一个http连接对象
				HttpURLConnection httpURLConnection = null;
				try {
					// 发送下载中消息
					mHandler.sendEmptyMessage(DOWNLOADING);
					// 拿到该链接
					url = new URL(urlStr);
					// 拿到http连接对象
					httpURLConnection = (HttpURLConnection) url.openConnection();

					// 拿到输入流
					inputStream = httpURLConnection.getInputStream();

					// 定义一个文件对象
					File file = new File("/sdcard/Download/" + fileName);
					// 初始化输出流
					fileOutputStream = new FileOutputStream(file);
					// 存放数据
					byte[] buffer = new byte[1024];
					int len = 0;
					// 循环写文件，读下载文件的所有内容
					while ((len = inputStream.read(buffer)) > 0) {
						// 写文件
						fileOutputStream.write(buffer, 0, len);
					}
					// The confirmation dialog touches views, so it must run on the UI thread and
					// not on this worker thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							final View dialog_view = LayoutInflater.from(
									App.getContext()).inflate(
									R.layout.dialog_download_report_confirm,
									null);
							final BaseDialog dialog = new BaseDialog(
									Conclution.this, dialog_view);

							dialog.show();

							TextView tv_content = (TextView) dialog_view
									.findViewById(R.id.tv_content);
							tv_content.setText("体检报告已保存至/Download/" + fileName);

							Button bt_ok = (Button) dialog_view
									.findViewById(R.id.button1);
							bt_ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							mHandler.sendEmptyMessage(DOWNLOADED);
						}
					});
					inputStream.close();
					fileOutputStream.close();
					httpURLConnection.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success and on every failure, so the right button is made visible
					// again even when the download throws.
					mHandler.sendEmptyMessage(DOWNLOADED);
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (httpURLConnection != null) {
							httpURLConnection.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * The worker thread talks to the UI only through these two message codes: DOWNLOADING shows a
	 * toast and hides the right button, and DOWNLOADED shows it again.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOADING:
				Toast temp = Toast.makeText(getApplicationContext(),
						"体检报告下载中", Toast.LENGTH_SHORT);
				// 显示到页面正中央
				temp.setGravity(Gravity.CENTER, 0, -400);

				// Casts the toast's view to a LinearLayout whose first child is the message
				// TextView, so the text can be enlarged and recoloured.
				LinearLayout linearLayout = (LinearLayout) temp.getView();
				TextView messageTextView = (TextView) linearLayout
						.getChildAt(0);
				messageTextView.setTextSize(18);
				messageTextView.setTextColor(getResources().getColor(
						R.color.titleblue));
				temp.show();
				titleBar.setmRightButton(View.GONE);
				break;
			case DOWNLOADED:
				titleBar.setmRightButton(View.VISIBLE);
				break;
			}

		}
	};

	/**
	 * webview 加载页面
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	@JavascriptInterface
	protected void initEvents() {

		// idRow is 0 when the intent had no "idRow" extra. In that case nothing is loaded and no
		// receiver is registered.
		if (idRow == 0)
			return;

		// Users who are not logged in, have authenticationFlag 0, or open an id in demoIds get the
		// static demo page. Only in that case is the example image shown.
		if (Consts.userId == null || Consts.authenticationFlag == 0 || Consts.demoIds.contains(idRow)) {
			url = "http://app.example//healthy/exam2/html_getStaticDemoHtml.action?type=exam_result&ids="
					+ idRow;
			imageView.setVisibility(View.VISIBLE);
		} else {
			// examType defaults to 1 (report detail), which loads the suggestion page. Any other
			// value loads the recheck detail page.
			if (1 == examType) {
				url = "http://app.example//healthy/exam2/html_getExamSuggestionHtml.action?idRow="
						+ idRow + "&userId=" + Consts.userId + "&token="
						+ Consts.token;
			} else {
				url = "http://app.example//healthy/exam2/html_getRecheckExamDetailsHtml.action?idRow="
						+ idRow + "&userId=" + Consts.userId + "&token="
						+ Consts.token;
			}
			imageView.setVisibility(View.GONE);
		}

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load, including reloads, fetch fresh content from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setDefaultFontSize(this.getResources().getInteger(
				R.integer.webViewDefaultSize));

		mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));

		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Closes the progress dialog that onPageStarted opened once loading reaches 100.
				if (newProgress == 100) {
					BaseActivity.closeProcessDialog();
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		// Page scripts call this bridge as "androidObject".
		mWebView.addJavascriptInterface(new JavaScriptObject(Conclution.this,
				mWebView), "androidObject");

		mWebView.loadUrl(url);

		// Any broadcast with the action "reload" reloads the original page, not whatever page is
		// currently shown.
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

	public class JavaScriptObject {

		Context mContext;
		WebView mWebView;

		public JavaScriptObject(Context mContext, WebView mWebView) {
			this.mContext = mContext;
			this.mWebView = mWebView;
		}

		/**
		 * 调取Activity 刷新WebView
		 */
		@JavascriptInterface
		public void reload() {
			// Bridge methods are called off the UI thread, so the dialog and loadUrl are posted to
			// it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Conclution.this
							.showUnClickableProcessDialog(Conclution.this);
					mWebView.loadUrl(url);

				}
			});
		}
	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Compares the target's host with the host of the activity's url field, ignoring case. A
		 * target with no host, such as a relative or opaque URI, returns false.
		 */
		private boolean isAppHost(String target) {
			String host = Uri.parse(target).getHost();
			String appHost = Uri.parse(Conclution.this.url).getHost();
			return host != null && host.equalsIgnoreCase(appHost);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Glossary links open in a separate ActWebview screen. The user id and token are
			// appended only when the link is on the same host as the report.
			if (url.contains("/healthy/knowledge/html_getKnowledgeDetailHtml.action")) {
				String url_1 = url;
				if (isAppHost(url)) {
					url_1 = url + "&userId=" + Consts.userId + "&token="
							+ Consts.token;
				}
				Intent intent = new Intent(Conclution.this, ActWebview.class);
				intent.putExtra("url", url_1);
				intent.putExtra("title", "名词解释");
				Conclution.this.startActivity(intent);

			} else if (url
					.contains("/healthy/consultation.action")) {
				if(Consts.userId == null) {
					Intent intent = new Intent(Conclution.this, Login.class);
					Conclution.this.startActivity(intent);
				} else {
					Intent intent = new Intent(Conclution.this, AskBegin.class);
					// Every query pair becomes an intent extra. For example,
					// "...consultation.action?a=1&&b" gives a="1" and b=null, and the empty
					// segment is skipped. A value containing '=' keeps only the text up to the
					// next '='. With no '?', indexOf gives -1, so the whole URL is parsed as the
					// query.
					url = URLDecoder.decode(url);
				    String param = url.substring(url.indexOf("?") + 1);
				    for(String str : param.split("&")) {
				    	if(!"".equals(str)) {
						    String[] param_string = str.split("=");
						    intent.putExtra(param_string[0], param_string.length > 1 ? param_string[1] : null);
				    	}
				    }
				    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Conclution.this.startActivity(intent);
				}
			} else if (url.contains("/healthy/exam2/html_getStaticDemoHtml.action")) {
				// Demo pages load unchanged, without credentials.
				view.loadUrl(url);
			} else if (url.contains("/healthy/exam2/btn_vip")) {
				Intent intent = new Intent(Conclution.this,
						VipPayMember.class);
				Conclution.this.startActivity(intent);
			}  else if (isAppHost(url)) {
				// Appends the credentials with "&", which expects the URL to already have a query
				// string.
				String urlTemp = url + "&userId=" + Consts.userId + "&token="
						+ Consts.token;
				view.loadUrl(urlTemp);
			} else {
				view.loadUrl(url);
			}
			// Returning true means the WebView never navigates on its own: every branch above
			// either starts an activity or calls loadUrl itself.
			return true;
		}
		
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // cancel aborts the load instead of continuing past the certificate error.
            handler.cancel() ;// 证书无效时停止加载
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
		    // Replaces the failed page with the bundled offline page from the app's assets.
		    view.loadUrl("file:///android_asset/fail_page.html");
        }
		

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each page start shows a blocking progress dialog. onPageFinished or
			// onProgressChanged at 100 closes it.
			showUnClickableProcessDialog(Conclution.this);

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			closeProcessDialog();
			// The first-time tip is only offered on the exam details page.
			if(url.indexOf("/healthy/exam2/html_getExamDetailsHtml.action") > -1) {
				showTips();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when initEvents registered the receiver; unregistering a receiver that
		// was never registered would throw.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

}
