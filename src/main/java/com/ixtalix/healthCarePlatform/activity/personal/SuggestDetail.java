/*
 * Shows one feedback entry. onCreate binds the views and reads the entry id and reply flag from
 * the launching intent. getData then fetches the entry through UserService behind a blocking
 * progress dialog and fills the question, reply, type and date rows. The replied or unreplied
 * state comes from the intent flag set by SuggestList, not from the fetched entry, and that flag
 * alone decides whether the reply rows appear.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MSuggestion;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

public class SuggestDetail extends BaseActivity {

	// view
	private TextView mTvQuestion;
	private TextView mTvContent;
	private TextView mTvType;
	private TextView mTvDate;
	private TextView mTvReply;
	private TextView mTvDateReply;

	// data
	private UserService mService;
	private String mId;
	/**
	 * Reply flag read from the intent. It defaults to true when the extra is absent, so a caller
	 * that omits it gets the replied layout.
	 */
	private boolean isDeal;

	// view
	private LinearLayout mLlAskContent;
	private LinearLayout mLldate;
	private LinearLayout mLldateReply;
	private LinearLayout mLlReplyContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_suggest_detail);

		initView();
		onCreateTitleBar();
		initEvents();

		// Runs after initView because the request callback writes to the views and uses the mId
		// and isDeal values read there.
		getData();
	}

	@Override
	protected void initView() {
		mTvQuestion = (TextView) findViewById(R.id.tv_question);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mTvType = (TextView) findViewById(R.id.tv_type);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvReply = (TextView) findViewById(R.id.tv_reply);
		mTvDateReply = (TextView) findViewById(R.id.tv_date_reply);
		mId = getIntent().getStringExtra("id");
		isDeal = getIntent().getBooleanExtra("isDeal", true);

		mLlAskContent = (LinearLayout) findViewById(R.id.ll_askContent);
		mLldate = (LinearLayout) findViewById(R.id.ll_date);
		mLldateReply = (LinearLayout) findViewById(R.id.ll_date_reply);
		mLlReplyContent = (LinearLayout) findViewById(R.id.ll_reply_content);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setClickListener(new TopBar.ButtonClickListener() {

			public void rightButtonOnClick() {

			}

			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	private void getData() {
		if (mService == null) {
			mService = new UserService();
		}
		showUnClickableProcessDialog(SuggestDetail.this);
		mService.getSuggestionDetail(mId, new OnResultListener() {

			public void onSuccess(Object object) {
				closeProcessDialog();
				MSuggestion suggestion = (MSuggestion) object;
				if (mTvContent == null) {
					return;
				}

				if (suggestion.answer != null) {
					// Turns each two-character backslash-n sequence into a real line break; null
					// text skips the replace and goes to setText as is.
					suggestion.answer = suggestion.answer.replace("\\n", "\n");
				}
				// The answer goes into mTvContent, and the submitted content goes into mTvQuestion
				// just below.
				mTvContent.setText(suggestion.answer);

				if (suggestion.content != null) {
					suggestion.content = suggestion.content.replace("\\n", "\n");
				}
				mTvQuestion.setText(suggestion.content);
				// mLlAskContent is shown only for entries whose typeId is 3 and is hidden for
				// every other type.
				if (suggestion.typeId == 3) {
					mLlAskContent.setVisibility(View.VISIBLE);
				} else {
					mLlAskContent.setVisibility(View.GONE);
				}
				mTvType.setText(suggestion.type);

				// The date row is made visible only for a non-empty time; otherwise it keeps
				// whatever visibility the layout gives it.
				if (suggestion.time != null && !"".equals(suggestion.time)) {
					mLldate.setVisibility(View.VISIBLE);
					mTvDate.setText(suggestion.time);
				}

				// When the flag is false, the reply date and reply content rows keep their layout
				// visibility; when it is true, both are shown, with answerTime as the date.
				if (!isDeal) {
					mTvReply.setText("未回复");
					mTvReply.setTextColor(getResources().getColor(R.color.grey));
				} else {
					mTvReply.setTextColor(getResources().getColor(R.color.lightGreen));
					mTvReply.setText("已回复");
					mLldateReply.setVisibility(View.VISIBLE);
					mTvDateReply.setText(suggestion.answerTime);
					mLlReplyContent.setVisibility(View.VISIBLE);
				}
			}

			public void onError(String message) {
				closeProcessDialog();

				// handleUnLogin gets the error message first, and a toast is shown only when it
				// returns false.
				if (!LoginUnuseHandle.handleUnLogin(SuggestDetail.this, message)) {
					showShortToast(message);
				}
			}
		});
	}

}
