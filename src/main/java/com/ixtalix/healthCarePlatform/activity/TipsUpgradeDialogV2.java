/*
 * Shows an upgrade message in a title-less dialog whose OK button opens the given address through
 * ACTION_VIEW and then notifies the listener. The force flag from the constructor drives three
 * things together: back and outside touches can't cancel the dialog, the cancel button is hidden,
 * and OK leaves the dialog on screen. A forced upgrade therefore can't be closed from inside this
 * class.
 */
package com.ixtalix.healthCarePlatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.R;

/**
 * 版本更新提示框，点击更新用浏览器打开下载地址
 */
public class TipsUpgradeDialogV2 extends Dialog {
    private String mMessage;
    private String mUrl;
    private boolean mForce;
    private ClickListener mClickListener;

    public interface ClickListener {
        void onButtonOk();

        void onButtonCancel();
    }

    public TipsUpgradeDialogV2(Context context, String message, String url, boolean force) {
        super(context);
        mMessage = message;
        mUrl = url;
        mForce = force;
        setCancelable(!force);
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips_upgrade);
        ((TextView) findViewById(R.id.tv_upgrade_message)).setText(mMessage);
        findViewById(R.id.btn_upgrade_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts first, so if no app handles ACTION_VIEW the start throws and
                // neither dismiss nor onButtonOk runs.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
                if (!mForce) {
                    dismiss();
                }
                if (mClickListener != null) {
                    mClickListener.onButtonOk();
                }
            }
        });
        View cancel = findViewById(R.id.btn_upgrade_cancel);
        // 强制更新时不能跳过
        cancel.setVisibility(mForce ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only notifies; closing the dialog is left to the listener.
                if (mClickListener != null) {
                    mClickListener.onButtonCancel();
                }
            }
        });
    }
}
