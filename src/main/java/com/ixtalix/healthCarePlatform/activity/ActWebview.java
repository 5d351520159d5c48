/*
 * Shows the web page named by the intent's "url" extra, under a top bar titled from its "title"
 * extra, whose left button closes the screen. The WebView runs JavaScript and exposes
 * JavaScriptObject as "androidObject", so the page can ask to be reloaded. A non-cancellable
 * progress dialog is shown before each load and closed when progress reaches 100.
 */
package com.ixtalix.healthCarePlatform.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.WebViewLocalFilter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

public class ActWebview extends BaseActivity {
    WebView mWebView = null;
    String url = null;
    String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);

        // initView must come first, because it reads the url and title extras that
        // onCreateTitleBar and initEvents use.
        initView();
        onCreateTitleBar();
        initEvents();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.wv_content);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titlebar = (TopBar) findViewById(R.id.titlebar);
        titlebar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void leftButtonOnClick() {
                finish();
            }
            @Override
            public void rightButtonOnClick() {

            }
        });
        titlebar.setTitle(title);
    }

    @Override
    @JavascriptInterface
    protected void initEvents() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        // The default font size comes from an integer resource, so the page text size can be
        // changed without touching code.
        webSettings.setDefaultFontSize(getResources().getInteger(R.integer.webViewDefaultSize));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setBlockNetworkImage(false);
        // An alpha of zero makes the WebView background fully transparent, so the layout behind it
        // shows through.
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        mWebView.addJavascriptInterface(new JavaScriptObject(), "androidObject");
        mWebView.setWebViewClient(new WebViewLocalFilter());
        // The dialog opens before loadUrl and is closed by onProgressChanged at 100, so a load
        // that never completes leaves it on screen.
        showUnClickableProcessDialog(this);
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    closeProcessDialog();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }


        });
    }

    /**
     * Page scripts call reload through the "androidObject" name. JavaScript calls arrive off the
     * UI thread, so the WebView work is posted with runOnUiThread.
     */
    public class JavaScriptObject{
        @JavascriptInterface
        public void reload(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUnClickableProcessDialog(ActWebview.this);

                    // Reloads the original url from the intent rather than the page that is
                    // currently shown.
                    mWebView.loadUrl(url);
                }
            });
        }
    }

}
