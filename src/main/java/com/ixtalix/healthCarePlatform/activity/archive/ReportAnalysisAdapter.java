/*
 * Backs a two-level expandable list of analysis entries: each top-level MAnalysis is a group
 * headed by its type, and the entries in its items list are that group's children. The list is
 * kept by reference, so the caller can clear and refill it and then call notifyDataSetChanged to
 * redraw. Each child row writes the entry's id and name into text views that the hosting activity
 * reads back when the row is clicked.
 */
package com.ixtalix.healthCarePlatform.activity.archive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.ImageManager;
import com.ixtalix.healthCarePlatform.model.MAnalysis;

import java.util.List;

public class ReportAnalysisAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * This is the caller's own list instance, not a copy, so changes the caller makes show after
     * notifyDataSetChanged.
     */
    private List<MAnalysis> mList;
    private int current;

    public ReportAnalysisAdapter(Context context,
                                 List<MAnalysis> list) {
        this.mList = list;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    //设置当前选择的子分类ID
    public void setCurrent(int id){
        this.current = id;
    }

    public int getGroupCount() {
        // A null list gives zero groups instead of failing.
        if (mList == null)
            return 0;
        else
            return mList.size();
    }

    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group's items list, so a group with an empty items list
        // shows a header with no rows under it.
        return (mList.get(groupPosition)).items.size();
    }

    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.list_item_group, parent, false);
        TextView tv_id = (TextView) convertView.findViewById(R.id.item_name);
        MAnalysis item = (MAnalysis) getGroup(groupPosition);
        tv_id.setText(item.type);
        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated and its four child views are cached in a
        // ViewHolder tag only when convertView is null, and later calls reuse that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_simple_thumb, parent, false);
            holder.itemId = (TextView) convertView.findViewById(R.id.item_id);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            holder.itemType = (TextView) convertView.findViewById(R.id.item_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Children are read straight from the group's items list and cast to MAnalysis.
        MAnalysis item = (MAnalysis) mList.get(groupPosition).items.get(childPosition);
        // The id goes into item_id and the name into item_type; ReportAnalysisList reads these two
        // views back from the clicked row to build its intent.
        holder.itemId.setText(String.valueOf(item.id));
        holder.itemName.setText(item.description);
        holder.itemType.setText(item.name);
        // The icon path is appended to a fixed base address and loaded into the thumbnail by
        // ImageManager.
        ImageManager.load("http://jkapp.example/" + item.icon,holder.ivThumb);
        return convertView;
    }

    /**
     * Returning true lets child rows pass clicks to the list's OnChildClickListener.
     */
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    class ViewHolder {
        TextView itemId;
        TextView itemName;
        ImageView ivThumb;
        TextView itemType;
    }

}
