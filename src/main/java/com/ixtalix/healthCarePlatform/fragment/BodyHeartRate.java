/*
 * Heart-rate fragment that pages body sign records from HealthyService.getSingsData for the type
 * in its arguments and shows them through BodyQulityAdapter. onResume and pull-to-refresh reset
 * mPage to 1 and reload. Load-more increments mPage and appends the results. Errors go to
 * LoginUnuseHandle first and become a toast only if it does not handle them.
 */
package com.ixtalix.healthCarePlatform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.adapter.BodyQulityAdapter;
import com.ixtalix.healthCarePlatform.commontools.BaseFragment;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.LoginUnuseHandle;
import com.ixtalix.healthCarePlatform.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;

//心率信息
public class BodyHeartRate extends BaseFragment {

    private AutoListView mListView;
    private View mView;
    private List<Object> mList;
    private BodyQulityAdapter mAdapter;
    private int mType;
    private HealthyService mService;
    /**
     * Page number of the next request; 1 means the list is replaced, higher values append.
     */
    private int mPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_body_heart_rate, container, false);
            initView();
            onCreateTitleBar();
            initEvents();
        }
        return mView;
    }

    @Override
    protected void initView() {
        mListView = (AutoListView) mView.findViewById(R.id.list_view);
        mList = new ArrayList<Object>();
        // The fragment must be created with an arguments Bundle; a missing type key gives 0.
        mType = getArguments().getInt("type");
        mAdapter = new BodyQulityAdapter(mList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreateTitleBar() {
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mPage = 1;
        getData();
    }

    @Override
    protected void initEvents() {
        mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            
            @Override
            public void onLoad() {
                // The page is advanced before the request, so after page 1 has loaded a load-more
                // asks for page 2.
                mPage++;
                getData();
            }
        });
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                mPage = 1;
                getData();
            }
        });
    }
    
    private void getData() {
        // The service is created lazily on the first fetch and reused for every later page.
        if (mService == null) {
            mService = new HealthyService();
        }
        mService.getSingsData(mType, mPage, new OnResultListener() {
            
            @Override
            public void onSuccess(Object object) {
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                // Page 1 replaces the old rows and later pages add to them. setResultSize gets
                // this page's row count, so an empty page passes 0.
                if (mPage == 1) {
                    mList.clear();
                }
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) object;
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mListView.setResultSize(list.size());
            }
            
            @Override
            public void onError(String result) {
                mListView.onLoadComplete();
                mListView.onRefreshComplete();
                mListView.setResultSize(0);
                // The error text is passed to handleUnLogin first, and a toast appears only when
                // it returns false.
                if (!LoginUnuseHandle.handleUnLogin(getActivity(), result)) {
                    showShortToast(result);
                }
            }
        });
    }
}
