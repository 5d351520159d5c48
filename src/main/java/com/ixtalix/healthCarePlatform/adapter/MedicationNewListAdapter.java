package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.activity.health.MedicationNewList;
import com.ixtalix.healthCarePlatform.model.MMedicationNewToday;
import com.ixtalix.healthCarePlatform.model.MMedicationNewTodaySub;

import java.util.List;

/**
 * 今天的服药计划：分组为时段（带"已服用"按钮），子项为该时段要吃的药
 */
public class MedicationNewListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<MMedicationNewToday> mList;

    public MedicationNewListAdapter(Context context, List<MMedicationNewToday> list) {
        this.mContext = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).detail.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).detail.get(childPosition);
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
        // 分组行每次重新生成，按钮点击后的状态不会带到别的分组
        convertView = inflater.inflate(R.layout.item_medication_group, parent, false);
        MMedicationNewToday group = mList.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(group.timetitle);
        Button btnEat = (Button) convertView.findViewById(R.id.btn_eat);
        StringBuilder ids = new StringBuilder();
        StringBuilder medicines = new StringBuilder();
        boolean allEaten = true;
        for (Object o : group.detail) {
            MMedicationNewTodaySub sub = (MMedicationNewTodaySub) o;
            if (ids.length() > 0) {
                ids.append(",");
                medicines.append(",");
            }
            ids.append(sub.id);
            medicines.append(sub.medicine);
            allEaten = allEaten && sub.isEat;
        }
        if (allEaten) {
            btnEat.setEnabled(false);
        } else {
            ((MedicationNewList) mContext).eatClick(btnEat, ids.toString(), medicines.toString(), group.type);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_two_line, parent, false);
        }
        MMedicationNewTodaySub sub = (MMedicationNewTodaySub) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(sub.id);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(sub.medicine);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(sub.time);
        ((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(sub.dose);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
