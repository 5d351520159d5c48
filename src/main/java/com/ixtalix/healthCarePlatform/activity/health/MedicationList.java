/*
 * Paged list of the user's medications, loaded 10 at a time through HealthyService into an
 * AutoListView. page holds the page being requested: it starts at 1, pull-to-refresh resets it to
 * 1, load-more increments it, and a successful add in MedicationAdd (request code 4) resets it to
 * 1 and reloads. initMedicationList is the single path for every load; a reply clears the list
 * when page is 1 and appends to it otherwise. The title bar's right button opens MedicationAdd for
 * a result.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.adapter.MedicationAdapter;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.model.MMedication;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.util.ArrayList;
import java.util.List;

/***
 * @descriptions 药品
 */
public class MedicationList extends BaseActivity {
    /**
     * Read by the result callback when the reply arrives, not when the request is sent, so it must
     * still match the request in flight; this is why refresh cancels pending requests before
     * resetting it.
     */
    private int page;
    private List<MMedication> medicationList = null;
    private MedicationAdapter medicationAdt = null;
    private AutoListView listView = null;

    private ProgressBar mProgressBar;   //进度条
    private HealthyService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_healthy_medication_list);
        initView();
        onCreateTitleBar();
        initEvents();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mService = new HealthyService();
        listView = (AutoListView) this.findViewById(R.id.list_view);
        medicationList = new ArrayList<MMedication>();
        // The adapter holds this same list instance, so the callbacks change it in place and then
        // call notifyDataSetChanged instead of replacing it.
        medicationAdt = new MedicationAdapter(App.getContext(), medicationList, listView);
        listView.setAdapter(medicationAdt);
    }

    @Override
    protected void onCreateTitleBar() {
        mProgressBar = (ProgressBar) this.findViewById(R.id.progress);
        TopBar mBar = (TopBar) findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
                Intent it = new Intent(MedicationList.this, MedicationAdd.class);
                // Request code 4 is the one onActivityResult checks before reloading.
                MedicationList.this.startActivityForResult(it, 4);
            }

            @Override
            public void leftButtonOnClick() {
                MedicationList.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        /**
         * 下拉刷新
         */
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // A pending load-more reply would be read as page 1, so it is dropped.
                RequestManager.cancelAll("MedicationList");
                initMedicationList();
            }
        });
        /**
         * 加载更多
         */
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Incremented before the request so the callback sees the new value; for example,
                // going from 1 to 2 makes the reply append rather than replace.
                page++;
                initMedicationList();
            }
        });
        // Loads the first page as soon as the screen opens.
        page = 1;
        initMedicationList();
    }

    /**
     * Checks login, registers the listener, shows progress and requests the current page with a
     * page size of 10; without a login it opens Login and finishes this screen.
     */
    private void initMedicationList() {
        if (UserService.replace()) {
            mService.setResultListener(new OnResultListener() {
                @Override
                public void onSuccess(Object object) {
                    listView.onLoadComplete();
                    listView.onRefreshComplete();
                    // On page 1, from the first load, a refresh or a reload after an add, the old
                    // rows are dropped so the reply replaces them; later pages are appended.
                    if (page == 1) {
                        medicationList.clear();
                    }
                    endProgress(mProgressBar);
                    List<MMedication> medicationResultList = (List<MMedication>) object;
                    medicationList.addAll(medicationResultList);
                    medicationAdt.notifyDataSetChanged();
                    if (page == 1) {
                        // A page-1 load also scrolls the list back to the top.
                        listView.setSelected(true);
                        listView.setSelection(0);
                    }
                    // Reports how many rows this reply held, for example 10 for a full page, while
                    // the error path reports 0.
                    listView.setResultSize(medicationResultList.size());
                }

                @Override
                public void onError(String error) {
                    listView.onLoadComplete();
                    listView.onRefreshComplete();
                    // Ends both the load-more and refresh states so the list does not stay in a
                    // loading state after a failure.
                    listView.setResultSize(0);
                    if (!LoginUnuseHandle.handleUnLogin(MedicationList.this, error))
                        showShortToast(error);
                    endProgress(mProgressBar);
                }
            });
            startProgress(mProgressBar);
            mService.getMedicationList(page, 10);
        } else {
            Intent intent = new Intent(MedicationList.this, Login.class);
            this.startActivity(intent);
            this.finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加成功后从第一页重新加载
        if (requestCode == 4 && resultCode == RESULT_OK) {
            page = 1;
            initMedicationList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any page request still pending so that its reply does not reach this screen
        // after it is destroyed.
        RequestManager.cancelAll("MedicationList");
    }
}
