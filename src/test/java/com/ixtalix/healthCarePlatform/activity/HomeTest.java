/*
 * Follows the start screen against the backend. Launch first checks the version: if the server's
 * version is newer, an upgrade dialog comes first, and cancelling it leads to the image popup,
 * which can open a news page. The tests also cover the gesture lock that is asked for when a
 * screen returns from the background, and a WeChat refresh broadcast handled by the open SDK.
 * Dialogs are counted and awaited through ShadowDialog, because the server answers arrive
 * asynchronously on the main looper.
 */
package com.ixtalix.healthCarePlatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.common.ImageDialog;
import com.ixtalix.healthCarePlatform.gesture.GestureLockActivity;
import com.ixtalix.healthCarePlatform.gesture.GestureVerifyActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class HomeTest extends Screens {

    /**
     * Counts only dialogs of that type that are still showing, so a dismissed upgrade dialog does
     * not satisfy a later wait.
     */
    private static int shown(Class<?> type) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(dialog) && dialog.isShowing() ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the latest shown dialog, which assumes that the dialog awaited was the last one
     * shown.
     */
    private static Dialog awaitDialog(final Class<?> type, int count) throws Exception {
        Backend.await(() -> shown(type) >= count);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionOffersItsDownloadAndCancelGoesOnToThePopup() throws Exception {
        // an install older than the server's version
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 1;
        ActIndex activity = open(ActIndex.class);
        // an answer that comes before the window is attached goes straight on to the popup
        Backend.await(() -> shown(TipsUpgradeDialogV2.class) + shown(ImageDialog.class) > 0);
        // If the popup won the race, the upgrade check is run again now that the window is
        // attached, so the upgrade dialog is still tested.
        if (shown(TipsUpgradeDialogV2.class) == 0) {
            activity.checkUpdate();
        }
        Dialog upgrade = awaitDialog(TipsUpgradeDialogV2.class, 1);
        assertEquals("1. 新增家庭医生签约\n2. 优化体检预约流程",
                ((TextView) upgrade.findViewById(R.id.tv_upgrade_message)).getText().toString());
        // Confirming starts an ACTION_VIEW intent for the server's apk link and dismisses the
        // dialog.
        upgrade.findViewById(R.id.btn_upgrade_ok).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app.example/download/healthCarePlatform-1.1.0.apk", download.getDataString());
        assertFalse(upgrade.isShowing());

        // The popup count is recorded before a second check, so the wait below proves that
        // cancelling opens a new ImageDialog instead of matching the earlier one.
        int popups = shown(ImageDialog.class);
        activity.checkUpdate();
        upgrade = awaitDialog(TipsUpgradeDialogV2.class, 1);
        upgrade.findViewById(R.id.btn_upgrade_cancel).performClick();
        assertFalse(upgrade.isShowing());
        awaitDialog(ImageDialog.class, popups + 1);
    }

    @Test
    public void homeDoctorPopupShowsItsPictureAndOpensTheNews() throws Exception {
        ActIndex activity = open(ActIndex.class);
        // the installed version is the newest: no upgrade dialog, the popup comes next
        Dialog popup = awaitDialog(ImageDialog.class, 1);
        // A single shown dialog in total proves that no upgrade dialog came before the popup.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ImageView picture = (ImageView) popup.findViewById(R.id.image_dialog_image);
        // The picture is loaded asynchronously, so the tap waits until a drawable is set.
        Backend.await(() -> picture.getDrawable() != null);

        picture.performClick();
        assertFalse(popup.isShowing());
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActWebview.class.getName(), news.getComponent().getClassName());
        assertEquals("新闻详情", news.getStringExtra("title"));
        // The page behind the URL is actually fetched, which ties the news item to the server's
        // content.
        assertTrue(Backend.served(news.getStringExtra("url")).contains("家庭医生签约服务上线"));

        // A second launch shows the popup again; its close button dismisses it and starts no
        // screen.
        activity = open(ActIndex.class);
        popup = awaitDialog(ImageDialog.class, 1);
        popup.findViewById(R.id.image_dialog_close).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Fakes the running-process list with a single entry for this app; cached importance makes the
     * app count as backgrounded and foreground importance makes it count as active.
     */
    private static void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        app.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(app));
    }

    @Test
    public void backFromTheBackgroundTheSavedGestureUnlocks() {
        inBackground(false);
        GestureLockActivity lock = open(GestureLockActivity.class);
        // Drawing the same five-point pattern twice saves it and finishes the lock screen.
        draw(lock, 1, 2, 3, 6, 9);
        draw(lock, 1, 2, 3, 6, 9);
        assertTrue(lock.isFinishing());

        ActivityController<ActIndex> index = Robolectric.buildActivity(ActIndex.class).setup();
        // another screen on top and back: no lock
        index.pause().stop().restart().resume();
        assertNull(shadowOf(index.get()).getNextStartedActivity());
        // The app reads the process importance when the screen stops, so the process must be
        // marked as cached before stop and as foreground again before restart, or no verify screen
        // is started.
        inBackground(true);
        index.pause().stop();
        inBackground(false);
        index.restart().resume();
        Intent verify = shadowOf(index.get()).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // Pausing stands in for the verify screen covering the start screen.
        index.pause();

        GestureVerifyActivity unlock = open(GestureVerifyActivity.class, verify);
        // The saved pattern, drawn once, unlocks the screen and finishes it.
        draw(unlock, 1, 2, 3, 6, 9);
        assertTrue(unlock.isFinishing());

        // the same on the other screens
        ActivityController<ActWebview> page = Robolectric.buildActivity(ActWebview.class,
                new Intent().putExtra("url", "http://app.example/").putExtra("title", "")).setup();
        inBackground(true);
        page.pause().stop();
        inBackground(false);
        // The web screen already checks on restart, without resume, the same way the start screen
        // does.
        page.restart();
        assertEquals(GestureVerifyActivity.class.getName(),
                shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatRefreshRegistersTheAppThroughTheOpenSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // The refresh action is broadcast to the whole app, and the app's receiver hands it to the
        // open SDK.
        app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        shadowOf(Looper.getMainLooper()).idle();
        // the open SDK looked for WeChat, found none here and so sent it no registration
        boolean checked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            checked |= item.msg.contains("signature check failed");
        }
        assertTrue(checked);
        // No broadcast sent afterwards carries the register action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(sent.getAction()));
        }
    }
}
