/*
 * Global on/off flags as static fields, shared across the app process.
 */
package com.solberel.stone.jean.poweredit;

class Settings {
	static public boolean timestampedSaves = true;
	static public boolean snapToGrid = true;
	static public boolean smoothPaint = true;
	static public boolean weChatShareEnabled = true;
	static public boolean enableLogging = false;
}
