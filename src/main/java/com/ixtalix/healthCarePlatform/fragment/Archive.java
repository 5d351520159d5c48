/*
 * Archive fragment that shows the user's health archive list. onResume picks one of three panel
 * layouts from Consts.userId, UserService.replace() and Consts.authenticationFlag, then reloads
 * the list and the message badge. initArchiveList fills the shared archiveDataList either from
 * ArchiveService or with two built-in sample records, and the adapter redraws from that same list.
 * Tapping a row opens Conclution, after a sample-report notice when the user is not verified or
 * the row is a demo id. The sync button calls UserService.updateUserReport and starts a background
 * countdown that re-enables the button through mHandler.
 */
package com.ixtalix.healthCarePlatform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.archive.Conclution;
import com.ixtalix.healthCarePlatform.activity.archive.ReportAnalysisList;
import com.ixtalix.healthCarePlatform.activity.archive.ReportCompare;
import com.ixtalix.healthCarePlatform.activity.personal.CompletePersonalInfo;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.Message;
import com.ixtalix.healthCarePlatform.activity.personal.RegisterPhone;
import com.ixtalix.healthCarePlatform.adapter.ArchiveAdapter;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.MyDialog;
import com.ixtalix.healthCarePlatform.commontools.App;
import com.ixtalix.healthCarePlatform.commontools.BaseFragment;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.commontools.ui.BadgeView;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MArchive;
import com.ixtalix.healthCarePlatform.service.ArchiveService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;
import com.ixtalix.healthCarePlatform.sqlite.MessageHelper;

import java.util.ArrayList;
import java.util.List;

//健康档案
public class Archive extends BaseFragment {
    /**
     * Root view, inflated once and returned on every later onCreateView; onDestroyView detaches it
     * from its parent so it can be attached again.
     */
    private View mView;

    /**
     * Red-dot badge on the title bar's right text view; setBadge creates it on the first call and
     * reuses it on later resumes.
     */
    private BadgeView mBadge;

    private TopBar mBar;
    private ArchiveAdapter archiveAdt = null;// 档案适配器
    private ArchiveService archiveService = new ArchiveService();
    /**
     * Backing list handed to archiveAdt; it is cleared and refilled in place so the adapter keeps
     * the same list reference.
     */
    private List<MArchive> archiveDataList = null;
    private AutoListView listView = null;
    private LinearLayout llCompare = null;
    private LinearLayout llAnalysis = null;
    private LinearLayout mLlChooseHospital;
    private LinearLayout mLlmyarchive;
    private LinearLayout mLlLogin;
    private LinearLayout mLlRegister;
    private LinearLayout mLlTips;
    private RelativeLayout mRlUpdate;
    private ImageView mIconVerify;
    private Button mBtnChooseHospital;
    private Button mBtnLogin;
    private Button mBtnRegister;
    private Button mBtnUpdate;
    private ProgressBar mProgressBar;
    private UserService mService;
    /**
     * Seconds left on the sync button countdown; MyCountDownTimer counts it down from 10 and sets
     * it back to 10 when done.
     */
    public int T = 10;
    /**
     * Bound to the looper of the thread that constructs the fragment; MyCountDownTimer posts its
     * button changes through it.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Setup runs only on the first call. onCreateTitleBar runs first so that mBar and
        // mProgressBar exist. initEvents must follow initView because it attaches listeners to the
        // views that initView finds.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_archive, null);
            onCreateTitleBar();
            initView();
            initEvents();
        }
        return mView;
    }

    @Override
    protected void initView() {
        mService = new UserService();
        listView = (AutoListView) mView.findViewById(R.id.lv_archive);
        listView.setHeaderDividersEnabled(false);
        llCompare = (LinearLayout) mView.findViewById(R.id.ll_compare);
        llAnalysis = (LinearLayout) mView.findViewById(R.id.ll_analysis);
        mLlmyarchive = (LinearLayout) mView.findViewById(R.id.ll_myarchive);
        archiveDataList = new ArrayList<MArchive>();
        // The adapter wraps archiveDataList itself, so rows change only through clear/addAll on
        // that list followed by notifyDataSetChanged.
        archiveAdt = new ArchiveAdapter(App.getContext(), archiveDataList, listView);// 适配器
        mIconVerify = (ImageView) mView.findViewById(R.id.icon_verify);
        listView.setAdapter(archiveAdt);
        mBtnLogin = (Button) mView.findViewById(R.id.btn_login);
        mBtnUpdate = (Button) mView.findViewById(R.id.btn_update);
        mBtnRegister = (Button) mView.findViewById(R.id.btn_register);
        mLlLogin = (LinearLayout) mView.findViewById(R.id.ll_login);
        mLlRegister = (LinearLayout) mView.findViewById(R.id.ll_register);
        mLlTips = (LinearLayout) mView.findViewById(R.id.ll_tips);
        mRlUpdate = (RelativeLayout) mView.findViewById(R.id.rl_update);
        mLlChooseHospital = (LinearLayout) mView
                .findViewById(R.id.ll_choose_hospital);
        mBtnChooseHospital = (Button) mView.findViewById(R.id.btn_choose_hospital);
    }

    @Override
    // 设置标题
    protected void onCreateTitleBar() {
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress);
        mBar = (TopBar) mView.findViewById(R.id.titlebar);
        // With no Consts.userId, both title-bar buttons open Login. Otherwise the right button
        // opens Message and the left one opens CompletePersonalInfo.
        mBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
                if (Consts.userId == null) {
                    Intent intent1 = new Intent(getActivity(), Login.class);
                    startActivity(intent1);
                } else {
                    Intent intent2 = new Intent(getActivity(), Message.class);
                    startActivity(intent2);
                }

            }

            @Override
            public void leftButtonOnClick() {
                if (Consts.userId == null) {
                    Intent intent1 = new Intent(getActivity(), Login.class);
                    startActivity(intent1);
                } else {
                    Intent intent = new Intent(getActivity(), CompletePersonalInfo.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        llCompare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), ReportCompare.class);
                startActivity(intent);
            }
        });
        llAnalysis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), ReportAnalysisList.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                // The row's id and exam-type text are parsed to ints and passed to Conclution as
                // the extras idRow and examType.
                final Intent i = new Intent(getActivity(), Conclution.class);
                TextView tvId = (TextView) view.findViewById(R.id.archive_item_id);
                TextView tvExamType = (TextView) view.findViewById(R.id.archive_item_exam_type);
                // Rows lacking the id view are ignored. Only tvId is checked, so tvExamType must exist
                // whenever tvId does.
                if (tvId == null) {
                    return;
                }
                final String idstr = tvId.getText().toString();
                final String examTypestr = tvExamType.getText().toString();
                // The sample-report notice comes first when there is no user id,
                // authenticationFlag is 0, or the id is listed in Consts.demoIds. OK still opens
                // the report and Cancel only closes the dialog.
                if (Consts.userId == null || Consts.authenticationFlag == 0
                        || Consts.demoIds.contains(idstr)) {
                    final MyDialog dilog = new MyDialog(getActivity(),
                            "提示\n您当前浏览的是示例报告，非本人体检报告。如果您想查看自己的报告，请点击左上角的选择绑定医院!"); // 弹出提示，表明当前浏览的为示例
                    dilog.show();
                    dilog.setClickListener(new MyDialog.ClickListener() {
                        @Override
                        public void onButtonOk() {
                            dilog.dismiss();
                            if (idstr != null) {
                                i.putExtra("idRow", Integer.parseInt(idstr));
                                i.putExtra("examType", Integer.parseInt(examTypestr));
                                startActivity(i);
                            }
                        }

                        @Override
                        public void onButtonCancel() {
                            dilog.dismiss();
                        }
                    });
                } else {
                    // A verified user tapping a non-demo row goes straight to Conclution with the
                    // same extras.
                    if (idstr != null) {
                        i.putExtra("idRow", Integer.parseInt(idstr));
                        i.putExtra("examType", Integer.parseInt(examTypestr));
                        startActivity(i);
                    }
                }
            }
        });

        mLlmyarchive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Login opens only when there is no user id and UserService.replace() is false,
                // the same test onResume uses for the logged-out layout.
                if (Consts.userId == null && !UserService.replace()) {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CompletePersonalInfo.class);
                    startActivity(intent);
                }
            }
        });

        // Pull-to-refresh reruns initArchiveList, which chooses the server or the demo path again.
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initArchiveList();
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), RegisterPhone.class);
                // addFlags ORs RegisterPhone.REGISTER_FLAG into the intent's flag bits.
                intent.addFlags(RegisterPhone.REGISTER_FLAG);
                startActivity(intent);
            }
        });
        mBtnChooseHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), CompletePersonalInfo.class);
                startActivity(intent);
            }
        });

        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the countdown starts so it cannot be pressed
                // again. Only MyCountDownTimer enables it again, about ten seconds later, whether
                // or not the sync succeeded.
                mBtnUpdate.setEnabled(false);
                new Thread(new MyCountDownTimer()).start(); // 开始计时，然后发送同步报告请求
                mService.updateUserReport(new OnResultListener() {

                    @Override
                    public void onSuccess(Object object) {
                        closeProcessDialog();
                        showShortToast("同步成功");
                        // After a successful sync the list is reloaded so that newly synced
                        // reports appear.
                        initArchiveList();
                    }

                    @Override
                    public void onError(String result) {
                        closeProcessDialog();
                    }
                });

            }
        });
    }

    /**
     * Runs on its own thread. For each T from 10 down to 1 it posts a UI update that shows the
     * number, then sleeps one second, so the button reads 10, 9, … 1 over about ten seconds. At 0
     * it posts a restore of the enabled 同步 button.
     */
    class MyCountDownTimer implements Runnable {

        @Override
        public void run() {
            while (T > 0) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mBtnUpdate.setEnabled(false);
                        mBtnUpdate.setText(String.valueOf(T));
                        mBtnUpdate.setBackgroundResource(R.drawable.shape2);
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                T--;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBtnUpdate.setEnabled(true);
                    mBtnUpdate.setText("同步");
                    mBtnUpdate.setBackgroundResource(R.drawable.shape);
                }
            });
            // Resetting T lets the next press start again from 10.
            T = 10;
        }
    }

    // 检查是否登陆，判断不同的显示方式
    @Override
    public void onResume() {
        super.onResume();
        // With no user id and UserService.replace() false, the login and register entries show and
        // sync is hidden. When logged in with authenticationFlag 0, hospital choice and the
        // unverified icon show. Any other flag shows the tips and sync row and hides the personal
        // archive entry.
        if (Consts.userId == null && !UserService.replace()) {
            mLlLogin.setVisibility(View.VISIBLE);
            mLlRegister.setVisibility(View.VISIBLE);
            mLlTips.setVisibility(View.GONE);
            mRlUpdate.setVisibility(View.GONE);
            mLlChooseHospital.setVisibility(View.GONE);
            mLlmyarchive.setVisibility(View.VISIBLE);
            mIconVerify.setImageDrawable(getResources()
                    .getDrawable(R.drawable.icon_verify_complete));
        } else {
            mLlLogin.setVisibility(View.GONE);
            mLlRegister.setVisibility(View.GONE);
            if (Consts.authenticationFlag == 0) {
                mLlmyarchive.setVisibility(View.VISIBLE);
                mIconVerify.setImageDrawable(getResources().getDrawable(R.drawable.icon_verify));
                mLlChooseHospital.setVisibility(View.VISIBLE);
                mLlTips.setVisibility(View.GONE);
                mRlUpdate.setVisibility(View.GONE);
            } else {
                mLlmyarchive.setVisibility(View.GONE);
                mLlChooseHospital.setVisibility(View.GONE);
                mLlTips.setVisibility(View.VISIBLE);
                mRlUpdate.setVisibility(View.VISIBLE);
            }
        }
        // List and badge reload on every resume, so returning from Login, CompletePersonalInfo or
        // Message refreshes them.
        initArchiveList();
        setBadge();
    }

    /**
     * Shows the red dot when MessageHelper reports news and hides it otherwise; position, drawable
     * and margin are reapplied on each call.
     */
    private void setBadge() {

        MessageHelper messageHelper = new MessageHelper(getActivity());
        if (mBadge == null) {
            mBadge = new BadgeView(getActivity(), mBar.getRightTextView());
        }
        mBadge.setBadgePosition(2);
        mBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_dot));
        mBadge.setBadgeMargin(0, 0);

        if (messageHelper.isHasNews()) {
            mBadge.show();
        } else {
            if (mBadge != null) {
                mBadge.hide();
            }
        }
    }

    private void initArchiveList() {
        // Server records are fetched only when UserService.replace() is true and
        // authenticationFlag is 1; every other case shows the demo records.
        if (UserService.replace() && (Consts.authenticationFlag == 1)) {
            // A new listener is set before each request, and results arrive through it rather than
            // as a return value of getArchiveList.
            archiveService.setResultListener(new OnResultListener() {

                @Override
                public void onSuccess(Object object) {
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // The result size passed is 1 whatever the record count; the footer is removed
                    // only when at least one record came back.
                    listView.setResultSize(1);
                    endProgress(mProgressBar);
                    archiveDataList.clear();
                    archiveDataList.addAll((List<MArchive>) object);
                    if (!archiveDataList.isEmpty()) {
                        listView.removeFooter();
                    }
                    archiveAdt.notifyDataSetChanged();

                }

                @Override
                public void onError(String result) {
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    listView.setResultSize(0);
                    // The exact error text unLogin sends the user to Login; any other error text
                    // is shown as a toast.
                    if ("unLogin".equals(result)) {
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    } else {
                        showShortToast(result);
                    }
                }
            });
            archiveService.getArchiveList();
        } else {
            // The demo branch fills the list synchronously and finishes the refresh and load
            // states at once, since no request is made.
            if (archiveDataList != null) {
                archiveDataList.clear();
                archiveDataList.addAll(initDemoData());
                listView.onRefreshComplete();
                listView.onLoadComplete();
                listView.setResultSize(1);
                listView.removeFooter();
                archiveAdt.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view lets onCreateView return it to a new container later.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    /**
     * Two fixed sample records with ids 1 and 2; these are the ids the row click handler parses as
     * idRow.
     */
    public List<MArchive> initDemoData() {
        List<MArchive> demoData = new ArrayList<MArchive>();
        MArchive feellData1 = new MArchive(1, "四川大学华西空港医院", "2014-04-18 体检报告", null);
        MArchive feellData2 = new MArchive(2, "四川大学华西空港医院", "2012-12-21 体检报告", null);
        demoData.add(feellData1);
        demoData.add(feellData2);
        return demoData;
    }
    
}
