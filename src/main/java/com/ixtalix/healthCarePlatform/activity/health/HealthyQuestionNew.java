/*
 * Runs a health questionnaire screen. It loads the questionnaire for an appointment and shows a
 * welcome page, then reveals questions one at a time on the current group's page as each is
 * answered, moving to the next group's page when the next button is tapped. Answers live in
 * values, keyed by question id, and showMap records which questions were rendered so none is
 * appended twice. Navigation follows option jump targets, question next ids or list order,
 * filtered by show/hide rules that read earlier answers. When nothing follows, the button becomes
 * a submit button and saveAnwsers posts every stored answer with start and end times.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.MyCheckBox;
import com.ixtalix.healthCarePlatform.common.MyDialog;
import com.ixtalix.healthCarePlatform.commontools.BaseActivityNoSwipe;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.commontools.utils.DateUtil;
import com.ixtalix.healthCarePlatform.commontools.utils.DensityUtil;
import com.ixtalix.healthCarePlatform.model.MGroup;
import com.ixtalix.healthCarePlatform.model.MQuestion;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一页一页的显示
 */
public class HealthyQuestionNew extends BaseActivityNoSwipe {
    //类型（1:个人体检，2：套餐体检，3：自由预约）
    public final static int TYPE_PERSONAL = 1;
    /**
     * mType takes one of these three values from the intent and is only passed on to saveAnwsers.
     */
    public final static int TYPE_APPOINTMENTDETAIL = 2;
    public final static int TYPE_NORMAL = 3;
    //题目类型（1:单选，2多选，3：判断，4：填空，5：矩阵）
    public final static int TYPE_SINGLE_CHOICE = 1;
    /**
     * Judge questions reuse the single-choice view; TYPE_MATRIX has no case in showQuestions'
     * switch, so a matrix question is marked shown but adds no view.
     */
    public final static int TYPE_MUTI_CHOICE = 2;
    public final static int TYPE_JUDGE = 3;
    public final static int TYPE_FILL_BANK = 4;
    public final static int TYPE_MATRIX = 5;
    /**
     * Holds the views of the current group's page only; it is cleared when the next button moves
     * to another group.
     */
    private LinearLayout mContent;
    private ScrollView svContent;
    /**
     * Shown only when a page ends (next group pending) or, after lastQuestion, as the submit
     * button.
     */
    private Button mBtnNext;
    private TextView mTvCurrent;
    private HealthyService mService;
    private LayoutInflater mInflater;
    //组集合
    private List<MGroup> mList;
    //题目集合
    private List<MGroup.Question> mQuestionList;
    private Button mBtnStart;
    /**
     * Set by the load callback in initData; the start button reads its groups and saveAnwsers
     * reads its hospitalCode and id.
     */
    private MQuestion questions;
    private TextView tvTitle, tvLeft, tvContent, tvRight;
    private ScrollView svPage;
    /**
     * Defaults to -1 when the intent has no extra; sent with both the load and the save request.
     */
    private int appointmentId;
    private String mSex;
    //是否是最后一题
    private boolean isLastQuestion = false;
    //题目长度
    private int mQuestionLength = 0;
    //当前组
    private int mCurrentGroup = -1;
    private int mType;
    /**
     * One entry per question id holding pageId, group, arrId, type, val and usually itemId and
     * score; each change replaces the whole entry, so only the latest answer is kept.
     */
    private Map<Integer, Map> values;//存放每道题目的答案
    /**
     * Only true is ever stored, so callers test for a non-null entry to know a question was
     * already rendered.
     */
    private Map<Integer, Boolean> showMap;//记录显示过的题目id
    private JSONArray mResultJa;
    /**
     * Both use the format yyyy-MM-dd HH:mm:ss; startTime is stamped when the first question
     * appears and endTime when submit is tapped.
     */
    private String startTime, endTime;
    /**
     * The first question of the next page, found when the answer chain reaches a different group;
     * the next button will not change page while it is null.
     */
    private MGroup.Question nextQuestion = null;
    /**
     * Not used here except to forward it to the success screen.
     */
    private int mPackageId = -1;

    /**
     * The content view, views, title bar, listeners and the load request are all set up before the
     * base class's onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_healthy_question_new);
        initView();
        onCreateTitleBar();
        initEvents();
        initData();
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the first back key event opens the leave confirmation; repeated events go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collections are created here, before any listener can write to them; int extras fall back to
     * -1 and the sex extra may be null.
     */
    @Override
    protected void initView() {
        showMap = new HashMap<Integer, Boolean>();
        values = new HashMap<Integer, Map>();
        mQuestionList = new ArrayList<MGroup.Question>();
        mService = new HealthyService();
        mInflater = LayoutInflater.from(getApplicationContext());
        svContent = (ScrollView) findViewById(R.id.scroll_view);
        mContent = (LinearLayout) findViewById(R.id.content);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mTvCurrent = (TextView) findViewById(R.id.tv_current);
        mResultJa = new JSONArray();
        tvTitle = (TextView) findViewById(R.id.welcome_title);
        tvLeft = (TextView) findViewById(R.id.welcome_left);
        tvContent = (TextView) findViewById(R.id.welcome_content);
        tvRight = (TextView) findViewById(R.id.welcome_right);
        mBtnStart = (Button) findViewById(R.id.btn_start);
        svPage = (ScrollView) findViewById(R.id.scroll_view_welcome);
        appointmentId = getIntent().getIntExtra("appointmentId", -1);
        mSex = getIntent().getStringExtra("sex");
        mPackageId = getIntent().getIntExtra("packageId", -1);
        mType = getIntent().getIntExtra("type", -1);
    }

    /**
     * The left button opens the same confirmation as the back key; the right button does nothing.
     */
    @Override
    protected void onCreateTitleBar() {
        TopBar topBar = (TopBar) findViewById(R.id.titlebar);
        topBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void leftButtonOnClick() {
                onBack();
            }

            @Override
            public void rightButtonOnClick() {
            }
        });
    }

    @Override
    protected void initEvents() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The required check runs first, so an empty required answer blocks both the page
                // change and the submit.
                if (!checkRequire()) {
                    return;
                }
                // With no next page computed and the end not reached yet, the tap is ignored.
                if (nextQuestion == null && !isLastQuestion) {
                    return;
                }
                // The button and its 45dp bottom padding are removed; showQuestions restores both
                // when the new page ends.
                mBtnNext.setVisibility(View.GONE);
                svContent.setPadding(0, 0, 0, 0);
                if (!isLastQuestion) {
                    mContent.removeAllViews();
                    // Setting mCurrentGroup first makes showQuestions take its same-group branch,
                    // so this question is rendered instead of being treated as another group
                    // change.
                    mCurrentGroup = nextQuestion.group;
                    showQuestions(nextQuestion);
                    // The scroll is posted so it runs after the new views are laid out.
                    svContent.post(new Runnable() {
                        public void run() {
                            svContent.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    mTvCurrent.setText("( " + getIndexOfQuestion(nextQuestion) + "% ) 当前页：" + findGroupNameById(nextQuestion.group));
                } else {
                    // endTime is stamped only here, just before the answers are sent.
                    endTime = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                    saveAnwsers();
                }
            }
        });
        // Flattens every group's questions into mQuestionList in group order and numbers them from
        // 1 across groups; with groups of 2 and 3 questions, the indices are 1-2 and 3-5.
        mBtnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                svPage.setVisibility(View.GONE);
                mList = questions.groups;
                int index = 0;
                for (int i = 0; i < mList.size(); i++) {
                    MGroup mGroup = mList.get(i);
                    List<MGroup.Question> arr = mGroup.arr;
                    for (int j = 0; j < arr.size(); j++) {
                        MGroup.Question question = arr.get(j);
                        index++;
                        question.index = index;
                        mQuestionList.add(question);
                    }
                }
                // mQuestionLength is the divisor of the progress percentage; with no questions,
                // nothing is shown and startTime stays unset.
                mQuestionLength = mQuestionList.size();
                if (mQuestionLength > 0) {
                    MGroup.Question question = mQuestionList.get(0);
                    // mCurrentGroup is still -1 here, so showQuestions takes its first-run branch
                    // and renders this question.
                    showQuestions(question);
                    startTime = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                }
            }
        });
    }

    /**
     * Only questions that already have an entry in values are examined; an entry is empty when its
     * val is the empty string, as after unchecking a choice or clearing a text field. Which empty
     * required question is reported first follows HashMap iteration order.
     */
    private boolean checkRequire() {

        for (Integer questionId : values.keySet()) {
            Map map = values.get(questionId);
            String value = (String) map.get("val");
            if (("").equals(value)) {
                MGroup.Question question = findQuestionById(questionId);
                if (question.required) {
                    showShortToast("第" + question.index + "题为必答题!");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 显示Question
     *
     * @param question
     */
    private void showQuestions(final MGroup.Question question) {
        // Three cases by mCurrentGroup: -1 is the very first question, so progress is shown and it
        // is rendered; a different group means this page is finished, so the question is only
        // stored as nextQuestion and the next button revealed; the same group renders it on this
        // page.
        if (mCurrentGroup == -1) {
            //第一次开始答问卷
            mTvCurrent.setVisibility(View.VISIBLE);
            mTvCurrent.setText("( " + getIndexOfQuestion(question) + "% ) 当前页：" + findGroupNameById(question.group));
        } else if (mCurrentGroup != question.group) {
            //下一个组
            MGroup currentGroup = findGroupById(question.group);
            MGroup.Question resultQuestion = question;
            // A group's rule is applied only when crossing into that group; an empty rule string
            // skips the check.
            if (resultQuestion != null && currentGroup.rule != null && !("").equals(currentGroup.rule)) {
                //判断组级规则
                resultQuestion = checkRule(question, currentGroup.rule, question.group);
                if (resultQuestion == null) {
                    //说明这个组所有下的题都不显示
                    lastQuestion();
                    return;
                }
            }
            nextQuestion = resultQuestion;
            mBtnNext.setVisibility(View.VISIBLE);
            // The 45dp padding keeps the last question visible above the next button.
            svContent.setPadding(0, 0, 0, DensityUtil.dip2px(45));
            svContent.fullScroll(ScrollView.FOCUS_DOWN);
            return;
        } else {
            //相同的
            mTvCurrent.setText("( " + getIndexOfQuestion(question) + "% ) 当前页：" + findGroupNameById(question.group));
        }

        // The question is marked shown before its view is built, so any other answer chain that
        // reaches it stops instead of adding it again.
        mCurrentGroup = question.group;
        showMap.put(question.id, true);
        switch (question.type) {
            case TYPE_SINGLE_CHOICE:// 单选
                getSingleChoiceView(question);
                break;
            case TYPE_MUTI_CHOICE:// 多选
                getMutiChoiceView(question);
                break;
            case TYPE_JUDGE:// 判断
                getSingleChoiceView(question);
                break;
            case TYPE_FILL_BANK:// 填空
                getFillBankView(question);
                break;
            default:
                break;
        }
        // Posted so the scroll to the newly added question runs after layout.
        svContent.post(new Runnable() {
            public void run() {
                svContent.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        // An optional question does not wait for an answer: its successor is found at once and
        // either rendered here or offered through the next button, so optional questions chain
        // until a required one or a page end.
        if (!question.required && question.group == mCurrentGroup) {
            //该题是ALL 显示下一题 判断当前组是不是最后一题
            MGroup.Question nextQuestion = findNextQuestion(question.id, 0, question.next, 0);
            if (nextQuestion != null) {
                this.nextQuestion = nextQuestion;
                if (nextQuestion.group != mCurrentGroup) {
                    mBtnNext.setVisibility(View.VISIBLE);
                    svContent.setPadding(0, 0, 0, DensityUtil.dip2px(45));
                    svContent.fullScroll(ScrollView.FOCUS_DOWN);
                } else {
                    Boolean showed = showMap.get(this.nextQuestion.id);
                    // Already rendered means an earlier chain reached it, so this chain stops.
                    if (showed != null) {
                        return;
                    }
                    showQuestions(this.nextQuestion);
                }
            } else {
                lastQuestion();
            }
        }
    }

    /**
     * 显示单选布局
     */
    private void getSingleChoiceView(final MGroup.Question question) {
        // The tv_title_id text holds the question id; the listener reads it back to find the
        // current question.
        final View view = mInflater.inflate(R.layout.view_muti_choice, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        final TextView id = (TextView) view.findViewById(R.id.tv_title_id);
        TextView require = (TextView) view.findViewById(R.id.tv_require);
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_tip);
        final LinearLayout checkboxGroup = (LinearLayout) view.findViewById(R.id.checkbox_group);

        title.setText(question.index + "、（单选）" + question.title);
        id.setText(String.valueOf(question.id));
        if (question.prompt != null && !("").equals(question.prompt)) {
            tvPrompt.setText(question.prompt);
            tvPrompt.setVisibility(View.VISIBLE);
        }

        // If any option has a nonzero jump, a warning is shown and, after the first selection,
        // every box in the block is disabled.
        boolean isJump = false;

        for (int i = 0; i < question.items.size(); i++) {
            MGroup.Question.Item item = question.items.get(i);
            if (item.jump != 0) {
                isJump = true;
            }
        }
        if (isJump) {
            require.setText("说明：选项会影响题目设置，一旦选择就无法修改，请仔细查看");
            require.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < question.items.size(); i++) {
            View item = mInflater.inflate(R.layout.view_group_research_item, null);
            final MGroup.Question.Item option = question.items.get(i);
            final MyCheckBox checkBox = (MyCheckBox) item.findViewById(R.id.checkbox);
            checkBox.setHeight(DensityUtil.dip2px(35));
            checkBox.setWidth(DensityUtil.dip2px(800));

            try {
                checkBox.setText(option.title);
                // The view id becomes the option id so boxes can be compared and mapped back to
                // options; if parsing fails the stack trace is printed and the box keeps its
                // previous id.
                checkBox.setId(Integer.valueOf(String.valueOf(option.id)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            final boolean isJumpFinal = isJump;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String val = "";
                    String itemId = "";

                    // Checking one box unchecks the others, giving radio behaviour. Unchecking a
                    // box fires its own listener, which stores an empty answer, but this
                    // listener's put runs afterwards and overwrites it.
                    if (isChecked) {
                        for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
                            if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
                                MyCheckBox box = (MyCheckBox) checkboxGroup.getChildAt(i);
                                if (box.isChecked()) {
                                    if (box.getId() != checkBox.getId()) {
                                        box.setChecked(false);
                                    } else {
                                        // The 1-based position among the options; prompt
                                        // TextViews between them are not counted.
                                        val = "" + (question.items.indexOf(option) + 1);
                                        itemId = "" + (new Integer(checkBox.getId()));
                                    }
                                }
                            }
                        }
                    } else {
                        values.remove(values.get(question.id));
                    }
                    // An entry is stored even on uncheck, with empty val and itemId, which
                    // checkRequire treats as unanswered.
                    Map map = new HashMap();
                    map.put("pageId", question.pageId);
                    map.put("group", question.group);
                    map.put("arrId", question.id);
                    map.put("type", question.type);
                    map.put("val", val);
                    map.put("itemId", itemId);
                    // The score stored is always the first option's score, whichever option is
                    // chosen.
                    if (question.items != null && question.items.get(0) != null) {
                        map.put("score", question.items.get(0).score);
                    }
                    values.put(question.id, map);
                    TextView idView = (TextView) view.findViewById(R.id.tv_title_id);
                    int nowquestionId = Integer.valueOf(idView.getText().toString());
                    MGroup.Question nowQuestion = findQuestionById(nowquestionId);
                    // The chosen option's jump target takes precedence over the question's next
                    // id; this is the option of the box whose listener fired, checked or not.
                    MGroup.Question nextQuestion = findNextQuestion(nowquestionId, option.jump, nowQuestion.next, 0);
                    if (nextQuestion == null) {
                        //最后一题
                        lastQuestion();
                    } else {
                        Boolean showed = showMap.get(nextQuestion.id);
                        if (showed != null) {
                            return;
                        }
                        showQuestions(nextQuestion);
                    }
                    //有选项指向下一组时  选择后续其它选项无效
                    if (isJumpFinal) {
                        for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
                            if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
                                MyCheckBox box = (MyCheckBox) checkboxGroup.getChildAt(i);
                                box.setEnabled(false);
                            }
                        }
                    }

                }
            });

            checkboxGroup.addView(checkBox);
            // The option's prompt is added as a plain TextView after its box; the loops over
            // checkboxGroup skip it by the instanceof test.
            if (option.prompt != null && !("").equals(option.prompt)) {
                TextView tv = new TextView(HealthyQuestionNew.this);
                tv.setText(option.prompt);
                tv.setTextColor(getResources().getColor(
                        R.color.lightTextBlack));
                tv.setTextSize(12);
                checkboxGroup.addView(tv);
            }
        }
        mContent.addView(view);
    }

    /**
     * Builds a multi-choice block; each change rebuilds the whole answer from every checked box,
     * so no per-box state is kept.
     */
    private void getMutiChoiceView(final MGroup.Question question) {
        final View view = mInflater.inflate(R.layout.view_muti_choice, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_tip);
        final TextView id = (TextView) view.findViewById(R.id.tv_title_id);
        final LinearLayout checkboxGroup = (LinearLayout) view.findViewById(R.id.checkbox_group);

        title.setText(question.index + "、（多选）" + question.title);
        if (question.prompt != null && !("").equals(question.prompt)) {
            tvPrompt.setText(question.prompt);
            tvPrompt.setVisibility(View.VISIBLE);
        }
        id.setText(String.valueOf(question.id));

        for (int i = 0; i < question.items.size(); i++) {
            View item = mInflater.inflate(R.layout.view_group_research_item, null);
            final MGroup.Question.Item option = question.items.get(i);
            final MyCheckBox checkBox = (MyCheckBox) item.findViewById(R.id.checkbox);
            checkBox.setHeight(DensityUtil.dip2px(35));
            checkBox.setWidth(DensityUtil.dip2px(800));

            try {
                checkBox.setText(option.title);
                checkBox.setId(Integer.valueOf(String.valueOf(option.id)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String itemId = "";
                    String val = "";
                    for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
                        if (checkboxGroup.getChildAt(i) instanceof MyCheckBox) {
                            MyCheckBox box = (MyCheckBox) checkboxGroup.getChildAt(i);
                            if (box.isChecked()) {
                                // val holds the 1-based option positions and itemId holds the
                                // option ids of all checked boxes, each comma-joined. With the
                                // first and third boxes checked, val is "1,3".
                                val += ((question.items.indexOf(findItemByItemId(box.getId(), question)) + 1) + ",");
                                itemId += (box.getId() + ",");
                            }
                        }
                    }
                    // Drops the trailing comma; when no box is checked both strings stay empty and
                    // checkRequire reads the question as unanswered.
                    if (!("").equals(itemId)) {
                        //去掉最后一个逗号
                        itemId = itemId.substring(0, itemId.length() - 1);
                    }
                    if (!("").equals(val)) {
                        val = val.substring(0, val.length() - 1);
                    }
                    Map map = new HashMap();
                    map.put("pageId", question.pageId);
                    map.put("group", question.group);
                    map.put("arrId", question.id);
                    map.put("type", question.type);
                    map.put("val", val);
                    map.put("itemId", itemId);
                    if (question.items != null && question.items.get(0) != null) {
                        map.put("score", question.items.get(0).score);
                    }
                    HealthyQuestionNew.this.values.put(question.id, map);
                    TextView idView = (TextView) view.findViewById(R.id.tv_title_id);
                    int nowquestionId = Integer.valueOf(idView.getText().toString());
                    MGroup.Question nowQuestion = findQuestionById(nowquestionId);
                    // Option jumps are ignored for multi-choice; only the question's next id or
                    // the list order decides what follows.
                    MGroup.Question nextQuestion = findNextQuestion(nowquestionId, 0, nowQuestion.next, 0);
                    if (nextQuestion == null) {
                        //最后一题
                        lastQuestion();
                    } else {
                        Boolean showed = showMap.get(nextQuestion.id);
                        if (showed != null) {
                            return;
                        }
                        showQuestions(nextQuestion);
                    }
                }
            });

            checkboxGroup.addView(checkBox);
            if (option.prompt != null && !("").equals(option.prompt)) {
                TextView tv = new TextView(HealthyQuestionNew.this);
                tv.setText(option.prompt);
                tv.setTextColor(getResources().getColor(
                        R.color.lightTextBlack));
                tv.setTextSize(12);
                checkboxGroup.addView(tv);
            }
        }
        mContent.addView(view);
    }

    /**
     * Builds a fill-in block. The limit value picks the field: longtext gets a 100dp top-aligned
     * box, shorttext a 40dp centred one, number a 40dp numeric field; any other value keeps the
     * layout's defaults.
     */
    private void getFillBankView(final MGroup.Question question) {
        View view = mInflater.inflate(R.layout.view_fill_blank, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView id = (TextView) view.findViewById(R.id.tv_title_id);
        EditText answer = (EditText) view.findViewById(R.id.et_answer);
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_tip);
        if (question.prompt != null && !("").equals(question.prompt)) {
            tvPrompt.setText(question.prompt);
            tvPrompt.setVisibility(View.VISIBLE);
        }

        //控制填空的长度
        if ("longtext".equals(question.limit)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answer
                    .getLayoutParams();
            params.height = DensityUtil.dip2px(100);
            answer.setLayoutParams(params);
            answer.setGravity(Gravity.TOP | Gravity.LEFT);
        } else if ("shorttext".equals(question.limit)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answer
                    .getLayoutParams();
            params.height = DensityUtil.dip2px(40);
            answer.setLayoutParams(params);
            answer.setGravity(Gravity.CENTER_VERTICAL);
        } else if ("number".equals(question.limit)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answer
                    .getLayoutParams();
            params.height = DensityUtil.dip2px(40);
            answer.setLayoutParams(params);
            answer.setGravity(Gravity.CENTER_VERTICAL);
            answer.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        title.setText(question.index + "、（填空）" + question.title);
        id.setText(String.valueOf(question.id));
        // The prompt serves both as the tip line and as the field's hint.
        answer.setHint(question.prompt);
        answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Map map = new HashMap();
                map.put("pageId", question.pageId);
                map.put("group", question.group);
                map.put("arrId", question.id);
                map.put("type", question.type);
                map.put("val", s.toString());
                values.put(question.id, map);
                MGroup.Question nextQuestion = findNextQuestion(question.id, 0, question.next, 0);
                if (nextQuestion == null) {
                    //最后一题
                    lastQuestion();
                } else {
                    Boolean showed = showMap.get(nextQuestion.id);
                    if (showed != null) {
                        return;
                    }
                    showQuestions(nextQuestion);
                }
            }
        });

        mContent.addView(view);
    }

    /**
     * 下一个显示的题目
     *
     * @param currentId   当前的题目Id
     * @param nowjumpId   当前的跳转
     * @param nowNextId   当前的NextId
     * @param currentGroup 当前组
     * @return
     */
    private MGroup.Question findNextQuestion(int currentId, int nowjumpId, int nowNextId, int currentGroup) {
        MGroup.Question nextQuestion = null;
        if (nowjumpId != 0) {
            //代表有跳转
            nextQuestion = findQuestionById(nowjumpId);

        } else if (nowNextId != 0) {
            //代表有nextId
            nextQuestion = findQuestionById(nowNextId);

        } else if (nowNextId == 0) {
            //代表没有和下一个题目有关的东西 则按Id进行排序
            //根据当前id下一个是否显示
            nextQuestion = findNextQuestionByCurrentId(currentId);
        }
        if (nextQuestion != null) {
            // Recursing from the found question makes callers that pass a group id receive the
            // first question outside that group.
            if (nextQuestion.group == currentGroup) {
                nextQuestion = findNextQuestion(nextQuestion.id, 0, nextQuestion.next, currentGroup);
            }
        }

        // An empty rule string is non-null but splits into a single empty part that checkRule
        // skips, so the question is returned unchanged.
        if (nextQuestion != null && nextQuestion.rule != null) {
            //出现某些题不显示的问题
            nextQuestion = checkRule(nextQuestion, nextQuestion.rule, currentGroup);
        }

        return nextQuestion;
    }

    /**
     * 判断题的规则是否显示
     *
     * @param question
     * @param rule        规则
     * @param currentGroup 当前组
     * @return
     */
    private MGroup.Question checkRule(MGroup.Question question, String rule, int currentGroup) {
        // Rules are separated by ';' and each one is id,itemId,show or hide. For
        // "7,30,hide;8,41,show" the question is skipped when question 7's stored itemId is "30",
        // or when question 8's stored itemId is anything other than "41".
        String[] rules = rule.split(";");
        for (String s : rules) {
            String[] arr = s.split(",");
            if (arr.length < 3) continue;
            // A non-numeric id or item field throws NumberFormatException; entries with fewer than
            // three parts are ignored.
            Integer id = Integer.parseInt(arr[0]);
            Integer value = Integer.parseInt(arr[1]);
            // A rule whose source question has no stored answer does not fire, so a show rule with
            // an unanswered source leaves the question displayed.
            if (this.values.containsKey(id)) {
                Map valueInfo = values.get(id);
                if (valueInfo.containsKey("itemId")) {
                    String itemId = (String) valueInfo.get("itemId");
                    // The comparison is against the whole itemId string, so a multi-choice answer
                    // "30,31" never equals "30".
                    if (itemId.equals(String.valueOf(value)) && "hide".equals(arr[2])
                            || !itemId.equals(String.valueOf(value)) && "show".equals(arr[2])) {
                        // Skipping replaces the question with its successor, whose own rule
                        // findNextQuestion has already applied; the remaining entries of this rule
                        // string keep being tested and skip again from the replacement.
                        question = findNextQuestion(question.id, 0, question.next, currentGroup);
                    }
                }
            }
        }

        return question;

    }

    /**
     * 根据ID找到唯一的题目
     * @param id
     * @return
     */
    private MGroup.Question findQuestionById(int id) {
        // Linear scan returning the first match; returns null before the start button fills the
        // list.
        for (int i = 0; i < mQuestionList.size(); i++) {
            MGroup.Question mQuestion = mQuestionList.get(i);
            if (id == mQuestion.id) {
                return mQuestion;
            }
        }
        return null;
    }

    /**
     * 得到当前的题目的Index
     *
     * @param question
     * @return
     */
    private int getIndexOfQuestion(MGroup.Question question) {
        // Integer percentage of the question's position in the flattened list: the 3rd of 8 gives
        // 3 * 100 / 8 = 37.
        for (int i = 0; i < mQuestionList.size(); i++) {
            MGroup.Question mQuestion = mQuestionList.get(i);
            if (question.id == mQuestion.id) {
                return (i + 1) * 100 / mQuestionLength;
            }
        }
        return 0;
    }

    /**
     * 根据组Id得到组名
     *
     * @param id
     * @return
     */
    private String findGroupNameById(int id) {
        // A missing group gives null, which the progress label then shows as the text "null".
        for (int i = 0; i < mList.size(); i++) {
            MGroup group = mList.get(i);
            if (group.id == id) {
                return group.title;
            }
        }

        return null;
    }

    private MGroup findGroupById(int id) {
        for (int i = 0; i < mList.size(); i++) {
            MGroup group = mList.get(i);
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    /**
     * 根据ID找到下一个问题
     *
     * @param id
     * @return
     */
    private MGroup.Question findNextQuestionByCurrentId(int id) {
        // Returns the element right after the first match; the last question or an unknown id
        // gives null.
        boolean tag = false;
        for (int i = 0; i < mQuestionList.size(); i++) {
            MGroup.Question mQuestion = mQuestionList.get(i);
            if (tag) {
                return mQuestion;
            }
            if (id == mQuestion.id) {
                tag = true;
            }
        }
        return null;
    }

    /**
     * 通过ItemId和题目找到是哪个Item
     *
     * @param itemId
     * @param question
     * @return
     */
    private MGroup.Question.Item findItemByItemId(int itemId, MGroup.Question question) {
        // No matching option gives null, and indexOf(null) is -1, so the position stored in val
        // becomes 0.
        List<MGroup.Question.Item> items = question.items;
        for (int i = 0; i < items.size(); i++) {
            MGroup.Question.Item item = question.items.get(i);
            if (itemId == item.id) {
                return item;
            }
        }
        return null;
    }

    /**
     * 最后一個問題
     */
    private void lastQuestion() {
        // Nothing in this class sets the flag back to false, so every later tap of the button
        // submits.
        mBtnNext.setText("提交问卷");
        mBtnNext.setVisibility(View.VISIBLE);
        isLastQuestion = true;
    }

    private void onBack() {
        // Confirming finishes without saving; the answers exist only in memory.
        final MyDialog dialog = new MyDialog(this, "返回后已答的所有问卷将删除，是否确定返回?");
        dialog.show();
        dialog.setClickListener(new MyDialog.ClickListener() {
            @Override
            public void onButtonOk() {
                finish();
                dialog.dismiss();
            }

            @Override
            public void onButtonCancel() {
                dialog.dismiss();
            }
        });
    }

    private void initData() {

        // The listener is registered before the request is sent so the result reaches it.
        mService.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object obj) {
                closeProcessDialog();
                questions = (MQuestion) obj;
                // If there is no questionnaire or no description, the welcome page stays hidden.
                if (questions == null || questions.desc == null) {
                    return;
                }
                svPage.setVisibility(View.VISIBLE);
                tvTitle.setText(questions.desc.title);
                tvRight.setText(questions.desc.right);
                tvLeft.setText(questions.desc.left);
                String content = "";
                // Each paragraph is indented with three tabs and ends with a newline.
                for (int i = 0; i < questions.desc.p.length; i++) {
                    content += ("\t\t\t" + questions.desc.p[i] + "\n");
                    tvContent.setText(content);
                }
            }

            @Override
            public void onError(String errMsg) {
                closeProcessDialog();
                // When the handler returns false the error is not a logout case, so the message is
                // shown as a toast.
                boolean logout = LoginUnuseHandle.handleUnLogin(HealthyQuestionNew.this, errMsg);
                if (!logout) {
                    showShortToast(errMsg);
                }

            }
        });
        // The progress dialog cannot be dismissed by the user; both callbacks close it.
        showUnClickableProcessDialog(this);
        mService.getQuestionDetailDefault(appointmentId, mSex);
    }

    /**
     * 提交问卷
     */
    public void saveAnwsers() {
        // Each answer map becomes a JSON object with the same keys, collected in HashMap order.
        JSONArray data = new JSONArray();
        for (Map obj : values.values()) {
            JSONObject jo = new JSONObject();
            Set<String> keys = obj.keySet();
            for (String key : keys) {
                try {
                    jo.put(key, obj.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data.put(jo);
        }

        // The hospital code and questionnaire id come from the loaded questionnaire, so this needs
        // the load to have succeeded.
        mService.saveAnwsers(data.toString(), appointmentId, endTime, startTime, questions.hospitalCode, questions.id, mType, new OnResultListener() {
            @Override
            public void onSuccess(Object obj) {
                closeProcessDialog();
                showShortToast("问卷提交成功");
                // The service's success object is taken as the answer id string.
                final String answerId = (String) obj;
                // The result and finish are posted to the UI thread, while the success screen
                // below is started at once and so launches first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putExtra("answerId", answerId);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                Intent intent = new Intent(HealthyQuestionNew.this, HealthyQuestionSuccess.class);
                intent.putExtra("appointmentId", appointmentId);
                intent.putExtra("answerId", answerId);
                intent.putExtra("packageId", mPackageId);
                startActivity(intent);
            }

            @Override
            public void onError(String errMsg) {
                // On error the button is shown again; isLastQuestion is still true, so tapping it
                // resubmits.
                mBtnNext.setVisibility(View.VISIBLE);
                closeProcessDialog();
                showShortToast(errMsg);
            }
        });
        showUnClickableProcessDialog(this);
    }


}
