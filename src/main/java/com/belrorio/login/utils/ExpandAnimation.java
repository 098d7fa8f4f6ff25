package com.belrorio.login.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Slides a view by animating its right margin between 0 and minus mwidth.
 */
public class ExpandAnimation extends Animation{
    private View mAnimatedView;
    private FrameLayout.LayoutParams mViewLayoutParams;
    private int mMarginEnd;
    private int mMarginStart;
    private boolean mIsVisibleAfter = false;
    private boolean mWasEndedAlready = false;
    private int mwidth;
    
    /**
     * Initialize the animation
     * @param view The layout we want to animate
     * @param duration The duration of the animation in milliseconds
     * @param mwidth The width by which the right margin is moved
     */
    public ExpandAnimation(View view, int duration, int mwidth) {
        setDuration(duration);
        this.mwidth = mwidth;
        mAnimatedView = view;
        // The view must sit in a FrameLayout, or this cast throws.
        mViewLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                
        // decide to show or hide the view
        mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);
        
        mMarginStart = mViewLayoutParams.rightMargin;
        
        // Toggles: from 0 it moves to -mwidth (e.g. 200 gives -200), from any other margin back to
        // 0.
        mMarginEnd = (mMarginStart == 0) ? 0-this.mwidth : 0;
               
        // Made visible up front so the slide can be seen; a view that started visible is hidden
        // again at the end.
        view.setVisibility(View.VISIBLE);
    }    



    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation); 
               
        if (interpolatedTime < 1.0f) {
                       
            // Calculating the new right margin and pass it to the View's layout-Properties
            mViewLayoutParams.rightMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
            
            // Invalidating the layout, making us seeing the changes we made
            mAnimatedView.requestLayout();
    
        // Making sure we didn't run the ending before (it happens!)
        } else if (!mWasEndedAlready) {
            // Snaps to the exact end value, since the last interpolated frame may fall short.
            mViewLayoutParams.rightMargin = mMarginEnd;
            mAnimatedView.requestLayout();
            
            if (mIsVisibleAfter) {
                mAnimatedView.setVisibility(View.GONE);
            } 
            mWasEndedAlready = true;
        }
    }
}
