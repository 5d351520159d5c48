package com.ixtalix.healthCarePlatform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MAppointentDetailItem;
import com.ixtalix.healthCarePlatform.model.MAppointmentDetail;

import java.util.List;

/**
 * 套餐明细：分组为科室，子项为该科室的检查项目
 */
public class ExtAppointDetailAdapter extends BaseExpandableListAdapter {
    private List<MAppointmentDetail> mList;

    public ExtAppointDetailAdapter(List<MAppointmentDetail> list) {
        this.mList = list;
    }

    @Override
    public int getGroupCount() {
        // 预约详情页的列表来自 Intent，可能为空
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_group, parent, false);
        }
        ((TextView) convertView).setText(mList.get(groupPosition).departmentName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_child, parent, false);
        }
        MAppointentDetailItem item = (MAppointentDetailItem) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(item.price == null ? "" : "￥" + item.price);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
