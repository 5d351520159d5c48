package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MSimpleModel;

import java.util.List;

/**
 * 通用的 id/名称 列表，行内 item_id 保存 id，item_name 显示名称
 */
public class MySimpleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<?> mList;

    public MySimpleAdapter(Context context, List<?> list) {
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_simple, parent, false);
            holder = new ViewHolder();
            holder.tvId = (TextView) convertView.findViewById(R.id.item_id);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MSimpleModel item = (MSimpleModel) mList.get(position);
        holder.tvId.setText(String.valueOf(item.id));
        holder.tvName.setText(item.name);
        return convertView;
    }

    class ViewHolder {
        TextView tvId;
        TextView tvName;
    }
}
