/*
 * Shows the exam items, price and booking buttons for one package, then starts either a standard
 * or a personal booking screen for it. initData asks AppointmentService for a map from a sex label
 * to that entry's fields, caches it in mMap and hands it to showData. showData picks one entry:
 * the only one when the map has a single key, otherwise the "女" or "男" entry chosen with the
 * two-way toggle. It copies that entry's list, price, flags and VIP fields into instance fields.
 * Both booking buttons build their Intent from those fields, so each reflects whichever entry was
 * shown last. An "appointmentClose" broadcast finishes the screen.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.adapter.ExtAppointDetailAdapter;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.MyDialog;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoExpandedListView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.ui.TwiceChoiceItem;
import com.ixtalix.healthCarePlatform.model.MAppointmentDetail;
import com.ixtalix.healthCarePlatform.service.AppointmentService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MedicalAppointmentDetail extends BaseActivity {

    private AutoExpandedListView mListView;
    private List<MAppointmentDetail> mList;
    private ExtAppointDetailAdapter mAdapter;
    private AppointmentService mService;
    private String mDetailId;
    private String mSex;
    private String mPrice;
    private String mHospitalAddr;
    private String mAddrId;
    private String mName;
    private String mWhType;
    private String mIsTemp;
    private TwiceChoiceItem mTci;
    private TextView mTvPrice;
    private Map<String, Map<String, Object>> mMap;
    private LinearLayout mAloneTable;
    private TextView mTvAlone;
    private Button mBtnSubmit;//立即体检按钮
    private Button mBtnPersonl;//个人预约按钮
    private boolean isFemail;//判断男女点进的detail
    private String mPackageNum;
    private int mPackageId = -1;
    //0为关闭 1为开放
    private int isPersonalOpen;
    private int isNeedPatientCard;

    private String mVipBasExamFeeltemld;//个人基础体检id
    private String mVipIdExamFeeltem;//个人身份核实id
    private Double mVipPrice;//个人预约单价
    private String mHasVip;//个人预约开关


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_healthy_medical_appoint_detail);
        super.onCreate(savedInstanceState);
        initView();
        onCreateTitleBar();
        initEvents();
        // The progress dialog stays up until initData's callback closes it, which both the success
        // and the error branch do.
        showUnClickableProcessDialog(MedicalAppointmentDetail.this);
        initData();
    }

    @Override
    protected void initView() {
        mList = new ArrayList<MAppointmentDetail>();
        mService = new AppointmentService();
        mListView = (AutoExpandedListView) findViewById(R.id.expandable_listView);
        mAdapter = new ExtAppointDetailAdapter(mList);
        mListView.setAdapter(mAdapter);
        // Extras that were not supplied come back as null and are passed to getAppointDetail as
        // they are.
        mDetailId = getIntent().getStringExtra("detailId");
        mAddrId = getIntent().getStringExtra("addrId");
        mName = getIntent().getStringExtra("name");
        mHospitalAddr = getIntent().getStringExtra("hospitalAddr");
        mWhType = getIntent().getStringExtra("whType");
        mIsTemp = getIntent().getStringExtra("isTemp");
        mPackageNum = getIntent().getStringExtra("packageNum");

        mBtnPersonl = (Button) findViewById(R.id.btn_personal);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        // Both buttons start fully opaque. showData dims them to alpha 100 when booking is
        // unavailable or the personal option is closed.
        mBtnPersonl.getBackground().setAlpha(255);
        mBtnSubmit.getBackground().setAlpha(255);


        mListView.setLoadEnable(false);
        mListView.setGroupIndicator(null);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTci = (TwiceChoiceItem) findViewById(R.id.twice_choice);
        mAloneTable = (LinearLayout) findViewById(R.id.ll_alone_table);
        mTvAlone = (TextView) findViewById(R.id.tv_alone_list);

        // receiver is a field initializer, so it already exists here. It is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("appointmentClose");
        this.registerReceiver(receiver, intentFilter);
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
        //点击提交
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the device's local hour: at 23:15 only the toast appears, while at 22:59
                // the confirmation dialog opens.
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23) {
                    MedicalAppointmentDetail.this.showShortToast("23点到24点之间暂不能预约，请在其他时间预约");
                } else {
                    // The confirmation names the sex of the entry that showData displayed last.
                    final MyDialog dialog = new MyDialog(MedicalAppointmentDetail.this, "提示\n\n\t\t当前您选择的套餐为" + mSex + "性套餐，请确认！");
                    dialog.show();
                    dialog.setClickListener(new MyDialog.ClickListener() {
                        @Override
                        public void onButtonOk() {
                            // The login screen opens only when there is no user id and
                            // UserService.replace() returns false. replace() is called only when
                            // userId is null, because && short-circuits.
                            if (Consts.userId == null && !UserService.replace()) {// 如果未登陆
                                Intent in = new Intent(MedicalAppointmentDetail.this, Login.class);
                                MedicalAppointmentDetail.this.startActivity(in);
                            } else {
                                Intent intent = new Intent(MedicalAppointmentDetail.this, MedicalAppointmentInfo.class);
                                // With an empty list, for example when a refresh emptied it and
                                // the chosen sex was absent, the dialog just closes and no screen
                                // starts.
                                if (mList.isEmpty()) {
                                    dialog.dismiss();
                                    return;
                                } else {
                                    // mList is an ArrayList, which is Serializable; writing it
                                    // into the Intent also needs each element to be serializable.
                                    intent.putExtra("detailList", (Serializable) mList);
                                    intent.putExtra("detailId", mDetailId);
                                    // Double.valueOf parses the price text shown in mTvPrice, so
                                    // "580.00" becomes 580.0; a non-numeric string throws
                                    // NumberFormatException.
                                    intent.putExtra("price", Double.valueOf(mPrice));
                                    intent.putExtra("sex", mSex);
                                    intent.putExtra("packageId", mPackageId);
                                    intent.putExtra("packageName", mName);
                                    intent.putExtra("addrId", mAddrId);
                                    intent.putExtra("hospitalAddr", mHospitalAddr);
                                    intent.putExtra("isNeedPatientCard", isNeedPatientCard);
                                    intent.putExtra("isTemp", mIsTemp);
                                    // Only the standard flow passes isTemp and the VIP fields; the
                                    // personal flow below leaves them out.
                                    intent.putExtra("vipBasExamFeeltemld", mVipBasExamFeeltemld);
                                    intent.putExtra("vipIdExamFeeltem", mVipIdExamFeeltem);
                                    intent.putExtra("vipPrice", mVipPrice);
                                    intent.putExtra("hasVip", mHasVip);
                                    MedicalAppointmentDetail.this.startActivity(intent);
                                }
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onButtonCancel() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // Pull-to-refresh fetches again, and on success mMap is replaced.
        mListView.setOnRefreshListener(new AutoExpandedListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // The right button selects the female entry and the left the male one. Before any data has
        // arrived (mMap is null) it fetches; afterwards it re-renders from the cache without a
        // network call.
        mTci.setButtonClickListener(new TwiceChoiceItem.OnItemButtonClickListener() {
            @Override
            public void rightButtonClick() {
                isFemail = true;
                if (mMap == null) {
                    initData();
                } else {
                    showData(mMap);
                }
            }

            @Override
            public void leftButtonClick() {
                isFemail = false;
                if (mMap == null) {
                    initData();
                } else {
                    showData(mMap);
                }
            }
        });
        mBtnPersonl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPersonalOpen is 0 by default until showData reads "isOpen", so the toast shows
                // until loaded data says the option is open.
                if (isPersonalOpen == 0) {
                    MedicalAppointmentDetail.this.showShortToast("即将开放，敬请期待！");
                } else {
                    final MyDialog dialog = new MyDialog(MedicalAppointmentDetail.this, "提示\n\n\t\t当前您选择的套餐为" + mSex + "性套餐，请确认！");
                    dialog.show();
                    dialog.setClickListener(new MyDialog.ClickListener() {
                        @Override
                        public void onButtonOk() {
                            if (Consts.userId == null && !UserService.replace()) {// 如果未登陆
                                Intent in = new Intent(MedicalAppointmentDetail.this, Login.class);
                                MedicalAppointmentDetail.this.startActivity(in);
                            } else {
                                Intent intent = new Intent(MedicalAppointmentDetail.this, MedicalPersonalAppointmentInfo.class);
                                if (mList.isEmpty()) {
                                    dialog.dismiss();
                                    return;
                                } else {
                                    intent.putExtra("detailList", (Serializable) mList);
                                    intent.putExtra("detailId", mDetailId);
                                    intent.putExtra("price", Double.valueOf(mPrice));
                                    intent.putExtra("sex", mSex);
                                    intent.putExtra("packageId", mPackageId);
                                    intent.putExtra("packageName", mName);
                                    intent.putExtra("addrId", mAddrId);
                                    intent.putExtra("hospitalAddr", mHospitalAddr);
                                    intent.putExtra("isNeedPatientCard", isNeedPatientCard);
                                    MedicalAppointmentDetail.this.startActivity(intent);
                                }
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onButtonCancel() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Both callbacks close the progress dialog and end the refresh animation. On error, mMap and
     * the list keep their earlier contents and only a toast is shown.
     */
    private void initData() {
        mService.getAppointDetail(mDetailId, mName, mIsTemp, mPackageNum, new OnResultListener() {
            @Override
            public void onSuccess(Object obj) {
                closeProcessDialog();
                mListView.onRefreshComplete();
                // The list is cleared and the adapter notified before rendering, so old rows
                // disappear even if showData returns early.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                // Unchecked cast: the service result is treated as a map from sex label to that
                // entry's field map.
                Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) obj;
                mMap = map;
                showData(map);
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                mListView.onRefreshComplete();
                MedicalAppointmentDetail.this.showShortToast(error);
            }
        });
    }

    /**
     * Renders one entry and copies its fields into the instance fields read by the booking
     * buttons. It may be called again with the cached map whenever the toggle changes.
     */
    private void showData(Map<String, Map<String, Object>> map) {
        Map<String, Object> item = null;
        //单套体检
        if (map.size() == 1) {
            mTci.setVisibility(View.GONE);
            mAloneTable.setVisibility(View.VISIBLE);
            // With one key, the toggle is hidden and that key's entry is shown whatever isFemail
            // holds. The key is labelled as key + "性套餐".
            String key = map.keySet().iterator().next();
            mTvAlone.setText(key + "性套餐");
            item = map.get(key);
        } else {
            mTci.setVisibility(View.VISIBLE);
            mAloneTable.setVisibility(View.GONE);
            // This branch also covers an empty map: the lookup then gives null and the method
            // returns early.
            if (isFemail) {
                item = map.get("女");
            } else {
                item = map.get("男");
            }
        }
        // If the chosen sex is absent, all fields and views keep their previous state, except the
        // list that a refresh has already emptied.
        if (item == null) return;
        List<MAppointmentDetail> list = (List<MAppointmentDetail>) item.get("list");
        // "list", "isAppointmentable", "sex" and "price" are read without null checks. A missing
        // "isAppointmentable" throws NullPointerException when unboxed, and a non-Integer value
        // throws ClassCastException.
        int isAppointmentable = (int) item.get("isAppointmentable");
        mSex = (String) item.get("sex");
        mPrice = (String) item.get("price");
        mTvPrice.setText(mPrice);
        // When absent, packageId keeps its earlier value: -1 at first, or the id from an entry
        // shown before.
        if (item.get("packageId") != null)
            mPackageId = (int) item.get("packageId");
        mList.clear();
        // addAll needs a non-null list, so an entry without "list" throws NullPointerException
        // here.
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        //默认展开
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            // Groups are expanded after notifyDataSetChanged, so getGroupCount already counts the
            // new list.
            mListView.expandGroup(i);
        }
        //若不能预约
        if (isAppointmentable == 0) {
            // setClickable(false) stops the submit handler from running; the dimmed background and
            // new text show the disabled state. The personal button is hidden in this case.
            mBtnSubmit.getBackground().setAlpha(100);
            mBtnSubmit.setClickable(false);
            mBtnSubmit.setText("暂不可预约");
            mBtnPersonl.setVisibility(View.GONE);
        } else {
            //可以预约
            mBtnSubmit.getBackground().setAlpha(255);
            // Clickability and full opacity are restored because an earlier entry may have
            // disabled them.
            mBtnSubmit.setClickable(true);
            mBtnSubmit.setText("立即预约");
            mBtnPersonl.setVisibility(View.VISIBLE);
        }
        // isOpen, isNeedPatientCard and the VIP fields below are applied only when present;
        // otherwise they keep the values from the last entry that had them.
        if (item.get("isOpen") != null)
            isPersonalOpen = (int) item.get("isOpen");
        if (isPersonalOpen == 0) {
            // Only dims the button: the click handler itself reads isPersonalOpen to decide
            // between the toast and the booking dialog.
            mBtnPersonl.getBackground().setAlpha(100);
        }
        if (item.get("isNeedPatientCard") != null)
            isNeedPatientCard = (int) item.get("isNeedPatientCard");

        if (item.get("vipBasExamFeeltemld") != null)
            mVipBasExamFeeltemld = (String) item.get("vipBasExamFeeltemld");
        if (item.get("vipIdExamFeeltem") != null)
            mVipIdExamFeeltem = (String) item.get("vipIdExamFeeltem");
        if (item.get("vipPrice") != null)
            mVipPrice = (Double) item.get("vipPrice");
        if (item.get("hasVip") != null)
            mHasVip = (String) item.get("hasVip");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initView.
        this.unregisterReceiver(receiver);
    }

    /**
     * Finishes this screen on an "appointmentClose" broadcast; the intent's contents are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
