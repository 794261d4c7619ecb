/*
 * Runs one redo step on the active image's edit history as a ProgressTask background job built
 * from the pane's context.
 */
package com.solberel.stone.jean.poweredit;

class RedoTask extends ProgressTask {
	
	private PaneView pane;

	RedoTask(PaneView pane) {
		super(pane.getContext());
		this.pane = pane;
	}

	@Override
	protected Void loadInBackground(String... params) {
	    pane.findInfoByBitmap(pane.getActiveImage()).getHistory().redo();
	    return null;
	}

	@Override
	protected void dismissProgress(Void result) {
		super.dismissProgress(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
