/*
 * Undoes the last step of the active layer's history on a background thread through ProgressTask.
 */
package com.solberel.stone.jean.poweredit;

class UndoTask extends ProgressTask
{
	private PaneView paneView;

	UndoTask(PaneView pane) {
		super(pane.getContext());
		paneView = pane;
	}

	@Override
	protected Void loadInBackground(String... params) {
		// Looks up the layer that owns the pane's active bitmap.
		EditLayer layer = paneView.findInfoByBitmap(paneView.getActiveImage());
		layer.getHistory().undo();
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
