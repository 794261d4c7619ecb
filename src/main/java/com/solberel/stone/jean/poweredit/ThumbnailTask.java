package com.solberel.stone.jean.poweredit;

class ThumbnailTask extends ProgressTask
{
	private PaneView paneView;

	ThumbnailTask(PaneView pane) {
		super(pane.getContext());
		paneView = pane;
	}

	@Override
	protected Void generateThumbnail(String... arg0) {
		// Works on whichever image is active when the task runs in the background.
		ImageInfoHolder holder = paneView.findInfoByBitmap(paneView.getActiveImage());
		holder.getShape().createThumbnail();
		return null;
	}
	
	@Override
	protected void dismissProgress(Void result) {
		super.dismissProgress(result);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return generateThumbnail((String[])params);
	}
	@Override
	protected void onPostExecute(Object result) {
		// The result is always null, as generateThumbnail returns null.
		dismissProgress((Void) result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
