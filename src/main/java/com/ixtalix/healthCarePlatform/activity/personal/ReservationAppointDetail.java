/*
 * Read-only screen that shows an appointment's detail items, received as a serialized list under
 * the "list" extra, in an auto-expanding list with every group opened. initView builds the adapter
 * from that list, turns off load-more and pull-to-refresh, and hides the submit button, the bottom
 * bar and the choice control in the layout. The title bar's left button closes the screen.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.ExtAppointDetailAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoExpandedListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.ui.TwiceChoiceItem;
import com.ixtalix.healthCarePlatform.model.MAppointmentDetail;

import java.util.List;

public class ReservationAppointDetail extends BaseActivity {

    private AutoExpandedListView mListView;

    private List<MAppointmentDetail> mList ;

    private ExtAppointDetailAdapter mAdapter;

    private Button mBtnSubmit;

    private LinearLayout mLlBottom;

    private String mPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_healthy_medical_appoint_detail);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mListView = (AutoExpandedListView) findViewById(R.id.expandable_listView);
        // ReservationDetail supplies this list from the loaded appointment's rows. The unchecked
        // cast assumes the extra is a List of MAppointmentDetail.
        mList = (List<MAppointmentDetail>) getIntent().getSerializableExtra("list");
        mAdapter = new ExtAppointDetailAdapter(mList);
        mListView.setAdapter(mAdapter);
        mPrice = getIntent().getStringExtra("price");
        mListView.setLoadEnable(false);
        mListView.setRefreshEnable(false);
        mListView.setGroupIndicator(null);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setVisibility(View.GONE);
        // Groups are expanded after the adapter is set, so getGroupCount reflects the list. With
        // the group indicator removed, every group stays open and no expand arrow is drawn.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mLlBottom.setVisibility(View.GONE);
        TwiceChoiceItem twice_choice = (TwiceChoiceItem) findViewById(R.id.twice_choice);
        twice_choice.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar topBar = (TopBar) findViewById(R.id.titlebar);
        topBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                ReservationAppointDetail.this.finish();
            }
        });
    }

    /**
     * No listeners are attached because every interactive control on this screen is hidden.
     */
    @Override
    protected void initEvents() {

    }

}
