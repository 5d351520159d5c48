/*
 * Renders the messages of one consultation as chat rows, from an Object list whose items are cast
 * to MConsult. Each call aligns the row according to isDoctor and labels the time with the sender.
 * It then fills the body with the text or a voice summary. For picture records it rebuilds the
 * picture strip, loading each attachment through ImageManager.
 */
package com.ixtalix.healthCarePlatform.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.ImageManager;
import com.ixtalix.healthCarePlatform.model.MConsult;
import com.ixtalix.healthCarePlatform.model.MPicture;

import java.util.List;

/**
 * 咨询对话记录：医生的消息靠左，用户的靠右；图片附件显示在文字下方
 */
public class AskDetailAdapter extends BaseListAdapter<Object> {
    // 记录类型，与 addConsultRecord 的 type 一致
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_VOICE = 3;

    private Context mContext;
    private LayoutInflater inflater;

    public AskDetailAdapter(Context context, List<Object> list) {
        super(list);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so every view is looked up and rewritten on each
        // call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_consult, parent, false);
        }
        MConsult consult = (MConsult) mList.get(position);
        ((LinearLayout) convertView).setGravity(consult.isDoctor == 1 ? Gravity.LEFT : Gravity.RIGHT);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText((consult.isDoctor == 1 ? "医生  " : "我  ") + consult.time);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        // type is checked for null before the comparison because unboxing a null Integer would
        // throw. Voice records show the length in seconds instead of the content.
        if (consult.type != null && consult.type == TYPE_VOICE) {
            tvContent.setText("[语音] " + consult.length + "秒");
        } else {
            tvContent.setText(consult.content);
        }
        // An empty body, such as a picture-only record, hides the text view so no blank line
        // remains.
        tvContent.setVisibility(tvContent.getText().length() == 0 ? View.GONE : View.VISIBLE);
        LinearLayout llPictures = (LinearLayout) convertView.findViewById(R.id.ll_pictures);
        // Clearing first matters because a recycled row may still hold images from another record.
        llPictures.removeAllViews();
        if (consult.type != null && consult.type == TYPE_PICTURE && consult.attsList != null) {
            // 80dp converted to pixels. Example: density 2.0 gives 160 pixels, with a right margin
            // of 16.
            int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
            for (Object o : consult.attsList) {
                ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFFDDDDDD);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = size / 10;
                llPictures.addView(image, params);
                // Each attachment is cast to MPicture, and its path is appended to a fixed server
                // base.
                ImageManager.load("http://api.example/" + ((MPicture) o).path, image);
            }
        }
        return convertView;
    }
}
