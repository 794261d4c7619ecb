package com.solberel.stone.jean.poweredit;

class PaneTask extends ProgressTask {
	
	private PaneView pane;

	PaneTask(PaneView _pane) {
		super(_pane.getContext());
		pane=_pane;
	}

	@Override
	protected Void loadInBackground(String... params) {
	    // Runs off the UI thread, so pane state read here must not be changed by the UI meanwhile.
	    pane.refreshOverlay(pane.getActiveImage()).getShape().rebuild();
	    return null;
	}

	@Override
	protected void dismissProgress(Void result) {
		super.dismissProgress(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {		
	    // The framework hands over an Object array; the cast to String[] throws ClassCastException
	    // unless the caller passed a String array.
	    return loadInBackground((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		dismissProgress((Void)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
