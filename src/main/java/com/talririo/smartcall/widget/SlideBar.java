/*
 * Draws the 26 letters in equal cells over the padded height and maps a touch's y position to a
 * cell. Touch handling updates the touched index and a touching flag. onDraw reads both to tint
 * the background and highlight the touched letter. The listener is called only from onTouchEvent.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A–Z index bar. Touching or sliding over it reports the letter under the finger each
 * time it changes (isTouch true), and the last letter again when the finger lifts (isTouch false).
 */
public class SlideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int TOUCH_TEXT_COLOR = 0xFF36BDFF;
    private static final int TOUCH_BG_COLOR = 0x22000000;

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(boolean isTouch, String letter);
    }

    private OnTouchLetterChangeListenner listenner;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchedIndex = -1;
    private boolean touching;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.listenner = listenner;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (20 * density) + getPaddingLeft() + getPaddingRight();
        // Asks for 20 dp of width and 16 dp per letter, for example 40 by 832 px at density 2.
        // resolveSize lets an exact or smaller parent size win.
        int height = (int) (16 * density) * LETTERS.length + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float letterHeight() {
        // Uses the real height, so the letters spread out or squeeze together to fill whatever
        // size the layout gives.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touching) {
            canvas.drawColor(TOUCH_BG_COLOR);
        }
        float cellHeight = letterHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex && touching ? TOUCH_TEXT_COLOR : TEXT_COLOR);
            float centerY = getPaddingTop() + cellHeight * (i + 0.5f);
            // This baseline puts the middle of each glyph on its cell centre, since ascent is
            // negative.
            canvas.drawText(LETTERS[i], x, centerY - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cell under the finger: with 32 px cells and no top padding, y 100 gives 3, the
        // letter D. Touches above or below the bar clamp to A or Z.
        int index = (int) ((event.getY() - getPaddingTop()) / letterHeight());
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // Reports only when the letter changes. A lift resets the index to -1, so the
                // first letter of each new touch is always reported.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listenner != null) {
                        listenner.onTouchLetterChange(true, LETTERS[index]);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // An index of -1 means no letter was touched, so nothing is reported.
                if (listenner != null && touchedIndex >= 0) {
                    listenner.onTouchLetterChange(false, LETTERS[touchedIndex]);
                }
                touchedIndex = -1;
                invalidate();
                return true;
            // Consuming every event keeps the rest of the gesture coming to this view.
            default:
                return true;
        }
    }
}
