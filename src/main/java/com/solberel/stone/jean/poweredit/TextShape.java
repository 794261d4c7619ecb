/*
 * Draws a text string as a shape that can be stretched, rotated and mirrored. The text is rendered
 * into an offscreen bitmap, and drawRect paints that bitmap centred on (centerX, centerY) with 18
 * * scale of padding on every side. setText measures the text with the shared static textPaint,
 * builds the bitmap and bounds, and resets the transform. dragSouthEast later changes the text
 * size from drags on the single resize handle and rebuilds the bitmap through textTransform, which
 * accumulates rotations and flips. applyAction routes touches to resizing, moving or, on a single
 * tap, committing the text and releasing the bitmap.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Text stretched within an invisible bounding rectangle
 */
class TextShape extends StretchableRectTool
{
	/**
	 * Stays empty until setText stores the text.
	 */
	private String text = "";
	private Bitmap bitmap;
	private Canvas canvas;
	/**
	 * Centre of the shape on the pane; the bitmap placement, the transform rotation and the point
	 * rotation all pivot here.
	 */
	private float centerX, centerY;
	private static Paint textPaint = new Paint();//used for measuring and drawing text
	/**
	 * Accumulated rotation and mirroring, applied to every upright bitmap that resizing rebuilds.
	 */
	private Matrix textTransform = new Matrix();
	private boolean vertical;
	private Rect textBounds = new Rect();//width and height of text

	TextShape(EditActivity activity, PaneView pane)
	{
		super(activity, pane);

		// Because textPaint is static, constructing a TextShape resets the style of every existing
		// one to these defaults.
		textPaint.setTextSize(18.0f * scale);
		textPaint.setTypeface(Typeface.MONOSPACE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setColor(Color.rgb(255, 69, 0));

		canvas = new Canvas();
	}

	private void setBold(boolean bold)
	{
		textPaint.setFakeBoldText(bold);
	}

	private void setItalic(boolean italic)
	{
		textPaint.setTextSkewX(italic ? -0.25f : 0.0f);
	}

	float measureHeight(String text)
	{
		// Sums the height of each character's own bounds, which is the stacked height of vertical
		// text. For example, heights 20 and 14 give 34; an empty string gives 0.
		float h = 0;
		Rect bounds = new Rect();
		for (int i = 0; i < text.length(); i++)
		{
			// textPaint is static, so every TextShape shares this paint; its current size, typeface
			// and style drive all measuring and drawing here.
			textPaint.getTextBounds(text.substring(i, i + 1), 0, 1, bounds);
			h += bounds.bottom - bounds.top;
		}

		return h;
	}

	@Override
	void selectHandle(float x, float y)
	{
		// Only the bottom-right corner, points[7], can be grabbed; any other touch leaves
		// handleType at NONE_POINT.
		handleType = PointHandle.NONE_POINT;

		//Bottom-right corner handle
		if (isInside(points[7][0], points[7][1], x, y))
		{
			handleType = PointHandle.SOUTHEAST_POINT;
		}
	}

	void applyStyle(int pixelSize, int fontIndex, int color, boolean bold, boolean italic, boolean underline, boolean vertical)
	{
		// Changes only the shared paint and the vertical flag; the bitmap and bounds are not
		// rebuilt. fontIndex must be a valid index into the app's font array.
		PowerEditApp app = (PowerEditApp)activity.getApplication();
		textPaint.setTypeface(app.getFonts()[fontIndex]);
		textPaint.setColor(color);
		textPaint.setTextSize(pixelSize);
		setBold(bold);
		setItalic(italic);
		setUnderline(underline);

		this.vertical = vertical;
	}

	/**
	 * Starts a fresh text shape centred on the pane, drawing the text once into an offscreen
	 * bitmap, and resets rotation and mirroring. Style must be set on textPaint before measuring,
	 * since bounds depend on it.
	 */
	void setText(int pixelSize, String text, int fontIndex, int color, boolean bold, boolean italic, boolean underline, boolean vertical)
	{
		// Marking the shape active lets applyAction handle touches on it.
		active = true;
		this.text = text;

		setBold(bold);
		setItalic(italic);
		setUnderline(underline);

		PowerEditApp app = (PowerEditApp)activity.getApplication();
		textPaint.setTypeface(app.getFonts()[fontIndex]);
		textPaint.setColor(color);
		textPaint.setTextSize(pixelSize);

		//Measure text bounds
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// A new text shape always starts centred on the pane.
		centerX = pane.getWidth() / 2.0f;
		centerY = pane.getHeight() / 2.0f;

		this.vertical = vertical;

		if (!vertical)
		{
			//Bounds same as text
			bitmap = Bitmap.createBitmap((int)(textBounds.right - textBounds.left + (36 * scale)), (int)(textBounds.bottom - textBounds.top + (36 * scale)), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			canvas.setBitmap(bitmap);

			// Subtracting the average of descent and ascent (ascent is negative) from half the
			// height centres the glyphs vertically in the bitmap.
			canvas.drawText(text, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

			// The bounds match the bitmap's extent around the centre: in the example above, 50 +
			// 18 on each side horizontally.
			boundLeft = centerX - (textBounds.right - textBounds.left) / 2.0f - 18 * scale;
			boundRight = centerX + (textBounds.right - textBounds.left) / 2.0f + 18 * scale;
			boundTop = centerY - (textBounds.bottom - textBounds.top) / 2.0f - 18 * scale;
			boundBottom = centerY + (textBounds.bottom - textBounds.top) / 2.0f + 18 * scale;
		}
		else
		{
			// Vertical layout needs at least one character, since the first character is measured
			// below; the text dialog's OK button calls setText only with non-empty text.
			float textWidth = measureWidth(text);
			float textHeight = measureHeight(text);

			// The height is the stacked character heights, plus the padding, plus one 4 * scale
			// gap between each pair. Three characters of height 20 at scale 1 give 60 + 36 + 8 =
			// 104.
			bitmap = Bitmap.createBitmap((int)(textWidth + 36 * scale), (int)(textHeight + 36 * scale + (text.length() - 1) * 4 * scale), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			canvas.setBitmap(bitmap);

			boundLeft = centerX - textWidth / 2 - 18 * scale;
			boundRight = centerX + textWidth / 2 + 18 * scale;
			// Half of the total gap goes on each side, so top to bottom spans the same 104 as the
			// bitmap.
			boundTop = centerY - textHeight / 2 - 18 * scale - (text.length() - 1) * 2 * scale;
			boundBottom = centerY + textHeight / 2 + 18 * scale + (text.length() - 1) * 2 * scale;

			//Take bounds of first character to start drawing at
			float yCursor = 18 * scale + measureHeight(text.substring(0, 1)) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;

			// Each step moves the baseline by half the current character's height, half the next
			// one's, and the gap, so character centres stay evenly spaced. The last character has
			// no successor, so it does not advance the cursor.
			for (int i = 0; i < text.length(); i++)
			{
				canvas.drawText(text.substring(i, i + 1), bitmap.getWidth() / 2, yCursor, textPaint);

				if (i + 2 <= text.length())
					yCursor += measureHeight(text.substring(i, i + 1)) / 2 + measureHeight(text.substring(i + 1, i + 2)) / 2 + 4 * scale;
			}
		}

		// The handle points are rebuilt from the new bounds before the outline path and the
		// rotation handle are derived from them.
		resetPoints();

		path.reset();
		path.addRect(new RectF(boundLeft, boundTop, boundRight, boundBottom), Path.Direction.CW);
		textTransform.reset();//reset rotation and mirror matrix

		// A new text starts upright, matching the cleared transform.
		rotation = 0;

		// The rotation handle sits 50 * scale beyond the distance from points[7] to the
		// center.
		handleDistance = PointMath.distance(points[7][0], points[7][1], getCenter()[0], getCenter()[1]);
		handleDistance += 50 * scale;
		// Direction of points[7] from the centre, kept alongside handleDistance.
		angleDegrees = PointMath.angleDegrees(points[7][0], points[7][1], getCenter()[0], getCenter()[1]);
		activity.positionFloatingImage(this, true);
	}

	void setUnderline(boolean underline)
	{
		textPaint.setUnderlineText(underline);
	}

	float measureWidth(String text)
	{
		//Widest single character
		Rect bounds = new Rect();
		// Keeps the widest single character rather than the whole string's width, giving the
		// column width for vertical text; an empty string gives 0.
		float longestWidth = 0;
		for (int i = 0; i < text.length(); i++)
		{
			textPaint.getTextBounds(text.substring(i, i + 1), 0, 1, bounds);
			if (bounds.right - bounds.left > longestWidth)
				longestWidth = bounds.right - bounds.left;
		}

		return longestWidth;
	}

	@Override
	void drawHandles(Canvas canvas)
	{
		//Outline
		canvas.drawLine(points[0][0], points[0][1], points[2][0], points[2][1], strokePaint);
		canvas.drawLine(points[2][0], points[2][1], points[7][0], points[7][1], strokePaint);
		canvas.drawLine(points[7][0], points[7][1], points[5][0], points[5][1], strokePaint);
		canvas.drawLine(points[5][0], points[5][1], points[0][0], points[0][1], strokePaint);

		//Resize handle
		paint.setColor(Color.rgb(90, 90, 90));
		// The handle is a grey disc with a white disc one scale unit smaller drawn over it, which
		// leaves a thin grey ring.
		canvas.drawArc(new RectF(
				points[7][0] - handleWidth, points[7][1] - handleWidth,
				points[7][0] + handleWidth, points[7][1] + handleWidth), 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		canvas.drawArc(new RectF(
				points[7][0] - handleWidth + scale, points[7][1] - handleWidth + scale,
				points[7][0] + handleWidth - scale, points[7][1] + handleWidth - scale), 0, 360, false, paint);
	}

	@Override
	void rotateCanvas(Canvas canvas, double angle, Paint colorPaint, TouchAction action)
	{
		// An angle above two pi only redraws the shape; nothing is rotated.
		if (angle > Math.PI * 2)
		{
			//2 pi or 360
			draw(canvas, colorPaint);
		}
		else
		{
			// textTransform accumulates rotations and mirrors; dragSouthEast applies it each time it
			// rebuilds the bitmap, so the rotation must be posted before that call.
			textTransform.postRotate((float)((angle) / Math.PI * 180), centerX, centerY);

			// rotation accumulates in radians, while textTransform is given degrees.
			rotation += angle;

			// Passing the stored offsets makes every quadrant branch compute a size of 0, so this
			// call rebuilds the bitmap at the same text size with the new rotation.
			dragSouthEast(offsetX, offsetY);

			draw(canvas, colorPaint);

			// The added value is normalised into 0 to 360, so a turn of -pi/2 adds 270.
			angleDegrees += (angle * 180 / Math.PI + 360) % 360;
		}

		activity.positionFloatingImage(this, false);
	}

	@Override
	void drawRect(Canvas canvas, float left, float top, float right, float bottom, Paint colorPaint)
	{
		// The rectangle arguments and colorPaint are ignored; the bitmap is centred on the shape's
		// centre. After a commit sets bitmap to null, nothing is drawn.
		if (bitmap != null)
			canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2.0f, centerY - bitmap.getHeight() / 2.0f, null);
	}

	@Override
	void drawOperation(Canvas canvas, TouchAction action, float x, float y, Paint colorPaint)
	{
		switch (action)
		{
			case POINTER_UP://alter text
				// Dialog 5 is the one that TextEditDialog's OK and Cancel buttons remove, so
				// releasing the pointer here reopens text editing.
				activity.showDialog(5);
				break;
		}
	}

	@Override
	void drawMirrored(Canvas canvas, boolean horizontal, Paint colorPaint)
	{
		Matrix bitmapMatrix = new Matrix();
		if (horizontal)
		{
			bitmapMatrix.preScale(-1.0f, 1.0f);
			textTransform.postScale(-1.0f, 1.0f);
		}
		else
		{
			bitmapMatrix.preScale(1.0f, -1.0f);
			textTransform.postScale(1.0f, -1.0f);
		}

		// The bitmap is flipped once here; textTransform also records the flip so that later resizing
		// redraws from unflipped text and reapplies it.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);
		this.canvas.setBitmap(bitmap);

		super.drawMirrored(canvas, horizontal, colorPaint);

		//Calculate new pre drawn rotation bounds
		rotatePointsBack();
		// Corners 0 and 7 are opposite, so their minimum and maximum give the upright bounds
		// whichever way the flip swapped them.
		boundLeft = rotatedPoints[0][0] < rotatedPoints[7][0] ? rotatedPoints[0][0] : rotatedPoints[7][0];
		boundRight = rotatedPoints[0][0] < rotatedPoints[7][0] ? rotatedPoints[7][0] : rotatedPoints[0][0];
		boundTop = rotatedPoints[0][1] < rotatedPoints[7][1] ? rotatedPoints[0][1] : rotatedPoints[7][1];
		boundBottom = rotatedPoints[0][1] < rotatedPoints[7][1] ? rotatedPoints[7][1] : rotatedPoints[0][1];

		//Calculate new visible rotated bounds
		resetPoints();
		// The upright corners are then rotated again by the stored rotation, about the centre of
		// the new bounds.
		rotatePoints(rotation, (boundLeft + boundRight) / 2, (boundTop + boundBottom) / 2);

		handleDistance = PointMath.distance(points[7][0], points[7][1], getCenter()[0], getCenter()[1]);
		handleDistance += 50 * scale;
		angleDegrees = PointMath.angleDegrees(points[7][0], points[7][1], getCenter()[0], getCenter()[1]);

		activity.positionFloatingImage(this, false);
	}

	boolean isVertical()
	{
		return vertical;
	}
	
	int getColor()
	{
		// The style getters read the static paint, so they report the last style applied by any
		// TextShape.
		return textPaint.getColor();
	}

	@Override
	void dragSouthEast(float x, float y)
	{
		//Positive size to increase
		float size = 0;
		// The quadrant of the handle relative to the centre sets the sign of each drag axis, so
		// dragging away from the centre grows the text; the smaller of the two outward components
		// is used. With the handle south-east, a drag of 10 right and 4 down gives a size of 4;
		// with it north-east, 10 right and 6 up gives 6. A handle lying exactly on an axis through
		// the centre leaves the size at 0.
		if (points[7][0] > centerX && points[7][1] > centerY)//southeast
		{
			size = x - offsetX < y - offsetY ? x - offsetX : y - offsetY;
		}
		else if (points[7][0] > centerX && points[7][1] < centerY)//northeast
		{
			size = x - offsetX < -(y - offsetY) ? x - offsetX : -(y - offsetY);
		}
		else if (points[7][0] < centerX && points[7][1] < centerY)//northwest
		{
			size = -(x - offsetX) < -(y - offsetY) ? -(x - offsetX) : -(y - offsetY);
		}
		else if (points[7][0] < centerX && points[7][1] > centerY)//southwest
		{
			size = -(x - offsetX) < y - offsetY ? -(x - offsetX) : y - offsetY;
		}

		// Text size stays at 1 pixel or more, so a large inward drag shrinks it to 1 rather than
		// to zero or below.
		if (textPaint.getTextSize() + size >= 1.0f)
		{
			textPaint.setTextSize(textPaint.getTextSize() + size);
		}
		else
		{
			textPaint.setTextSize(1.0f);
		}

		if (!vertical)
		{
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			bitmap = Bitmap.createBitmap((int)(textBounds.right - textBounds.left + (36 * scale)), (int)(textBounds.bottom - textBounds.top + (36 * scale)), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			canvas.setBitmap(bitmap);

			// Here the bounds span the whole padded bitmap, the same extent setText gives them.
			// They are taken before the transform, so the points are rotated separately by
			// rotation.
			boundLeft = centerX - bitmap.getWidth() / 2.0f;
			boundRight = centerX + bitmap.getWidth() / 2.0f;
			boundTop = centerY - bitmap.getHeight() / 2.0f;
			boundBottom = centerY + bitmap.getHeight() / 2.0f;

			resetPoints();
			rotatePoints(rotation, centerX, centerY);

			//Rebuild outline path
			path.reset();
			path.moveTo(points[0][0], points[0][1]);
			path.lineTo(points[2][0], points[2][1]);
			path.lineTo(points[7][0], points[7][1]);
			path.lineTo(points[5][0], points[5][1]);
			path.close();

			//Draw text onto bitmap composite, rather than direct onto canvas
			canvas.drawText(text, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
			// Text is drawn upright first, then the whole bitmap is transformed by textTransform so
			// rotation and mirroring carry over to the resized text.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), textTransform, true);
		}
		else
		{
			float textWidth = measureWidth(text);
			float textHeight = measureHeight(text);
			bitmap = Bitmap.createBitmap((int)(textWidth + 36 * scale), (int)(textHeight + 36 * scale + (text.length() - 1) * 4 * scale), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			canvas.setBitmap(bitmap);

			//Take bounds of first character to start drawing at
			float yCursor = 18 * scale + measureHeight(text.substring(0, 1)) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;

			// Same vertical layout as setText; the bounds again span the upright padded bitmap.
			boundLeft = centerX - bitmap.getWidth() / 2.0f;
			boundRight = centerX + bitmap.getWidth() / 2.0f;
			boundTop = centerY - bitmap.getHeight() / 2.0f;
			boundBottom = centerY + bitmap.getHeight() / 2.0f;

			resetPoints();
			rotatePoints(rotation, centerX, centerY);

			//Rebuild outline path
			path.reset();
			path.moveTo(points[0][0], points[0][1]);
			path.lineTo(points[2][0], points[2][1]);
			path.lineTo(points[7][0], points[7][1]);
			path.lineTo(points[5][0], points[5][1]);
			path.close();

			for (int i = 0; i < text.length(); i++)
			{
				canvas.drawText(text.substring(i, i + 1), bitmap.getWidth() / 2.0f, yCursor, textPaint);

				if (i + 2 <= text.length())
					yCursor += measureHeight(text.substring(i, i + 1)) / 2 + measureHeight(text.substring(i + 1, i + 2)) / 2 + 4 * scale;
			}

			// As in the horizontal branch, the upright stacked text is transformed by
			// textTransform into a new bitmap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), textTransform, true);
		}

		// The reusable canvas is pointed at the transformed bitmap, which is the one drawRect now
		// shows.
		canvas.setBitmap(bitmap);
	}

	boolean isBold()
	{
		return textPaint.isFakeBoldText();
	}

	boolean isItalic()
	{
		// Any negative skew counts as italic, matching the -0.25 that setItalic applies.
		return textPaint.getTextSkewX() < 0.0f;
	}

	boolean isUnderline()
	{
		return textPaint.isUnderlineText();
	}

	Typeface getTypeface()
	{
		return textPaint.getTypeface();
	}

	@Override
	void applyAction(Canvas drawCanvas, TouchAction action, float x, float y, Paint colorPaint)
	{
		if (active)
		{
			// The rotate and mirror steps run before the touch itself is handled.
			rotate(drawCanvas, colorPaint, action, x);
			mirror(drawCanvas, colorPaint, action);
		}

		if (active)
		{
			// A refresh only redraws the current state.
			if (action == TouchAction.ONLY_REFRESH)
			{
				draw(drawCanvas, colorPaint);
			}
			else
			{
				// A finished handle gesture is replayed as a pointer-up with no drag, which
				// reaches the single-touch branch and commits the text; saving tells drawOutline
				// whether a save follows.
				boolean handleFinished = (action == TouchAction.HANDLE_FINISHED || action == TouchAction.HANDLE_FINISHED_SAVE);
				boolean saving = false;
				if (handleFinished)
				{
					saving = action == TouchAction.HANDLE_FINISHED_SAVE;
					action = TouchAction.POINTER_UP;
					dragMode = DragMode.RECT_NONE;
				}

				switch (action)
				{
					case POINTER_DOWN:
						// A new press is handled only when no drag is in progress.
						if (dragMode == DragMode.RECT_NONE)
						{
							drawExtra(drawCanvas, colorPaint);

							//Reset handle selection
							selectHandle(x, y);

							//Stretch handle
							if (handleType != PointHandle.NONE_POINT)
							{
								dragMode = DragMode.RECT_STRETCHED;
								// offsetX and offsetY hold the last pointer position, from which
								// each move computes its delta.
								offsetX = x;
								offsetY = y;

								switch (handleType)
								{
									default:
										break;
								}
							}
							//Move rect by dragging active region
							else if (containsPoint(x, y))
							{
								dragMode = DragMode.RECT_MOVED;
								offsetX = x;
								offsetY = y;
							}
						}
						break;

					case POINTER_MOVE:
						if (dragMode == DragMode.RECT_STRETCHED)
						{
							switch (handleType)
							{
								case SOUTHEAST_POINT:
									dragSouthEast(x, y);
									break;

								default:
									break;
							}

							//Adjust rotation handle location
							handleDistance = PointMath.distance(points[7][0], points[7][1], getCenter()[0], getCenter()[1]);
							handleDistance += 50 * scale;
							angleDegrees = PointMath.angleDegrees(points[7][0], points[7][1], getCenter()[0], getCenter()[1]);
							activity.positionFloatingImage(this, false);

							// Updating the offsets makes the next move's delta relative to this
							// point rather than to the original press.
							offsetX = x;
							offsetY = y;
						}
						else if (dragMode == DragMode.RECT_MOVED)
						{
							// startX and startY hold the move delta. Adding it to the centre
							// shifts where drawRect places the bitmap, and the path and points
							// shift by the same amount.
							startX = x - offsetX;
							startY = y - offsetY;

							//Move center coordinates
							centerX += startX;
							centerY += startY;

							path.offset(startX, startY);
							translatePoints();

							activity.positionFloatingImage(this, false);

							offsetX = x;
							offsetY = y;
						}

						draw(drawCanvas, colorPaint);
						break;

					case POINTER_UP:
						if (active)
						{
							if (dragMode == DragMode.RECT_STRETCHED)
							{
								drawHandle(drawCanvas, handleType, colorPaint);
							}
							else if (dragMode == DragMode.RECT_MOVED)
							{
								drawPreview(drawCanvas, colorPaint);
							}
							else//single touch
							{
								// A tap with no drag commits the text through drawOutline, then
								// deactivates the shape and releases the bitmap, so nothing more
								// is drawn until setText runs again.
								drawOutline(drawCanvas, colorPaint, saving);

								active = false;
								activity.hideFloatingImage();

								bitmap = null;
							}

							// Every release ends the drag, so the next press starts fresh.
							dragMode = DragMode.RECT_NONE;
						}
						break;

					case UNDO_EDIT:
						cancelEdit();
						break;

					default:
						break;
				}
			}
		}
	}
}
