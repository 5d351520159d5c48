package com.ixtalix.healthCarePlatform.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that finishes the given ActIndex on a first, non-repeated back press, and
 * returns true for every key, so it consumes all key events.
 */
class ExitOnKeyListener implements DialogInterface.OnKeyListener {
    final ActIndex activity;

    ExitOnKeyListener(ActIndex activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            activity.finish();
        }
        return true;
    }
}
