/*
 * Main screen with four tabs, each a fragment page in a ViewPager, where the tab bar's icons and
 * text colours track the current page. On creation it asks SetupService for an app update and then
 * chains a home-doctor check, so at most one of these dialogs tends to be on screen at a time.
 * While a user id is set it also starts PushService. Lifecycle hooks store in the "gesture"
 * preferences whether the app went to the background, and onStart reads that flag to decide
 * whether to ask for gesture verification before the screen is used again.
 */
package com.ixtalix.healthCarePlatform.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.ImageDialog;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.utils.DensityUtil;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.fragment.Archive;
import com.ixtalix.healthCarePlatform.fragment.Discover;
import com.ixtalix.healthCarePlatform.fragment.Healthy;
import com.ixtalix.healthCarePlatform.fragment.Personal;
import com.ixtalix.healthCarePlatform.gesture.GestureVerifyActivity;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActIndex extends FragmentActivity implements View.OnClickListener {
    private LinearLayout mTabFirst, mTabSecond, mTabThird, mTabFour;
    private ImageView mImgFirst, mImgSecond, mImgThird, mImgFour;
    private TextView mTvFirst, mTvSecond, mTvThird, mTvFour;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    /**
     * Page order is the order of adds in initView: index 0 is Archive, 1 is Healthy, 2 is
     * Discover, 3 is Personal. setSelection and onClick rely on these same indices.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        // initView must run before initEvents, because initEvents installs mAdapter on mViewPager
        // and both are only created in initView.
        initView();
        initEvents();
        // Starts on the first tab so icons, text colours and the pager page agree from the start.
        setSelection(0);

        checkUpdate();
        // 保持登录时启动未读消息轮询
        if (Consts.userId != null) {
            startService(new Intent(this, PushService.class));
        }

        DensityUtil.setScreenSize(this);
    }

    /**
     * Sends the installed versionCode to SetupService. Every outcome except a shown upgrade dialog
     * goes straight on to checkHomeDoctor, and a shown dialog reaches it when the user cancels.
     */
    public void checkUpdate() {
        PackageManager pm = getPackageManager();
        String version;
        try {
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
                    0);
            version = String.valueOf(pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the update check still runs, with an empty version
            // string.
            version = "";
        }
        SetupService service = new SetupService();
        service.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                Map map = (Map) result;
                String url = "http://app.example/" + (String) map.get("apkUrl");
                String message = (String) map.get("updateMessage");
                // isAttached only becomes true in onAttachedToWindow. A result that arrives before
                // the window is attached skips the upgrade dialog and moves on to the home-doctor
                // check.
                if (isAttached) {
                    showDialog(message, url);
                } else {
                    checkHomeDoctor();
                }
            }

            @Override
            public void onError(String msg) {
                checkHomeDoctor();
            }
        });
        service.checkUpdate(version);
    }

    /**
     * Shows the image dialog only when the server map has status 1, using its "path" and "newsId".
     * Any other status, and any error, does nothing.
     */
    public void checkHomeDoctor() {
        SetupService service = new SetupService();
        service.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                Map map = (Map) result;
                // Casting to int unboxes the value, so the map must hold a non-null Integer under
                // "status", and likewise under "newsId" below.
                int status = (int) map.get("status");
                if (status == 1) {
                    String path = (String) map.get("path");
                    int newsId = (int) map.get("newsId");
                    showDialogHomeDoctor(path, newsId);
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
        service.checkHomeDoctor();
    }

    /**
     * Swipes and tab taps both go through setSelection, so the highlighted tab always follows the
     * visible page.
     */
    private void initEvents() {
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabFirst.setOnClickListener(this);
        mTabSecond.setOnClickListener(this);
        mTabThird.setOnClickListener(this);
        mTabFour.setOnClickListener(this);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabFirst = (LinearLayout) findViewById(R.id.first);
        mTabSecond = (LinearLayout) findViewById(R.id.second);
        mTabThird = (LinearLayout) findViewById(R.id.third);
        mTabFour = (LinearLayout) findViewById(R.id.four);
        mImgFirst = (ImageView) findViewById(R.id.img_first);
        mImgSecond = (ImageView) findViewById(R.id.img_second);
        mImgThird = (ImageView) findViewById(R.id.img_third);
        mImgFour = (ImageView) findViewById(R.id.img_four);
        mTvFirst = (TextView) findViewById(R.id.tv_first);
        mTvSecond = (TextView) findViewById(R.id.tv_second);
        mTvThird = (TextView) findViewById(R.id.tv_third);
        mTvFour = (TextView) findViewById(R.id.tv_four);

        // The adapter returns these same fragment instances rather than creating new ones on each
        // getItem call.
        Archive archive = new Archive();
        Discover discover = new Discover();
        Personal personal = new Personal();
        mFragmentList.add(archive);
        mFragmentList.add(new Healthy());
        mFragmentList.add(discover);
        mFragmentList.add(personal);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
        };
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held-down back key counts only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Two presses within one second close the screen. For example, a press at 5000 ms
            // stores 5000, and a press at 5600 ms gives 600, which is not over 1000, so finish
            // runs. A press at 6200 ms gives 1200 and shows the toast again.
            if (System.currentTimeMillis() - exitTime > 1000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Returns true when the permission is currently denied for this context.
     */
    public boolean isLackPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 111, a denial of the first requested permission closes the screen.
        // Other request codes and empty results are ignored.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An incoming intent carrying isClose=true finishes this activity.
        if (intent.getBooleanExtra("isClose", false)) {
            finish();
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first:
                setSelection(0);
                break;
            case R.id.second:
                setSelection(1);
                break;
            case R.id.third:
                setSelection(2);
                break;
            case R.id.four:
                setSelection(3);
                break;
        }
    }

    /**
     * Resets all four tabs first, so only the chosen index ends up highlighted and its page shown.
     * An index outside 0 to 3 leaves every tab unhighlighted and the page unchanged.
     */
    private void setSelection(int i) {
        resetImg();
        switch (i) {
            case 0:
                mImgFirst.setImageResource(R.drawable.img_first_focus);
                mTvFirst.setTextColor(getResources().getColor(R.color.btn_blue));
                mViewPager.setCurrentItem(0);
                break;
            case 1:
                mImgSecond.setImageResource(R.drawable.img_second_focus);
                mTvSecond.setTextColor(getResources().getColor(R.color.btn_blue));
                mViewPager.setCurrentItem(1);
                break;
            case 2:
                mImgThird.setImageResource(R.drawable.img_third_focus);
                mTvThird.setTextColor(getResources().getColor(R.color.btn_blue));
                mViewPager.setCurrentItem(2);
                break;
            case 3:
                mImgFour.setImageResource(R.drawable.img_four_focus);
                mTvFour.setTextColor(getResources().getColor(R.color.btn_blue));
                mViewPager.setCurrentItem(3);
                break;

        }
    }

    private void resetImg() {
        mImgFirst.setImageResource(R.drawable.img_first_normal);
        mImgSecond.setImageResource(R.drawable.img_second_normal);
        mImgThird.setImageResource(R.drawable.img_third_normal);
        mImgFour.setImageResource(R.drawable.img_four_normal);
        mTvFirst.setTextColor(getResources().getColor(R.color.textBlack));
        mTvSecond.setTextColor(getResources().getColor(R.color.textBlack));
        mTvThird.setTextColor(getResources().getColor(R.color.textBlack));
        mTvFour.setTextColor(getResources().getColor(R.color.textBlack));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    /**
     * Set in onAttachedToWindow and read by checkUpdate's callback.
     */
    boolean isAttached = false;

    /**
     * Cancelling the upgrade dialog closes it and then runs the home-doctor check that checkUpdate
     * would otherwise have run directly.
     */
    private void showDialog(final String message, final String url) {
        final TipsUpgradeDialogV2 dialog = new TipsUpgradeDialogV2(this, message, url, false);

        dialog.setClickListener(new TipsUpgradeDialogV2.ClickListener() {
            @Override
            public void onButtonOk() {

            }

            @Override
            public void onButtonCancel() {
                dialog.dismiss();
                checkHomeDoctor();
            }
        });

        dialog.show();
    }

    private static String title_detail = "新闻详情";
    private static String url_detail = "http://app.example//healthy/news/html_getNewsContentByIdHtml.action?newsId=";

    /**
     * Confirming closes the dialog and opens ActWebview with the news id added to the end of
     * url_detail; for example, newsId 42 gives a URL ending in "newsId=42".
     */
    private void showDialogHomeDoctor(final String path, final int newsId) {

        final ImageDialog dialog = new ImageDialog(this, path, newsId);

        dialog.show();

        dialog.setClickListener(new ImageDialog.ClickListener() {
            @Override
            public void onButtonOk() {
                // 关闭弹窗，跳转到新闻详情页面
                dialog.dismiss();
                Intent intent = new Intent(ActIndex.this, ActWebview.class);
                intent.putExtra("url", url_detail + newsId);
                intent.putExtra("title", title_detail);
                startActivity(intent);
            }

            @Override
            public void onButtonCancel() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
        // Records whether the app is now in the background; onStart reads this flag to decide on
        // gesture verification.
        PreferenceUtils.getInstance("gesture").setPrefBoolean("isBack", BaseActivity.isApplicationBroughtToBackground(getApplicationContext()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        PreferenceUtils.getInstance("gesture").setPrefBoolean("isBack", BaseActivity.isApplicationBroughtToBackground(getApplicationContext()));
    }

    @Override
    protected void onStart() {
        PreferenceUtils instance = PreferenceUtils.getInstance("gesture");
        // Gesture verification opens only when both the stored background flag and the "isOpen"
        // preference are true.
        if (instance.getPrefBoolean("isBack", false)) {
            if (instance.getPrefBoolean("isOpen", false)) {
                startActivity(new Intent(this, GestureVerifyActivity.class));
            }
        }
        super.onStart();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes every touch to Bugtags before normal dispatch, matching the Bugtags calls in
        // onResume and onPause.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
