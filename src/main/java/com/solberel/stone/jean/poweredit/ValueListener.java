package com.solberel.stone.jean.poweredit;

///////////////////////////////////////////////////////////////
//
//  On value change, the watcher may invoke implemented
//  methods to take action
//
///////////////////////////////////////////////////////////////
interface ValueListener {
	/**
	 * Called with the new value whenever the watched value changes.
	 */
	void onValueChanged(int value);	
}
