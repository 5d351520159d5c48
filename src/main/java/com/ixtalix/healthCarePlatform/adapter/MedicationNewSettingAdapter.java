package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MMedicationNew;

import java.util.List;

/**
 * 用药提醒设置列表：药名、提醒日期和各时段的吃药时间
 */
public class MedicationNewSettingAdapter extends BaseListAdapter<Object> {
    private LayoutInflater inflater;

    public MedicationNewSettingAdapter(Context context, List<Object> list) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_two_line, parent, false);
        }
        MMedicationNew item = (MMedicationNew) mList.get(position);
        String date = "1".equals(item.type) ? item.startDate + " 起长期" : item.startDate + " 至 " + item.endDate;
        StringBuilder times = new StringBuilder();
        appendTime(times, "早餐", item.breakfast);
        appendTime(times, "午餐", item.lunch);
        appendTime(times, "晚餐", item.dinner);
        appendTime(times, "睡前", item.sleep);
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(item.id);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.medicine);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(date);
        ((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(times.toString().trim());
        return convertView;
    }

    private void appendTime(StringBuilder times, String name, String time) {
        if (!TextUtils.isEmpty(time))
            times.append(name).append(" ").append(time).append("  ");
    }
}
