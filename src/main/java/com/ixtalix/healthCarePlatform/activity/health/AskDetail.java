/*
 * Shows one consultation's messages and the actions its status allows, and reports status changes
 * back to the screen that opened it. getData reloads the whole message list, scrolls to the last
 * message and marks it read; it runs again after every sent message or picture. The status sets up
 * the UI once, at creation: the input bar for 1, the change-doctor and refund row for 1 and 12,
 * and the title action of ending (1) or scoring (5). Ending, scoring and refunding all finish
 * through backWithStatus. Changing the doctor goes through ConsultChooseDoctorList and comes back
 * in onActivityResult.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.AskDetailAdapter;
import com.ixtalix.healthCarePlatform.common.MyDialog;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MConsult;
import com.ixtalix.healthCarePlatform.service.AskService;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 咨询对话。extras：consultId、status、position、title、content。
 * 进行中（1）可发消息和图片、结束咨询、换医生或退款；需重新选医生（12）可换医生或退款；已结束（5）可评价。
 * 状态有变化时以结果码 2 返回 status、position 和 score；换医生后以 4 返回，列表重新加载
 */
public class AskDetail extends BaseActivity {
    private static final String STATUS_DEALING = "1";
    private static final String STATUS_FINISH = "5";
    /**
     * Only sent back as a result; no screen state here depends on it.
     */
    private static final String STATUS_REFUND = "4";
    private static final String STATUS_REFUSED = "12";
    /**
     * The two kinds passed to refundOrChangeDoctor, which serves both requests.
     */
    private static final String TYPE_REFUND = "1";
    private static final String TYPE_CHANGE_DOCTOR = "2";
    private static final int REQUEST_CHANGE_DOCTOR = 1;
    private static final int REQUEST_PICTURE = 2;

    private HealthyService mService;
    private AskService mAskService;
    private String mConsultId;
    /**
     * Read by the title-bar handler at click time, so once changeDoctor sets it to 12 the right
     * button matches neither branch and does nothing.
     */
    private String mStatus;
    private String mDoctorId;
    /**
     * Shared with AskDetailAdapter; it is cleared and refilled in place so the adapter keeps the
     * same list object.
     */
    private List<Object> mList;
    private AskDetailAdapter mAdapter;
    private ListView mListView;
    private TopBar mTitleBar;
    private TextView mTvDoctor;
    private EditText mEtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_detail);
        initView();
        onCreateTitleBar();
        initEvents();
        // This dialog is closed by getData's callbacks.
        showUnClickableProcessDialog(this);
        getData();
    }

    @Override
    protected void initView() {
        mService = new HealthyService();
        mAskService = new AskService();
        mConsultId = getIntent().getStringExtra("consultId");
        mStatus = getIntent().getStringExtra("status");
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        mTvDoctor = (TextView) findViewById(R.id.tv_doctor);
        mEtMessage = (EditText) findViewById(R.id.et_message);
        mListView = (ListView) findViewById(R.id.list_view);
        mList = new ArrayList<Object>();
        mAdapter = new AskDetailAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // These views are only ever made visible here; a later status change hides only ll_input,
        // in onActivityResult.
        if (STATUS_DEALING.equals(mStatus)) {
            findViewById(R.id.ll_input).setVisibility(View.VISIBLE);
        }
        if (STATUS_DEALING.equals(mStatus) || STATUS_REFUSED.equals(mStatus)) {
            findViewById(R.id.ll_refused).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreateTitleBar() {
        mTitleBar = (TopBar) findViewById(R.id.titlebar);
        mTitleBar.setTitle(getIntent().getStringExtra("title"));
        if (STATUS_DEALING.equals(mStatus)) {
            mTitleBar.getRightTextView().setText("结束咨询");
        } else if (STATUS_FINISH.equals(mStatus)) {
            mTitleBar.getRightTextView().setText("评价");
        }
        mTitleBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
                if (STATUS_DEALING.equals(mStatus)) {
                    finishConsult();
                } else if (STATUS_FINISH.equals(mStatus)) {
                    showScore();
                }
            }

            @Override
            public void leftButtonOnClick() {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICTURE);
            }
        });
        findViewById(R.id.btn_change_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDoctor();
            }
        });
        findViewById(R.id.btn_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refund();
            }
        });
    }

    private void getData() {
        mService.getConsultInfo(mConsultId, 0, new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                Map<String, Object> map = (Map<String, Object>) result;
                mList.clear();
                mList.addAll((List<Object>) map.get("consultList"));
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mList.size() - 1);
                // doctorId is kept for the change-doctor screen; doctorName updates the label only
                // when present.
                mDoctorId = (String) map.get("doctorId");
                if (map.get("doctorName") != null) {
                    mTvDoctor.setText("医生：" + map.get("doctorName"));
                }
                // The read mark goes to the last message only, so an empty conversation sends
                // nothing.
                if (mList.isEmpty()) {
                    return;
                }
                // 对话已读
                mService.updateConsultRecordAttr(String.valueOf(((MConsult) mList.get(mList.size() - 1)).id), new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                // handleUnLogin is tried first; only an error it does not handle is shown.
                if (!LoginUnuseHandle.handleUnLogin(AskDetail.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    /**
     * Whitespace-only text is refused with a toast before anything is sent.
     */
    private void send() {
        String content = mEtMessage.getText().toString().trim();
        if (content.length() == 0) {
            showShortToast("请输入咨询内容");
            return;
        }
        // A text message goes out with an empty file list; a picture goes out with empty text
        // instead.
        addRecord(content, new ArrayList<String>(), AskDetailAdapter.TYPE_TEXT);
    }

    private void addRecord(String content, List<String> files, int type) {
        showUnClickableProcessDialog(this);
        // On success the input box is cleared and getData reloads the list; getData's callback
        // then closes the dialog opened here.
        mService.addConsultRecord(mConsultId, content, files, null, type,
                new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        mEtMessage.setText("");
                        getData();
                    }

                    @Override
                    public void onError(String error) {
                        closeProcessDialog();
                        showShortToast(error);
                    }
                });
    }

    private void finishConsult() {
        final MyDialog dialog = new MyDialog(this, "确定结束本次咨询吗？");
        dialog.show();
        dialog.setClickListener(new MyDialog.ClickListener() {
            @Override
            public void onButtonOk() {
                dialog.dismiss();
                // The confirmation dialog closes before the request, and no progress dialog covers
                // this call.
                mAskService.updateConsultStatus(mConsultId, new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // Success returns status 5 with a null score.
                        backWithStatus(STATUS_FINISH, null);
                    }

                    @Override
                    public void onError(String error) {
                        showShortToast(error);
                    }
                });
            }

            @Override
            public void onButtonCancel() {
                dialog.dismiss();
            }
        });
    }

    private void showScore() {
        final String[] scores = {"5分 非常满意", "4分 满意", "3分 一般", "2分 不满意", "1分 很不满意"};
        new AlertDialog.Builder(this).setTitle("评价本次咨询").setItems(scores, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Items run from 5 down to 1, so the tapped index maps to 5 - which: index 0 gives
                // 5, and index 4 gives 1.
                final String score = String.valueOf(5 - which);
                mAskService.score(mConsultId, score, new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        showShortToast("评价成功");
                        // The status stays 5, and the chosen score travels with it as a string.
                        backWithStatus(STATUS_FINISH, score);
                    }

                    @Override
                    public void onError(String error) {
                        showShortToast(error);
                    }
                });
            }
        }).show();
    }

    /**
     * 进行中的咨询先申请换医生，再选医生；选定后结果码 3
     */
    private void changeDoctor() {
        // Only statuses 1 and 12 show this button. For 12 the change has already been requested,
        // so the doctor list opens at once.
        if (!STATUS_DEALING.equals(mStatus)) {
            chooseDoctor();
            return;
        }
        showUnClickableProcessDialog(this);
        mAskService.refundOrChangeDoctor(mConsultId, TYPE_CHANGE_DOCTOR, new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                showShortToast((String) result);
                // Switched to 12 locally before the doctor list opens, so a later tap on this
                // button skips the request.
                mStatus = STATUS_REFUSED;
                chooseDoctor();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });
    }

    private void chooseDoctor() {
        Intent intent = new Intent(AskDetail.this, ConsultChooseDoctorList.class);
        // The change-doctor mode travels in the intent's flags field, not as an extra.
        intent.setFlags(ConsultChooseDoctorList.TYPE_CHANGE_DOCTOR);
        // The current doctor id stays null until getData has succeeded once.
        intent.putExtra("doctorId", mDoctorId);
        intent.putExtra("consultId", mConsultId);
        startActivityForResult(intent, REQUEST_CHANGE_DOCTOR);
    }

    private void refund() {
        showUnClickableProcessDialog(this);
        mAskService.refundOrChangeDoctor(mConsultId, TYPE_REFUND, new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                showShortToast((String) result);
                // A refund ends this screen with status 4, without reloading anything.
                backWithStatus(STATUS_REFUND, null);
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });
    }

    private void backWithStatus(String status, String score) {
        Intent data = new Intent();
        data.putExtra("status", status);
        // position is echoed back from the launching intent, or -1 if it carried none.
        data.putExtra("position", getIntent().getIntExtra("position", -1));
        data.putExtra("score", score);
        // Result code 2 always carries status, position and score; score is null except after
        // scoring.
        setResult(2, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked picture is sent at once as a message of its own.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    addRecord("", Collections.singletonList(cursor.getString(0)), AskDetailAdapter.TYPE_PICTURE);
                }
                cursor.close();
            }
        }
        // A picture result stops here; only the doctor-change request continues.
        if (requestCode != REQUEST_CHANGE_DOCTOR) {
            return;
        }
        // 申请换医生后咨询已转为待重新选医生，列表需要重新加载；结果码 3 为已更换
        setResult(4);
        // With result code 3 this screen finishes, keeping the 4 already set. Any other code keeps
        // it open with the input bar hidden and the title action cleared, matching the
        // waiting-for-doctor state.
        if (resultCode == 3) {
            finish();
        } else {
            findViewById(R.id.ll_input).setVisibility(View.GONE);
            mTitleBar.getRightTextView().setText("");
        }
    }
}
