package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * The Class BitmapLoadTask.
 */
// 在后台线程加载图像
class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * The Enum ScaleMode.
	 */
	enum ScaleMode {
		
		FIT_SCREEN,
		
		MAX_SIZE
	}

	/**
	 * The path.
	 */
	private String path;
	
	/**
	 * The matrix.
	 */
	private Matrix matrix;
	
	/**
	 * The image width and height.
	 */
	private int imageWidth, imageHeight;

	/**
	 * The document.
	 */
	private EditLayer document;

	/**
	 * The view.
	 */
	private PaneView view;

	/**
	 * The rotated.
	 */
	private boolean rotated;

	/**
	 * The scale mode.
	 */
	private ScaleMode scaleMode;

	/**
	 * The progress dialog.
	 */
	private LoadingDialog progressDialog;

	/**
	 * Whether the bitmap is inserted as a selection instead of being opened as a document.
	 */
	private boolean insertAsSelection;

	/**
	 * Instantiates a new bitmap load task.
	 * 
	 * @param view
	 *            the view
	 * @param insertAsSelection
	 *            true to insert the bitmap as a selection, false to open it as the document
	 * @param document
	 *            the document
	 * @param path
	 *            the path
	 * @param scaleMode
	 *            the scale mode
	 */
	public BitmapLoadTask(PaneView view, boolean insertAsSelection,
			EditLayer document, String path, ScaleMode scaleMode) {
		super();
		this.view = view;
		this.insertAsSelection = insertAsSelection;
		this.document = document;
		this.scaleMode = scaleMode;
		this.path = path;
		matrix = new Matrix();
		matrix.reset();
		if (insertAsSelection)
			this.scaleMode = ScaleMode.FIT_SCREEN;
	}

	/**
	 * Calculate samplesize of bitmap through the screen's size.
	 * 
	 * @param filename
	 *            the filename
	 * @return inSamplesize of bitmap
	 */
	private int fitSampleSize(String filename) {
		int imgWidth = 0;
		int imgHeight = 0;
		int viewheight = 0;
		int viewwidth = 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, opts);
		int degree = BitmapUtils.getExifRotation(filename);

		// check orientation
		if (degree % 180 != 0) {
			imgWidth = opts.outHeight;
			imgHeight = opts.outWidth;
		} else {
			imgWidth = opts.outWidth;
			imgHeight = opts.outHeight;
		}

		// calculate maxsamplesize
		viewwidth = view.getViewWidth();
		viewheight = view.getViewHeight();
		if (imgWidth <= viewwidth && imgHeight <= viewheight) {
			return 1;
		} else if (imgWidth > viewwidth && imgHeight <= viewheight) {
			// Only one side is too large, so the sample size is the truncated ratio; a 2500-wide
			// image in a 1000-wide view gives 2, which may still leave it larger than the view.
			return imgWidth / viewwidth;
		} else if (imgWidth <= viewwidth && imgHeight > viewheight) {
			return imgHeight / viewheight;
		} else if (imgWidth > viewwidth && imgHeight > viewheight) {
			// Both sides are too large, so the larger ratio wins; 3000x2000 against 1000x1000
			// gives 3.
			if ((float) imgWidth / viewwidth > (float) imgHeight / viewheight) {
				return imgWidth / viewwidth;
			} else {
				return imgHeight / viewheight;
			}
		}
		// Not reachable, because the four branches cover every combination; a sample size of 0 is
		// treated by the decoder like 1.
		return 0;
	}

	/**
	 * Calculate the maximum samplesize of a bitmap.
	 * 
	 * @param filename
	 *            the filename
	 * @return the int
	 */
	private int maxSampleSize(String filename) {
		EditActivity context = (EditActivity) view.getContext();
		int imgWidth = 0;
		int imgHeight = 0;
		int maxWidth = 0;
		int maxHeight = 0;
		
		// get the bounds of bitmap
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, opts);
		maxWidth = context.getMaxWidth();
		maxHeight = context.getMaxHeight();

		// check orientation
		int degree = BitmapUtils.getExifRotation(filename);
		if (degree % 180 != 0) {
			imgWidth = opts.outHeight;
			imgHeight = opts.outWidth;
		} else {
			imgWidth = opts.outWidth;
			imgHeight = opts.outHeight;
		}

		if (imgWidth <= maxWidth && imgHeight <= maxHeight) {
			return 1;
		} else if (imgWidth > maxWidth && imgHeight <= maxHeight) {
			// Rounds up so the sampled side never exceeds the limit; 2500 against 1000 gives 3,
			// while 2000 gives exactly 2.
			if (imgWidth % maxWidth > 0)
				return 1 + imgWidth / maxWidth;
			else
				return imgWidth / maxWidth;
		} else if (imgWidth <= maxWidth && imgHeight > maxHeight) {
			if (imgHeight % maxHeight > 0)
				return 1 + imgHeight / maxHeight;
			else
				return imgHeight / maxHeight;
		} else if (imgWidth > maxWidth && imgHeight > maxHeight) {
			if ((float) imgWidth / maxWidth > (float) imgHeight / maxHeight) {
				if (imgWidth % maxWidth > 0)
					return 1 + imgWidth / maxWidth;
				else
					return imgWidth / maxWidth;
			} else {
				if (imgHeight % maxHeight > 0)
					return 1 + imgHeight / maxHeight;
				else
					return imgHeight / maxHeight;
			}
		}
		return 0;
	}

	/**
	 * Scale the bitmap to the view's size.
	 * 
	 * @param bitmap
	 *            the bitmap
	 * @return the bitmap
	 */
	private Bitmap scaleToView(Bitmap bitmap) {
		float xratio = (float) bitmap.getWidth() / view.getViewWidth();
		float yratio = (float) bitmap.getHeight() / view.getViewHeight();
		if (xratio > yratio) {
			return Bitmap.createScaledBitmap(bitmap, view.getViewWidth(),
					(int) (bitmap.getHeight() / xratio), true);
		} else
			return Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() / yratio), view.getViewHeight(),
					true);
	}

	/**
	 * Decode a bitmap in specified circumstances.
	 * 
	 * @param filenames
	 *            the filenames
	 * @return the bitmap
	 */
	private Bitmap decodeBitmap(String... filenames) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();

		// get the sample size
		opts.inSampleSize = scaleMode == ScaleMode.FIT_SCREEN ? fitSampleSize(filenames[0])
				: BitmapUtils.calculateInSampleSize(maxSampleSize(filenames[0]));
		bitmap = BitmapFactory.decodeFile(filenames[0], opts);
		if (bitmap == null)
			return null;

		// rotate the bitmap by the matrix
		if (!matrix.isIdentity()) {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}

		// scale bitmap
		if (scaleMode == ScaleMode.FIT_SCREEN) {
			// imageWidth and imageHeight are full-size dimensions after rotation, not the sampled
			// ones, so this test is true whenever the source image is larger than the view.
			if (imageWidth > view.getViewWidth()
					|| imageHeight > view.getViewHeight()) {
				bitmap = scaleToView(bitmap);
			}
		}

		// turn into a mutable ARGB_8888 bitmap
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Load bitmap from its path.
	 * 
	 * @param params
	 *            the task parameters, unused
	 * @return the bitmap
	 */
	protected Bitmap loadImage(String... params) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(this.path, opts);

		// check the degree and set matrix
		int degree = BitmapUtils.getExifRotation(this.path);
		if (degree != 0)
			rotated = true;

		// set imageWidth and imageHeight
		if (degree % 180 == 0) {
			imageWidth = opts.outWidth;
			imageHeight = opts.outHeight;
		} else {
			imageWidth = opts.outHeight;
			imageHeight = opts.outWidth;
		}
		if (rotated) {
			matrix.setRotate(degree);
		}
		return decodeBitmap(this.path);
	}

	/**
	 * Post process.
	 * 
	 * @param result
	 *            the result
	 */
	protected void showResult(Bitmap result) {
		progressDialog.dismiss(); // dismiss the progress dialog
		// insertAsSelection chooses the target: false loads the bitmap as the document image; true places
		// it as a selection and switches to select mode.
		if (!insertAsSelection) {
			if (result != null) {
				view.setActiveImage(result);
				document.setPath(path);
				document.setDirty(false);
				// The document takes the current id, and the view's counter moves one past it for
				// the next load.
				document.setIndex(view.getCurrentId());
				view.setCurrentId(document.getIndex() + 1);
				view.loadImageInto(document, imageWidth, imageHeight, rotated);
				if (result.getWidth() > view.getViewWidth()
						|| result.getHeight() > view.getViewHeight()) {
					Toast.makeText(view.getContext(),
							R.string.bitmap_scroll_prompt, Toast.LENGTH_LONG)
							.show();
				}
				((EditActivity) view.getContext()).setAreaButtonsEnabled(true);
				((EditActivity) view.getContext()).setFileButtonsEnabled(true);
				view.invalidate();
				view.setLoadTask(null);
				return;
			}
		} else {
			if (result != null) {
				view.notifyHandleFinished(false);
				view.getSelectHandler().loadBitmap(result);
				view.setDrawMode(PaneView.DrawMode.SELECT_MODE);
				view.invalidate();
				view.setLoadTask(null);
				return;
			}
		}
		// Reached only when decoding returned null, in either mode; the task reference is not
		// cleared on this path.
		Toast.makeText(view.getContext(), R.string.open_file_error_string,
				Toast.LENGTH_SHORT).show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		return loadImage(params);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		showResult(result);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// Displays the progress dialog while the task is running
		progressDialog = LoadingDialog.show(view.getContext(), false, null,
				null);
	}
}
