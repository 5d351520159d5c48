/*
 * Shows a knowledge base split into three categories (disease, indicator and term libraries) as
 * two linked lists: department names on the left and that department's entries on the right.
 * initKnowledgeData fetches everything once through DiscoverService and sorts the response into
 * mDiseaseList, mTargetList and mTermList by typeName. It then calls selection, which the three
 * tab buttons also call; selection restyles the tabs, stores mCurrentType, rebuilds the left list
 * and fills the right list from the first department. Tapping a left row swaps the right list to
 * that department's data. Tapping a right row opens a detail page in ActWebview, using the row's
 * id and mCurrentType as the type parameter.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.ActWebview;
import com.ixtalix.healthCarePlatform.commontools.BaseActivity;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.DiscoverService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeBase extends BaseActivity {
	private DiscoverService mService;
	private LinearLayout mLlType;
	private ListView mDepartNameListView;
	private ListView mDepartDataListView;
	private TopBar titleBar;
	private List<Map<String, String>> mListLeft;
	private List<Map<String, String>> mListRight;
	private SimpleAdapter mAdapterLeft;
	private SimpleAdapter mAdapterRight;
	private TextView mBtnDisease;
	private TextView mBtnTarget;
	private TextView mBtnTerm;
	
	/**
	 * The three type codes pick which category list the left column uses, and the current one is
	 * sent as the type parameter of the detail URL.
	 */
	private static final int DESEASE_TYPE = 1;
	private static final int TARGET_TYPE = 2;
	private static final int TERM_TYPE = 3;
	private int mCurrentType;
	
	/**
	 * Adapter position of the highlighted left row; left-row clicks set it, and selection resets
	 * it to 0 after rebuilding the list.
	 */
	private int leftCurrentPosition;
	
	/**
	 * Each element holds a "departName" String and a "departData" list of maps with "name" and
	 * "id"; the lists stay null until the server response arrives.
	 */
	private List<Map<String, Object>> mDiseaseList;
	private List<Map<String, Object>> mTargetList;
	private List<Map<String, Object>> mTermList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_knowledge_base);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		initKnowledgeData();
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mLlType =  (LinearLayout)findViewById(R.id.ll_type);
		mListLeft = new ArrayList<Map<String,String>>();
		mListRight = new ArrayList<Map<String,String>>();
		mDepartDataListView = (ListView)findViewById(R.id.lv_depart_data);
		mDepartNameListView = (ListView)findViewById(R.id.lv_depart_name);
		// Both adapters use the same row layout; the left binds only departName, while the right
		// also binds id into tv_id so the click handler can read it back from the row.
		mAdapterLeft = new SimpleAdapter(getApplicationContext(), mListLeft, R.layout.list_item_knowledge_left,
				new String[]{"departName"}, new int[]{R.id.tv_name});
		mDepartNameListView.setAdapter(mAdapterLeft);
		mAdapterRight = new SimpleAdapter(getApplicationContext(), mListRight, R.layout.list_item_knowledge_left,
				new String[]{"name","id"}, new int[]{R.id.tv_name,R.id.tv_id});
		mDepartDataListView.setAdapter(mAdapterRight);
		mBtnDisease = (TextView)findViewById(R.id.btn_disease);
		mBtnTarget = (TextView)findViewById(R.id.btn_target);
		mBtnTerm = (TextView)findViewById(R.id.btn_term);
	}

	@Override
	protected void onCreateTitleBar() {
	    titleBar = (TopBar) findViewById(R.id.titlebar);
	    titleBar.setClickListener(new TopBar.ButtonClickListener() {
	    	@Override
	        public void rightButtonOnClick() {
	    		Intent intent = new Intent(KnowledgeBase.this, KnowledgeBaseSearch.class);
	    		startActivity(intent);
	        }
			@Override
			public void leftButtonOnClick() {
				finish();
			}
	    });
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initEvents() {
		// A tab pressed before the data arrives passes a null list, so selection only restyles the
		// buttons and sets the type.
		mBtnDisease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selection(mDiseaseList, DESEASE_TYPE);
			}
		});
		
		mBtnTarget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selection(mTargetList, TARGET_TYPE);
			}
		});
		
		mBtnTerm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selection(mTermList, TERM_TYPE);
			}
		});
		
		mDepartNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position serves both as the row to highlight and as the index into the current
				// type's list.
				leftCurrentPosition = position;
				setLeftBackground();
				// If no tab has been selected yet, mCurrentType is 0, no case matches, and the
				// right list is left untouched.
				List<Map<String, Object>> list = null;
				
				switch (mCurrentType) {
				case DESEASE_TYPE:
					list = mDiseaseList; //疾病库
					break;
				case TARGET_TYPE:
					list = mTargetList;  //指标库
					break;
				case TERM_TYPE:
					list = mTermList;    //术语
					break;
				}
				
				if(list != null && !list.isEmpty()) {
					// The position indexes the same list that selection copied into mListLeft, so
					// row n's departData belongs to department n.
					List<Map<String ,String>> datalist = (List<Map<String, String>>) list.get(position).get("departData");	
					mListRight.clear();
					mListRight.addAll(datalist);
					mAdapterRight.notifyDataSetChanged();
				}

			}
			
		});
		
		
		mDepartDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Id and title are read from the tapped row's own views rather than from
				// mListRight.
				TextView tvId = (TextView)view.findViewById(R.id.tv_id);
				TextView tvName = (TextView)view.findViewById(R.id.tv_name);
				
				String itemId = tvId.getText().toString();
				String mTitle = tvName.getText().toString();
				// The current tab decides the type, e.g. the indicator tab (2) gives "&type=2".
				String mUrl = "http://healthcare.example//healthy/knowledge/html_getKnowledgeDetailHtml.action?id=" + itemId + "&type=" + mCurrentType;
				
				Intent intent = new Intent(KnowledgeBase.this,ActWebview.class);
				intent.putExtra("url", mUrl);
				intent.putExtra("title", mTitle);
				startActivity(intent);
			}
			
		});
	}
	
	
	@SuppressWarnings("unchecked")
	private void selection(List<Map<String, Object>> list, int type){
		// All three tabs are reset to the unselected colours first, so only the chosen tab ends up
		// highlighted.
		initTextViewStyle();
		mCurrentType = type;
		switch (type) {
		case DESEASE_TYPE:
			mBtnDisease.setBackgroundColor(getResources().getColor(R.color.deepblue));
			mBtnDisease.setTextColor(getResources().getColor(R.color.white));
			break;
		case TARGET_TYPE:
			mBtnTarget.setBackgroundColor(getResources().getColor(R.color.deepblue));
			mBtnTarget.setTextColor(getResources().getColor(R.color.white));
			break;
		case TERM_TYPE:
			mBtnTerm.setBackgroundColor(getResources().getColor(R.color.deepblue));
			mBtnTerm.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		
		//刷新左边的界面组件
		if(list == null) {
			return;
		}
			
		// For an empty list the left column empties, but the right column keeps its old entries,
		// because only i == 0 refills it.
		mListLeft.clear();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> mItem = list.get(i);
			String departName = (String) mItem.get("departName");
			Map<String, String> item = new HashMap<String, String>();
			item.put("departName", departName);
			mListLeft.add(item);
			
			// The first department's entries fill the right column, matching the row that the
			// posted task highlights.
			if(i == 0) {//默认选中第一个
				List<Map<String ,String>> datalist = (List<Map<String, String>>) mItem.get("departData");	
				mListRight.clear();
				mListRight.addAll(datalist);
				mAdapterRight.notifyDataSetChanged();
			}
		}
		mAdapterLeft.notifyDataSetChanged();
		// Highlighting works on attached child views, so it is posted to run after the ListView
		// has laid out the new rows; done at once, it would hit the old rows.
		mDepartNameListView.post(new Runnable() {
			
			@Override
			public void run() {
				leftCurrentPosition = 0;
				setLeftBackground();//设置初始化背景
			}
		});

	}
	
	private void setLeftBackground() {
		clearLeftBackground();
		// getChildAt counts only attached rows, from the first visible one; a null child is skipped.
		View view = mDepartNameListView.getChildAt(leftCurrentPosition - mDepartNameListView.getFirstVisiblePosition());
		// For example, with leftCurrentPosition 5 and first visible position 3, child 2 is marked;
		// a row outside the visible range gets a null child and no highlight.
		if(view != null) {
			view.setBackgroundDrawable(getResources().getDrawable(R.color.grey));
			ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
			ivLeft.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resets every attached row to a white background with its marker hidden, so that only one row
	 * is highlighted after setLeftBackground.
	 */
	private void clearLeftBackground() {
		int count = mDepartNameListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mDepartNameListView.getChildAt(i);
			if(view != null) {
				view.setBackgroundDrawable(getResources().getDrawable(R.color.white));
				ImageView ivLeft = (ImageView) view.findViewById(R.id.iv_left);
				ivLeft.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Puts all three tabs into the unselected colours, white background with blue text.
	 */
	private void initTextViewStyle(){
		mBtnDisease.setBackgroundColor(getResources().getColor(R.color.white));
		mBtnTarget.setBackgroundColor(getResources().getColor(R.color.white));
		mBtnTerm.setBackgroundColor(getResources().getColor(R.color.white));
		
		mBtnDisease.setTextColor(getResources().getColor(R.color.btn_blue));
		mBtnTarget.setTextColor(getResources().getColor(R.color.btn_blue));
		mBtnTerm.setTextColor(getResources().getColor(R.color.btn_blue));
	}
	
	
	/*
	 * =================================================================================
	 * 启动初始化
	 */
	
	@SuppressWarnings("unchecked")
	private void initKnowledgeData() {
		// The listener is registered before the request so the callback is in place when
		// getAllKnowledge answers; each top-level item carries "typeName" and "typeData".
		mService.setResultListener(new OnResultListener() {
			
			@Override
			public void onSuccess(Object obj) {
				closeProcessDialog();
				List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> item = list.get(i);
					// String.valueOf turns a missing typeName into "null", which matches neither
					// name and falls into the term branch.
					String typeName = String.valueOf(item.get("typeName"));
					if("疾病库".equals(typeName)){
						mDiseaseList = (List<Map<String, Object>>) item.get("typeData");
					}else if("指标库".equals(typeName)){
						mTargetList = (List<Map<String, Object>>) item.get("typeData");
					}else {
						mTermList = (List<Map<String, Object>>) item.get("typeData");
					}
				}
				
				// After loading, the disease tab is always selected first.
				selection(mDiseaseList, DESEASE_TYPE);
			}
			
			@Override
			public void onError(String msg) {
				// On failure the three lists stay null, so the tabs only change colour when
				// pressed.
				closeProcessDialog();
				showShortToast(msg);
			}
		});
		// The dialog blocks touches until one of the callbacks closes it.
		showUnClickableProcessDialog(this);
		mService.getAllKnowledge();
	}

}
