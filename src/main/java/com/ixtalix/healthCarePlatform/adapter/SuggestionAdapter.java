package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MSuggestion;

import java.util.List;

/**
 * 意见反馈列表。item_id 为反馈 id，item_status 在没有回复时为"未回复"
 */
public class SuggestionAdapter<T> extends BaseListAdapter<T> {
    private LayoutInflater inflater;

    public SuggestionAdapter(Context context, List<T> list) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_suggestion, parent, false);
        }
        MSuggestion suggestion = (MSuggestion) mList.get(position);
        ((TextView) convertView.findViewById(R.id.item_id)).setText(String.valueOf(suggestion.id));
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(suggestion.type);
        ((TextView) convertView.findViewById(R.id.item_status)).setText(TextUtils.isEmpty(suggestion.answer) ? "未回复" : "已回复");
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(suggestion.content);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(suggestion.time);
        return convertView;
    }
}
