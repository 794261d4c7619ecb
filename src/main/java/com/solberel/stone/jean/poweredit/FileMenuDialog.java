/*
 * Builds the file menu dialog. It inflates the given layout and wraps it with DialogFactory, as a
 * plain Dialog below Honeycomb and as an AlertDialog otherwise, then wires each button to an
 * action on the EditActivity and its draw pane. Most actions first remove managed dialog 12, then
 * open another managed dialog, start an image pick, or run a save or share task. createDialog
 * stores the inflated layout in dialogLayout, which the two setters read, so it must run before
 * them. On every show, the save, save-as, close, quick-open and send buttons are enabled and
 * recoloured by whether the canvas is empty.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

class FileMenuDialog {
    private EditActivity activity;
    private int layoutRes;
    /**
     * Set only by createDialog and null before it, so setButtonsEnabled and setButtonTextColors
     * must not run earlier; each createDialog call replaces it with a fresh inflation.
     */
    private LinearLayout dialogLayout;

    /**
     * layoutRes must name a layout whose root is a LinearLayout holding every button id that
     * createDialog looks up.
     */
    FileMenuDialog(EditActivity activity, int layoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    /**
     * Returns a new dialog on each call; the listeners read the draw pane at click time, not at
     * build time.
     */
    public Dialog createDialog() {
        // Exactly one of these two is set, chosen by the SDK check below; the matching check at
        // the end returns that one, so both checks must stay the same.
        AlertDialog alertDialog = null;
        Dialog dialog = null;

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent view; DialogFactory takes it as the dialog content.
        dialogLayout = (LinearLayout) inflater.inflate(layoutRes, null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialog = DialogFactory.createLegacyDialog(activity, dialogLayout);
        } else {
            alertDialog = DialogFactory.createAlertDialog(activity, dialogLayout);
        }

        // Help opens HelpActivity and leaves the menu open.
        final Button helpButton = (Button)dialogLayout.findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HelpActivity.class);
                activity.startActivity(intent);
            }
        });

        final Button newImageButton = (Button)dialogLayout.findViewById(R.id.create_button);
        newImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.removeDialog(12);
                // A null from getFreeInfo means there is no free slot for another image. The toast
                // then shows PaneView.INFO_COUNT between two string resources, and dialog 3 is not
                // opened.
                if (activity.getDrawPane().getFreeInfo() == null) {
                    final String msg =
                            activity.getString(R.string.file_count_exceed) + PaneView.INFO_COUNT +
                                    activity.getString(R.string.file_postfix);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else {
                    activity.showDialog(3);
                }
            }
        });

        final Button openButton = (Button)dialogLayout.findViewById(R.id.open_button);
        openButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                activity.removeDialog(12);

                // Same free-slot check as for a new image; only with a free slot does the gallery
                // chooser start, and its result returns to the activity under request code 1.
                if (activity.getDrawPane().getFreeInfo() == null) {
                    final String msg = 
                            activity.getString(R.string.file_count_exceed) + PaneView.INFO_COUNT + 
                            activity.getString(R.string.file_postfix);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setAction(Intent.ACTION_PICK);
                    activity.startActivityForResult(
                        Intent.createChooser(intent, activity.getResources().getString(R.string.image_open_intent_string)),
                        1);
                }
            }            
        });

        final Button openNativeButton = (Button)dialogLayout.findViewById(R.id.quick_button);
        openNativeButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Unlike open, this skips the free-slot check, and its result arrives under
                // request code 3 rather than 1.
                activity.removeDialog(12);
                Intent intent = new Intent();
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(
                    Intent.createChooser(intent, activity.getResources().getString(R.string.image_open_intent_string)),
                    3);
            }            
        });

        final Button cameraButton = (Button)dialogLayout.findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.removeDialog(12);
                // Camera uses the same free-slot check, then shows dialog 13.
                if (activity.getDrawPane().getFreeInfo() == null) {
                    final String msg =
                            activity.getString(R.string.file_count_exceed) +
                                    PaneView.INFO_COUNT +
                                    activity.getString(R.string.file_postfix);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else {
                    activity.showDialog(13);
                }
            }
        });

        final Button saveButton = (Button)dialogLayout.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on an empty canvas do nothing; the check is repeated here because the
                // button state is set only when the dialog is shown. notifyHandleFinished(true)
                // runs before the save task starts.
                if (!activity.getDrawPane().isEmptyCanvas()) {
                    activity.removeDialog(12);
                    activity.getDrawPane().notifyHandleFinished(true);
                    new SaveImageTask(activity.getDrawPane()).execute("");                    
                }
            }
        });

        final Button saveAsButton = (Button)dialogLayout.findViewById(R.id.saveas_button);
        saveAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save-as hands over to dialog 18 rather than saving here.
                if (!activity.getDrawPane().isEmptyCanvas()) {
                    activity.removeDialog(12);
                    activity.showDialog(18);
                }
            }
        });
        
        final Button closeButton = (Button)dialogLayout.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty canvas nothing happens and the menu stays open.
                if (!activity.getDrawPane().isEmptyCanvas()) {
                    activity.removeDialog(12);
                    final PaneView drawPane = activity.getDrawPane();
                    EditLayer curOverlay;
                    // Close only acts when an image is active; an unsaved image leads to the
                    // confirmation dialog, a saved one is closed at once.
                    if (drawPane.getActiveImage() != null) {
                        curOverlay = drawPane.findInfoByBitmap(drawPane.getActiveImage());
                        drawPane.notifyHandleFinished(false);
                        if (!curOverlay.isSaved()) {
                            activity.showDialog(16);
                        } else {
                            drawPane.closeImage(curOverlay);
                        }
                    }
                }
            }
        });
        
        final Button sendButton = (Button)dialogLayout.findViewById(R.id.image_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send leaves the menu open; it finishes the current handle without the save flag,
                // then starts ShareImageTask.
                if (!activity.getDrawPane().isEmptyCanvas()) {
                    activity.getDrawPane().notifyHandleFinished(false);
                    new ShareImageTask(activity.getDrawPane()).execute("");
                }
            }
        });
        
        // The share button gets a listener only when weChatShareEnabled is set; otherwise it stays
        // without one.
        if (Settings.weChatShareEnabled) {
            final Button shareButton = (Button)dialogLayout.findViewById(R.id.share_button);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final WeChatShareHelper shareHelper = activity.getShareHelper();
                    // The result of isTimelineSupported is passed straight to shareWebpage.
                    shareHelper.shareWebpage(shareHelper.isTimelineSupported());                   
                }
            });
        }
        
        // Both listeners recompute the state from isEmptyCanvas on every show, so a menu reopened
        // after the canvas changes matches it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    setButtonsEnabled(!activity.getDrawPane().isEmptyCanvas());
                    setButtonTextColors(!activity.getDrawPane().isEmptyCanvas());
                }
            });
            return dialog;
        } else {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {                    
                @Override
                public void onShow(DialogInterface dialog) {
                    setButtonsEnabled(!activity.getDrawPane().isEmptyCanvas());
                    setButtonTextColors(!activity.getDrawPane().isEmptyCanvas());
                }
            });
            return alertDialog;
        }
    }

    /**
     * Colours the same five buttons that setButtonsEnabled toggles: the normal colour when
     * enabled, the disabled colour otherwise. Help, create, open, camera and share are never
     * touched, and the two lists must be kept in step.
     */
    void setButtonTextColors(final boolean enabled) {
        Button button;
        if (enabled) {
            button = (Button)dialogLayout.findViewById(R.id.save_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_text_color));

            button = (Button)dialogLayout.findViewById(R.id.saveas_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_text_color));

            button = (Button)dialogLayout.findViewById(R.id.close_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_text_color));

            button = (Button)dialogLayout.findViewById(R.id.quick_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_text_color));

            button = (Button)dialogLayout.findViewById(R.id.image_send_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_text_color));
        } else {
            button = (Button)dialogLayout.findViewById(R.id.save_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_disabled_text_color));

            button = (Button)dialogLayout.findViewById(R.id.saveas_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_disabled_text_color));

            button = (Button)dialogLayout.findViewById(R.id.close_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_disabled_text_color));

            button = (Button)dialogLayout.findViewById(R.id.quick_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_disabled_text_color));

            button = (Button)dialogLayout.findViewById(R.id.image_send_button);
            button.setTextColor(activity.getResources().getColor(R.color.button_disabled_text_color));
        }
    }

    /**
     * Enables or disables the five buttons that need an image: save, save-as, close, quick-open
     * and send.
     */
    void setButtonsEnabled(final boolean enabled) {
        Button button;
        
        button = (Button)dialogLayout.findViewById(R.id.save_button);
        button.setEnabled(enabled);
        
        button = (Button)dialogLayout.findViewById(R.id.saveas_button);
        button.setEnabled(enabled);
        
        button = (Button)dialogLayout.findViewById(R.id.close_button);
        button.setEnabled(enabled);
        
        button = (Button)dialogLayout.findViewById(R.id.quick_button);
        button.setEnabled(enabled);

        button = (Button)dialogLayout.findViewById(R.id.image_send_button);
        button.setEnabled(enabled);
    }
}
