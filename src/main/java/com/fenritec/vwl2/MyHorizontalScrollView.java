/*
 * Horizontal scroll view that shows or hides the leftArrow and rightArrow views of its parent,
 * depending on how close the scroll position is to either end of its content.
 */
package com.fenritec.vwl2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}
	
    @Override
    protected void onLayout(boolean changed, 
        int left, int top, int right, int bottom) 
    {
         super.onLayout(changed, left, top, right, bottom);
         // Reruns the arrow check after every layout, so the arrows match the content width even
         // before the user scrolls.
         onScrollChanged(getScrollX(), 0, 0, 0);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	int border =50;
    	View parent = (View) getParent();
		// The left arrow hides within 50 pixels of the start. The remaining scroll is the child
		// width minus the scroll offset minus the parent width. For example, 1000 - 560 - 400 =
		// 40, which is under 50, so the right arrow hides.
		if (l<border && getChildAt(0).getMeasuredWidth()-l-parent.getMeasuredWidth()<border) {
			parent.findViewById(R.id.leftArrow).setVisibility(View.INVISIBLE);
    		parent.findViewById(R.id.rightArrow).setVisibility(View.INVISIBLE);
    	} else if (l<border) {
    		parent.findViewById(R.id.leftArrow).setVisibility(View.INVISIBLE);
    	} else {
    		parent.findViewById(R.id.leftArrow).setVisibility(View.VISIBLE);
    		if (getChildAt(0).getMeasuredWidth()-l-parent.getMeasuredWidth()<border) {
        		parent.findViewById(R.id.rightArrow).setVisibility(View.INVISIBLE);
        		} else {
        		parent.findViewById(R.id.rightArrow).setVisibility(View.VISIBLE);
        	}
    	}
    	super.onScrollChanged(l, t, oldl, oldt); 
    }

}
