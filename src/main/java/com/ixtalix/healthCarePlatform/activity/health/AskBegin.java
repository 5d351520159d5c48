/*
 * Collects a consultation form and submits it through a fixed chain of service calls: an optional
 * picture upload, then addConsult, then addOrder with the new consultation's id. Title and
 * description are required. Disease and department are picked through Filter popups, fed by one
 * getDisAndDeptInfo call per tap, and their ids are kept in fields until submit. Pictures picked
 * from the gallery build up as file paths in mPictures. The blocking progress dialog opened in
 * submit stays up across the whole chain and is closed by whichever step ends it.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.common.Filter;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MConsultResult;
import com.ixtalix.healthCarePlatform.model.MDepartment;
import com.ixtalix.healthCarePlatform.model.MDepartmentSub;
import com.ixtalix.healthCarePlatform.model.MDisease;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发起咨询：标题、病情、病种与科室、图片，提交后生成咨询及其订单，
 * 再以 "closeActivity" 广播关闭选医生的页面并打开我的咨询。
 * extras（均为 String，可缺省）：forwardedId 医生 id，forwardedName 医生姓名，idRows 就诊人档案
 */
public class AskBegin extends BaseActivity {
    public static final int TYPE_CONSULT = 1;//咨询类型，也是订单类型
    private static final int REQUEST_PICTURE = 1;

    private HealthyService mService;
    private Filter mFilter;
    private EditText mEtTitle;
    private EditText mEtContent;
    private TextView mTvDisease;
    private TextView mTvDepart;
    private TextView mTvPictures;
    private String mForwardedId;
    private String mForwardedName;
    private String mIdRows;
    private String mTriageId;
    private String mDeptId;
    private String mSubspecialtyId;
    /**
     * File paths of every picked image, in pick order. Picking the same image twice adds it twice,
     * and nothing here removes one.
     */
    private List<String> mPictures = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_begin);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mService = new HealthyService();
        mFilter = new Filter(this);
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mTvDisease = (TextView) findViewById(R.id.tv_disease);
        mTvDepart = (TextView) findViewById(R.id.tv_depart);
        mTvPictures = (TextView) findViewById(R.id.tv_pictures);
        mForwardedId = getIntent().getStringExtra("forwardedId");
        mForwardedName = getIntent().getStringExtra("forwardedName");
        mIdRows = getIntent().getStringExtra("idRows");
        // The doctor row appears only when a doctor name was passed in; otherwise the consultation
        // goes out with a null doctor id and name.
        if (mForwardedName != null) {
            findViewById(R.id.ll_doctor).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_doctor)).setText(mForwardedName);
        }
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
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
        // Both fields trigger the same data fetch; the flag decides whether the disease chain or
        // the department chain starts.
        mTvDisease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDisAndDept(true);
            }
        });
        mTvDepart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDisAndDept(false);
            }
        });
        mTvPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICTURE);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * 病种或科室选择，选中后记下分诊、科室、亚专科 id
     */
    private void getDisAndDept(final boolean isDisease) {
        // Disease and department lists are fetched again on every tap, not cached.
        showUnClickableProcessDialog(this);
        mService.getDisAndDeptInfo(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                Map<String, Object> map = (Map<String, Object>) result;
                Filter.OnResultBackListener listener = new Filter.OnResultBackListener() {
                    @Override
                    public void onBack(Object result) {
                    }

                    @Override
                    public void onBack(MDisease disease, MDepartment department, MDepartmentSub departmentSub) {
                        // A department-only pick passes a null disease, so an earlier disease and
                        // its triage id are kept.
                        if (disease != null) {
                            mTriageId = String.valueOf(disease.id);
                            mTvDisease.setText(disease.name);
                        }
                        // Department and sub-department ids are replaced on every pick, so
                        // choosing a disease with no departments clears them to null.
                        mDeptId = department == null ? null : String.valueOf(department.deptId);
                        mSubspecialtyId = departmentSub == null ? null : String.valueOf(departmentSub.subId);
                        // Shows the deepest level picked: the sub-department name, else the
                        // department name, else empty text.
                        mTvDepart.setText(departmentSub != null ? departmentSub.subName
                                : department != null ? department.deptName : "");
                    }

                    @Override
                    public void onPictypeBack(MSimpleModel model) {
                    }
                };
                if (isDisease) {
                    mFilter.popDisease(mTvDisease, (List<MDisease>) map.get("diseaseList"), listener);
                } else {
                    mFilter.popConsultDepart(mTvDepart, (List) map.get("deptList"), listener);
                }
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                // handleUnLogin gets the first chance at the error; the toast appears only when it
                // returns false.
                if (!LoginUnuseHandle.handleUnLogin(AskBegin.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an empty result changes nothing, not even the
        // count label.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // The file path comes from the DATA column of the first row. A row without one adds
            // nothing, but the label is still refreshed.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                mPictures.add(cursor.getString(0));
            }
            cursor.close();
        }
        // For example, two successful picks show 已选2张.
        mTvPictures.setText("已选" + mPictures.size() + "张");
    }

    private void submit() {
        final String title = mEtTitle.getText().toString().trim();
        final String content = mEtContent.getText().toString().trim();
        // Text is trimmed first, so input of only spaces counts as empty.
        if (title.length() == 0) {
            showShortToast("请输入标题");
            return;
        }
        if (content.length() == 0) {
            showShortToast("请描述您的病情");
            return;
        }
        showUnClickableProcessDialog(this);
        // Without pictures the upload is skipped, and addConsult gets null for the pictures.
        if (mPictures.isEmpty()) {
            addConsult(title, content, null);
            return;
        }
        mService.uploadPic(mPictures, new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                // The strings in the upload result are joined with commas, so a and b become
                // "a,b".
                addConsult(title, content, TextUtils.join(",", (List<String>) result));
            }

            @Override
            public void onError(final String error) {
                // 图片压缩失败时在后台线程回调
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProcessDialog();
                        showShortToast(error);
                    }
                });
            }
        });
    }

    private void addConsult(String title, String content, String pictures) {
        // Triage, department and sub-department ids may still be null here, since neither pick is
        // required before submit.
        mService.addConsult(mForwardedId, mForwardedName, TYPE_CONSULT, title, content, mTriageId,
                mDeptId, mSubspecialtyId, mIdRows, pictures, new OnResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        addOrder((MConsultResult) result);
                    }

                    @Override
                    public void onError(String error) {
                        // The progress dialog from submit is closed on each failure, so the screen
                        // is not left blocked.
                        closeProcessDialog();
                        showShortToast(error);
                    }
                });
    }

    private void addOrder(final MConsultResult consult) {
        // The order can only be created after the consultation exists, because it needs consultId.
        // That id is parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException.
        mService.addOrder(TYPE_CONSULT, null, null, Integer.valueOf(consult.consultId), new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                closeProcessDialog();
                // The message from the consultation result is shown when present; otherwise a
                // fixed success text is shown.
                showShortToast(consult.message != null ? consult.message : "提交成功");
                // The broadcast carries no extras; receivers match on the action name alone.
                sendBroadcast(new Intent("closeActivity"));
                finish();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });
    }
}
