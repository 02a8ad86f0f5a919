/*
 * A 3x4 numeric keypad that builds its twelve DialKey children in populateKeys. The digits appear
 * in order or in random order, followed by an inert blank cell and a confirm key. populateKeys has
 * to fill the grid before layout, since onLayout reads twelve cells by index. onMeasure fits a box
 * 1.1 times as wide as it is tall into the available space and gives every key one equal cell;
 * onLayout places the keys row by row. A click plays haptic feedback when enabled and passes the
 * key's code to the listener, while the touch handler only toggles the highlight.
 */
package com.welvelix.smslocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.smslocker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DialPad extends ViewGroup implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * The three arrays run in parallel by index: the key labelled 1 has no letters, and the key
	 * labelled 0 has "+".
	 */
	private static final String[] letters = {null, "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "+"};
	private static final String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
	private static final int[] values = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
	/**
	 * Keys are stored in row-major order, matching the index row * 3 + column used in onLayout.
	 */
	private List<DialKey> cells = new ArrayList<DialKey>(12);
	
	private boolean hapticFeedback;
	
	private int cellWidth;
	private int cellHeight;
	
	public DialPadListener listener;
	
	/**
	 * When shuffling, each entry gets a random sortKey. compareTo returns 1 when this key is
	 * greater and -1 otherwise, ties included.
	 */
	private final class KeyEntry implements Comparable{
		
		String label;
		String subLabel;
		int value;
		double sortKey;
		
		public KeyEntry(String label, String subLabel, int value){
			this.label = label;
			this.subLabel = subLabel;
			this.value = value;
		}

		@Override
		public final int compareTo(Object other){
			KeyEntry otherEntry = (KeyEntry)other;
			if (sortKey > otherEntry.sortKey){
				return 1;
			}
			return -1;
		}
	}
	
	public final void populateKeys(boolean shuffle){
		Context context = getContext();
		DialPadTheme theme = new DialPadTheme(context);
		
		List<KeyEntry> keyList = new ArrayList<DialPad.KeyEntry>(12);
		for (int i = 0; i < 10; i++){
			KeyEntry entry = new KeyEntry(labels[i], letters[i], values[i]);
			if (shuffle){
				entry.sortKey = Math.random();
			}
			keyList.add(entry);
		}
		
		if (shuffle){
			// Sorting by the random keys shuffles the ten digits. Without shuffle they stay in the
			// order 1 to 9, then 0.
			Collections.sort(keyList);
		}
		
		// -1 marks the empty cell, -2 the confirm key
		int j = 9;
		// Inserting at index 9 puts the blank in the bottom-left cell and pushes the tenth digit
		// to index 10, bottom middle. Unshuffled, the result is 1 to 9, blank, 0, confirm.
		keyList.add(j, new KeyEntry(null, null, -1));
		
		j += 2;
		// Index 11 places the confirm key in the bottom-right cell.
		keyList.add(j, new KeyEntry(null, null, -2));
		
		for (int i = 0; i < 12; i++) {
			DialKey key = new DialKey(context);
			key.setTheme(theme);
			KeyEntry entry = keyList.get(i);
			key.setCode(entry.value);
			// The confirm key shows a check-mark image instead of text.
			if (entry.value == -2){
				key.setTitleImageRes(R.drawable.ic_check_mark);
			}else{
				key.setTitle(entry.label);
			}
			
			// The theme as constructed sets showSubtitle to true, so every key gets a subtitle
			// view, even where subLabel is null.
			if (theme.showSubtitle){
				key.setSubtitle(entry.subLabel);
			}
			
			// The blank cell gets no listeners, so it never highlights or reports a press.
			if (entry.value != -1){
				key.setOnClickListener(this);
				key.setOnTouchListener(this);
			}
			cells.add(key);
			
			addView(key);
		}
	}
	
	public interface DialPadListener{
		/**
		 * Receives the key's code: the digit 0 to 9, or -2 for the confirm key.
		 */
		public abstract void onKeyPressed(int key);
	}
	
	/**
	 * Passes the Context to the superclass; the keys' theme is read from it.
	 */
	protected DialPad(Context context){
		super(context);
	}
	
	public DialPad(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public final void setOnDialPadListener(DialPadListener listener){
		this.listener = listener;
	}
	
	/**
	 * Read on every click; the flags used there make the feedback play even when the view or the
	 * system has haptics turned off.
	 */
	public final void setTactileFeedbackEnabled(boolean enable){
		hapticFeedback = enable;
	}
	
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For example, a 300 px wide view with no padding gives 100 px cells.
		cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3;
		cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 4;
	}
	
	// Resolves a measure spec against the suggested minimum size
	private static int resolveDimension(int measureSpec, int minSize){
		int size = MeasureSpec.getSize(measureSpec);
		int mode = MeasureSpec.getMode(measureSpec);
		switch(mode){
		default:
			return size;
		case MeasureSpec.AT_MOST:
			return Math.max(size, minSize);
		case MeasureSpec.UNSPECIFIED:
			return minSize;
		}
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int minWidth = getSuggestedMinimumWidth();
		int minHeight = getSuggestedMinimumHeight();
		
		int width = resolveDimension(widthMeasureSpec, minWidth);
		int height = resolveDimension(heightMeasureSpec, minHeight);
		
		// Worked example: 400x300 available gives a scaled height of 330, width min(400, 330) =
		// 330, then height 330 / 1.1 = 300. With 300x500 available, the width stays 300 and the
		// height becomes 272.
		height = (int)(height * 1.1);
		width = Math.min(width, height);
		
		height = (int) (width / 1.1);
		
		// Every key is then measured at exactly this cell size.
		cellWidth = (width - getPaddingLeft() - getPaddingRight()) / 3;
		cellHeight = (height - getPaddingTop() - getPaddingBottom()) / 4;
		
		for (Iterator<DialKey> cellsIterator = cells.iterator(); cellsIterator.hasNext();){
			DialKey key = cellsIterator.next();
			key.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
		}
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected final void onLayout(boolean changed,
			int left, int top, int right, int bottom){
		int keyHeight = cellHeight;
		int keyWidth = cellWidth;
		for (int row = 0; row < 4; row++){
			for (int column = 0; column < 3; column++){
				
				
				
				DialKey key = cells.get(row * 3 + column);
				// Keys are placed edge to edge from the view's origin. With 110x75 cells, index 7
				// (row 2, column 1) spans 110,150 to 220,225.
				key.layout(keyWidth * column, keyHeight * row, keyWidth * (column + 1), keyHeight * (row + 1));
			}
		}
	}

	
	@Override
	public final void onClick(View view){
		if (hapticFeedback){
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		
		// With no listener set, a click still gives feedback but reports nothing.
		if (listener != null){
			int keyCode = ((DialKey)view).getCode();
			listener.onKeyPressed(keyCode);
		}
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event){
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			((DialKey) view).setHighlighted(true);
			break;
		case MotionEvent.ACTION_UP:
		// CANCEL also clears the highlight, for example when a parent takes over the gesture.
		case MotionEvent.ACTION_CANCEL:
			((DialKey) view).setHighlighted(false);
			break;
		}
		// Returning false leaves the event to the key's own handling, so onClick still fires.
		return false;
	}
	
	@Override
	public final void setEnabled(boolean enabled){		
		// Re-enabling skips the blank cell (code -1), which keeps it inert. The pad changes the
		// keys' clickability and touch listeners rather than its own enabled flag.
		if (enabled){
			for (Iterator<DialKey> cellsIterator = cells.iterator(); cellsIterator.hasNext();){
				DialKey key = cellsIterator.next();
				if (key.getCode() != -1){
					key.setClickable(true);
					key.setOnTouchListener(this);
				}
			}
		}else {
			for (Iterator<DialKey> cellsIterator = cells.iterator(); cellsIterator.hasNext();){
				DialKey key = cellsIterator.next();
				key.setClickable(false);
				// Clearing the touch listener stops highlighting; the click listeners stay
				// attached, but non-clickable keys do not fire them.
				key.setOnTouchListener(null);
			}
		}
	}
}
