/*
 * Gives each row a gap above it and paints into that gap. The gap holds either a full-width grey
 * band with a section name or a one-pixel line inset by the text padding. getTitle decides which,
 * and both getItemOffsets and onDraw call it, so a subclass override changes the reserved space
 * and the drawing together. The context is kept only to load title strings.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;

/**
 * Search result list (SearchResultAdapter): a section title above the first location row and above
 * the first device row, and a thin line between the other rows.
 */
public class SearchListDecoration extends RecyclerView.ItemDecoration {
    /** SearchResultAdapter view types: 0 and 1 are location rows, 2 (DEVICE_ITEM_TYPE) and up device rows. */
    private static final int DEVICE_ITEM_TYPE = 2;
    private static final int TITLE_BG_COLOR = 0xFFF5F5F5;
    private static final int TITLE_TEXT_COLOR = 0xFF999999;
    private static final int DIVIDER_COLOR = 0xFFEEEEEE;

    private final Context context;
    private final int titleHeight;
    private final int textPadding;
    private final int dividerHeight = 1;
    private final Paint titleBgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    public SearchListDecoration(Context context) {
        this.context = context;
        // 32 dp and 15 dp in pixels, for example 96 and 45 at density 3; the title text size is 13
        // sp.
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
        textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        titleBgPaint.setColor(TITLE_BG_COLOR);
        textPaint.setColor(TITLE_TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
        dividerPaint.setColor(DIVIDER_COLOR);
    }

    /**
     * The title drawn above the row at position, or null when the row gets only a line.
     */
    protected String getTitle(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return null;
        }
        // A title goes on row 0 and wherever a row's side, location or device, differs from the
        // row before. With view types 0, 1, 1, 2, 3, titles fall on rows 0 and 3, and rows 1, 2
        // and 4 get lines.
        boolean device = adapter.getItemViewType(position) >= DEVICE_ITEM_TYPE;
        if (position > 0 && device == adapter.getItemViewType(position - 1) >= DEVICE_ITEM_TYPE) {
            return null;
        }
        return context.getString(device ? R.string.widgets_search_section_device : R.string.widgets_search_section_location);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The offset sits above the row. A row with no adapter position gets no offset set here.
        outRect.set(0, getTitle(parent, position) != null ? titleHeight : dividerHeight, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The top of the row's margin box, following its translation, so the band or line sits
            // directly above the row and moves with animations.
            int top = child.getTop() - lp.topMargin + Math.round(child.getTranslationY());
            String title = getTitle(parent, position);
            if (title != null) {
                c.drawRect(left, top - titleHeight, right, top, titleBgPaint);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Centres the text vertically: ascent is negative and descent positive, so
                // subtracting their mean from the band's middle puts the middle of the glyphs
                // there.
                float baseline = top - titleHeight / 2f - (fm.ascent + fm.descent) / 2f;
                c.drawText(title, left + textPadding, baseline, textPaint);
            } else {
                // Inset by the same padding as the title text, so lines start under the section
                // names.
                c.drawRect(left + textPadding, top - dividerHeight, right, top, dividerPaint);
            }
        }
    }
}
