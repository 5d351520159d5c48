package com.ixtalix.healthCarePlatform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;

import java.util.List;
import java.util.Map;

/**
 * 知识库左侧分类列表，当前选中的分类高亮显示
 */
public class KnowledgeLeftAdapter extends BaseListAdapter<Map<String, String>> {
    private int current;

    public KnowledgeLeftAdapter(List<Map<String, String>> list) {
        super(list);
    }

    //设置当前选中的分类
    public void setCurrent(int position) {
        this.current = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_knowledge_left, parent, false);
        }
        TextView tvName = (TextView) convertView;
        tvName.setText(mList.get(position).get("belong"));
        if (position == current) {
            tvName.setBackgroundColor(0xFFFFFFFF);
            tvName.setTextColor(0xFF1E88E5);
        } else {
            tvName.setBackgroundColor(0xFFEEEEEE);
            tvName.setTextColor(0xFF333333);
        }
        return convertView;
    }
}
