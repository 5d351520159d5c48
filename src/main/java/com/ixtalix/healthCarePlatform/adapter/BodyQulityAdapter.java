package com.ixtalix.healthCarePlatform.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MBodyQuality;

import java.util.List;

/**
 * 体征数据列表，每行显示一次测量的数值和时间
 */
public class BodyQulityAdapter extends BaseListAdapter<Object> {
    public BodyQulityAdapter(List<Object> list) {
        super(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line, parent, false);
        }
        MBodyQuality item = (MBodyQuality) mList.get(position);
        StringBuilder value = new StringBuilder();
        if (!TextUtils.isEmpty(item.systolic))
            value.append("血压 ").append(item.systolic).append("/").append(item.diastolic).append(" mmHg  ");
        if (!TextUtils.isEmpty(item.pulseRate))
            value.append("心率 ").append(item.pulseRate).append(" 次/分  ");
        if (!TextUtils.isEmpty(item.bloodGlucose))
            value.append("血糖 ").append(item.bloodGlucose).append(" mmol/L");
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(String.valueOf(item.id));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(value.toString().trim());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.measureTime);
        convertView.findViewById(R.id.tv_subtitle).setVisibility(View.GONE);
        return convertView;
    }
}
