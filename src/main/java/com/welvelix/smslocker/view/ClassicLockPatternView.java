package com.welvelix.smslocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern view with the classic look: a ring around every dot, a filled ring for each cell
 * in the pattern and a broad path between them.
 */
public class ClassicLockPatternView extends PatternView {

	/** Milliseconds the Animate mode spends on each cell. */
	private static final int MILLIS_PER_CIRCLE_ANIMATING = 700;

	/** Part of a cell, around its centre, that a touch must hit to select it. */
	private static final float HIT_FACTOR = 0.6f;

	/**
	 * Optional. Every callback checks it for null.
	 */
	private OnPatternListener listener;

	/**
	 * Cells in the order they were drawn. patternDrawLookup marks the same cells, so a touched
	 * cell is never added twice.
	 */
	protected final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Indexed [row][column]. In Animate mode it marks only the cells shown so far.
	 */
	protected final boolean[][] patternDrawLookup = new boolean[3][3];

	/**
	 * The loose end of the path: the finger, or the moving point in Animate mode. -1 until first
	 * set.
	 */
	private float inProgressX = -1;
	private float inProgressY = -1;

	/**
	 * elapsedRealtime when Animate mode began, the zero point of the animation cycle.
	 */
	private long animatingPeriodStart;

	protected DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	protected boolean inStealthMode = false;
	private boolean tactileFeedbackEnabled = true;
	protected boolean patternInProgress = false;

	protected float squareWidth;
	protected float squareHeight;

	protected int regularColor = 0xFFFFFFFF;
	protected int pathColor = 0xFFFFFFFF;
	// 0 means none was set: a correct pattern then keeps the path colour.
	protected int successColor = 0;
	protected int wrongColor = 0xFFF4511E;

	protected final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path currentPath = new Path();

	public ClassicLockPatternView(Context context) {
		this(context, null);
	}

	public ClassicLockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// A stroke with round joins and caps, so the broad path bends and ends smoothly at the
		// cell centres.
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void setOnPatternListener(OnPatternListener onPatternListener) {
		listener = onPatternListener;
	}

	/** Takes input again; the shown pattern and display mode stay as they are. */
	@Override
	public void resetPattern() {
		enableInput();
	}

	/** Takes input again and redraws the shown pattern in the current display mode. */
	@Override
	public void drawPattern() {
		enableInput();
	}

	/** Removes the pattern from the screen and returns to the Correct mode. */
	@Override
	public void clearPattern() {
		pattern.clear();
		clearPatternDrawLookup();
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
		invalidate();
	}

	public void disableInput() {
		// No redraw: the view looks the same and only stops taking touches.
		inputEnabled = false;
	}

	@Override
	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		if (mode == DisplayMode.Animate) {
			if (pattern.size() == 0) {
				// Animate needs a first cell to start the moving point from.
				throw new IllegalStateException("you must have a pattern to animate if you want to set the display mode to animate");
			}
			animatingPeriodStart = SystemClock.elapsedRealtime();
			final Cell first = pattern.get(0);
			inProgressX = getCenterXForColumn(first.column);
			inProgressY = getCenterYForRow(first.row);
			// Cleared so the cells appear one by one. onDraw marks them again as time passes.
			clearPatternDrawLookup();
		}
		invalidate();
	}

	/** Shows the given pattern in the given mode, e.g. the help pattern as an animation. */
	public void setPattern(DisplayMode mode, List<Cell> cells) {
		pattern.clear();
		// The cells are copied into this list, so later changes to the caller's list do not show
		// here.
		pattern.addAll(cells);
		clearPatternDrawLookup();
		for (Cell cell : cells) {
			// Marks the cells for the static modes. Animate recomputes these marks on every frame.
			patternDrawLookup[cell.row][cell.column] = true;
		}
		// An empty list with the Animate mode throws IllegalStateException.
		setDisplayMode(mode);
	}

	@Override
	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
		invalidate();
	}

	@Override
	public void setSuccessColor(int color) {
		successColor = color;
		invalidate();
	}

	@Override
	public void setRegularColor(int color) {
		regularColor = color;
		invalidate();
	}

	@Override
	public void setPathColor(int color) {
		pathColor = color;
		invalidate();
	}

	@Override
	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedbackEnabled = enabled;
	}

	private void clearPatternDrawLookup() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				patternDrawLookup[i][j] = false;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// keep the grid square
		final int size = Math.min(width, height);
		// For example, a view offered 600 by 800 pixels takes 600 by 600.
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each cell is a third of the padded size. For example, 600 wide with 30 padding on each
		// side gives 180 per cell.
		squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	protected float getCenterXForColumn(int column) {
		// For example, column 1 with padding 30 and cells of 180: 30 + 180 + 90 = 300.
		return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
	}

	protected float getCenterYForRow(int row) {
		return getPaddingTop() + row * squareHeight + squareHeight / 2f;
	}

	private int getRowHit(float y) {
		// Only the middle 60% of a cell counts as a hit, so a stroke passing between dots does not
		// pick up neighbours. With cells of 180, the band is 108 wide and starts 36 into the cell.
		final float hitSize = squareHeight * HIT_FACTOR;
		float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			final float hitTop = offset + squareHeight * i;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		// -1 when y falls between bands or outside the grid.
		return -1;
	}

	private int getColumnHit(float x) {
		final float hitSize = squareWidth * HIT_FACTOR;
		float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			final float hitLeft = offset + squareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private Cell checkForNewHit(float x, float y) {
		final int row = getRowHit(y);
		if (row < 0) {
			return null;
		}
		final int column = getColumnHit(x);
		if (column < 0) {
			return null;
		}
		// A cell already in the pattern is not hit again.
		if (patternDrawLookup[row][column]) {
			return null;
		}
		return Cell.obtain(row, column);
	}

	/**
	 * Adds the cell under (x, y) if it is new; a cell skipped over on a straight line between the
	 * last cell and the new one is added first.
	 */
	private Cell detectAndAddHit(float x, float y) {
		final Cell cell = checkForNewHit(x, y);
		if (cell != null) {
			if (!pattern.isEmpty()) {
				final Cell lastCell = pattern.get(pattern.size() - 1);
				int dRow = cell.row - lastCell.row;
				int dColumn = cell.column - lastCell.column;
				int fillInRow = lastCell.row;
				int fillInColumn = lastCell.column;
				// For example, (0,0) to (2,2) fills in (1,1), and (0,0) to (0,2) fills in (0,1).
				// (0,0) to (2,1) fills in nothing, because no cell lies on that line.
				if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
					fillInRow = lastCell.row + ((dRow > 0) ? 1 : -1);
				}
				if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
					fillInColumn = lastCell.column + ((dColumn > 0) ? 1 : -1);
				}
				// The skipped cell is added before the new one to keep the order. It is skipped
				// when it is already in the pattern.
				if ((fillInRow != lastCell.row || fillInColumn != lastCell.column)
						&& !patternDrawLookup[fillInRow][fillInColumn]) {
					addCellToPattern(Cell.obtain(fillInRow, fillInColumn));
				}
			}
			addCellToPattern(cell);
			if (tactileFeedbackEnabled) {
				// These flags give the tick even when haptics are off for the view or system-wide.
				// Only setTactileFeedbackEnabled turns it off.
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
								| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
			return cell;
		}
		return null;
	}

	private void addCellToPattern(Cell cell) {
		patternDrawLookup[cell.row][cell.column] = true;
		pattern.add(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down event keeps this view out of the whole gesture.
		if (!inputEnabled || !isEnabled()) {
			return false;
		}

		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every new touch starts a fresh pattern and leaves Wrong or Animate mode.
				clearPattern();
				final Cell hitCell = detectAndAddHit(x, y);
				if (hitCell != null) {
					patternInProgress = true;
					displayMode = DisplayMode.Correct;
					if (listener != null) {
						listener.onPatternStart();
					}
				} else if (patternInProgress) {
					patternInProgress = false;
					if (listener != null) {
						listener.onPatternCleared();
					}
				}
				inProgressX = x;
				inProgressY = y;
				invalidate();
				// Returns true even on a miss, so the moves that follow still arrive here and can
				// start the pattern.
				return true;
			case MotionEvent.ACTION_MOVE:
				final int historySize = event.getHistorySize();
				// The batched historical points are checked before the current one, so fast
				// strokes do not skip cells.
				for (int i = 0; i < historySize + 1; i++) {
					final float hx = i < historySize ? event.getHistoricalX(i) : x;
					final float hy = i < historySize ? event.getHistoricalY(i) : y;
					final int patternSizePreHitDetect = pattern.size();
					final Cell cell = detectAndAddHit(hx, hy);
					// onPatternStart fires only for the first cell of a stroke that began off the
					// cells.
					if (cell != null && patternSizePreHitDetect == 0) {
						patternInProgress = true;
						if (listener != null) {
							listener.onPatternStart();
						}
					}
				}
				inProgressX = x;
				inProgressY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// A lift with no cells hit reports nothing.
				if (!pattern.isEmpty()) {
					patternInProgress = false;
					if (listener != null) {
						// The listener gets a copy of the list, so the next touch does not change
						// what it holds.
						listener.onPatternDetected(new ArrayList<Cell>(pattern));
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled stroke is wiped and reported as cleared, never as detected.
				if (patternInProgress) {
					patternInProgress = false;
					clearPattern();
					if (listener != null) {
						listener.onPatternCleared();
					}
				}
				return true;
		}
		return false;
	}

	/** The colour of the cells in the pattern and of the path, after the display mode. */
	protected int getStateColor() {
		if (displayMode == DisplayMode.Wrong) {
			return wrongColor;
		}
		// The success colour applies only after the stroke has ended, and only when one was set.
		if (displayMode == DisplayMode.Correct && !patternInProgress && successColor != 0) {
			return successColor;
		}
		return pathColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int count = pattern.size();

		if (displayMode == DisplayMode.Animate && count > 0) {
			// draw one more cell every MILLIS_PER_CIRCLE_ANIMATING, then start over
			final int oneCycle = (count + 1) * MILLIS_PER_CIRCLE_ANIMATING;
			// For example, with 4 cells a cycle is 5 x 700 = 3500 ms. At 1600 ms, 2 cells are
			// shown and the point is 200/700 of the way to the third.
			final int spotInCycle = (int) (SystemClock.elapsedRealtime() - animatingPeriodStart) % oneCycle;
			final int numCircles = spotInCycle / MILLIS_PER_CIRCLE_ANIMATING;

			clearPatternDrawLookup();
			// In the last slot of the cycle numCircles equals count, and all cells show.
			for (int i = 0; i < numCircles && i < count; i++) {
				final Cell cell = pattern.get(i);
				patternDrawLookup[cell.row][cell.column] = true;
			}

			// No moving point before the first cell appears or once the last one has.
			final boolean needToUpdateInProgressPoint = numCircles > 0 && numCircles < count;
			if (needToUpdateInProgressPoint) {
				final float percentageOfNextCircle =
						((float) (spotInCycle % MILLIS_PER_CIRCLE_ANIMATING)) / MILLIS_PER_CIRCLE_ANIMATING;
				final Cell currentCell = pattern.get(numCircles - 1);
				final Cell nextCell = pattern.get(numCircles);
				final float centerX = getCenterXForColumn(currentCell.column);
				final float centerY = getCenterYForRow(currentCell.row);
				inProgressX = centerX + percentageOfNextCircle * (getCenterXForColumn(nextCell.column) - centerX);
				inProgressY = centerY + percentageOfNextCircle * (getCenterYForRow(nextCell.row) - centerY);
			}
			// Keeps redrawing while animating: each frame requests the next.
			invalidate();
		}

		// draw the path first so that the dots sit on top of it; in stealth mode only a wrong
		// pattern is shown
		final boolean drawPath = !inStealthMode || displayMode == DisplayMode.Wrong;
		if (drawPath && count > 0) {
			pathPaint.setColor(getStateColor());
			pathPaint.setAlpha(getPathAlpha());
			// By default the path is 10% of a cell wide. Subclasses change this through
			// getPathWidthFactor.
			pathPaint.setStrokeWidth(Math.min(squareWidth, squareHeight) * getPathWidthFactor());
			// rewind clears the path but keeps its storage for reuse on every frame.
			currentPath.rewind();
			boolean anyCircles = false;
			for (int i = 0; i < count; i++) {
				final Cell cell = pattern.get(i);
				// Stops at the first unmarked cell, so in Animate mode the path covers only the
				// cells shown so far.
				if (!patternDrawLookup[cell.row][cell.column]) {
					break;
				}
				anyCircles = true;
				final float centerX = getCenterXForColumn(cell.column);
				final float centerY = getCenterYForRow(cell.row);
				if (i == 0) {
					currentPath.moveTo(centerX, centerY);
				} else {
					currentPath.lineTo(centerX, centerY);
				}
			}
			// the segment to the finger, or to the next cell in the animation
			if ((patternInProgress || displayMode == DisplayMode.Animate) && anyCircles) {
				currentPath.lineTo(inProgressX, inProgressY);
			}
			canvas.drawPath(currentPath, pathPaint);
		}

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				final boolean partOfPattern = patternDrawLookup[i][j]
						&& (!inStealthMode || displayMode == DisplayMode.Wrong);
				drawCell(canvas, getCenterXForColumn(j), getCenterYForRow(i), partOfPattern);
			}
		}
	}

	protected float getPathWidthFactor() {
		return 0.1f;
	}

	protected int getPathAlpha() {
		// 128 of 255: a half-transparent path, so the dots show through it.
		return 128;
	}

	/** Classic look: a ring around each dot, filled for the cells in the pattern. */
	protected void drawCell(Canvas canvas, float centerX, float centerY, boolean partOfPattern) {
		final float size = Math.min(squareWidth, squareHeight);
		// For a cell of 180: ring radius 63, dot radius 14.4, ring stroke 5.4.
		final float ringRadius = size * 0.35f;
		final float dotRadius = size * 0.08f;

		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(size * 0.03f);
		dotPaint.setColor(partOfPattern ? getStateColor() : regularColor);
		// Rings outside the pattern are faint, at 96 of 255.
		dotPaint.setAlpha(partOfPattern ? 255 : 96);
		canvas.drawCircle(centerX, centerY, ringRadius, dotPaint);

		dotPaint.setStyle(Paint.Style.FILL);
		if (partOfPattern) {
			dotPaint.setColor(getStateColor());
			// A faint fill inside the ring marks the cell. Alpha then returns to 255 for the dot.
			dotPaint.setAlpha(64);
			canvas.drawCircle(centerX, centerY, ringRadius, dotPaint);
			dotPaint.setAlpha(255);
		} else {
			// setColor also takes the alpha from the colour, which undoes the 96 used for the
			// ring.
			dotPaint.setColor(regularColor);
		}
		canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
	}
}
