package com.solberel.stone.jean.poweredit;

/**
 * Global flags shared as static state across the editor.
 */
class Settings {
	static public boolean showHandles = true;
	static public boolean snapToGrid = true;
	static public boolean smoothPaint = true;
	static public boolean confirmSave = true;
	static public boolean enableLogging = false;
}
