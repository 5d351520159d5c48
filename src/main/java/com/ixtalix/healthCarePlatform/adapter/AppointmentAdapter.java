/*
 * Renders health-check package rows from a list of MAppointment, using a recycled view holder.
 * getView inflates item_appointment only when no row can be reused and stores its ten text views
 * in a ViewHolder kept in the row's tag. On every call it copies the current item's fields into
 * those views. The items come from mList, which BaseListAdapter holds.
 */
package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MAppointment;

import java.util.List;

/**
 * 体检套餐列表。点击事件从行内的 TextView 读取套餐信息
 */
public class AppointmentAdapter extends BaseListAdapter<MAppointment> {
    private LayoutInflater inflater;

    public AppointmentAdapter(Context context, List<MAppointment> list) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and the
        // holder built once. Recycled rows take the holder from their tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_appointment, parent, false);
            holder = new ViewHolder();
            holder.tvId = (TextView) convertView.findViewById(R.id.item_id);
            holder.tvAddrId = (TextView) convertView.findViewById(R.id.item_addrId);
            holder.tvWhType = (TextView) convertView.findViewById(R.id.tv_wh_type);
            holder.tvPackageNum = (TextView) convertView.findViewById(R.id.tv_package_num);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
            holder.tvTempType = (TextView) convertView.findViewById(R.id.tv_temp_type);
            // tvSex is bound to the item_type view id and receives item.sex.
            holder.tvSex = (TextView) convertView.findViewById(R.id.item_type);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvHospitalName = (TextView) convertView.findViewById(R.id.tv_hospitalName);
            holder.tvHospitalAddr = (TextView) convertView.findViewById(R.id.tv_hospital_addr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is written on each call because a recycled row still shows the previous
        // item's values.
        MAppointment item = mList.get(position);
        holder.tvId.setText(item.id);
        holder.tvAddrId.setText(item.addrId);
        holder.tvWhType.setText(item.whType);
        holder.tvPackageNum.setText(item.packageNum);
        holder.tvName.setText(item.name);
        // 文字为"临时套餐"时按临时套餐查询详情
        holder.tvTempType.setText(item.isTemp);
        // The label is visible only when isTemp is exactly 临时套餐. Any other value, including null,
        // hides it, though its text is still written.
        holder.tvTempType.setVisibility("临时套餐".equals(item.isTemp) ? View.VISIBLE : View.GONE);
        holder.tvSex.setText(item.sex);
        holder.tvPrice.setText(item.price);
        holder.tvHospitalName.setText(item.hospitalName);
        holder.tvHospitalAddr.setText(item.hospitalAddr);
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView tvId;
        TextView tvAddrId;
        TextView tvWhType;
        TextView tvPackageNum;
        TextView tvName;
        TextView tvTempType;
        TextView tvSex;
        TextView tvPrice;
        TextView tvHospitalName;
        TextView tvHospitalAddr;
    }
}
