/*
 * Builds the quit prompt that goes through unsaved images one at a time. A static queue of unsaved
 * image indexes is filled from the draw pane on first use and shared across dialog instances. Each
 * createDialog call takes the next index and names that image in the prompt. Discard closes that
 * image and shows dialog 14 again while indexes remain. Save hands the image to a background save
 * task, and cancel clears the queue so the next quit starts over.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Queue;

class QuitDialog {
    /**
     * Null before the first dialog is built and again after clearUnsaved, which makes the next
     * createDialog rebuild it from the pane.
     */
    static Queue<Integer> unsavedQueue;
    private EditActivity activity;
    private RelativeLayout layout;
    private int layoutId;
    /**
     * Index of the image the current prompt asks about; it stays 0 if the queue was empty when the
     * dialog was built.
     */
    private int currentImage;

    QuitDialog(EditActivity activity, int layoutId) {
        currentImage = 0;
        this.activity = activity;
        this.layoutId = layoutId;
    }

    static void clearUnsaved() {
        if (unsavedQueue != null) {
            unsavedQueue.clear();
            unsavedQueue = null;
        }
    }

    public Dialog createDialog() {
        Dialog dialog = null;
        AlertDialog alertDialog = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        layout = (RelativeLayout) inflater.inflate(layoutId, null);
        // Before Honeycomb a legacy Dialog is built, otherwise an AlertDialog; the same check at
        // the end picks which one to return.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialog = DialogFactory.createLegacyDialog(activity, layout);
        } else {
            alertDialog = DialogFactory.createAlertDialog(activity, layout);
        }

        ((Button) layout.findViewById(R.id.quit_not_save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.removeDialog(14);
                // Discarding closes the image named in the prompt and shows the dialog again for
                // the next queued image; when the queue is empty the activity releases its
                // resources.
                if (unsavedQueue.size() > 0) {
                    activity.getDrawPane().closeImage(activity.getDrawPane().infoAt(currentImage));
                    activity.showDialog(14);
                } else {
                    activity.releaseResources();
                }
            }
        });

        ((Button) layout.findViewById(R.id.quit_save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.removeDialog(14);
                // The pane is notified with true before QuitSaveTask is started for the image
                // named in the prompt.
                activity.getDrawPane().notifyHandleFinished(true);
                new QuitSaveTask(activity, activity.getDrawPane(), currentImage).execute("");
            }
        });

        ((Button) layout.findViewById(R.id.quit_cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUnsaved();
                activity.removeDialog(14);
            }
        });

        if (unsavedQueue == null) {
            unsavedQueue = activity.getDrawPane().getAllUnsavedImageIndex();
        }
        TextView promptLabel = (TextView) layout.findViewById(R.id.quit_prompt_label);
        // Each build uses up one queued index. The size check guards element, which throws on an
        // empty queue, and with an empty queue the label keeps the text from the layout.
        if (unsavedQueue.size() > 0) {
            currentImage = unsavedQueue.element();
            unsavedQueue.remove();
            promptLabel.setText(activity.getDrawPane().getInfoPath(currentImage) + activity.getResources().getString(R.string.quit_prompt_string));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return dialog;
        } else {
            return alertDialog;
        }
    }
}
