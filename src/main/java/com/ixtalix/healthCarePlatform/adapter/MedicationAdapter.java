package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MMedication;

import java.util.List;

/**
 * 用药记录列表
 */
public class MedicationAdapter extends BaseListAdapter<MMedication> {
    private LayoutInflater inflater;

    public MedicationAdapter(Context context, List<MMedication> list, ListView listView) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_two_line, parent, false);
        }
        MMedication medication = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(String.valueOf(medication.id));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(medication.medicationName);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(medication.time);
        ((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(medication.typeName);
        return convertView;
    }
}
