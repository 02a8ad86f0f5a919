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

/**
 * 3x4 numeric keypad reporting key codes 0-9, -1 for the blank cell and -2 for the confirm key.
 */
public final class DialPad extends ViewGroup implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Entries line up by index across letters, labels and values; "1" has no letters.
	 */
	private static final String[] letters = {null, "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "+"};
	private static final String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
	private static final int[] values = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
	private List<DialKey> cells = new ArrayList<DialKey>(12);
	
	private boolean hapticFeedback;
	
	private int cellWidth;
	private int cellHeight;
	
	public DialPadListener listener;
	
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
		public final int compareTo(Object paramObject){
			KeyEntry localKeyEntry = (KeyEntry)paramObject;
			if (sortKey > localKeyEntry.sortKey){
				return 1;
			}
			return -1;
		}
	}
	
	/**
	 * Adds 12 keys on each call without clearing existing ones, so it should run once per pad.
	 */
	public final void populateKeys(boolean shuffle){
		Context localContext = getContext();
		DialPadTheme localDialPadTheme = new DialPadTheme(localContext);
		
		List<KeyEntry> keyList = new ArrayList<DialPad.KeyEntry>(12);
		for (int i = 0; i < 10; i++){
			KeyEntry localKeyEntry2 = new KeyEntry(labels[i], letters[i], values[i]);
			if (shuffle){
				// Random keys make the sort a shuffle of the ten digits.
				localKeyEntry2.sortKey = Math.random();
			}
			keyList.add(localKeyEntry2);
		}
		
		if (shuffle){
			Collections.sort(keyList);
		}
		
		// -1 marks the empty cell, -2 the confirm key
		int j = 9;
		keyList.add(j, new KeyEntry(null, null, -1));
		
		j += 2;
		keyList.add(j, new KeyEntry(null, null, -2));
		
		for (int i = 0; i < 12; i++) {
			DialKey localDialKey = new DialKey(localContext);
			localDialKey.setTheme(localDialPadTheme);
			KeyEntry localKeyEntry4 = keyList.get(i);
			localDialKey.setCode(localKeyEntry4.value);
			// Confirm shows a check mark image instead of a label; the blank cell gets a null
			// title.
			if (localKeyEntry4.value == -2){
				localDialKey.setTitleImageRes(R.drawable.ic_check_mark);
			}else{
				localDialKey.setTitle(localKeyEntry4.label);
			}
			
			if (localDialPadTheme.showSubtitle){
				localDialKey.setSubtitle(localKeyEntry4.subLabel);
			}
			
			// The blank cell gets no listeners, so it never highlights or reports a press.
			if (localKeyEntry4.value != -1){
				localDialKey.setOnClickListener(this);
				localDialKey.setOnTouchListener(this);
			}
			cells.add(localDialKey);
			
			addView(localDialKey);
		}
	}
	
	public interface DialPadListener{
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
	
	public final void setOnDialPadListener(DialPadListener paramDialPadListener){
		listener = paramDialPadListener;
	}
	
	public final void setTactileFeedbackEnabled(boolean enable){
		hapticFeedback = enable;
	}
	
	@Override
	protected final void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		cellWidth = (paramInt1 - getPaddingLeft() - getPaddingRight()) / 3;
		cellHeight = (paramInt2 - getPaddingTop() - getPaddingBottom()) / 4;
	}
	
	// Resolves a measure spec against the suggested minimum size
	private static int resolveDimension(int paramInt1, int paramInt2){
		int i = MeasureSpec.getSize(paramInt1);
		int j = MeasureSpec.getMode(paramInt1);
		switch(j){
		default:
			return i;
		case MeasureSpec.AT_MOST:
			return Math.max(i, paramInt2);
		case MeasureSpec.UNSPECIFIED:
			return paramInt2;
		}
	}
	
	@Override
	protected final void onMeasure(int paramInt1, int paramInt2){
		int i = getSuggestedMinimumWidth();
		int j = getSuggestedMinimumHeight();
		
		int k = resolveDimension(paramInt1, i);
		int m = resolveDimension(paramInt2, j);
		
		// Caps width at 1.1 times height, then derives height as width / 1.1, keeping a 1.1:1
		// aspect; e.g. 400x300 becomes 330x300.
		m = (int)(m * 1.1);
		k = Math.min(k, m);
		
		m = (int) (k / 1.1);
		
		// Each cell gets a third of the inner width and a quarter of the inner height.
		cellWidth = (k - getPaddingLeft() - getPaddingRight()) / 3;
		cellHeight = (m - getPaddingTop() - getPaddingBottom()) / 4;
		
		for (Iterator<DialKey> cellsIterator = cells.iterator(); cellsIterator.hasNext();){
			DialKey localDialKey = cellsIterator.next();
			localDialKey.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
		}
		
		setMeasuredDimension(k, m);
	}
	
	@Override
	protected final void onLayout(boolean paramBoolean,
			int paramInt1, int paramInt2, int paramInt3, int paramInt4){
		int ln = cellHeight;
		int lm = cellWidth;
		for (int i = 0; i < 4; i++){
			for (int j = 0; j < 3; j++){
				
				
				
				// Cells fill row by row, matching the order keys were added; positions ignore
				// padding.
				DialKey localDialKey = cells.get(i * 3 + j);
				localDialKey.layout(lm * j, ln * i, lm * (j + 1), ln * (i + 1));
			}
		}
	}

	
	@Override
	public final void onClick(View paramView){
		if (hapticFeedback){
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		
		if (listener != null){
			int keyCode = ((DialKey)paramView).getCode();
			listener.onKeyPressed(keyCode);
		}
	}
	
	@Override
	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent){
		
		switch(paramMotionEvent.getAction()){
		case MotionEvent.ACTION_DOWN:
			((DialKey) paramView).setHighlighted(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((DialKey) paramView).setHighlighted(false);
			break;
		}
		// Returning false lets the click listener still receive the event.
		return false;
	}
	
	@Override
	public final void setEnabled(boolean enabled){		
		// Re-enabling skips the blank cell so it stays inert; click listeners are never removed,
		// only clickability.
		if (enabled){
			for (Iterator<DialKey> cellsIterator = cells.iterator(); cellsIterator.hasNext();){
				DialKey localDialKey = cellsIterator.next();
				if (localDialKey.getCode() != -1){
					localDialKey.setClickable(true);
					localDialKey.setOnTouchListener(this);
				}
			}
		}else {
			for (Iterator<DialKey> cellsIterator = cells.iterator(); cellsIterator.hasNext();){
				DialKey localDialKey = cellsIterator.next();
				localDialKey.setClickable(false);
				localDialKey.setOnTouchListener(null);
			}
		}
	}
}
