package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MMedicationNewHistory;
import com.ixtalix.healthCarePlatform.model.MMedicationNewHistorySub;

import java.util.List;

/**
 * 用药历史：每行为一天，列出当天各时段吃过的药
 */
public class MedicationNewHistoryAdapter extends BaseListAdapter<Object> {
    private LayoutInflater inflater;

    public MedicationNewHistoryAdapter(Context context, List<Object> list) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_two_line, parent, false);
        }
        MMedicationNewHistory item = (MMedicationNewHistory) mList.get(position);
        StringBuilder records = new StringBuilder();
        // 没有 record 的日子不显示记录
        if (item.record != null) {
            for (Object o : item.record) {
                MMedicationNewHistorySub sub = (MMedicationNewHistorySub) o;
                if (records.length() > 0)
                    records.append("\n");
                records.append(getTypeName(sub.type)).append(" ").append(sub.time).append("  ").append(sub.medicine);
            }
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.date);
        ((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(records.toString());
        return convertView;
    }

    private String getTypeName(String type) {
        if ("morning".equals(type))
            return "上午";
        if ("noon".equals(type))
            return "中午";
        if ("night".equals(type))
            return "晚上";
        return "睡前";
    }
}
