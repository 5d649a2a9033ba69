/*
 * Draws a month as a 7 by 6 grid laid out by monthLayout, and colours each day from the red and
 * grey key lists and today's key. onTouchEvent turns a tap into a day with the same grid
 * arithmetic. Month paging goes through the static sShownMonth, so whichever card the pager lands
 * on moves on from the month last shown rather than its own. The card's month field is then copied
 * from that shared value. Each constructor call resets the shared month to the current month and
 * reports it to the month listener.
 */
package com.talririo.smart.base.widget.PopupCalendar.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month of the popup calendar: a grid of 6 weeks (Sunday first). Days of the red list
 * ("yyyyMMdd") are drawn red, days of the grey list grey, today is ringed and the clicked day
 * filled; days after today can't be clicked.
 * The cards of one pager (index = place among them) share the month on show: leftSlide /
 * rightSlide move it one month back / on, draw it on this card and report it to the month listener.
 */
public class CalendarCard extends View {
    /**
     * Six rows fit any month: a 31-day month starting on Saturday puts day 31 in cell 6 + 30 = 36,
     * which is row 5.
     */
    private static final int ROWS = 6;
    private static final int COLS = 7;
    private static final int COLOR_RED = Color.parseColor("#F43531");
    private static final int COLOR_GREY = Color.parseColor("#BBBBBB");
    private static final int COLOR_CLICKED = Color.parseColor("#00ADF2");

    /** The month the pager shows, shared by its cards. */
    private static CustomDate sShownMonth;

    private final OnCellClickListener cellClickListener;
    private final OnMonthChangedListener monthChangedListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This card's own copy of the shown month; onDraw and onTouchEvent lay it out.
     */
    private CustomDate month;
    /**
     * Held per card, so a tap replaces it only on the card that was touched.
     */
    private Cell clickCell;
    /**
     * Held by reference and searched with contains on every draw; setRedAndGray replaces them and
     * redraws.
     */
    private List<String> reds;
    private List<String> grays;

    public CalendarCard(Context context, int index, OnCellClickListener cellClickListener,
                        OnMonthChangedListener monthChangedListener, Cell clickCell,
                        ArrayList<String> reds, List<String> grays) {
        super(context);
        this.cellClickListener = cellClickListener;
        this.monthChangedListener = monthChangedListener;
        this.clickCell = clickCell;
        this.reds = reds;
        this.grays = grays;
        // Every new card resets the shared month, so building the pager's cards restarts paging at
        // the current month.
        CustomDate today = CustomDate.today();
        sShownMonth = new CustomDate(today.year, today.month, 1);
        month = new CustomDate(today.year, today.month, 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 16sp in pixels through scaledDensity, so the user's font scale applies.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        // The listener hears the starting month once for every card built.
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(month);
        }
    }

    public void rightSlide() {
        moveShownMonth(1);
    }

    public void leftSlide() {
        moveShownMonth(-1);
    }

    /**
     * Null for either list means no day gets that colour.
     */
    public void setRedAndGray(List<String> reds, List<String> grays) {
        this.reds = reds;
        this.grays = grays;
        invalidate();
    }

    private void moveShownMonth(int months) {
        // Calendar does the month arithmetic and rolls the year. For example, January 2024 minus
        // one sets month index -1, which reads back as December 2023.
        Calendar c = Calendar.getInstance();
        // clear() drops the time of day and other fields, so only year, month and day 1 are set.
        c.clear();
        // CustomDate months count from 1 and Calendar's from 0, hence the -1 here and the +1
        // below.
        c.set(sShownMonth.year, sShownMonth.month - 1 + months, 1);
        sShownMonth = new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
        // A fresh copy, so this card's month is a separate object from the shared one.
        month = new CustomDate(sShownMonth.year, sShownMonth.month, 1);
        invalidate();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(month);
        }
    }

    /** Column of the 1st of the month (0 = Sunday) and the number of days. */
    private int[] monthLayout() {
        // For example, a 1st on a Wednesday gives DAY_OF_WEEK 4 minus SUNDAY 1, so column 3.
        // getActualMaximum accounts for leap years.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(month.year, month.month - 1, 1);
        return new int[]{c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY,
                c.getActualMaximum(Calendar.DAY_OF_MONTH)};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is 6/7 of the width, so each cell comes out square.
        setMeasuredDimension(width, width * ROWS / COLS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onTouchEvent uses the same division, so taps map onto the drawn cells.
        float cellW = getWidth() / (float) COLS;
        float cellH = getHeight() / (float) ROWS;
        int[] layout = monthLayout();
        // Keys are 8 digits for years 1000 to 9999, so comparing the strings follows date order.
        String today = CustomDate.today().toKey();
        for (int day = 1; day <= layout[1]; day++) {
            // For example, column 3 and day 10 give cell 12, which is drawn at row 1, column 5.
            int cell = layout[0] + day - 1;
            float cx = (cell % COLS + 0.5f) * cellW;
            float cy = (cell / COLS + 0.5f) * cellH;
            String key = new CustomDate(month.year, month.month, day).toKey();
            // 40% of the smaller side keeps the mark inside the cell.
            float radius = Math.min(cellW, cellH) * 0.4f;
            // Matched by date key, not by row and column, so the picked day is drawn only when its
            // month is on show.
            boolean clicked = clickCell != null && key.equals(clickCell.date.toKey());
            if (clicked) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(COLOR_CLICKED);
                canvas.drawCircle(cx, cy, radius, markPaint);
            } else if (key.equals(today)) {
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setColor(COLOR_CLICKED);
                canvas.drawCircle(cx, cy, radius, markPaint);
            }
            // Colour priority: clicked (white on the fill), then the red list, then the grey list
            // or a future day, else black. A day in both lists is red.
            int color = Color.BLACK;
            if (clicked) {
                color = Color.WHITE;
            } else if (reds != null && reds.contains(key)) {
                color = COLOR_RED;
            } else if ((grays != null && grays.contains(key)) || key.compareTo(today) > 0) {
                color = COLOR_GREY;
            }
            textPaint.setColor(color);
            // drawText's y is the baseline; shifting by half of ascent plus descent centres the
            // digits on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN has to be consumed, or this view never receives the UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Only UP picks a day; other actions get View's default handling.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // The inverse of onDraw's placement: a width of 700 gives 100px columns, so x 350 is
        // column 3.
        int col = (int) (event.getX() / (getWidth() / (float) COLS));
        int row = (int) (event.getY() / (getHeight() / (float) ROWS));
        int[] layout = monthLayout();
        // Undoes cell = firstColumn + day - 1. With the 1st in column 3, row 1 column 5 gives day
        // 10.
        int day = row * COLS + col - layout[0] + 1;
        // Taps on blank cells before or after the month, or outside the view, are consumed without
        // effect.
        if (col < 0 || col >= COLS || row < 0 || row >= ROWS || day < 1 || day > layout[1]) {
            return true;
        }
        CustomDate date = new CustomDate(month.year, month.month, day);
        // Future days are rejected with the same key comparison onDraw uses to grey them.
        if (date.toKey().compareTo(CustomDate.today().toKey()) > 0) {
            return true;
        }
        // Replaces the previous pick; row and col are stored, but onDraw matches by date only.
        clickCell = new Cell(date, row, col);
        invalidate();
        if (cellClickListener != null) {
            cellClickListener.onCellClick(date);
        }
        return true;
    }

    /**
     * A day cell of the grid.
     */
    public static class Cell {
        public CustomDate date;
        public int row;
        public int col;

        public Cell(CustomDate date, int row, int col) {
            this.date = date;
            this.row = row;
            this.col = col;
        }
    }

    /**
     * Called with the tapped day after the card has asked to redraw with it filled.
     */
    public interface OnCellClickListener {
        void onCellClick(CustomDate date);
    }

    /**
     * Called by every constructor and every leftSlide or rightSlide; the date's day is always 1.
     */
    public interface OnMonthChangedListener {
        void onMonthChanged(CustomDate date);
    }
}
