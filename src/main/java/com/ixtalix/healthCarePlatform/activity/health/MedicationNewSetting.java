/*
 * Shows the user's medication reminders in a refreshable list and lets a long press delete one
 * after the user confirms. Loading and deleting share one SetupService. Each request first
 * installs its own result listener and then calls the service, so whichever listener was set last
 * handles the response. A successful load replaces mList and rebuilds the adapter. A successful
 * delete triggers a fresh load, which switches the listener back to the list handler.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.MedicationNewSettingAdapter;
import com.ixtalix.healthCarePlatform.common.MyDialog;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MMedicationNew;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.SetupService;

import java.util.List;
import java.util.Map;

public class MedicationNewSetting extends BaseActivity {
    private TopBar mBar;
    /**
     * The last list received from the service. Long-press lookups index into it, so it must match
     * what the adapter currently shows.
     */
    private List<Object> mList;
    private MedicationNewSettingAdapter mAdapter;
    private AutoListView mListView;
    private SetupService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_new_setting);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mService = new SetupService();
        mListView = (AutoListView) findViewById(R.id.listView);
        mListView.setLoadEnable(false);
        initData();
    }

    private void initData() {
        // This is installed before getMedicationList so the response reaches the list handler and
        // not a delete handler left from an earlier call.
        mService.setResultListener(new OnResultListener() {

            @Override
            public void onSuccess(Object obj) {
                // The refresh indicator is ended first, so a null result or an error still stops
                // it.
                mListView.onRefreshComplete();
                Map<String, Object> result = (Map<String, Object>) obj;
                if (result == null) return;
                // The rows come from the "list" key, and mList and a new adapter are both switched
                // to this list together.
                List<Object> list = (List<Object>) result.get("list");
                mList = list;
                mAdapter = new MedicationNewSettingAdapter(MedicationNewSetting.this, list);
                mListView.setAdapter(mAdapter);
            }

            @Override
            public void onError(String error) {
                mListView.onRefreshComplete();
                // A toast appears only when handleUnLogin returns false for this error.
                if (!LoginUnuseHandle.handleUnLogin(MedicationNewSetting.this, error)) {
                    showShortToast(error);
                }
            }
        });
        mService.getMedicationList();

    }

    @Override
    protected void onCreateTitleBar() {
        mBar = (TopBar) findViewById(R.id.titlebar);
        mBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                finish();
            }
        });

    }

    @Override
    protected void initEvents() {
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initData();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Row positions run one ahead of mList indexes: a long press on position 1 reads
                // mList.get(0), and position 3 reads mList.get(2).
                final MMedicationNew medicationlist = (MMedicationNew) mList.get(position - 1);
                // Asks the user to confirm deleting the reminder for this medicine, with OK and
                // Cancel buttons.
                final MyDialog myDialog = new MyDialog(MedicationNewSetting.this, "确定要删除“"
                        + medicationlist.medicine + "”的用药提醒吗？", "确定", "取消");
                myDialog.setClickListener(new MyDialog.ClickListener() {

                    @Override
                    public void onButtonOk() {
                        mService.setResultListener(new OnResultListener() {

                            @Override
                            public void onSuccess(Object obj) {
                                closeProcessDialog();
                                showShortToast("删除成功");
                                // The confirm dialog closes only on success; on error it stays
                                // open behind the toast.
                                myDialog.dismiss();
                                // Reloading restores the list listener and refreshes mList, so
                                // later long presses map to the new rows.
                                initData();
                            }

                            @Override
                            public void onError(String error) {
                                if (!LoginUnuseHandle.handleUnLogin(MedicationNewSetting.this,
                                        error)) {
                                    showShortToast(error);
                                }
                                closeProcessDialog();
                            }
                        });
                        // The blocking progress dialog is shown before the request and is closed
                        // in both callbacks.
                        showUnClickableProcessDialog(MedicationNewSetting.this, R.string.submiting);
                        mService.deleteMedication(medicationlist.id);
                    }

                    @Override
                    public void onButtonCancel() {
                        myDialog.dismiss();
                    }
                });
                myDialog.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

}
