package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;

/**
 * One undo step: the layer offset and the overlay, held either as a bitmap in memory or as file
 * paths.
 */
class HistoryEntry {
	float posX;
	float posY;
	String overlayPath;
	String imagePath;
	Bitmap overlay;
	 BaseTool tool;
	 boolean overlayInMemory;
	
	HistoryEntry(BaseTool tool, float xPos, float yPos, String overlayFile, String imageFile, Bitmap overlayBitmap)
	{
		this.tool = tool;
		posX = xPos;
		posY = yPos;
		// A null overlay path marks the overlay as kept in memory; imagePath stays null in that
		// case.
		if (overlayFile == null)
		{
			overlayInMemory = true;
			overlay = overlayBitmap;
			overlayPath = null;
		}
		else {
			overlay = null;
			overlayPath = overlayFile;
			imagePath = imageFile;
			overlayInMemory = false;
		}
	}
}
