package com.solberel.stone.jean.poweredit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialog shown while a task works in the background; the caller dismisses it.
 */
class LoadingDialog extends Dialog {

    LoadingDialog(Context context) {
        super(context, R.style.NewDialog);
    }

    /**
     * The layout holds only a spinner, so the message is not shown.
     */
    static LoadingDialog show(Context context, boolean cancelable, CharSequence message,
            DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setContentView(R.layout.progress_dialog_layout);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The dialog is already showing when returned, so callers keep the reference only to
        // dismiss it.
        dialog.show();
        return dialog;
    }
}
