/*
 * Blood-sugar fragment that inflates the fragment_body_heart_rate layout once and caches it in
 * mView. Its initView, onCreateTitleBar and initEvents hooks are empty, so it shows that layout
 * with no adapter, no data and no listeners.
 */
package com.ixtalix.healthCarePlatform.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.BaseFragment;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;

public class BodyBloodSugar extends BaseFragment {

    private AutoListView mListView;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Setup runs only on the first call; later calls return the cached view.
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

    }

    @Override
    protected void onCreateTitleBar() {
        
    }

    @Override
    protected void initEvents() {
        
    }
}
