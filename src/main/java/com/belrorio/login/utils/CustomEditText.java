package com.belrorio.login.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belrorio.login.RegisterActivity.DrawableClickListener;
import com.belrorio.login.RegisterActivity.DrawableClickListener.DrawablePosition;

/**
 * An EditText that reports a tap on one of its compound drawables to a DrawableClickListener.
 * Such a tap does not move the cursor.
 */
public class CustomEditText extends EditText {

	private DrawableClickListener clickListener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			DrawablePosition target = drawableAt((int) event.getX(), (int) event.getY());
			if (target != null) {
				clickListener.onClick(target);
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The drawable whose strip, drawable padding included, holds the point; null for the text area.
	 */
	private DrawablePosition drawableAt(int x, int y) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight())
			return DrawablePosition.RIGHT;
		if (drawables[0] != null && x <= getCompoundPaddingLeft())
			return DrawablePosition.LEFT;
		if (drawables[1] != null && y <= getCompoundPaddingTop())
			return DrawablePosition.TOP;
		if (drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom())
			return DrawablePosition.BOTTOM;
		return null;
	}
}
