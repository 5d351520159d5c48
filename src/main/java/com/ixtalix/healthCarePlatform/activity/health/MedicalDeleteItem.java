/*
 * Shows the items held in the static mCanDeleteItemList of either MedicalPersonalAppointmentInfo
 * or MedicalAppointmentInfo, picked by the "from" extra. Pull-to-refresh and load-more are both
 * turned off, so the list is only what the calling screen stored. The title bar's left button
 * closes the screen.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.os.Bundle;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.MedicalDeleteAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MAppointentDetailItem;

import java.util.List;

public class MedicalDeleteItem extends BaseActivity {

    private AutoListView mListView;
    private List<MAppointentDetailItem> mList;
    private MedicalDeleteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_medical_delete_item);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mListView = (AutoListView) findViewById(R.id.list_view);
        // Only the exact string "MedicalPersonalAppointmentInfo" picks the personal screen's list;
        // any other value, or no extra at all, uses MedicalAppointmentInfo's list.
        String fromActivity = getIntent().getStringExtra("from");
        if ("MedicalPersonalAppointmentInfo".equals(fromActivity)) {
            // mList refers to the very list object stored in the static field, so changes to its
            // contents are seen by both screens.
            mList = MedicalPersonalAppointmentInfo.mCanDeleteItemList;
        } else {
            mList = MedicalAppointmentInfo.mCanDeleteItemList;
        }
        mAdapter = new MedicalDeleteAdapter(mList, false);
        mListView.setAdapter(mAdapter);
        // With refresh and load-more turned off, the list shows only what the calling screen
        // stored and never fetches more.
        mListView.setRefreshEnable(false);
        mListView.setLoadEnable(false);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar mTitleBar = (TopBar) findViewById(R.id.titlebar);
        mTitleBar.setClickListener(new TopBar.ButtonClickListener() {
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

    }
}
