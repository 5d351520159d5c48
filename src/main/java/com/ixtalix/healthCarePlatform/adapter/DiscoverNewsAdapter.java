package com.ixtalix.healthCarePlatform.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.ImageManager;
import com.ixtalix.healthCarePlatform.model.MNews;

import java.util.List;

/**
 * 资讯列表。行内隐藏的 tv_id 为资讯 id，拼在详情页地址后面
 */
public class DiscoverNewsAdapter extends BaseListAdapter<MNews> {
    public DiscoverNewsAdapter(List<MNews> list) {
        super(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        }
        MNews news = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(news.id);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(news.title);
        ((TextView) convertView.findViewById(R.id.tv_summary)).setText(news.summary);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(news.time);
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
        ivImage.setImageDrawable(null);
        if (!TextUtils.isEmpty(news.image))
            ImageManager.load(news.image, ivImage);
        return convertView;
    }
}
