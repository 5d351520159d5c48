/*
 * Checks the personal tab of ActIndex with no login. The share row starts a chooser around an
 * ACTION_SEND intent carrying the share subject and text, the about row opens ActWebview on the
 * about page, and Aboutus shows the installed package's version name.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.activity.ActWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void thePersonalTabSharesTheAppAndOpensAboutUs() throws Exception {
        ActIndex host = Robolectric.buildActivity(ActIndex.class).setup().get();
        // Screens.tab picks the tab by index; index 3 is the tab holding the share and about rows.
        View tab = Screens.tab(host, 3);
        tab.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The chooser carries the send intent in EXTRA_INTENT, so the intent is unwrapped before
        // its extras are checked. The expected text is the message and the download link joined by
        // one space.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("示例医疗中心推出四川健康管理平台，解决看病难、挂号难等问题，提供在线医疗一站式服务. "
                + "http://app.healthcare.example//healthy/app-download.action", send.getStringExtra(Intent.EXTRA_TEXT));

        tab.findViewById(R.id.ll_aboutus).performClick();
        Intent about = shadowOf(host).getNextStartedActivity();
        assertEquals(ActWebview.class.getName(), about.getComponent().getClassName());
        assertEquals("http://app.healthcare.example//healthy/templates/jsp/about.jsp", about.getStringExtra("url"));

        Aboutus screen = Robolectric.buildActivity(Aboutus.class).setup().get();
        assertEquals(host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName,
                ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
    }
}
