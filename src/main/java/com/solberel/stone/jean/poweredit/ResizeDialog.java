/*
 * Builds the dialog that resizes the active image, either by percent or in pixels. The chosen mode
 * and the keep-ratio setting are static fields, so each new dialog reopens the way the last one
 * was left. While one size field has focus, a watcher copies its edits into the other field,
 * keeping the image's aspect ratio in pixel mode and the same number in percent mode. OK validates
 * the entries through the draw pane, reopens the dialog with a message on bad input, and otherwise
 * resizes the active image.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * resize images dialog.
 */

public class ResizeDialog {
    RelativeLayout dialogView;
    EditActivity activity;
    TextWatcher widthWatcher;
    TextWatcher heightWatcher;
    /**
     * Shared by all instances and starts in percent mode; the radio listener updates it on each
     * switch.
     */
    static boolean percentMode = true;
    /**
     * True when the keep-ratio box is unchecked. It defaults to false, so the box starts checked
     * and the fields stay linked.
     */
    static boolean syncDisabled;
    int layoutId;

    ResizeDialog(EditActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    Dialog createDialog() {
        AlertDialog alertDialog = null;
        Dialog legacyDialog = null;
        final EditText widthEdit, heightEdit;

        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = (RelativeLayout) inflater.inflate(layoutId, null);
        // Old platforms get a legacy dialog; the return statement repeats the same version test to
        // choose which dialog to hand back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            legacyDialog = DialogFactory.createLegacyDialog(activity, dialogView);
        else
            alertDialog = DialogFactory.createAlertDialog(activity, dialogView);

        // Restoring the last mode also fills the fields with 100 and 100, or with the active
        // image's pixel size.
        if (percentMode) {
            ((RadioButton) dialogView.findViewById(R.id.radio_percent)).setChecked(true);
            fillSizeFields(true);
        } else {
            ((RadioButton) dialogView.findViewById(R.id.radio_pixel)).setChecked(true);
            fillSizeFields(false);
        }
        ((RadioGroup) dialogView.findViewById(R.id.radio_group)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup rgroup, int checkedId) {
                boolean pmode;

                switch(checkedId) {
                case R.id.radio_pixel:
                    pmode = false;
                    break;
                case R.id.radio_percent:
                    pmode = true;
                    break;
                default:
                    // Any other id, such as the -1 reported when nothing is checked, leaves both
                    // the fields and the mode unchanged.
                    return;
                }
                fillSizeFields(pmode);
                percentMode = pmode;
                }
                });

        widthEdit = (EditText) dialogView.findViewById(R.id.bitmap_width);
        heightEdit = (EditText) dialogView.findViewById(R.id.bitmap_height);
        // A watcher is attached only while the field has focus and is removed when focus leaves.
        // The setText on the other field therefore never fires a watcher back, and the two fields
        // cannot update each other in a loop.
        widthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                widthEdit.addTextChangedListener(widthWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    String wstring;
                    RadioGroup rgroup = (RadioGroup) dialogView.findViewById(R.id.radio_group);
                    if (syncDisabled)
                    return;

                    // Pixel mode derives the height from the width and the active image's ratio,
                    // truncated: on an 800x600 image a width of 400 gives 400 / 1.333 = 300. An
                    // empty width is copied across as empty.
                    if (rgroup.getCheckedRadioButtonId() == R.id.radio_pixel) {
                        wstring = s.toString();
                    if (wstring != null && wstring.length() > 0) {
                        int wt = Integer.parseInt(wstring);
                        float aspectRatio = activity.getDrawPane().getActiveImage().getWidth() /
                            (float) activity.getDrawPane().getActiveImage().getHeight();
                        int ht = (int) (wt / aspectRatio);
                        wstring = Integer.toString(ht);
                    }
                        heightEdit.setText(wstring);
                    } else {
                        // In percent mode both fields hold the same percentage.
                        heightEdit.setText(s.toString());
                    }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    });
                } else {
                widthEdit.removeTextChangedListener(widthWatcher);
                }
                }
                });

        heightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                heightEdit.addTextChangedListener(heightWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    String hstring;
                    RadioGroup rgroup = (RadioGroup) dialogView.findViewById(R.id.radio_group);
                    if (syncDisabled)
                    return;

                    if (rgroup.getCheckedRadioButtonId() == R.id.radio_pixel) {
                        hstring = s.toString();
                    if (hstring != null && hstring.length() > 0) {
                        int ht = Integer.parseInt(hstring);
                        float aspectRatio = activity.getDrawPane().getActiveImage().getWidth() /
                            (float) activity.getDrawPane().getActiveImage().getHeight();
                        // The reverse case: on an 800x600 image a height of 300 gives 300 * 1.333
                        // = 400 for the width.
                        int wt = (int) (ht * aspectRatio);
                        hstring = Integer.toString(wt);
                    }
                        widthEdit.setText(hstring);
                    } else {
                        widthEdit.setText(s.toString());
                    }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    });
                } else {
                heightEdit.removeTextChangedListener(heightWatcher);
                }
                }
                });

        ((CheckBox) dialogView.findViewById(R.id.radio_check)).setChecked(!syncDisabled);
        ((CheckBox) dialogView.findViewById(R.id.radio_check)).
            setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the box sets the static flag that both watchers test first, which
                    // stops all syncing.
                    syncDisabled = !isChecked;
                    }
                    });

        ((Button) dialogView.findViewById(R.id.zoom_cancel_button)).
            setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                // Removing the dialog rather than dismissing it drops the managed instance, so the
                // next showDialog builds a fresh one.
                activity.removeDialog(19);
                }
                });

        ((Button) dialogView.findViewById(R.id.zoom_ok_button)).
            setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                EditText widthText;
                EditText heightText;
                RadioGroup rgroup;
                Bitmap bitmap;
                int enteredWidth, enteredHeight, w, h;
                String message = null;

                widthText = (EditText) dialogView.findViewById(R.id.bitmap_width);
                heightText = (EditText) dialogView.findViewById(R.id.bitmap_height);
                rgroup = (RadioGroup) dialogView.findViewById(R.id.radio_group);
                try {
                    // The catches below turn width or height errors from these checks into a
                    // message that names the maximum size as width*height.
                    switch (rgroup.getCheckedRadioButtonId()) {
                    case R.id.radio_pixel:
                        activity.getDrawPane().checkSize(widthText.getText().toString(),
                                heightText.getText().toString());
                        break;
                    case R.id.radio_percent:
                        activity.getDrawPane().
                            checkScaledSize(widthText.getText().toString(), heightText.getText().toString());
                        break;
                    default:
                        break;
                    }
                } catch (InvalidWidthException e) {
                    message = activity.getString(R.string.width_invalid);
                    message += activity.getString(R.string.file_max_size) +
                        activity.getMaxWidth() + "*" + activity.getMaxHeight();
                } catch (InvalidHeightException e) {
                    message = activity.getString(R.string.height_invalid);
                    message += activity.getString(R.string.file_max_size) +
                        activity.getMaxWidth() + "*" + activity.getMaxHeight();
                } finally {
                    // Runs after either handler. With a message, the toast is shown and the dialog
                    // is removed and shown again. That rebuilds it and refills the fields from the
                    // stored mode, so the rejected numbers are lost.
                    if (message != null) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        activity.removeDialog(19);
                        activity.showDialog(19);
                    } else {
                        // remove.
                        activity.removeDialog(19);

                        activity.getDrawPane().notifyHandleFinished(false);

                        // resize or zoom image.
                        enteredWidth = Integer.parseInt(widthText.getText().toString());
                        enteredHeight = Integer.parseInt(heightText.getText().toString());
                        bitmap = activity.getDrawPane().getActiveImage();
                        switch (rgroup.getCheckedRadioButtonId()) {
                        case R.id.radio_pixel:
                            activity.getDrawPane().resizeImage(enteredWidth, enteredHeight);
                            break;
                        case R.id.radio_percent:
                            // 100 by 100 percent would leave the size unchanged, so no resize is
                            // done.
                            if (enteredWidth == 100 && enteredHeight == 100)
                                break;
                            // Percentages scale the current size and truncate: 50 and 50 on
                            // 800x600 give 400x300, and 25 of a 601-pixel width gives 150.
                            w = (int) (enteredWidth / 100.f * bitmap.getWidth());
                            h = (int) (enteredHeight / 100.f * bitmap.getHeight());
                            activity.getDrawPane().resizeImage(w, h);
                            break;
                        default:
                            break;
                        }
                    }
                }
                }
                });

        // Hands back whichever dialog the version test at the top created.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB? legacyDialog : alertDialog;
    }

    /**
     * Fills the size fields for the given mode, using the parameter rather than the static field:
     * 100 and 100 for percent, or the active image's width and height for pixels. Text set here
     * only reaches a watcher if that field currently has focus.
     */
    void fillSizeFields(boolean percentMode) {
        EditText widthText = (EditText) dialogView.findViewById(R.id.bitmap_width);
        EditText heightText = (EditText) dialogView.findViewById(R.id.bitmap_height);
        String hstring;
        String wstring;

        if (percentMode) {
            wstring = "100";
            hstring = "100";
        } else {
            int wt = activity.getDrawPane().getActiveImage().getWidth();
            int ht = activity.getDrawPane().getActiveImage().getHeight();
            wstring = Integer.toString(wt);
            hstring = Integer.toString(ht);
        }

        widthText.setText(wstring);
        heightText.setText(hstring);
    }
}
