/*
 * Searches the knowledge base, and shows the search history while the keyword box is empty. One
 * list and adapter serve both modes: getLocalData fills mList from RecordSearchKeywordHelper and
 * shows a "clear history" footer, while each keyword edit cancels requests tagged
 * "KnowledgeBaseSearch" and calls getData, whose response replaces mList. Rows carry name, id and
 * type. Tapping a result stores it in the history and opens its detail page in ActWebview; tapping
 * the footer empties the history.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.utils.DensityUtil;
import com.ixtalix.healthCarePlatform.commontools.volley.RequestManager;
import com.ixtalix.healthCarePlatform.service.DiscoverService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.sqlite.RecordSearchKeywordHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class KnowledgeBaseSearch extends BaseActivity{
	private DiscoverService mService;
	/**
	 * Stores each opened item as a history row of id, title and type; queryAll returns rows with
	 * the same keys the adapter binds.
	 */
	private RecordSearchKeywordHelper mHelper;
	private ImageView mBack;
	private ListView mListView;
	private EditText mKeywordEdit;
	private ImageView mIvClear;
	private List<Map<String, String>> mList;
	private SimpleAdapter mAdapter;
	/**
	 * Built once in getFooterView, and attached only while history rather than search results is
	 * shown.
	 */
	private RelativeLayout mFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_search_knowledge);
		initView();
		onCreateTitleBar();
		initEvents();
		// The keyword box starts empty, so the screen opens on the history.
		getLocalData();
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mHelper = new RecordSearchKeywordHelper(getApplicationContext());
		mListView = (ListView)findViewById(R.id.list_view);
		mBack = (ImageView)findViewById(R.id.back);
		mList = new ArrayList<Map<String,String>>();
		// item_type holds the type text that becomes the type parameter of the detail URL.
		mAdapter = new SimpleAdapter(getApplicationContext(),mList,R.layout.list_item_simple,new String[]{"name","id","type"},
				new int[]{R.id.item_name,R.id.item_id,R.id.item_type});
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		getFooterView();
		mListView.setAdapter(mAdapter);
		mKeywordEdit = (EditText) findViewById(R.id.keyword_edit);
		mIvClear = (ImageView) findViewById(R.id.iv_clear);
	}
	
	@Override
	protected void onCreateTitleBar() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mKeywordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = mKeywordEdit.getText().toString();
				// An answer for the previous text must not replace what this text shows.
				RequestManager.cancelAll("KnowledgeBaseSearch");
				mIvClear.setVisibility(View.VISIBLE);
				// toString never returns null here, so only the empty case applies: clearing the
				// box brings back the history and its footer.
				if(keyword == null || keyword.equals("")){
					mIvClear.setVisibility(View.GONE);
					mListView.addFooterView(mFooter);
					getLocalData();
				}else{
					// Search results are shown without the clear-history row.
					mListView.removeFooterView(mFooter);
					// Every edit sends a request, and its response replaces mList with that
					// result unless a later edit has cancelled it.
					getData(keyword);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The footer is recognised by identity with mFooter, because it has none of the
				// item views read below.
				if(view.equals(mFooter)){
					// Empties the stored history, then reloads the now empty list.
					mHelper.clear();
					getLocalData();
				}else{
					TextView tvName = (TextView) view.findViewById(R.id.item_name);
					TextView tvId = (TextView) view.findViewById(R.id.item_id);
					TextView tvType = (TextView) view.findViewById(R.id.item_type);
					
					String titel = tvName.getText().toString();
					String itemId = tvId.getText().toString();
					String type = tvType.getText().toString();
					
					// Each opened result is recorded in the history before its page is opened.
					mHelper.insert(itemId, titel , type);
					// The type comes from the row itself, e.g. "2" for a row whose item_type shows
					// 2.
					String mUrl = "http://healthcare.example//healthy/knowledge/html_getKnowledgeDetailHtml.action?id=" + itemId + "&type=" + type;
					
					Intent intent = new Intent(KnowledgeBaseSearch.this,ActWebview.class);
					intent.putExtra("url", mUrl);
					intent.putExtra("title", titel);
					startActivity(intent);
				}
			}
		});
		
		mIvClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which hides this icon and restores the
				// history.
				mKeywordEdit.setText("");
			}
		});
	}


	/*
	 * 查询
	 */
	@SuppressWarnings("unchecked")
	private void getData(String keyword){
		// The listener is replaced on each call, so the latest request's callback is the one in
		// effect.
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object obj) {
				Collection<Map<String, String>> collection = (Collection<Map<String, String>>) obj;
				mList.clear();
				mList.addAll(collection);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				// On failure mList keeps whatever it showed before.
				showShortToast(msg);
			}
		});
		mService.searchKnowledge(keyword);
	}
	
	/**
	 * 本地获取历史记录
	 */
	private void getLocalData(){
		// Replaces the list with every stored history row.
		mList.clear();
		mList.addAll(mHelper.queryAll());
		mAdapter.notifyDataSetChanged();
	}
	
	/*
	 * 获取历史记录的页脚
	 */
	private RelativeLayout getFooterView(){
		mFooter = new RelativeLayout(getApplicationContext());
		// The footer is at least 40dp high, with its red text centred.
		mFooter.setMinimumHeight(DensityUtil.dip2px(40));
		TextView footerText = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerText.setText("清除历史记录");
		footerText.setTextColor(getResources().getColor(R.color.red));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mFooter.addView(footerText, params);
		mListView.addFooterView(mFooter);
		return mFooter;
	}

}
