/*
 * Checks the web screen on its own, with no backend: it shows the title and loads the given URL,
 * and keeps a progress dialog open until loading reaches 100. A load error switches to a local
 * fail page whose button calls the JavaScript interface, and that call reloads the original URL
 * with a new progress dialog. The web client, chrome client and JavaScript interface are all
 * driven by hand through ShadowWebView, because Robolectric's WebView renders nothing.
 */
package com.ixtalix.healthCarePlatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

    @Test
    public void showsThePageUnderItsTitleAndReloadsFromTheFailPage() throws Exception {
        // The URL is only recorded by the shadow and never fetched.
        String url = "http://app.example//healthy/news/html_getNewsContentByIdHtml.action?newsId=1";
        ActWebview activity = Robolectric.buildActivity(ActWebview.class,
                new Intent().putExtra("url", url).putExtra("title", "新闻详情")).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.wv_content);
        ShadowWebView page = shadowOf(web);
        TopBar bar = (TopBar) activity.findViewById(R.id.titlebar);
        // Child 3 of the TopBar holds the title and child 1 is the back button.
        assertEquals("新闻详情", ((TextView) bar.getChildAt(3)).getText().toString());
        assertEquals(url, page.getLastLoadedUrl());

        // the progress dialog stays until the page is complete
        Dialog progress = ShadowDialog.getLatestDialog();
        // At 60 percent the dialog stays open; the callback dismisses it only at 100.
        page.getWebChromeClient().onProgressChanged(web, 60);
        assertTrue(progress.isShowing());
        page.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(progress.isShowing());

        // a failed load shows the local page, whose button calls androidObject.reload() from the page's thread
        page.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals("file:///android_asset/fail_page.html", page.getLastLoadedUrl());
        // Reads the asset to confirm that its button really calls the interface registered as
        // androidObject.
        try (InputStream in = activity.getAssets().open("fail_page.html")) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("androidObject.reload()"));
        }
        final ActWebview.JavaScriptObject js = (ActWebview.JavaScriptObject) page.getJavascriptInterface("androidObject");
        // JavaScript interface methods run on a thread other than the main one, so reload is
        // called from a separate thread, and the main looper is idled so the work reload posts can
        // then run there.
        Thread jsThread = new Thread(js::reload);
        jsThread.start();
        jsThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, page.getLastLoadedUrl());
        // The reload shows a new progress dialog instead of reusing the dismissed one.
        assertNotSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        bar.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
