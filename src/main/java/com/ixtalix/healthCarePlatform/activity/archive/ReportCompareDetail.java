/*
 * Shows the comparison of two exam reports in a WebView, using report ids from the serializable
 * extras reportId1 and reportId2. initView picks one of two page addresses. A static demo
 * comparison is used when no user id is set or authenticationFlag is 0. Otherwise it uses the real
 * comparison, which also carries the user id and token. initEvents then configures the WebView,
 * shows a blocking progress dialog and loads that address. The dialog closes once the page reports
 * full progress.
 */
package com.ixtalix.healthCarePlatform.activity.archive;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.WebViewLocalFilter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

/**
 * 两份体检报告的对比结果
 */
public class ReportCompareDetail extends BaseActivity {
    private WebView mWebView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_archive_report_compare_detail);
        initView();
        onCreateTitleBar();
        // initEvents reads both mWebView and url, so initView must run before it.
        initEvents();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.wv_compare);
        // String.valueOf turns a missing extra into the text "null", so the address is still built
        // with null in place of that id.
        String reportId1 = String.valueOf(getIntent().getSerializableExtra("reportId1"));
        String reportId2 = String.valueOf(getIntent().getSerializableExtra("reportId2"));
        // 未登录或未认证时对比示例报告
        if (Consts.userId == null || Consts.authenticationFlag == 0) {
            url = "http://app.example//healthy/exam2/html_getStaticDemoHtml.action?type=exam_compare&ids="
                    + reportId1 + "," + reportId2;
        } else {
            url = "http://app.example//healthy/exam2/html_getExamCompareHtml.action?reportId1="
                    + reportId1 + "&reportId2=" + reportId2 + "&userId=" + Consts.userId
                    + "&token=" + Consts.token;
        }
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
            public void leftButtonOnClick() {
                finish();
            }

            public void rightButtonOnClick() {
            }
        });
    }

    @Override
    protected void initEvents() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(getResources().getInteger(R.integer.webViewDefaultSize));
        // A fully transparent background lets the layout behind the WebView show through until the
        // page draws.
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        mWebView.setWebViewClient(new WebViewLocalFilter());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Updates below 100 leave the dialog up; the super call still runs for every
                // update.
                if (newProgress == 100) {
                    closeProcessDialog();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        showUnClickableProcessDialog(this);
        mWebView.loadUrl(url);
    }
}
