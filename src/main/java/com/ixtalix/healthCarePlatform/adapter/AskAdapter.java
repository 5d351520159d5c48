/*
 * Renders the user's consultation threads, each with a status label and an unread marker. getView
 * reuses rows through a ViewHolder and writes the id, the numeric status and isRead into their own
 * text views. It shows vUnread only when isRead is 0, and getStatusName turns the status code into
 * a label.
 */
package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MAsk;

import java.util.List;

/**
 * 我的咨询列表。行内隐藏的 status、ask_item_id、is_read 由点击事件读取
 * 列表有下拉刷新的头部，点击事件用 id（即位置）作为数据下标
 */
public class AskAdapter extends BaseListAdapter<MAsk> {
    private LayoutInflater inflater;

    public AskAdapter(Context context, List<MAsk> list, ListView listView) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows take the holder
        // from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ask, parent, false);
            holder = new ViewHolder();
            holder.tvId = (TextView) convertView.findViewById(R.id.ask_item_id);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.status);
            holder.tvIsRead = (TextView) convertView.findViewById(R.id.is_read);
            holder.vUnread = convertView.findViewById(R.id.v_unread);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.ask_item_title);
            holder.tvStatusName = (TextView) convertView.findViewById(R.id.tv_status_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.ask_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten because a recycled row keeps the previous item's text.
        MAsk ask = mList.get(position);
        holder.tvId.setText(String.valueOf(ask.id));
        holder.tvStatus.setText(String.valueOf(ask.status));
        holder.tvIsRead.setText(String.valueOf(ask.isRead));
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // between read and unread threads.
        holder.vUnread.setVisibility(ask.isRead == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.tvTitle.setText(ask.title);
        holder.tvStatusName.setText(getStatusName(ask.status));
        holder.tvContent.setText(ask.content);
        return convertView;
    }

    /**
     * Example: 3 gives 排队中 (queued), 20 gives 待支付 (awaiting payment), 12 gives 医生已拒绝 (declined by
     * the doctor), and 2, 4 or 5 give 已结束 (ended). Any other code, including 0, falls through to
     * 咨询中 (in consultation).
     */
    private String getStatusName(int status) {
        switch (status) {
            case 3:
                return "排队中";
            case 20:
                return "待支付";
            case 12:
                return "医生已拒绝";
            case 2:
            case 4:
            case 5:
                return "已结束";
            default:
                return "咨询中";
        }
    }

    class ViewHolder {
        TextView tvId;
        TextView tvStatus;
        TextView tvIsRead;
        View vUnread;
        TextView tvTitle;
        TextView tvStatusName;
        TextView tvContent;
    }
}
