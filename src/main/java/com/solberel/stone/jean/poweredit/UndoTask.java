package com.solberel.stone.jean.poweredit;

class UndoTask extends ProgressTask
{
	private PaneView paneView;

	UndoTask(PaneView pane) {
		super(pane.getContext());
		paneView = pane;
	}

	@Override
	protected Void loadInBackground(String... arg0) {
		// Works on whichever image is active when the task runs in the background.
		EditLayer holder = paneView.findInfoByBitmap(paneView.getActiveImage());
		holder.getHistory().undo();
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
