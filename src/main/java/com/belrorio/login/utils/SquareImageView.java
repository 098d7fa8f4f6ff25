/*
 * Image view that is always measured as a square whose side is the width its parent gives it.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
		 
	public SquareImageView(Context context) {
	        super(context);
	    }
	 
	 public SquareImageView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	 
	 public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	 
	 // height always follows the measured width
	 @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    // The normal measure runs first to fix the width, and the height it chose is then
		    // replaced, so a 120 by 80 result becomes 120 by 120.
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		    setMeasuredDimension(getMeasuredWidth(),getMeasuredWidth());
		}
}
