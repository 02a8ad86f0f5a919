/*
 * Abstract base for a pattern view on a 3x3 grid. It declares what subclasses implement: listener
 * registration, reset, clear and draw, display mode, stealth mode, colors and haptics. Cell
 * instances are pooled: the static initializer builds all nine once, and obtain always returns
 * that shared instance. The same row and column therefore yield the same object, which can be
 * compared by identity. The listener hears when a pattern starts, when it is cleared, and when one
 * is detected as a list of cells.
 */
package com.welvelix.smslocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Array;
import java.util.List;

public abstract class PatternView extends View {
	
	public PatternView(Context context) {
		super(context, null);
	}
	
	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setOnPatternListener(OnPatternListener listener);
	
	public abstract void resetPattern();
	
	public abstract void clearPattern();
	
	public abstract void drawPattern();
	
	public abstract void setDisplayMode(DisplayMode mode);
	
	public abstract void setInStealthMode(boolean inStealthMode);
	
	public abstract void setSuccessColor(int color);
	
	public abstract void setRegularColor(int color);
	
	public abstract void setPathColor(int color);
	
	public abstract void setTactileFeedbackEnabled(boolean enabled);
	
	
	public static final class Cell{
		/**
		 * These fields are public and not final, so writing one changes the shared instance for
		 * every holder.
		 */
		public int column;
		public int row;
		/**
		 * Indexed as grid[row][column], with both indices in the range 0 to 2.
		 */
		static Cell[][] grid;
		
		private Cell(int row, int column){
			checkRange(row, column);
			this.row = row;
			this.column = column;
		}
		
		/**
		 * Throws IllegalArgumentException outside 0 to 2 instead of letting the array index fail.
		 */
		public static synchronized Cell obtain(int row, int column){
			checkRange(row, column);
			return grid[row][column];
		}
		
		private static void checkRange(int row, int column){
			if ((row < 0) || (row > 2)) {
				throw new IllegalArgumentException("row must be in range 0-2");
			}
			if ((column < 0) || (column > 2)) {
				throw new IllegalArgumentException("column must be in range 0-2");
			}
		}
		
		@Override
		public final String toString(){
			return "(row=" + this.row + ",clmn=" + this.column + ")";
		}
		
		static{
			int[] dimensions = new int[2];
			dimensions[0] = 3;
			dimensions[1] = 3;
			// Array.newInstance with dimensions {3, 3} creates a Cell[3][3], the same as new
			// Cell[3][3].
			grid = (Cell[][]) Array.newInstance(Cell.class, dimensions);
			for (int i = 0; i < 3; i++){
				for (int j = 0; j < 3; j++){
					grid[i][j] = new Cell(i, j);
				}
			}
		}
	}
	
	public static abstract interface OnPatternListener{
		public abstract void onPatternStart();
		
		public abstract void onPatternDetected(List<Cell> pattern);
		
		public abstract void onPatternCleared();
	}
	
	public static enum DisplayMode{
		
		Correct, 
	    Animate, 
	    Wrong;
		
		private DisplayMode(){}
	}
}
