package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MFollow;

import java.util.List;

/**
 * 随访列表。行内隐藏的 tv_id 为随访记录 id
 */
public class FollowAdapter extends BaseListAdapter<MFollow> {
    private LayoutInflater inflater;

    public FollowAdapter(Context context, List<MFollow> list, ListView listView) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_two_line, parent, false);
        }
        MFollow follow = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(follow.id);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(follow.disease);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(follow.startDate);
        ((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(follow.deptName + "  " + follow.doctor);
        return convertView;
    }
}
