/*
 * A single day cell of a month grid. The cell centres its day number in a bounding rectangle and,
 * once setTimeRect has been called, draws one of four bitmaps below the number, picked by which
 * quarter the schedule percentage falls in. hitTest and getBound expose the same rectangle for
 * touch handling.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Cell {
    protected double skedPct = 0.0;
    protected Rect mBound = null;
    protected Rect mTimeRect = null;
    protected int mDayOfMonth = 1;
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    int dx, dy;
    protected Context context;

    public Cell(int dayOfmonth, Rect bound, float text_size) {
        this(dayOfmonth, bound, text_size, false);
    }

    /**
     * This constructor leaves mBound null, so setTimeRect, draw, hitTest and toString need a cell
     * made with a bound.
     */
    public Cell(Context context) {
        this.context = context;
    }

    public Cell(int dayOfMonth, Rect bound, float text_size, boolean fatText) {
        this.mDayOfMonth = dayOfMonth;
        this.mBound = bound;
        mPaint.setTextSize(text_size);
        mPaint.setColor(Color.BLACK);
        if (fatText)
            mPaint.setFakeBoldText(true);
        // dx is half the text width, and dy is half the text height from ascent to descent.
        // Drawing at centerX - dx and centerY + dy centres the number; a 30 px wide "12" gives dx
        // = 15.
        dx = (int)(mPaint.measureText(String.valueOf(this.mDayOfMonth))/2);
        dy = (int)(-mPaint.ascent() + mPaint.descent())/2;
    }

    public void setTimeRect(double skedPct_) {
        skedPct = skedPct_;
        int lineCount_THE = 55;

        mTimeRect = new Rect();
        mTimeRect.left = mBound.left + 2;
        // A higher percentage moves the top up: 0.4 gives 55 - 22 = 33, so top = bound.top + 36.
        mTimeRect.top = mBound.top + 3 + (lineCount_THE - (int)(lineCount_THE*skedPct_));
        mTimeRect.right = mBound.right + 1;
        mTimeRect.bottom = mBound.bottom + 2;
    }

    protected void draw(Canvas canvas, Bitmap wn_baby, Bitmap wn_toddle, Bitmap wn_child, Bitmap wn_adult) {
        canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,mBound.centerY() + dy, mPaint);
        // mTimeRect serves here only as a marker that setTimeRect was called; draw does not read
        // its coordinates.
        if (mTimeRect != null) {
            Paint paint = new Paint();


            BitmapFactory.Options bmfo = new BitmapFactory.Options();
            bmfo.inTargetDensity = 160;
            int bmpHeight = wn_baby.getHeight();
            // The width of the first bitmap positions all four, so they are placed as if equally
            // wide.
            int bmpWidth = wn_baby.getWidth();

            String logWidth = "the width of tablet is: " + bmpWidth;
            String logHeight = "the height of tablet is: " + bmpHeight;

            // The thresholds are inclusive: 0.25 picks wn_baby, 0.5 picks wn_toddle and 0.6 picks
            // wn_child.
            if (skedPct <= 0.25) {
                if (mDayOfMonth < 10) {
                    // One-digit days shift left by half the bitmap width, two-digit days by a
                    // third, then both add a fifth. With centerX 100, dx 10 and width 40, day 5
                    // lands at x = 78 and day 15 at x = 85.
                    int adjX = mBound.centerX() - dx - bmpWidth/2;
                    canvas.drawBitmap(wn_baby, adjX + bmpWidth/5, mBound.centerY() + dy + 2, paint);
                }
                else {
                    int adjX = mBound.centerX() - dx - bmpWidth/3;
                    canvas.drawBitmap(wn_baby, adjX + bmpWidth/5, mBound.centerY() + dy + 2, paint);
                }
            }
            else if (skedPct <= 0.5) {
                if (mDayOfMonth < 10) {
                    int adjX = mBound.centerX() - dx - bmpWidth/2;
                    canvas.drawBitmap(wn_toddle, adjX + bmpWidth/5, mBound.centerY() + dy +2, paint);
                }
                else {
                    int adjX = mBound.centerX() - dx - bmpWidth/3;
                    canvas.drawBitmap(wn_toddle, adjX + bmpWidth/5, mBound.centerY() + dy + 2, paint);
                }
            }
            else if (skedPct <= 0.75) {
                if (mDayOfMonth < 10) {
                    int adjX = mBound.centerX() - dx - bmpWidth/2;
                    canvas.drawBitmap(wn_child, adjX + bmpWidth/5, mBound.centerY() + dy + 2, paint);
                }
                else {
                    int adjX = mBound.centerX() - dx - bmpWidth/3;
                    canvas.drawBitmap(wn_child, adjX + bmpWidth/5, mBound.centerY() + dy + 2, paint);
                }
            }
            else {
                if (mDayOfMonth < 10) {
                    int adjX = mBound.centerX() - dx - bmpWidth/2;
                    canvas.drawBitmap(wn_adult, adjX + bmpWidth/5, mBound.centerY() + dy + 2, paint);
                }
                else {
                    int adjX = mBound.centerX() - dx - bmpWidth/3;
                    canvas.drawBitmap(wn_adult, adjX + bmpWidth/5, mBound.centerY() + dy + 2, paint);
                }
            }
        }
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    /**
     * Android's Rect.contains counts the left and top edges as inside, but not the right and
     * bottom edges.
     */
    public boolean hitTest(int x, int y) {
        return mBound.contains(x, y);
    }

    public Rect getBound() {
        return mBound;
    }

    public String toString() {
        return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
    }
}
