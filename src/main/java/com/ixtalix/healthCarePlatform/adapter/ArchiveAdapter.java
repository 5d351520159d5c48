/*
 * Renders examination report rows and, in compare mode, lets the user tick several of them.
 * mChecked holds one Boolean per item at the same index. It is rebuilt as all false on
 * construction and on every notifyDataSetChanged. Each checkbox toggle updates its slot and
 * reports the new total to the OnCheckedListener. The four-argument constructor picks the mode,
 * and the three-argument one passes 0, which leaves the checkboxes untouched.
 */
package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MArchive;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检报告列表。对比模式下每行带复选框，选中状态保存在 mChecked 中，与数据按下标对应
 */
public class ArchiveAdapter extends BaseListAdapter<MArchive> {
    /**
     * Passing this value as type makes getView show and bind the per-row checkboxes. Any other
     * type leaves them as the layout defines them.
     */
    public static final int REPORT_COMPARE_TYPE = 1;

    /**
     * Public so callers can read which positions are ticked. Its size matches mList only after
     * resetChecked has run for the current data.
     */
    public List<Boolean> mChecked = new ArrayList<Boolean>();

    private LayoutInflater inflater;
    private int mType;
    private OnCheckedListener mListener;

    public interface OnCheckedListener {
        void onChecked(int checkedCount);
    }

    public ArchiveAdapter(Context context, List<MArchive> list, ListView listView) {
        this(context, list, listView, 0);
    }

    public ArchiveAdapter(Context context, List<MArchive> list, ListView listView, int type) {
        super(list);
        this.mType = type;
        inflater = LayoutInflater.from(context);
        resetChecked();
    }

    public void setListener(OnCheckedListener listener) {
        this.mListener = listener;
    }

    // 数据重新加载后清空选中状态
    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before super means rows redrawn afterwards see a mChecked sized to the new
        // list. The listener also hears a count of 0, so the caller's count resets along with the
        // ticks.
        resetChecked();
        if (mListener != null)
            mListener.onChecked(0);
        super.notifyDataSetChanged();
    }

    /**
     * Adds one false entry per current item. Example: three reports give [false, false, false].
     */
    private void resetChecked() {
        mChecked.clear();
        for (int i = 0; i < mList.size(); i++) {
            mChecked.add(false);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_archive, parent, false);
            holder = new ViewHolder();
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.archive_item_title);
            holder.tvHospital = (TextView) convertView.findViewById(R.id.archive_item_hospital);
            holder.tvId = (TextView) convertView.findViewById(R.id.archive_item_id);
            holder.tvExamType = (TextView) convertView.findViewById(R.id.archive_item_exam_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MArchive archive = mList.get(position);
        holder.tvTitle.setText(archive.title);
        holder.tvHospital.setText(archive.hospitalName);
        holder.tvId.setText(String.valueOf(archive.idRow));
        // 示例报告没有类型，按体检报告(1)处理
        holder.tvExamType.setText(String.valueOf(archive.examType == null ? 1 : archive.examType));
        if (mType == REPORT_COMPARE_TYPE) {
            holder.cbCheck.setVisibility(View.VISIBLE);
            // Clearing the listener before setChecked stops a recycled row's old listener from
            // writing this row's state into the position it showed before.
            holder.cbCheck.setOnCheckedChangeListener(null);
            holder.cbCheck.setChecked(mChecked.get(position));
            holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The count is found by scanning every entry. Example: with rows 0 and 2
                    // ticked, the listener receives 2.
                    mChecked.set(position, isChecked);
                    if (mListener != null) {
                        int count = 0;
                        for (Boolean checked : mChecked) {
                            if (checked)
                                count++;
                        }
                        mListener.onChecked(count);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        CheckBox cbCheck;
        TextView tvTitle;
        TextView tvHospital;
        TextView tvId;
        TextView tvExamType;
    }
}
