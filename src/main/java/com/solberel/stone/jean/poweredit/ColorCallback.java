/*
 * Receives a chosen colour as one packed ARGB int.
 */
package com.solberel.stone.jean.poweredit;

interface ColorCallback
{
	public void onColorSelected(int color);
}
