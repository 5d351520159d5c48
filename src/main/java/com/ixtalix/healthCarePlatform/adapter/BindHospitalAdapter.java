package com.ixtalix.healthCarePlatform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MBindHospital;

import java.util.List;

/**
 * 医院列表。行内隐藏的 tv_id 为医院 id，tv_coordinate 为"经度,纬度"
 */
public class BindHospitalAdapter extends BaseListAdapter<MBindHospital> {
    public BindHospitalAdapter(List<MBindHospital> list) {
        super(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bind_hospital, parent, false);
        }
        MBindHospital hospital = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(String.valueOf(hospital.id));
        ((TextView) convertView.findViewById(R.id.tv_hospital_name)).setText(hospital.name);
        ((TextView) convertView.findViewById(R.id.tv_coordinate)).setText(hospital.coordinate);
        return convertView;
    }
}
