package com.ixtalix.healthCarePlatform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MAppointentDetailItem;

import java.util.List;

/**
 * 可删除的加项列表。删除直接作用在传入的列表上，预约页面因此能看到变化
 */
public class MedicalDeleteAdapter extends BaseListAdapter<MAppointentDetailItem> {
    private boolean isReadOnly;

    public MedicalDeleteAdapter(List<MAppointentDetailItem> list, boolean isReadOnly) {
        super(list);
        this.isReadOnly = isReadOnly;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_child, parent, false);
        }
        MAppointentDetailItem item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(item.price == null ? "" : "￥" + item.price);
        Button btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
        btnDelete.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
