package com.ixtalix.healthCarePlatform.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以 List 为数据的列表：条目即 list 中的元素，id 为位置
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> mList;

    public BaseListAdapter(List<T> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
