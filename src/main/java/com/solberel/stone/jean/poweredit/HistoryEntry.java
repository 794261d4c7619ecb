package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;

class HistoryEntry {
	float posX;
	float posY;
	String text;
	String fontPath;
	Bitmap bitmap;
	 BaseTool parent;
	 boolean isImage;
	
	HistoryEntry(BaseTool tool, float xPos, float yPos, String drawText, String fontFile, Bitmap bitmapImage)
	{
		parent = tool;
		posX = xPos;
		posY = yPos;
		// A null text marks the item as an image; fontPath stays null in that case.
		if (drawText == null)
		{
			isImage = true;
			bitmap = bitmapImage;
			text = null;
		}
		else {
			bitmap = null;
			text = drawText;
			fontPath = fontFile;
			isImage = false;
		}
	}
}
