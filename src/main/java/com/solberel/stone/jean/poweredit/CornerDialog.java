/*
 * Edits eight integer corner offsets, an x and a y for each of four corners, in a dialog and
 * passes them to the owner's draw pane transformImage when OK is pressed. buildDialog inflates the
 * layout, fills the fields from the int fields and wires the listeners, and showValues can only
 * run once layout exists. Each field attaches its TextWatcher only while it has focus. When one
 * watcher writes into other fields with setText, those fields have no watcher attached, so no
 * chain of updates starts. Two check boxes set flags that decide whether an edit is copied to the
 * same corner's other axis and to all the other corners.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

class CornerDialog {

	/**
	 * Corner values start at 70 each; a watcher stores -1 when its field is emptied, and
	 * showValues shows any negative value as an empty field.
	 */
	int leftTopX=70;
	int leftTopY=70;
	int rightTopX=70;
	int rightTopY=70;
	int leftBottomX=70;
	int leftBottomY=70;
	int rightBottomX=70;
	int rightBottomY=70;

    /**
     * Layout resource inflated by buildDialog.
     */
    int layoutId;

    /**
     * Supplies the layout inflater, the show and dismiss calls for dialog id 20, and the draw pane
     * that receives the result.
     */
    EditActivity owner;

    /**
     * Null until buildDialog inflates it; showValues and every field lookup read from it.
     */
    RelativeLayout layout;
    
    /**
     * When false, an edit to one axis is copied to the other axis of the same corner; it is set to
     * the inverse of the radio_check box state.
     */
    boolean xLinkOff;
    
    /**
     * When false, an edit is copied to all four corners; it is set to the inverse of the
     * same_check box state.
     */
    boolean sameLinkOff;

    
	/**
	 * Writes each stored value into its field as decimal text, or an empty string when negative,
	 * so leftTopX 25 shows "25" and -1 shows nothing.
	 */
	void showValues() {
	    ((EditText)layout.findViewById(R.id.lefttop_x_value)).setText(leftTopX>=0 ? ""+leftTopX : "");
	    ((EditText)layout.findViewById(R.id.lefttop_y_value)).setText(leftTopY>=0 ? ""+leftTopY : "");
	    ((EditText)layout.findViewById(R.id.righttop_x_value)).setText(rightTopX>=0 ? ""+rightTopX : "");
	    ((EditText)layout.findViewById(R.id.righttop_y_value)).setText(rightTopY>=0 ? ""+rightTopY : "");
	    ((EditText)layout.findViewById(R.id.leftbottom_x_value)).setText(leftBottomX>=0 ? ""+leftBottomX : "");
	    ((EditText)layout.findViewById(R.id.leftbottom_y_value)).setText(leftBottomY>=0 ? ""+leftBottomY : "");
	    ((EditText)layout.findViewById(R.id.rightbottom_x_value)).setText(rightBottomX>=0 ? ""+rightBottomX : "");
	    ((EditText)layout.findViewById(R.id.rightbottom_y_value)).setText(rightBottomY>=0 ? ""+rightBottomY : "");    	
	}

  /**
   * Each holds the watcher most recently added to its field, so the focus-loss branch can remove
   * that same instance.
   */
  TextWatcher leftTopXWatcher;
  TextWatcher leftTopYWatcher;
  TextWatcher rightTopXWatcher;
  TextWatcher rightTopYWatcher;
  TextWatcher leftBottomXWatcher;
  TextWatcher leftBottomYWatcher;
  TextWatcher rightBottomXWatcher;
  TextWatcher rightBottomYWatcher;
	
    /**
     * Only stores the owner and layout id; no views exist until buildDialog runs.
     */
    CornerDialog(EditActivity owner_, int layoutId_) {
		owner=owner_;
		layoutId=layoutId_;
    }

    /**
     * Inflates a fresh layout on each call, so the listeners below bind to the new views while the
     * stored corner values carry over into them.
     */
    Dialog buildDialog() {
    	Dialog legacyDialog=null;
    	AlertDialog alertDialog=null;
        layout=(RelativeLayout)owner.getLayoutInflater().inflate(
        		layoutId, null);
        // Below Honeycomb a legacy dialog is built, otherwise an AlertDialog; the same test at the
        // end picks which one to return.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
        	legacyDialog=DialogFactory.createLegacyDialog(owner, layout);
        } else {
        	alertDialog=DialogFactory.createAlertDialog(owner, layout);
        }

        // Fields are filled before any listener is set, and watchers are added only on focus, so
        // these setText calls trigger no linking.
        showValues();
        
        // Final locals so the anonymous listeners can read and write the fields.
        final EditText leftTopXEdit=(EditText)layout.findViewById(R.id.lefttop_x_value);
        final EditText leftTopYEdit=(EditText)layout.findViewById(R.id.lefttop_y_value);
        
        final EditText rightTopXEdit=(EditText)layout.findViewById(R.id.righttop_x_value);
        final EditText rightTopYEdit=(EditText)layout.findViewById(R.id.righttop_y_value);

        final EditText leftBottomXEdit=(EditText)layout.findViewById(R.id.leftbottom_x_value);
        final EditText leftBottomYEdit=(EditText)layout.findViewById(R.id.leftbottom_y_value);
        
        final EditText rightBottomXEdit=(EditText)layout.findViewById(R.id.rightbottom_x_value);
        final EditText rightBottomYEdit=(EditText)layout.findViewById(R.id.rightbottom_y_value);
        
        // All eight fields follow this pattern: on focus gain a watcher is added and kept in the
        // matching field, and on focus loss it is removed, so only the field being typed in reacts
        // to text changes.
        leftTopXEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(final View view, boolean hasFocus) {
        		if (hasFocus) {
                   // A new watcher instance is made on every focus gain; storing it in
                   // leftTopXWatcher lets the else branch below remove it when focus moves away.
                   leftTopXEdit.addTextChangedListener(leftTopXWatcher=new TextWatcher() {
                       @Override
                       public void afterTextChanged(final Editable s) {
                       	// An empty field stores -1; any other text is parsed as a base-10 int.
                       	leftTopX=s.toString().length()>0 ? Integer.parseInt(s.toString()) : -1;
                       	// With the x-y link on, the same text goes to this corner's Y field and
                       	// value, so typing 40 sets left-top Y to 40 as well.
                       	if (!xLinkOff) {
                       		leftTopYEdit.setText(s.toString());
                           	leftTopY=leftTopX;
                       	}
                       	// With the same link on, the other three corners take this X text and the
                       	// left-top Y text; with both links on, typing 40 puts 40 into all eight
                       	// fields.
                       	if (!sameLinkOff) {
                       		rightTopXEdit.setText(s.toString());
                           	rightTopX=leftTopX;
                       		// Y comes from the left-top Y field rather than s, so with the x-y
                       		// link off the corners get left-top's own Y instead of the X just
                       		// typed.
                       		rightTopYEdit.setText(leftTopYEdit.getText().toString());
                           	rightTopY=leftTopY;
                       		leftBottomXEdit.setText(s.toString());
                           	leftBottomX=leftTopX;
                       		leftBottomYEdit.setText(leftTopYEdit.getText().toString());
                           	leftBottomY=leftTopY;
                       		rightBottomXEdit.setText(s.toString());
                           	rightBottomX=leftTopX;
                       		rightBottomYEdit.setText(leftTopYEdit.getText().toString());
                           	rightBottomY=leftTopY;
                       	}
                       }

                       // Only afterTextChanged does work; the other two callbacks are required by
                       // TextWatcher and left empty.
                       @Override
                       public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                               int arg3) {
                       }

                       @Override
                       public void beforeTextChanged(CharSequence arg0, int arg1,
                               int arg2, int arg3) {
                       }
                   });
        		} else
        			leftTopXEdit.removeTextChangedListener(leftTopXWatcher);
        	}
        });
        
        // Same scheme with left-top Y as the source: Y is copied to left-top X when linked, then
        // both axes go to the other corners.
        leftTopYEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(final View view, boolean hasFocus) {
        		if (hasFocus) {
                   leftTopYEdit.addTextChangedListener(leftTopYWatcher=new TextWatcher() {
                       @Override
                       public void afterTextChanged(final Editable s) {
                       	leftTopY=s.toString().length()>0 ? Integer.parseInt(s.toString()) : -1;
                       	if (!xLinkOff) {
                       		leftTopXEdit.setText(s.toString());
                           	leftTopX=leftTopY;
                       	}
                       	if (!sameLinkOff) {
                       		// X is read back from the left-top X field, which already holds s if
                       		// the x-y link ran, or left-top's own X if it did not.
                       		rightTopXEdit.setText(leftTopXEdit.getText().toString());
                           	rightTopX=leftTopX;
                       		rightTopYEdit.setText(s.toString());
                           	rightTopY=leftTopY;
                       		leftBottomXEdit.setText(leftTopXEdit.getText().toString());
                           	leftBottomX=leftTopX;
                       		leftBottomYEdit.setText(s.toString());
                           	leftBottomY=leftTopY;
                       		rightBottomXEdit.setText(leftTopXEdit.getText().toString());
                           	rightBottomX=leftTopX;
                       		rightBottomYEdit.setText(s.toString());
                           	rightBottomY=leftTopY;
                       	}
                       }

                       @Override
                       public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                               int arg3) {
                       }

                       @Override
                       public void beforeTextChanged(CharSequence arg0, int arg1,
                               int arg2, int arg3) {
                       }
                   });
        		} else
        			leftTopYEdit.removeTextChangedListener(leftTopYWatcher);
        	}
        });
        
        // Right-top X is the source here; the x-y link copies it to right-top Y, and the same link
        // copies right-top's pair to the other corners.
        rightTopXEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(final View view, boolean hasFocus) {
        		if (hasFocus) {
                   rightTopXEdit.addTextChangedListener(rightTopXWatcher=new TextWatcher() {
                       @Override
                       public void afterTextChanged(final Editable s) {
                       	rightTopX=s.toString().length()>0 ? Integer.parseInt(s.toString()) : -1;
                       	if (!xLinkOff) {
                       		rightTopYEdit.setText(s.toString());
                           	rightTopY=rightTopX;
                       	}
                       	if (!sameLinkOff) {
                       		// setText on an unfocused field fires no watcher, because that field's
                       		// watcher was removed when it lost focus.
                       		leftTopXEdit.setText(s.toString());
                           	leftTopX=rightTopX;
                       		leftTopYEdit.setText(rightTopYEdit.getText().toString());
                           	leftTopY=rightTopY;
                       		leftBottomXEdit.setText(s.toString());
                           	leftBottomX=rightTopX;
                       		leftBottomYEdit.setText(rightTopYEdit.getText().toString());
                           	leftBottomY=rightTopY;
                       		rightBottomXEdit.setText(s.toString());
                           	rightBottomX=rightTopX;
                       		rightBottomYEdit.setText(rightTopYEdit.getText().toString());
                           	rightBottomY=rightTopY;
                       	}
                       }

                       @Override
                       public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                               int arg3) {
                       }

                       @Override
                       public void beforeTextChanged(CharSequence arg0, int arg1,
                               int arg2, int arg3) {
                       }
                   });
        		} else
        			rightTopXEdit.removeTextChangedListener(rightTopXWatcher);
        	}
        });

        // Right-top Y is the source, copied to right-top X and then to every corner as above.
        rightTopYEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(final View view, boolean hasFocus) {
        		if (hasFocus) {
                   rightTopYEdit.addTextChangedListener(rightTopYWatcher=new TextWatcher() {
                       @Override
                       public void afterTextChanged(final Editable s) {
                       	rightTopY=s.toString().length()>0 ? Integer.parseInt(s.toString()) : -1;
                       	if (!xLinkOff) {
                       		rightTopXEdit.setText(s.toString());
                           	rightTopX=rightTopY;
                       	}
                       	if (!sameLinkOff) {
                       		leftTopXEdit.setText(rightTopXEdit.getText().toString());
                           	leftTopX=rightTopX;
                       		leftTopYEdit.setText(s.toString());
                           	leftTopY=rightTopY;
                       		leftBottomXEdit.setText(rightTopXEdit.getText().toString());
                           	leftBottomX=rightTopX;
                       		leftBottomYEdit.setText(s.toString());
                           	leftBottomY=rightTopY;
                       		rightBottomXEdit.setText(rightTopXEdit.getText().toString());
                           	rightBottomX=rightTopX;
                       		rightBottomYEdit.setText(s.toString());
                           	rightBottomY=rightTopY;
                       	}
                       }

                       @Override
                       public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                               int arg3) {
                       }

                       @Override
                       public void beforeTextChanged(CharSequence arg0, int arg1,
                               int arg2, int arg3) {
                       }
                   });
        		} else
        			rightTopYEdit.removeTextChangedListener(rightTopYWatcher);
        	}
        });

        // Left-bottom X is the source; the same linking rules apply.
        leftBottomXEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(final View view, boolean hasFocus) {
        		if (hasFocus) {
                   leftBottomXEdit.addTextChangedListener(leftBottomXWatcher=new TextWatcher() {
                       @Override
                       public void afterTextChanged(final Editable s) {
                       	leftBottomX=s.toString().length()>0 ? Integer.parseInt(s.toString()) : -1;
                       	if (!xLinkOff) {
                       		leftBottomYEdit.setText(s.toString());
                           	leftBottomY=leftBottomX;
                       	}
                       	if (!sameLinkOff) {
                       		leftTopXEdit.setText(s.toString());
                           	leftTopX=leftBottomX;
                       		leftTopYEdit.setText(leftBottomYEdit.getText().toString());
                           	leftTopY=leftBottomY;
                       		rightTopXEdit.setText(s.toString());
                           	rightTopX=leftBottomX;
                       		rightTopYEdit.setText(leftBottomYEdit.getText().toString());
                           	rightTopY=leftBottomY;
                       		rightBottomXEdit.setText(s.toString());
                           	rightBottomX=leftBottomX;
                       		rightBottomYEdit.setText(leftBottomYEdit.getText().toString());
                           	rightBottomY=leftBottomY;
                       	}
                       }

                       @Override
                       public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                               int arg3) {
                       }

                       @Override
                       public void beforeTextChanged(CharSequence arg0, int arg1,
                               int arg2, int arg3) {
                       }
                   });
        		} else
        			leftBottomXEdit.removeTextChangedListener(leftBottomXWatcher);
        	}
        });
        
        // Left-bottom Y is the source; the same linking rules apply.
        leftBottomYEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(final View view, boolean hasFocus) {
        		if (hasFocus) {
                   leftBottomYEdit.addTextChangedListener(leftBottomYWatcher=new TextWatcher() {
                       @Override
                       public void afterTextChanged(final Editable s) {
                       	leftBottomY=s.toString().length()>0 ? Integer.parseInt(s.toString()) : -1;
                       	if (!xLinkOff) {
                       		leftBottomXEdit.setText(s.toString());
                           	leftBottomX=leftBottomY;
                       	}
                       	if (!sameLinkOff) {
                       		leftTopXEdit.setText(leftBottomXEdit.getText().toString());
                           	leftTopX=leftBottomX;
                       		leftTopYEdit.setText(s.toString());
                           	leftTopY=leftBottomY;
                       		rightTopXEdit.setText(leftBottomXEdit.getText().toString());
                           	rightTopX=leftBottomX;
                       		rightTopYEdit.setText(s.toString());
                           	rightTopY=leftBottomY;
                       		rightBottomXEdit.setText(leftBottomXEdit.getText().toString());
                           	rightBottomX=leftBottomX;
                       		rightBottomYEdit.setText(s.toString());
                           	rightBottomY=leftBottomY;
                       	}
                       }

                       @Override
                       public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                               int arg3) {
                       }

                       @Override
                       public void beforeTextChanged(CharSequence arg0, int arg1,
                               int arg2, int arg3) {
                       }
                   });
        		} else
        			leftBottomYEdit.removeTextChangedListener(leftBottomYWatcher);
        	}
        });

        // Right-bottom X is the source; the same linking rules apply.
        rightBottomXEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(final View view, boolean hasFocus) {
        		if (hasFocus) {
                   rightBottomXEdit.addTextChangedListener(rightBottomXWatcher=new TextWatcher() {
                       @Override
                       public void afterTextChanged(final Editable s) {
                       	rightBottomX=s.toString().length()>0 ? Integer.parseInt(s.toString()) : -1;
                       	if (!xLinkOff) {
                       		rightBottomYEdit.setText(s.toString());
                           	rightBottomY=rightBottomX;
                       	}
                       	if (!sameLinkOff) {
                       		leftTopXEdit.setText(s.toString());
                           	leftTopX=rightBottomX;
                       		leftTopYEdit.setText(rightBottomYEdit.getText().toString());
                           	leftTopY=rightBottomY;
                       		rightTopXEdit.setText(s.toString());
                           	rightTopX=rightBottomX;
                       		rightTopYEdit.setText(rightBottomYEdit.getText().toString());
                           	rightTopY=rightBottomY;
                       		leftBottomXEdit.setText(s.toString());
                           	leftBottomX=rightBottomX;
                       		leftBottomYEdit.setText(rightBottomYEdit.getText().toString());
                           	leftBottomY=rightBottomY;
                       	}
                       }

                       @Override
                       public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                               int arg3) {
                       }

                       @Override
                       public void beforeTextChanged(CharSequence arg0, int arg1,
                               int arg2, int arg3) {
                       }
                   });
        		} else
        			rightBottomXEdit.removeTextChangedListener(rightBottomXWatcher);
        	}
        });

        // Right-bottom Y is the source; the same linking rules apply.
        rightBottomYEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(final View view, boolean hasFocus) {
        		if (hasFocus) {
                   rightBottomYEdit.addTextChangedListener(rightBottomYWatcher=new TextWatcher() {
                       @Override
                       public void afterTextChanged(final Editable s) {
                       	rightBottomY=s.toString().length()>0 ? Integer.parseInt(s.toString()) : -1;
                       	if (!xLinkOff) {
                       		rightBottomXEdit.setText(s.toString());
                           	rightBottomX=rightBottomY;
                       	}
                       	if (!sameLinkOff) {
                       		leftTopXEdit.setText(rightBottomXEdit.getText().toString());
                           	leftTopX=rightBottomX;
                       		leftTopYEdit.setText(s.toString());
                           	leftTopY=rightBottomY;
                       		rightTopXEdit.setText(rightBottomXEdit.getText().toString());
                           	rightTopX=rightBottomX;
                       		rightTopYEdit.setText(s.toString());
                           	rightTopY=rightBottomY;
                       		leftBottomXEdit.setText(rightBottomXEdit.getText().toString());
                           	leftBottomX=rightBottomX;
                       		leftBottomYEdit.setText(s.toString());
                           	leftBottomY=rightBottomY;
                       	}
                       }

                       @Override
                       public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                               int arg3) {
                       }

                       @Override
                       public void beforeTextChanged(CharSequence arg0, int arg1,
                               int arg2, int arg3) {
                       }
                   });
        		} else
        			rightBottomYEdit.removeTextChangedListener(rightBottomYWatcher);
        	}
        });
        
        ((CheckBox)layout.findViewById(R.id.radio_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking turns the x-y link off; the change affects only watchers that run
				// afterwards, and fields already copied keep their text.
				xLinkOff=!isChecked;
			}
        });
        
        ((CheckBox)layout.findViewById(R.id.same_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking stops copying edits to the other corners.
				sameLinkOff=!isChecked;
			}
        });
        
        ((Button)layout.findViewById(R.id.fillet_cancel_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes dialog id 20 through the owner without touching the pane; the stored
				// corner values stay as edited.
				owner.dismissDialog(20);
			}
        });

        ((Button)layout.findViewById(R.id.fillet_ok_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every field must hold text; the -1 values are not consulted here, because the
				// field text itself is checked and then parsed directly.
				if (leftTopXEdit.getText().toString()==null ||
						leftTopXEdit.getText().toString().length()<=0 ||
						leftTopYEdit.getText().toString()==null ||
						leftTopYEdit.getText().toString().length()<=0 ||
						rightTopXEdit.getText().toString()==null ||
						rightTopXEdit.getText().toString().length()<=0 ||
						rightTopYEdit.getText().toString()==null ||
						rightTopYEdit.getText().toString().length()<=0 ||
						leftBottomXEdit.getText().toString()==null ||
						leftBottomXEdit.getText().toString().length()<=0 ||
						leftBottomYEdit.getText().toString()==null ||
						leftBottomYEdit.getText().toString().length()<=0 ||
						rightBottomXEdit.getText().toString()==null ||
						rightBottomXEdit.getText().toString().length()<=0 ||
						rightBottomYEdit.getText().toString()==null ||
						rightBottomYEdit.getText().toString().length()<=0) {
			        // When any value is missing the toast appears and dialog 20 is shown again,
			        // and no transform runs.
			        Toast.makeText(owner, R.string.round_corner_params_error_string, Toast.LENGTH_SHORT).show();
			        owner.showDialog(20);
				} else {
					// The pane is told its handle work finished, with false, before the transform
					// is applied.
					owner.getDrawPane().notifyHandleFinished(false);
					// Arguments go clockwise from top-left (left-top, right-top, right-bottom,
					// left-bottom), each as x then y, which differs from the
					// top-row-then-bottom-row order of the fields.
					owner.getDrawPane().transformImage(
							Integer.parseInt(leftTopXEdit.getText().toString()),
							Integer.parseInt(leftTopYEdit.getText().toString()),
							Integer.parseInt(rightTopXEdit.getText().toString()),
							Integer.parseInt(rightTopYEdit.getText().toString()),
							Integer.parseInt(rightBottomXEdit.getText().toString()),
							Integer.parseInt(rightBottomYEdit.getText().toString()),
							Integer.parseInt(leftBottomXEdit.getText().toString()),
							Integer.parseInt(leftBottomYEdit.getText().toString()));
					// The dialog closes only after the transform call returns.
					owner.dismissDialog(20);
				}
			}
        });

        // Returns whichever dialog the earlier SDK test created; the other variable stays null.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
        	return legacyDialog;
        else
        	return alertDialog;
	}

	
}
