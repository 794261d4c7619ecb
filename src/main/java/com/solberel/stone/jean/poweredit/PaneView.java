package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

/**
 * View that displays current bitmap.
 * There are 4 kinds of member variables in this view:<br>
 * 1.Several bitmaps, which denotes different portion of color of current image;<br>
 * 2.Several EditLayers, which denotes the information of bitmaps;<br>
 * 3.Several BaseTool types, which denote various modes when drawing on the
 * view;<br>
 * 4.Some utility variable.<br>
 * 
 * <b>Typically, users can draw something on the pane save the image.</b>
 * 
 */
public class PaneView extends View {

	/* the index identity in the "bitmapInfos" array to denote the empty info */
	public static final int EMPTY_INFO = -1;

	/* the name prefix of the temporary directories of the bitmap infos */
	public static final String DEFAULT_SAVING_PATH = ".AndroidPaintTemp";

	/* the directory used when sharing images */
	public static final String SHARE_SAVING_PATH = ".AndroidPaintShare";

	/* the number of bitmap infos, this field is default */
	public static final int INFO_COUNT = 2;

	public static final String CAMERA_NAME = "photo.jpg";

	/* the bitmap now drawing on */
	private Bitmap activeImage;

	/* the overlay bitmap drawn over the active image */
	private Bitmap activeOverlay;

	/* the Canvas of activeOverlay */
	private Canvas imageCanvas = new Canvas();

	/* the infos that save each bitmap's information */
	private EditLayer[] bitmapInfos = new EditLayer[INFO_COUNT];

	private final String zeroString = "0";

	/* White Color */
	private int paneBackgroundColor = Color.WHITE;

	/* the tool currently used to draw something */
	private BaseTool currentHandler;

	/* whether the pane is drawn first time */
	private boolean drawn = false;

	/* the current id of newly created bitmap info that is about to be filled */
	private int currentId = 0;

	/* whether a two-finger scroll is in progress */
	private boolean multiTouch = false;
	private float lastTouchX, lastTouchY;

	/* whether scrolling is blocked because one of the pointers went up */
	private boolean scrollBlocked = false;

	/* the edit boundary of current image */
	private float bitmapWidth, bitmapHeight;

	/* current x-offset of image in view */
	private float currentX = 0;

	/* current y-offset of image in view */
	private float currentY = 0;

	/* the filename of bitmap to start with */
	private String startFile;

	/* the listener used to notify current paint's change */
	private ColorCallback colorListener;

	/* the task used to load an image */
	private BitmapLoadTask loadTask;

	/* the x-value of the last drawn event */
	private float pointX = 0;

	/* the y-value of the last drawn event */
	private float pointY = 0;

	/* the width of view that is used to display image */
	private int viewWidth;

	/* the height of view that is used to display image */
	private int viewHeight;

	/* the mode used when refreshing the view */
	private TouchAction refreshMode = TouchAction.ONLY_REFRESH;

	/* the pending events waiting to be drawn */
	private Queue<TouchEvent> pendingEvents = new LinkedList<TouchEvent>();

	// instances of various handlers

	private LineTool lineHandler;

	private FreehandTool freeCurveHandler;

	private StretchableRectTool rectHandler;

	private RoundRectShape roundRectHandler;

	private TriangleShape triangleHandler;

	private StarHandler starHandler;

	private ArrowDrawer arrowHandler;

	private BubbleShape bubbleHandler;

	private PieSelection pieHandler;

	private EllipseSelectTool ovalHandler;

	private HeartShape heartHandler;

	private RectSelectTool selectHandler;

	private SelectionTransformTool lassoHandler;

	private ReverseSelectTool reverseHandler;

	private PathSelectTool appendHandler;

	private TextShape textHandler;

	private ClosedCurveHandler eraseHandler;

	private RubberTool rubberHandler;

	private FillTool fillHandler;

	private MagicWandTool wandHandler;

	private CrayonBrush crayonHandler;

	private PencilBrush pencilHandler;

	private ShadowPaintTool inkHandler;

	private RibbonBrushTool watercolorHandler;

	Paint strokePaint;

	public PaneView(Context context, AttributeSet attrs) {
		super(context, attrs);

		lineHandler = new LineTool((EditActivity) getContext(), this);
		freeCurveHandler = new FreehandTool((EditActivity) getContext(), this);
		rectHandler = new StretchableRectTool((EditActivity) getContext(), this);
		roundRectHandler = new RoundRectShape((EditActivity) getContext(), this);
		triangleHandler = new TriangleShape((EditActivity) getContext(), this);
		starHandler = new StarHandler((EditActivity) getContext(), this);
		arrowHandler = new ArrowDrawer((EditActivity) getContext(), this);
		bubbleHandler = new BubbleShape((EditActivity) getContext(), this);
		pieHandler = new PieSelection((EditActivity) getContext(), this);
		ovalHandler = new EllipseSelectTool((EditActivity) getContext(), this);
		heartHandler = new HeartShape((EditActivity) getContext(), this);
		selectHandler = new RectSelectTool((EditActivity) getContext(), this);
		lassoHandler = new SelectionTransformTool((EditActivity) getContext(), this);
		reverseHandler = new ReverseSelectTool((EditActivity) getContext(), this);
		appendHandler = new PathSelectTool((EditActivity) getContext(), this);
		textHandler = new TextShape((EditActivity) getContext(), this);
		currentHandler = freeCurveHandler;
		eraseHandler = new ClosedCurveHandler((EditActivity) getContext(), this);
		rubberHandler = new RubberTool((EditActivity) getContext(), this);
		fillHandler = new FillTool((EditActivity) getContext(), this);
		wandHandler = new MagicWandTool((EditActivity) getContext(), this);
		crayonHandler = new CrayonBrush((EditActivity) getContext(), this);
		pencilHandler = new PencilBrush((EditActivity) getContext(), this);
		inkHandler = new ShadowPaintTool((EditActivity) getContext(), this);
		watercolorHandler = new RibbonBrushTool((EditActivity) getContext(), this);
		// set default paint properties
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4);
		strokePaint.setColor(Color.rgb(0xFF, 0x45, 0));
		strokePaint.setFilterBitmap(true);
		strokePaint.setAntiAlias(true);

		// initialize bitmapInfos and create the temporary directories
		for (int i = 0; i < bitmapInfos.length; i++) {
			// Each slot gets its own temporary directory: the prefix plus the slot number, under
			// external storage. The directory is created here if missing, and clearTempFiles
			// deletes it.
			bitmapInfos[i] = new EditLayer(Environment.getExternalStorageDirectory() + "/" + DEFAULT_SAVING_PATH
					+ i + "/", this);
			File tempDir = new File(Environment.getExternalStorageDirectory() + "/" + DEFAULT_SAVING_PATH + i);
			if (!tempDir.exists())
				tempDir.mkdir();
		}

		File shareTempDir = new File(Environment.getExternalStorageDirectory() + "/" + SHARE_SAVING_PATH);
		if (!shareTempDir.exists())
			shareTempDir.mkdir();
	}

	/**
	 * Finds an appropriate <code>EditLayer</code> object by specified bitmap.
	 * 
	 * @param bitmap
	 *            the specified bitmap that is going to be found
	 * @return the <code>EditLayer</code> object that holds the specified
	 *         bitmap, or null if no info holds it
	 */
	EditLayer findInfoByBitmap(Bitmap bitmap) {
		for (EditLayer info : bitmapInfos)
			if (info.getBitmap() == bitmap)
				return info;

		return null;
	}

	/**
	 * Gets the path stored in the <code>EditLayer</code> object at the
	 * specified index.
	 * 
	 * @param index
	 *            the specified index to return the path
	 * @return the path stored in the <code>EditLayer</code>
	 */
	String getInfoPath(int index) {
		return bitmapInfos[index].getPath();
	}

	/**
	 * Releases all the resources owned by tasks and this object. This method
	 * will be called when the activity is finished.
	 */
	void release() {

		pendingEvents.clear();
		// After release, pendingEvents and imageCanvas are null, so any later touch, queueRefresh
		// or draw would fail.
		pendingEvents = null;
		imageCanvas = null;
		// Static selection state is cleared because it would otherwise outlive this view.
		RectSelectTool.clearStatics();
		currentHandler = null;
		appendHandler = null;
		// drop the references to the handlers
		lineHandler = null;
		freeCurveHandler = null;
		rectHandler = null;
		roundRectHandler = null;
		triangleHandler = null;
		starHandler = null;
		arrowHandler = null;
		bubbleHandler = null;
		pieHandler = null;
		ovalHandler = null;
		reverseHandler = null;
		selectHandler = null;
		lassoHandler = null;
		wandHandler = null;
		textHandler = null;
		eraseHandler = null;
		rubberHandler = null;
		fillHandler = null;
		crayonHandler = null;
		pencilHandler = null;
		inkHandler = null;
		watercolorHandler = null;
		colorListener = null;

		ColorPickerDialog.resetColor();
	}

	/**
	 * Rotates the active image by the given angle.
	 * 
	 * @param radian
	 *            the angle in radians that the image should be rotated by
	 */
	void rotateImage(double radian) {

		final EditLayer activeInfo = findInfoByBitmap(activeImage);
		Matrix matrix = new Matrix();
		// setRotate takes degrees, so radians are converted: π/2 becomes 90°. The pivot is the
		// bitmap centre, using integer division.
		matrix.setRotate((float) ((radian / Math.PI) * 180), activeImage.getWidth() / 2, activeImage.getHeight() / 2);
		// The base bitmap and the overlay get the same matrix, so they keep matching sizes after a
		// rotation that is not a multiple of 90°, which enlarges the bounds.
		activeImage = Bitmap.createBitmap(activeImage, 0, 0, activeImage.getWidth(), activeImage.getHeight(), matrix,
				true);
		activeOverlay = Bitmap.createBitmap(activeOverlay, 0, 0, activeOverlay.getWidth(),
				activeOverlay.getHeight(), matrix, true);
		bitmapWidth = activeImage.getWidth();
		bitmapHeight = activeImage.getHeight();

		// The info must point at the new bitmaps before findInfoByBitmap(getActiveImage()) runs
		// below; otherwise that lookup would return null.
		activeInfo.setBitmap(activeImage);
		activeInfo.setOverlay(activeOverlay);
		imageCanvas.setBitmap(activeOverlay); // attach the canvas to the
		// bitmap
		currentX = 0;
		currentY = 0;
		activeInfo.setOffset(0, 0);
		clearPendingEvents();
		new RecordHistoryTask(this, findInfoByBitmap(getActiveImage()), true).execute("");
		// The info is marked unselected, which means unsaved, so allSaved and
		// getAllUnsavedImageIndex report this image.
		activeInfo.setSaved(false);
		// The watercolor offscreen buffer is rebuilt to match the new bitmap size.
		watercolorHandler.createOffscreen();
		invalidate();
		if (activeImage.getWidth() > this.getViewWidth() || activeImage.getHeight() > this.getViewHeight())
			Toast.makeText(this.getContext(), R.string.bitmap_scroll_prompt, Toast.LENGTH_LONG).show();
	}

	/**
	 * Resizes the specified image to given sizes and refresh the view and the
	 * corresponding bitmap info. The image currently drawing on will be set to
	 * unselected, which indicates that it needs saving.
	 * 
	 * @param newWidth
	 *            the new Width to set
	 * @param newHeight
	 *            the new Height to set
	 */
	void resizeImage(int newWidth, int newHeight) {

		final EditLayer activeInfo = findInfoByBitmap(activeImage);
		// Nothing happens when the size is unchanged, so no save task runs and the saved flag is
		// not touched.
		if (newWidth != activeImage.getWidth() || newHeight != activeImage.getHeight()) { // different
			// The current handler is finished with saving before scaling, so a pending shape is
			// committed into the bitmaps that are about to be replaced.
			notifyHandleFinished(true);
			activeImage = Bitmap.createScaledBitmap(activeImage, newWidth, newHeight, true);
			activeOverlay = Bitmap.createScaledBitmap(activeOverlay, newWidth, newHeight, true);
			bitmapWidth = activeImage.getWidth();
			bitmapHeight = activeImage.getHeight();
			activeInfo.setBitmap(activeImage);
			activeInfo.setOverlay(activeOverlay);
			imageCanvas.setBitmap(activeOverlay); // attach the canvas to
			// the bitmap
			currentX = 0;
			currentY = 0;
			activeInfo.setOffset(0, 0);
			clearPendingEvents();
			new RecordHistoryTask(this, findInfoByBitmap(getActiveImage()), true).execute("");
			activeInfo.setSaved(false);
			watercolorHandler.createOffscreen();
			invalidate();
			if (activeImage.getWidth() > this.getViewWidth() || activeImage.getHeight() > this.getViewHeight())
				Toast.makeText(this.getContext(), R.string.bitmap_scroll_prompt, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rounds the corners of the active image.
	 * 
	 * @param topLeftCx
	 *            the horizontal radius of the top-left corner
	 * @param topLeftCy
	 *            the vertical radius of the top-left corner
	 * @param topRightCx
	 *            the horizontal radius of the top-right corner
	 * @param topRightCy
	 *            the vertical radius of the top-right corner
	 * @param bottomRightCx
	 *            the horizontal radius of the bottom-right corner
	 * @param bottomRightCy
	 *            the vertical radius of the bottom-right corner
	 * @param bottomLeftCx
	 *            the horizontal radius of the bottom-left corner
	 * @param bottomLeftCy
	 *            the vertical radius of the bottom-left corner
	 */
	void transformImage(int topLeftCx, int topLeftCy, int topRightCx, int topRightCy, int bottomRightCx, int bottomRightCy, int bottomLeftCx, int bottomLeftCy) {
		final EditLayer activeInfo = findInfoByBitmap(activeImage);
		// As with resize, a pending shape is committed before the corner transform, so it is
		// transformed along with the image.
		notifyHandleFinished(true);
		activeImage = BitmapUtils.createCornerBitmap(activeImage, topLeftCx, topLeftCy, topRightCx, topRightCy, bottomRightCx, bottomRightCy,
				bottomLeftCx, bottomLeftCy, activeImage.getWidth(), activeImage.getHeight());
		activeOverlay = BitmapUtils.createCornerBitmap(activeOverlay, topLeftCx, topLeftCy, topRightCx, topRightCy, bottomRightCx,
				bottomRightCy, bottomLeftCx, bottomLeftCy, activeOverlay.getWidth(), activeOverlay.getHeight());
		bitmapWidth = activeImage.getWidth();
		bitmapHeight = activeImage.getHeight();

		activeInfo.setBitmap(activeImage);
		activeInfo.setOverlay(activeOverlay);
		imageCanvas.setBitmap(activeOverlay); // attach the canvas to the
		// bitmap
		clearPendingEvents();
		new RecordHistoryTask(this, findInfoByBitmap(getActiveImage()), true).execute("");
		activeInfo.setSaved(false);
		watercolorHandler.createOffscreen();
		invalidate();
	}

	/**
	 * Set two images, image and overlay to activeImage and
	 * activeOverlay.
	 * 
	 * @param image
	 *            the normal image bitmap
	 * @param overlay
	 *            the overlay bitmap
	 */
	void setImages(Bitmap image, Bitmap overlay) {
		// The info is looked up from the old activeImage before the fields are replaced; after the
		// swap the lookup would no longer find it.
		final EditLayer activeInfo = findInfoByBitmap(activeImage);
		this.activeImage = image;
		this.activeOverlay = overlay;
		bitmapWidth = activeImage.getWidth();
		bitmapHeight = activeImage.getHeight();

		activeInfo.setBitmap(activeImage);
		activeInfo.setOverlay(activeOverlay);
		imageCanvas.setBitmap(activeOverlay); // attach the canvas to the
		// bitmap
		currentX = 0;
		currentY = 0;
		activeInfo.setOffset(0, 0);
		clearPendingEvents();
		new RecordHistoryTask(this, findInfoByBitmap(getActiveImage()), true).execute("");
		activeInfo.setSaved(false);
		watercolorHandler.createOffscreen();
		invalidate();
	}

	/**
	 * Clamp the bitmap size to the canvas limit to avoid overflow.
	 * 
	 * @param canvas
	 *            the canvas on which the image will be drawn
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	void clampToCanvasLimit(Canvas canvas) {

		EditActivity activity = (EditActivity) getContext();
		int suggestedWidth = activity.getMaxWidth();
		int suggestedHeight = activity.getMaxHeight();

		/*
		 * The canvas size limits are only available from API 14
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int maxWidth = canvas.getMaximumBitmapWidth();
			int maxHeight = canvas.getMaximumBitmapHeight();

			// clamp the maximum value
			if (maxWidth < suggestedWidth || maxHeight < suggestedHeight) {
				int finalHeight;
				int finalWidth;
				// Both limits are scaled by the smaller ratio to keep the aspect ratio. For
				// example, a maximum of 2048×4096 against a suggested 4096×4096 gives ratios 0.5
				// and 1.0, so the result is 2048×2048.
				float widthRatio = maxWidth / (float) suggestedWidth;
				float heightRatio = maxHeight / (float) suggestedHeight;
				if (widthRatio < heightRatio) {
					finalWidth = (int) (suggestedWidth * widthRatio);
					finalHeight = (int) (suggestedHeight * widthRatio);
				} else {
					finalHeight = (int) (suggestedHeight * heightRatio);
					finalWidth = (int) (suggestedWidth * heightRatio);
				}

				// The explicit caps guard against float rounding that could push a product past
				// the canvas maximum.
				if (finalHeight > maxHeight) {
					finalHeight = maxHeight;
				}

				if (finalWidth > maxWidth) {
					finalWidth = maxWidth;
				}

				activity.setMaxWidth(finalWidth);
				activity.setMaxHeight(finalHeight);
			}
		}
	}

	/**
	 * Enters into append mode with respect to the specified mode.
	 * 
	 * @param mode
	 *            the draw mode describing the selection area types
	 */
	void enterAppendMode(DrawMode mode) {
		final PathSelectTool.AppendMode currentAppendMode = getAppendHandler().getAppendMode();
		switch (currentAppendMode) {
		// reset the handlers
		case APPEND_NORMAL:
			notifyHandleFinished(false);
			break;
		case APPEND_PLUS: // plus mode
		case APPEND_MINUS: // minus mode
			// In plus or minus mode, the selection tool matching the mode becomes the base for
			// appending, and the view then switches to APPEND_MODE. For APPEND_MODE, PIE_MODE and
			// any other mode, the base is null.
			RectSelectTool baseHandler = null;
			switch (mode) {
			case SELECT_MODE:
				baseHandler = getSelectHandler();
				break;

			case STAR_SELECT_MODE:
				getLassoHandler().setHandler(starHandler);
				baseHandler = getLassoHandler();
				break;
			case OVAL_SELECT_MODE:
				getLassoHandler().setHandler(ovalHandler);
				baseHandler = getLassoHandler();
				break;
			case HEART_SELECT_MODE:
				getLassoHandler().setHandler(heartHandler);
				baseHandler = getLassoHandler();
				break;
			case LASSO_MODE:
				getLassoHandler().setHandler(freeCurveHandler);
				baseHandler = getLassoHandler();
				break;
			case WAND_MODE:
				baseHandler = getWandHandler();
				break;
			case APPEND_MODE:
			case PIE_MODE:
			default:
			}

			getAppendHandler().setHandlerIfEmpty(baseHandler);
			// If the view is already appending, the current handler is left running, so the
			// combined path is kept.
			if (!(getCurrentHandler() instanceof PathSelectTool))
				notifyHandleFinished(false);
			mode = DrawMode.APPEND_MODE;
			break;
		// For any other append mode, the method returns without changing the draw mode or
		// redrawing.
		default:
			return;
		}
		setDrawMode(mode);
		invalidate();
	}

	/**
	 * Queues the specified <code>TouchAction</code> into pending container, and
	 * call <code>invalidate</code> to really draw all the pending events on the
	 * view later.
	 * 
	 * @param action
	 *            specified <code>TouchAction</code> that describes the modes of
	 *            drawing action
	 */
	void queueRefresh(TouchAction action) {

		// A refresh-only event has no coordinates; the action alone tells the handler what to
		// redraw.
		pendingEvents.add(new TouchEvent(0, 0, action));
		invalidate();
	}

	/**
	 * Changes the append mode to specified mode.
	 * 
	 * @param appendMode
	 *            the specified new mode to change the append mode to
	 */
	void changeAppendMode(PathSelectTool.AppendMode appendMode) {

		getAppendHandler().setAppendMode(appendMode);
		switch (appendMode) {
		case APPEND_NORMAL:
			if (getCurrentHandler() instanceof PathSelectTool) {
				notifyHandleFinished(false);
				getAppendHandler().applyHandler();
			}
			break;
		case APPEND_PLUS:
		case APPEND_MINUS:
			// If an append is already in progress, the mode is changed and nothing is restarted.
			if (getCurrentHandler() instanceof PathSelectTool) // already
				// appending
				return;
			if (getCurrentHandler() instanceof RectSelectTool) {
				// ReverseSelectTool holds two paths, so both are merged into the append handler; every
				// other RectSelectTool supplies itself as the base.
				if (getCurrentHandler() instanceof ReverseSelectTool)
					getAppendHandler().startWithPath(getReverseHandler().getSelectionPath(),
							getReverseHandler().getBaseHandler());
				else
					getAppendHandler().setHandlerIfEmpty((RectSelectTool) getCurrentHandler());
				notifyHandleFinished(false);
				setDrawMode(DrawMode.APPEND_MODE);
				invalidate();
			}
			break;
		default:
		}
	}

	/**
	 * Merges the overlay of specified bitmap info object into its bitmap and
	 * replaces the overlay with a transparent one.
	 * 
	 * @param info
	 *            the specified <code>EditLayer</code> object
	 */
	void refreshOverlay(EditLayer info) {
		// A local canvas is used to merge the overlay into the base bitmap, so the shared
		// imageCanvas is not detached from activeOverlay during the merge.
		Canvas mergeCanvas = new Canvas();
		mergeCanvas.setBitmap(info.getBitmap());
		mergeCanvas.drawBitmap(info.getOverlay(), 0, 0, null);
		Bitmap overlay = Bitmap.createBitmap(info.getBitmap().getWidth(), info.getBitmap().getHeight(),
				Bitmap.Config.ARGB_8888);
		overlay.eraseColor(Color.TRANSPARENT);
		activeOverlay = overlay;
		// The shared canvas is re-attached to the new overlay before the old one is recycled, so
		// later drawing never hits a recycled bitmap.
		imageCanvas.setBitmap(activeOverlay);
		info.getOverlay().recycle();
		info.setOverlay(overlay);
		info.getHistory().clear();
	}

	/**
	 * Loads the blank image with specified width and height, and focus on the
	 * specified EditLayer instance.
	 * 
	 * @param info
	 *            the specified info to occupy the image
	 * @param width
	 *            the specified width to set
	 * @param height
	 *            the specified height to set
	 */
	void newBlankImage(EditLayer info, int width, int height) {

		// create a new white bitmap
		activeImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		activeImage.eraseColor(Color.WHITE);
		info.setBitmap(activeImage);
		info.setOffset(0, 0);
		info.setSaved(false);

		Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		overlay.eraseColor(Color.TRANSPARENT);
		info.setOverlay(overlay);
		activeOverlay = overlay;

		// save the new empty bitmap at once
		new RecordHistoryTask(this, findInfoByBitmap(getActiveImage()), true).execute("");

		currentY = 0;
		currentX = 0;

		bitmapWidth = activeImage.getWidth();
		bitmapHeight = activeImage.getHeight();

		imageCanvas.setBitmap(activeOverlay); // attach the canvas to
		// the bitmap
		clearPendingEvents();
		updateTitle();
		invalidate();
	}

	/**
	 * Sets or change the image currently edit, and put activeImage into
	 * specified paneImageInfo.
	 * 
	 * @param info
	 *            the specified EditLayer to add the activeImage into
	 * @param sourceWidth
	 *            the width of the image file, as turned upright
	 * @param sourceHeight
	 *            the height of the image file, as turned upright
	 * @param rotated
	 *            whether the file's orientation turned the image
	 */
	void loadImageInto(EditLayer info, int sourceWidth, int sourceHeight, boolean rotated) {
		info.setBitmap(activeImage);
		info.setOffset(0, 0);

		// An image is marked saved only when it was loaded at exactly the file's size and not
		// turned; any scaling or turning marks it unsaved.
		if (activeImage.getWidth() == sourceWidth && activeImage.getHeight() == sourceHeight && !rotated)
			info.setSaved(true);
		else
			info.setSaved(false);

		activeOverlay = Bitmap.createBitmap(activeImage.getWidth(), activeImage.getHeight(), Bitmap.Config.ARGB_8888);
		activeOverlay.eraseColor(Color.TRANSPARENT);
		info.setOverlay(activeOverlay);
		currentY = 0;
		currentX = 0;

		new RecordHistoryTask(this, findInfoByBitmap(getActiveImage()), true).execute("");
		bitmapWidth = activeImage.getWidth();
		bitmapHeight = activeImage.getHeight();

		imageCanvas.setBitmap(activeOverlay); // attach the canvas to
		// the bitmap
		clearPendingEvents();
		updateTitle();
		invalidate();

	}

	/**
	 * Opens the view with speicified path.
	 * 
	 * @param filename
	 *            the path to open in current view
	 * @param scaleMode
	 *            the scale mode used when loading the bitmap
	 */
	void openFile(String filename, BitmapLoadTask.ScaleMode scaleMode) {

		EditLayer info;
		Toast msg = null;
		// Each branch shows at most one toast. A valid file that is not yet open returns without a
		// toast, even when no slot is free.
		if (!BitmapUtils.isValidImage(filename))
			msg = Toast.makeText(getContext(), R.string.bad_image_string, Toast.LENGTH_SHORT);
		else if (!isOpen(filename)) {
			if ((info = getFreeInfo()) != null) {
				notifyHandleFinished(false);
				setLoadTask(new BitmapLoadTask(this, false, info, filename, scaleMode));
				getLoadTask().execute("");
			}
			return;
		} else
			msg = Toast.makeText(getContext(), R.string.file_already_open, Toast.LENGTH_SHORT);
		if (msg != null)
			msg.show();
	}

	/**
	 * Checks whether the width and height specified is valid, throws exceptions
	 * if they are empty, zero or too large.
	 * 
	 * @param width
	 *            the width string
	 * @param height
	 *            the height string
	 * @throws InvalidHeightException
	 * @throws InvalidWidthException
	 */
	void checkSize(String width, String height) throws InvalidHeightException, InvalidWidthException {

		EditActivity activity = (EditActivity) getContext();

		// determine whether the entered width is valid
		if (width == null || width.length() == 0 || width.equals(zeroString)
				|| Integer.parseInt(width) > activity.getMaxWidth())
			throw new InvalidWidthException();

		// determine whether the entered height is valid
		if (height == null || height.length() == 0 || height.equals(zeroString)
				|| Integer.parseInt(height) > activity.getMaxHeight())
			throw new InvalidHeightException();
	}

	/**
	 * Notifies the current handler that its operation has finished.
	 * 
	 * @param save
	 *            a flag indicating whether the result should be saved
	 */
	void notifyHandleFinished(boolean save) {

		// HANDLE_FINISHED_SAVE asks the handler to commit its result to the bitmap; plain
		// HANDLE_FINISHED does not.
		if (!save)
			currentHandler.drawAction(null, TouchAction.HANDLE_FINISHED, 0, 0, strokePaint);
		else
			currentHandler.drawAction(null, TouchAction.HANDLE_FINISHED_SAVE, 0, 0, strokePaint);
	}

	/**
	 * Determines whether the file with given path is already open.
	 * 
	 * @param path
	 *            the path to check
	 * @return true if the file with given path is already open, false if no
	 *         file with same path found
	 */
	boolean isOpen(String path) {
		for (EditLayer info : bitmapInfos)
			if ((info.getIndex() != EMPTY_INFO) && info.getPath() != null && info.getPath().equals(path))
				return true;
		return false;
	}

	/**
	 * Gets the corresponding info of specified bitmap from given index.
	 * 
	 * @param index
	 *            the specified index of bitmap info to return
	 * @return the corresponding EditLayer instance
	 */
	EditLayer infoAt(int index) {
		return this.bitmapInfos[index];
	}

	/**
	 * Switches the current active image to "other" image according to its array
	 * offset. If there is only one file opened, a prompt will appear to notify
	 * that only one file is open and currently cannot switch.
	 */
	void switchImage() {

		int count = 0;
		// Only slots with both a path and a non-empty index count as open.
		for (int i = 0; i < bitmapInfos.length; i++)
			if (bitmapInfos[i].getPath() != null && bitmapInfos[i].getIndex() != EMPTY_INFO)
				count++;

		// determine whether there are at least 2 files opened
		if (count >= 2) {
			notifyHandleFinished(false);

			// indicate whether the image has been switched
			boolean switched = false;
			EditLayer currentBitmapInfo = findInfoByBitmap(activeImage);

			for (int j = 0; j < bitmapInfos.length; j++) {
				if (bitmapInfos[j] == currentBitmapInfo) {
					switched = true;
					// The next slot is chosen cyclically. With INFO_COUNT 2, slot 0 goes to 1 and
					// slot 1 goes to 0.
					showImage(bitmapInfos[(j + 1) % (bitmapInfos.length)].getIndex());
					break;
				}
			}

			if (switched)
				return;

			// the current info was not found, continue after the end of the array
			showImage(bitmapInfos[(bitmapInfos.length + 1) % (bitmapInfos.length)].getIndex());
		} else
			Toast.makeText(getContext(), R.string.one_file_open_string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * share a file from the specified path to other applications.
	 * 
	 * @param filePath
	 *            the file path to share
	 */
	void shareFile(String filePath) {
		ImageFileUtils.shareImage(filePath, (EditActivity) getContext());
	}

	/**
	 * Checks whether the width and height specified is valid, throws exceptions
	 * if they are empty, zero or too large. The values are percentages of the
	 * current bitmap size.
	 * 
	 * @param width
	 *            the width string
	 * @param height
	 *            the height string
	 * @throws InvalidHeightException
	 * @throws InvalidWidthException
	 */
	void checkScaledSize(String width, String height) throws InvalidHeightException, InvalidWidthException {
		EditActivity activity = (EditActivity) getContext();

		// determine whether the entered width is valid
		if (width == null || width.length() == 0 || width.equals(zeroString))
			throw new InvalidWidthException();

		// determine whether the entered height is valid
		if (height == null || height.length() == 0 || height.equals(zeroString))
			throw new InvalidHeightException();

		// Width and height are percentages of the current bitmap size. For example, 150 on a
		// 400-pixel width gives 600, which must not exceed the activity's maximum size.
		int newWidth = (int) ((Integer.parseInt(width) / 100f) * activeImage.getWidth());
		int newHeight = (int) ((Integer.parseInt(height) / 100f) * activeImage.getHeight());

		if (newWidth > activity.getMaxWidth())
			throw new InvalidWidthException();

		if (newHeight > activity.getMaxHeight())
			throw new InvalidHeightException();
	}

	/**
	 * Flips the specified image horizontally or vertically.
	 * 
	 * @param horizontal
	 *            a flag indicating whether the image should be flipped
	 *            horizontally
	 */
	void flipImage(boolean horizontal) {
		final EditLayer activeInfo = findInfoByBitmap(activeImage);
		Matrix matrix = new Matrix();
		if (horizontal)
			matrix.preScale(-1, 1);
		else
			matrix.preScale(1, -1);
		activeImage = Bitmap.createBitmap(activeImage, 0, 0, activeImage.getWidth(), activeImage.getHeight(), matrix,
				true);
		activeOverlay = Bitmap.createBitmap(activeOverlay, 0, 0, activeOverlay.getWidth(),
				activeOverlay.getHeight(), matrix, true);
		bitmapWidth = activeImage.getWidth();
		bitmapHeight = activeImage.getHeight();

		activeInfo.setBitmap(activeImage);
		activeInfo.setOverlay(activeOverlay);
		imageCanvas.setBitmap(activeOverlay); // attach the canvas to the
		// bitmap
		clearPendingEvents();

		new RecordHistoryTask(this, findInfoByBitmap(getActiveImage()), true).execute("");
		activeInfo.setSaved(false);
		watercolorHandler.createOffscreen();
		invalidate();
		if (activeImage.getWidth() > getViewWidth() || activeImage.getHeight() > getViewHeight())
			Toast.makeText(getContext(), R.string.bitmap_scroll_prompt, Toast.LENGTH_LONG).show();
	}

	/**
	 * Closes the specified image related to given info.
	 * 
	 * @param info
	 *            the specified info to close
	 */
	void closeImage(EditLayer info) {
		info.reset();
		// After the slot is reset, the first remaining open slot is shown. If none remains, the
		// view is cleared and the area and file buttons are disabled.
		EditLayer nextInfo = getNextBitmap();
		if (nextInfo != null)
			showImage(nextInfo.getIndex());
		else {
			clearImage();
			((EditActivity) getContext()).setAreaButtonsEnabled(false);
			((EditActivity) getContext()).setFileButtonsEnabled(false);
		}
	}

	/**
	 * Find the bitmap info corresponding to the specified index.
	 * 
	 * @param index
	 *            the specified index
	 * @return the bitmap info related to the index
	 */
	EditLayer findInfoById(int index) {
		for (EditLayer info : bitmapInfos)
			if (info.getIndex() == index)
				return info;
		return null;
	}

	/**
	 * Clears current image and resets the title.
	 */
	void clearImage() {
		activeImage = null;
		activeOverlay = null;
		resetTitle();
		invalidate();

	}

	/**
	 * Fit layout to the bitmap size, so that we need not display a large black
	 * space around the bitmap
	 * 
	 */
	void fitLayout() {

		int cw = activeImage.getWidth();
		int ch = activeImage.getHeight();

		RelativeLayout.LayoutParams params;
		// The view shrinks to the bitmap on each axis where the bitmap fits, and is centred on
		// that axis by its margin. On an axis where the bitmap is larger, the view keeps the full
		// view size and a zero margin.
		if (cw <= viewWidth && ch <= viewHeight) {
			params = new RelativeLayout.LayoutParams(cw, ch);
			params.addRule(RelativeLayout.BELOW, R.id.menu_row);
			params.leftMargin = (viewWidth - cw) / 2;
			params.topMargin = (viewHeight - ch) / 2;
		} else if (cw <= viewWidth && ch > viewHeight) {
			params = new RelativeLayout.LayoutParams(cw, viewHeight);
			params.addRule(RelativeLayout.BELOW, R.id.menu_row);
			params.leftMargin = (viewWidth - cw) / 2;
			params.topMargin = 0;
		} else if (cw > viewWidth && ch <= viewHeight) {
			params = new RelativeLayout.LayoutParams(viewWidth, ch);
			params.addRule(RelativeLayout.BELOW, R.id.menu_row);
			params.leftMargin = 0;
			params.topMargin = (viewHeight - ch) / 2;
		} else {
			params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
			params.addRule(RelativeLayout.BELOW, R.id.menu_row);
			params.leftMargin = 0;
			params.topMargin = 0;
		}

		View parent = (View) getParent();
		parent.invalidate();

		setLayoutParams(params);
		parent.requestLayout();
	}

	/**
	 * Shows image with specified index of <code>EditLayer</code>.
	 * 
	 * @param index
	 *            the specified index of bitmap info to display
	 */
	void showImage(int index) {

		activeImage = findInfoById(index).getBitmap();
		activeOverlay = findInfoById(index).getOverlay();

		bitmapWidth = activeImage.getWidth();
		bitmapHeight = activeImage.getHeight();

		currentX = findInfoById(index).getOffsetX();
		currentY = findInfoById(index).getOffsetY();

		imageCanvas.setBitmap(activeOverlay);
		updateTitle();
		invalidate();
	}

	/**
	 * Determines whether the activeImage has not been loaded
	 * 
	 * @return true if the activeImage has not been loaded, or false if the
	 *         activeImage is not null
	 */
	boolean isEmptyCanvas() {
		return (activeImage == null);
	}

	/**
	 * Determines whether the files has been saved since the edition.
	 * 
	 * @return false if an open file has not been saved since the edition, or
	 *         true otherwise
	 */
	boolean allSaved() {
		for (EditLayer info : this.bitmapInfos)
			if (info.getIndex() != EMPTY_INFO && !info.isSaved())
				return false;
		return true;
	}

	/**
	 * Creates a new file dialog with respect to the current availability of
	 * buffer.
	 * 
	 * @return a newly created dialog handling new file creation
	 */
	Dialog createNewFileDialog() {
		// create a new file dialog
		NewFileDialog fileDialog = new NewFileDialog((EditActivity) getContext(), R.layout.new_file_layout);
		fileDialog.setListener(new NewFileDialog.FileCreatedListener() {

			@Override
			public void onFileCreated(String path, int width, int height) {
				// put the image into a EditLayer
				EditLayer info = getFreeInfo();
				if (info != null) {
					info.setDirty(true);
					info.setPath(path);
					info.setIndex(getCurrentId());
					// Ids only increase, so a slot reused after closing gets a fresh index.
					setCurrentId(info.getIndex() + 1);

					// finish the current handler
					notifyHandleFinished(false);
					newBlankImage(info, width, height); // create an real
					// bitmap here
					((EditActivity) getContext()).setAreaButtonsEnabled(true);
					((EditActivity) getContext()).setFileButtonsEnabled(true);
				}
			}

		});
		return fileDialog.createDialog();
	}

	/**
	 * Return the activeImage
	 */
	Bitmap getActiveImage() {
		return activeImage;
	}

	/**
	 * Return the activeOverlay
	 */
	Bitmap getActiveOverlay() {
		return activeOverlay;
	}

	/**
	 * Get a list containing all index of images not saved.
	 * 
	 * @return an list containing all index of images not saved
	 */
	LinkedList<Integer> getAllUnsavedImageIndex() {

		LinkedList<Integer> result = new LinkedList<Integer>();

		// The active image is listed first if it is unsaved; currentIndex keeps it from being
		// added a second time by the loop below.
		int currentIndex = -1;
		if (activeImage != null) {
			EditLayer currentInfo = findInfoByBitmap(activeImage);
			if (!currentInfo.isSaved())
				for (int i = 0; i < bitmapInfos.length; i++) {
					if (bitmapInfos[i] == currentInfo) {
						result.add(i);
						currentIndex = i;
						break;
					}
				}
		}

		for (int i = 0; i < bitmapInfos.length; i++) {
			if (bitmapInfos[i].getIndex() >= 0 && !bitmapInfos[i].isSaved()
					&& i != currentIndex)
				result.add(i);
		}
		return result;
	}

	/**
	 * @return the appendHandler
	 */
	PathSelectTool getAppendHandler() {
		return appendHandler;
	}

	/**
	 * @return the loadTask
	 */
	public BitmapLoadTask getLoadTask() {
		return loadTask;
	}

	/**
	 * @return the colorListener
	 */
	ColorCallback getColorListener() {
		return colorListener;
	}

	/**
	 * @return the currentHandler to draw
	 */
	BaseTool getCurrentHandler() {
		return currentHandler;
	}

	/**
	 * Return the currentId
	 */
	int getCurrentId() {
		return currentId;
	}

	/**
	 * @return the currentX
	 */
	public float getCurrentX() {
		return currentX;
	}

	/**
	 * @return the currentY
	 */
	public float getCurrentY() {
		return currentY;
	}

	/**
	 * Gets the default camera file name that is never repeated with current
	 * existed files.
	 * 
	 * @return a new default filename
	 */
	String getDefaultCameraFileName() {

		String newFileName = CAMERA_NAME;
		File saveFile = new File(((EditActivity) getContext()).getApp().getImageDirectory() + "/" + newFileName);
		int appendix = 0;
		// The suffix starts at 0, so the names tried are photo.jpg, then photo0.jpg, photo1.jpg
		// and so on. Names already open in a slot are skipped as well as existing files.
		while (saveFile.exists() || isOpen(saveFile.toString())) {
			newFileName = CAMERA_NAME.substring(0, CAMERA_NAME.indexOf(".")) + appendix + ".jpg";
			saveFile = new File(((EditActivity) getContext()).getApp().getImageDirectory() + "/" + newFileName);
			appendix++;
		}
		return newFileName;
	}

	/**
	 * Gets a new default filename that is never repeated with current existed
	 * files.
	 * 
	 * @return a new default filename
	 */
	String getDefaultFileName() {

		String untitledFileName = ((EditActivity) getContext()).getString(R.string.default_file_name);
		File saveFile = new File(((EditActivity) getContext()).getApp().getImageDirectory() + "/" + untitledFileName);
		int appendix = 0;
		String newFileName = untitledFileName;
		while (saveFile.exists() || isOpen(saveFile.toString())) {
			// This assumes the default name contains a '.', since substring throws if indexOf
			// returns -1. Numbered names always get ".png".
			newFileName = untitledFileName.substring(0, untitledFileName.indexOf(".")) + appendix + ".png";
			saveFile = new File(((EditActivity) getContext()).getApp().getImageDirectory() + "/" + newFileName);
			appendix++;
		}
		return newFileName;
	}

	/**
	 * Gets a new default filename that is never repeated with current existed
	 * files.
	 * 
	 * @return a new default filename
	 */
	String getDefaultPngFileName() {

		String untitledFileName = ((EditActivity) getContext()).getString(R.string.default_png_file_name);
		File saveFile = new File(((EditActivity) getContext()).getApp().getImageDirectory() + "/" + untitledFileName);
		int appendix = 0;
		String newFileName = untitledFileName;
		while (saveFile.exists() || isOpen(saveFile.toString())) {
			newFileName = untitledFileName.substring(0, untitledFileName.indexOf(".")) + appendix + ".png";
			saveFile = new File(((EditActivity) getContext()).getApp().getImageDirectory() + "/" + newFileName);
			appendix++;
		}
		return newFileName;
	}

	EditLayer getFreeBitmapInfo() {
		for (EditLayer info : this.bitmapInfos) {
			if (info.getIndex() == EMPTY_INFO)
				return info;
		}
		return null;
	}

	/**
	 * @return the freeCurveHandler
	 */
	FreehandTool getFreeCurveHandler() {
		return freeCurveHandler;
	}

	/**
	 * Return the next free slot in the bitmap info array, or null if no empty
	 * slot is available
	 */
	EditLayer getFreeInfo() {
		for (int i = 0; i < this.bitmapInfos.length; i++) {
			if (bitmapInfos[i].getIndex() == EMPTY_INFO) {
				return bitmapInfos[i];
			}
		}
		return null;
	}

	/**
	 * Return the imageCanvas
	 */
	Canvas getImageCanvas() {
		return imageCanvas;
	}

	/**
	 * Returns the stored information array.
	 */
	EditLayer[] getInfo() {
		return bitmapInfos;
	}

	/**
	 * @return the lassoHandler
	 */
	SelectionTransformTool getLassoHandler() {
		return lassoHandler;
	}

	/**
	 * Return the next bitmap that has been open to display, or null if there is
	 * no more bitmap to display.
	 * 
	 * @return Bitmap to display, or null if there is no more bitmap to display
	 */
	EditLayer getNextBitmap() {
		for (EditLayer info : this.bitmapInfos) {
			if (info.getIndex() >= 0)
				return info;
		}
		return null;
	}

	/**
	 * Return the paneBackgroundColor
	 */
	int getPaneBackgroundColor() {
		return this.paneBackgroundColor;
	}

	/**
	 * Whether a view point lies on the active image at its current offset.
	 */
	boolean isOnImage(float x, float y) {
		return x >= currentX && x - currentX < activeImage.getWidth() && y >= currentY
				&& y - currentY < activeImage.getHeight();
	}

	/**
	 * Return an image containing both current bitmap and image currently
	 * drawing on.
	 * 
	 * @return An image containing both current image and drawings on it
	 */
	Bitmap getRealImage() {
		Canvas combinedCanvas = new Canvas();
		// A mutable ARGB_8888 copy is made, so merging the overlay leaves activeImage unchanged.
		Bitmap combinedImage = activeImage.copy(Bitmap.Config.ARGB_8888, true);
		combinedCanvas.setBitmap(combinedImage);
		combinedCanvas.drawBitmap(activeOverlay, 0, 0, null);
		return combinedImage;
	}

	/**
	 * @return the reverseHandler
	 */
	ReverseSelectTool getReverseHandler() {
		return reverseHandler;
	}

	/**
	 * @return the selectHandler
	 */
	RectSelectTool getSelectHandler() {
		return selectHandler;
	}

	/**
	 * Return the strokePaint's color of current drawing mode.
	 * 
	 * @return The color of current strokePaint
	 */
	int getStrokeColor() {
		return strokePaint.getColor();
	}

	/**
	 * Return the strokePaint's alpha of current drawing mode.
	 * 
	 * @return The opacity of current strokePaint
	 */
	int getStrokeOpacity() {
		return strokePaint.getAlpha();
	}

	/**
	 * Return the strokePaint's width of current drawing mode.
	 * 
	 * @return The width of current strokePaint
	 */
	int getStrokeWidth() {
		return (int) strokePaint.getStrokeWidth();
	}

	/**
	 * @return the textHandler
	 */
	TextShape getTextHandler() {
		return textHandler;
	}

	/**
	 * Return the last index of bitmap info array whose bitmap is not the
	 * active one.
	 * 
	 * @return The unactive index of bitmaps
	 */
	int getUnactiveIndex() {
		int result = 0;
		// This returns the highest slot whose bitmap is not active, or 0 if every slot holds the
		// active bitmap.
		for (int i = 0; i < bitmapInfos.length; i++)
			if (bitmapInfos[i].getBitmap() != activeImage)
				result = i;
		return result;
	}

	/**
	 * Get the valid size of bitmap according to current device capacity
	 * 
	 * @return the width and height allowed
	 */
	int[] getValidBitmapSize() {
		int[] size = new int[2];
		EditActivity activity = ((EditActivity) getContext());
		// choose the smallerthe suggested size and the maximum size allowed
		if (viewWidth > activity.getMaxWidth() || viewHeight > activity.getMaxHeight()) {
			size[0] = activity.getMaxWidth();
			size[1] = activity.getMaxHeight();
		} else {
			size[0] = viewWidth;
			size[1] = viewHeight;
		}
		return size;
	}

	/**
	 * Return the viewHeight
	 */
	int getViewHeight() {
		return viewHeight;
	}

	int getViewWidth() {
		return this.viewWidth;
	}

	/**
	 * @return the wandHandler
	 */
	MagicWandTool getWandHandler() {
		return wandHandler;
	}

	/**
	 * delete all the temp files
	 */
	void clearTempFiles() {

		File tempSaveDir;
		for (int i = 0; i < INFO_COUNT; i++) {
			tempSaveDir = new File(Environment.getExternalStorageDirectory() + "/" + DEFAULT_SAVING_PATH + i);
			ImageFileUtils.deleteRecursively(tempSaveDir);
			ImageFileUtils.deleteEmptyDirectories(tempSaveDir);
		}

		tempSaveDir = new File(Environment.getExternalStorageDirectory() + "/" + SHARE_SAVING_PATH);
		ImageFileUtils.deleteRecursively(tempSaveDir);
		ImageFileUtils.deleteEmptyDirectories(tempSaveDir);
	}

	/**
	 * Recycles all <code>Bitmap</code> instances here at free their memories.
	 */
	void recycleAll() {

		// Resetting each info recycles its bitmaps before the array is dropped. After this call
		// the view cannot draw or look up infos.
		for (EditLayer info : bitmapInfos)
			info.reset(); // recycle the bitmaps of infos
		bitmapInfos = null; // recycle the infos
		QuitDialog.clearUnsaved();
		if (activeImage != null)
			activeImage.recycle();
		activeImage = null;
		if (activeOverlay != null)
			activeOverlay.recycle();
		activeOverlay = null;
		crayonHandler.recycleBitmaps(); // recycle the crayon bitmaps
		pencilHandler.recycleBitmaps(); // recycle the pencil bitmaps
		inkHandler.recycleBitmaps(); // recycle ink bitmaps
		watercolorHandler.recycleBitmaps(); // recycle watercolor bitmaps
		clearTempFiles(); // clear the temporary files created in the phone
	}

	/**
	 * Updates the title with the file name of the active image.
	 */
	void updateTitle() {
		EditActivity activity = (EditActivity) getContext();
		TextView titleTextView = (TextView) activity.findViewById(R.id.image_title);
		EditLayer currentInfo = findInfoByBitmap(activeImage);
		String path = currentInfo.getPath();
		// The title is the file name without directory or extension. For example, /x/pic.png
		// becomes "pic". The path must contain a '.'.
		path = path.substring(path.lastIndexOf("/") + 1);
		titleTextView.setText(path.substring(0, path.lastIndexOf(".")));
	}

	/**
	 * Resets the title to the default state when having not open image
	 */
	void resetTitle() {
		EditActivity activity = (EditActivity) getContext();
		((TextView) activity.findViewById(R.id.image_title)).setText(R.string.image_edit_string);
	}

	/**
	 * Clears all pending events.
	 */
	void clearPendingEvents() {
		pendingEvents.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Setup runs only on the first draw, because getWidth and getHeight are not valid before
		// layout; viewWidth and viewHeight stay fixed at these first values afterwards.
		if (!drawn) {
			drawn = true;
			viewWidth = getWidth();
			viewHeight = getHeight();
			// clamp the bitmap size to the canvas limit
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				clampToCanvasLimit(canvas);

			if (startFile != null)
				openFile(startFile, BitmapLoadTask.ScaleMode.FIT_SCREEN);
			((EditActivity) getContext()).setBackEnabled(true);
		}

		if (activeImage != null) { // ensure activeImage is not null
			// fitLayout runs on every draw while an image is active, so the view is resized to the
			// bitmap (or to the view size, if that is smaller) before anything is painted.
			fitLayout(); // fit layout to the bitmap first

			// The base image is drawn first and the overlay second, both at the same scroll
			// offset, so strokes on the overlay appear on top of the image.
			canvas.drawBitmap(activeImage, currentX, currentY, null);
			canvas.drawBitmap(activeOverlay, currentX, currentY, null);
			currentHandler.drawBackground(canvas);
			// Pending events are drained in FIFO order before any plain refresh, so every queued
			// touch reaches the handler once; the last event's action and point are kept in
			// refreshMode, pointX and pointY for later redraws.
			if (pendingEvents.peek() != null) {
				TouchEvent event;
				while (pendingEvents.peek() != null) {
					event = pendingEvents.element();
					refreshMode = event.action;
					pointX = event.x;
					pointY = event.y;
					currentHandler.drawAction(canvas, refreshMode, pointX, pointY, strokePaint);
					pendingEvents.remove();
				}
			} else { // no pending events, draw current handle
				currentHandler.drawAction(canvas, refreshMode, pointX, pointY, strokePaint);
			}

			// After each frame the mode falls back to ONLY_REFRESH, so a redraw with no new events
			// only repaints the handler's current state instead of repeating the last touch
			// action.
			refreshMode = TouchAction.ONLY_REFRESH;
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// ignore touches when there is no valid bitmap any more
		if (getNextBitmap() == null)
			return true;
		// Gestures with more than two pointers are consumed and ignored.
		if (event.getPointerCount() > 2)
			return true;
		// multiTouch stays set after the second finger appears and is cleared only on ACTION_UP,
		// so the rest of the gesture keeps scrolling and never reaches the drawing handler.
		if (event.getPointerCount() == 2)
			multiTouch = true;
		if (multiTouch) {
			// Before scrolling, any shape in progress is finished without saving, so the handler
			// does not keep a half-drawn state while the image moves.
			notifyHandleFinished(false);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				lastTouchX = event.getX(0);
				lastTouchY = event.getY(0);
				break;
			case MotionEvent.ACTION_MOVE:
				// Once a pointer has gone up, the remaining finger no longer scrolls; the block
				// lasts until ACTION_UP.
				if (scrollBlocked)
					return true;

				// Horizontal scrolling happens only when the bitmap is wider than the view.
				// currentX stays between getWidth() - bitmapWidth and 0. For example, with a
				// bitmap 1200 wide and a view 800 wide, currentX ranges from -400 to 0.
				if (bitmapWidth > getWidth()) {
					float touchX = event.getX(0);
					if (touchX > lastTouchX)
						currentX = (currentX <= (lastTouchX - touchX)) ? (currentX + touchX - lastTouchX) : 0;
					if (touchX < lastTouchX)
						currentX = ((currentX + bitmapWidth - getWidth()) >= (lastTouchX - touchX)) ? (currentX
								+ touchX - lastTouchX) : (getWidth() - bitmapWidth);
					lastTouchX = touchX;
					invalidate();
				}

				// Vertical scrolling follows the same rule: currentY stays between getHeight() -
				// bitmapHeight and 0.
				if (bitmapHeight > getHeight()) {
					float touchY = event.getY(0);
					if (touchY > lastTouchY)
						currentY = (currentY <= (lastTouchY - touchY)) ? (currentY + touchY - lastTouchY) : 0;
					if (touchY < lastTouchY)
						currentY = ((currentY + bitmapHeight - getHeight()) >= (lastTouchY - touchY)) ? (currentY
								+ touchY - lastTouchY) : (getHeight() - bitmapHeight);
					lastTouchY = touchY;
					invalidate();
				}

				// The new offset is stored in the info and in its shape, so switching images and
				// drawing in selection coordinates both keep the scroll position.
				EditLayer info = findInfoByBitmap(activeImage);
				info.setOffset(currentX, currentY);
				info.getHistory().updateCurrentPosition(currentX, currentY);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (multiTouch)
					scrollBlocked = true;
				break;
			case MotionEvent.ACTION_UP:
				multiTouch = false;
				scrollBlocked = false;
				break;
			}
			return true;
		}
		// Single-touch events are only queued here; they are drawn later in onDraw, on the view's
		// canvas.
		TouchEvent touchEvent = new TouchEvent(event.getX(), event.getY(), TouchAction.fromMotionEvent(event));
		pendingEvents.add(touchEvent);
		invalidate(); // enqueue the event
		return true;
	}

	/**
	 * Set the activeImage
	 */
	void setActiveImage(Bitmap activeImage) {
		this.activeImage = activeImage;
		bitmapWidth = activeImage.getWidth();
		bitmapHeight = activeImage.getHeight();
	}

	/**
	 * Set the activeOverlay
	 */
	void setActiveOverlay(Bitmap activeOverlay) {
		this.activeOverlay = activeOverlay;
	}

	/**
	 * @param loadTask
	 *            the loadTask to set
	 */
	public void setLoadTask(BitmapLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	/**
	 * @param colorListener
	 *            the colorListener to set
	 */
	void setColorListener(ColorCallback colorListener) {
		this.colorListener = colorListener;
	}

	/**
	 * @param drawer
	 *            the currentHandler to set
	 */
	void setCurrentHandler(BaseTool drawer) {
		currentHandler = drawer;
	}

	/**
	 * Set the currentId
	 */
	void setCurrentId(int currentId) {
		this.currentId = currentId;
	}

	/**
	 * @param currentX
	 *            the currentX to set
	 */
	void setCurrentX(float currentX) {
		this.currentX = currentX;
	}

	/**
	 * @param currentY
	 *            the currentY to set
	 */
	void setCurrentY(float currentY) {
		this.currentY = currentY;
	}

	/**
	 * Sets the current draw handler.
	 * 
	 * @param handler
	 *            the current draw handler
	 */
	void setDrawHandler(BaseTool handler) {
		currentHandler = handler;
	}

	/**
	 * Sets the current mode and change the behavior of this view.
	 * 
	 * @param mode
	 *            the current mode
	 */
	void setDrawMode(DrawMode mode) {

		switch (mode) {
		case FREE_CURVE_MODE:
			currentHandler = freeCurveHandler;
			break;
		case LINE_MODE:
			currentHandler = lineHandler;
			break;
		case RECT_MODE:
			currentHandler = rectHandler;
			break;
		case ROUNDRECT_MODE:
			currentHandler = roundRectHandler;
			break;
		case TRIANGLE_MODE:
			currentHandler = triangleHandler;
			break;
		case STAR_MODE:
			currentHandler = starHandler;
			break;
		case HEART_MODE:
			currentHandler = heartHandler;
			break;
		case ARROW_MODE:
			currentHandler = arrowHandler;
			break;
		case BUBBLE_MODE:
			currentHandler = bubbleHandler;
			break;
		case PIE_MODE:
			currentHandler = pieHandler;
			break;
		case OVAL_MODE:
			currentHandler = ovalHandler;
			break;
		case WAND_MODE: {
			currentHandler = wandHandler;
			break;
		}
		case REVERSE_MODE: {
			currentHandler = reverseHandler;
			break;
		}
		case APPEND_MODE: {
			currentHandler = appendHandler;
			break;
		}
		case FILL_MODE: {
			// Fill mode is the only mode that also registers its tool with the activity.
			currentHandler = fillHandler;
			((EditActivity) getContext()).setColorCallback(fillHandler);
			break;
		}
		case TEXT_MODE: {
			currentHandler = textHandler;
			break;
		}
		// PIE_SELECT_MODE leaves the current handler unchanged.
		case PIE_SELECT_MODE:
			break;
		case HEART_SELECT_MODE:
			currentHandler = lassoHandler;
			lassoHandler.setHandler(heartHandler);
			break;
		case OVAL_SELECT_MODE:
			currentHandler = lassoHandler;
			lassoHandler.setHandler(ovalHandler);
			break;
		case STAR_SELECT_MODE:
			currentHandler = lassoHandler;
			lassoHandler.setHandler(starHandler);
			break;
		case SELECT_MODE: {
			currentHandler = selectHandler;
			break;
		}
		case LASSO_MODE: {
			currentHandler = lassoHandler;
			lassoHandler.setHandler(freeCurveHandler);
			break;
		}
		case ERASE_MODE: {
			currentHandler = eraseHandler;
			break;
		}
		case RUBBER_MODE: {
			currentHandler = rubberHandler;
			break;
		}
		// Brush modes refresh their stroke, so they pick up the paint settings in effect now.
		case CRAYON_MODE: {
			currentHandler = crayonHandler;
			crayonHandler.updateStroke();
			break;
		}
		case PENCIL_MODE: {
			currentHandler = pencilHandler;
			pencilHandler.updateStroke();
			break;
		}
		case INK_MODE: {
			currentHandler = inkHandler;
			inkHandler.updateStroke();
			break;
		}
		case WATERCOLOR_MODE: {
			currentHandler = watercolorHandler;
			watercolorHandler.updateStroke();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * @param imageCanvas
	 *            the imageCanvas to set
	 */
	void setImageCanvas(Canvas imageCanvas) {
		this.imageCanvas = imageCanvas;
	}

	/**
	 * Set the paneBackgroundColor
	 */
	void setPaneBackgroundColor(int paneBackgroundColor) {
		this.paneBackgroundColor = paneBackgroundColor;
	}

	/**
	 * Sets a free rotate message.
	 * 
	 * @param radian
	 *            the specified angle to rotate the bitmap
	 */
	void setRotateAnyMessage(float radian) {
		// For ROTATE_ANY, the event's x field carries the angle in radians instead of a
		// coordinate.
		pendingEvents.add(new TouchEvent(radian, 0, TouchAction.ROTATE_ANY));
		invalidate();
	}

	/**
	 * Sets the flag to denote whether the active bitmap has been saved with no
	 * other edition.
	 * 
	 * @param saved
	 *            the flag to set, true for been saved with no edition or false
	 *            for non-saved and having edition
	 */
	void setSavedFlag(boolean saved) {
		findInfoByBitmap(activeImage).setSaved(saved);
	}

	/**
	 * Set the startFile
	 */
	void setStartFile(String startFile) {
		// startFile is opened on the first onDraw, with FIT_SCREEN scaling.
		this.startFile = startFile;
	}

	/**
	 * Sets the color of strokePaint while keeping its current alpha.
	 * 
	 * @param color
	 *            the color to set
	 */
	void setStrokeColor(int color) {
		// Only the RGB channels are taken from color; the paint's current alpha is kept, so the
		// opacity setting survives a colour change.
		strokePaint.setARGB(strokePaint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Sets the alpha field of strokePaint to current selected value.
	 * 
	 * @param opacity
	 *            the opacity to set
	 */
	void setStrokeOpacity(int opacity) {
		strokePaint.setAlpha(opacity);
	}

	/**
	 * Set the PathEffect of strokePaint to create a various effects when
	 * drawing on it.
	 * 
	 * @param mode
	 *            representing the stroke style
	 */
	void setStrokeStyle(StrokeStyle mode) {
		switch (mode) {
		case LINE_MODE:
			strokePaint.setPathEffect(null);
			strokePaint.setStyle(Paint.Style.STROKE);
			break;
		case DASH_MODE:
			// The dash pattern is 4 pixels on and 4 off, with a phase of 1.
			strokePaint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 1));
			strokePaint.setStyle(Paint.Style.STROKE);
			break;
		case LINE_DOT_MODE:
			// The line-dot pattern is an 8-pixel dash, a 3-pixel gap, a 2-pixel dot and a 3-pixel
			// gap.
			strokePaint.setPathEffect(new DashPathEffect(new float[] { 8, 3, 2, 3 }, 0));
			strokePaint.setStyle(Paint.Style.STROKE);
			break;
		case DISCRETE_MODE:
			strokePaint.setPathEffect(new DiscretePathEffect(3, 2));
			strokePaint.setStyle(Paint.Style.STROKE);
			break;
		case FILL_MODE:
			strokePaint.setPathEffect(null);
			strokePaint.setStyle(Paint.Style.FILL);
			break;
		default:
			break;
		}
	}

	/**
	 * Set the strokePaint's width to given width when switching between line
	 * width size.
	 * 
	 * @param width
	 *            the new line width
	 */
	void setStrokeWidth(int width) {
		strokePaint.setStrokeWidth(width);
	}

	/**
	 * an enum denoting the representation of current mode status of drawing
	 * action.
	 * 
	 */
	enum DrawMode {
		FREE_CURVE_MODE, LINE_MODE, RECT_MODE, ROUNDRECT_MODE, OVAL_MODE, TRIANGLE_MODE, STAR_MODE, ARROW_MODE, BUBBLE_MODE, PIE_MODE, SELECT_MODE, 
		STAR_SELECT_MODE, OVAL_SELECT_MODE,HEART_SELECT_MODE,PIE_SELECT_MODE,LASSO_MODE, TEXT_MODE, FILL_MODE, WAND_MODE,REVERSE_MODE, APPEND_MODE, ERASE_MODE, 
		RUBBER_MODE, PASTE_MODE, CRAYON_MODE, PENCIL_MODE, INK_MODE,WATERCOLOR_MODE,HEART_MODE
	}

	/**
	 * an enum denoting the style of various strokePaint, which will be used
	 * when we switch to handler mode.
	 * 
	 */
	enum StrokeStyle {
		LINE_MODE, // line style
		DASH_MODE, // dashed style
		LINE_DOT_MODE, // line-dot style
		DISCRETE_MODE, // discrete style
		FILL_MODE
	}

}
