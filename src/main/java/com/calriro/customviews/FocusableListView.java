/*
 * ListView that keeps its selected row across losing and regaining focus.
 */
package com.calriro.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 为 ListView 提供保存最终焦点的功能，且使用方法和 ListView 完全一致
 */
public class FocusableListView extends ListView {

	public FocusableListView(Context context) {
		super(context);
		
		// do nothing...
	}
	
	public FocusableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// do nothing...
	}
	
	public FocusableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// do nothing...
	}
	
	/**
	 * The selection is read before super.onFocusChanged, which can reset it. It is set back only
	 * when focus is gained and the saved index is still within 0..getCount()-1. A value of -1
	 * means no row was selected.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		int selPosition = getSelectedItemPosition();
		
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		
		if(gainFocus) {
			if(selPosition >= 0 && selPosition < getCount()) {
				setSelection(selPosition);
			}
		}
	}
}
