/*
 * Shows a rotate control image at the X and Y given in the message, replacing any earlier one held
 * by the editor, and turns drags on it into rotation commands for the draw pane. On each move it
 * measures the pointer's angle around the current handler's centre in screen coordinates and sends
 * the change since the previous angle, in radians.
 */
package com.solberel.stone.jean.poweredit;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class RotateHandleHandler extends Handler
{
	private EditActivity editor;
	
	RotateHandleHandler(EditActivity parent)
	{
		editor = parent;
	}
	
	public void handleMessage(Message msg)
	{
		  RelativeLayout mainLayout = (RelativeLayout)editor.findViewById(R.id.MainLayout);
		  ImageView floatingImage = editor.getFloatingImage();
		  if(floatingImage != null){
			  mainLayout.removeView(floatingImage);
		  }
		  floatingImage = new ImageView(editor);
		  editor.setFloatingImage(floatingImage);
		  floatingImage.setImageResource(R.drawable.rotate_control);
		  mainLayout.addView(floatingImage);
		  RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
	      (int)(48 * editor.getDensity()), (int)(48 * editor.getDensity()));
		  lParams.leftMargin = msg.getData().getInt("X");
		  lParams.topMargin = msg.getData().getInt("Y");
		  floatingImage.setLayoutParams(lParams);
		  floatingImage.setVisibility(View.VISIBLE);
		  floatingImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			       int eventaction = event.getAction() & MotionEvent.ACTION_MASK;

			    // Raw coordinates are screen-based, so the pane's screen location is added to the
			    // handler's centre to compare both in the same space.
			    int rawX = (int)event.getRawX();
			    int rawY = (int)event.getRawY();
			    int[] paneLocation = new int[2];
			    editor.getDrawPane().getLocationOnScreen(paneLocation);
			    float paneX = paneLocation[0];
			    float paneY = paneLocation[1];
			    switch (eventaction ) {
			    case MotionEvent.ACTION_DOWN: 
			    {
			    	float[] center = editor.getDrawPane().getCurrentHandler().getCenter();
			    	// The editor keeps the last pointer angle; each move sends only
			    	// the change since then.
			    	editor.setLastRotateAngle(PointMath.angleDegrees(rawX, rawY, paneX + center[0], paneY + center[1]));
			    	v.getLocationOnScreen(paneLocation);
			    	return true;
			    }

			    case MotionEvent.ACTION_UP: 
			    {
			    	editor.getDrawPane().setRotateAnyMessage((float)(480 * Math.PI / 180));
			    	return true;
			    }

			    case MotionEvent.ACTION_MOVE:
			    {
			    	float[] center = editor.getDrawPane().getCurrentHandler().getCenter();
			    	float currentAngle = PointMath.angleDegrees(rawX, rawY, paneX + center[0], paneY + center[1]);
			    	// Example: last angle 30 and current 45 give a 15 degree step, sent as about
			    	// 0.2618 radians.
			    	float deltaAngle = currentAngle - editor.getLastRotateAngle();
			    	editor.setLastRotateAngle(currentAngle);
			    	editor.getDrawPane().setRotateAnyMessage((float)(deltaAngle * Math.PI / 180));
			    	return true;
			    }

			    }

				return true;
			}
		  });
		mainLayout.invalidate();
	}
}
