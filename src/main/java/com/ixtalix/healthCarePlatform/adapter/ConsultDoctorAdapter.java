package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MDoctor;

import java.util.List;

/**
 * 医生列表。行内隐藏的 tv_id 为医生 id，tv_type 为医生类型（3 为专家团队）
 */
public class ConsultDoctorAdapter extends BaseListAdapter<Object> {
    private LayoutInflater inflater;

    public ConsultDoctorAdapter(Context context, List<Object> list) {
        super(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_doctor, parent, false);
        }
        MDoctor doctor = (MDoctor) mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_id)).setText(String.valueOf(doctor.id));
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(String.valueOf(doctor.type));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(doctor.name);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(doctor.title);
        String hospital = doctor.hospitalName == null ? "" : doctor.hospitalName;
        if (doctor.deptName != null)
            hospital += "  " + doctor.deptName;
        ((TextView) convertView.findViewById(R.id.tv_hospital)).setText(hospital);
        return convertView;
    }
}
