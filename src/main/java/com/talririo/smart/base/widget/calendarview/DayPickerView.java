/*
 * Builds each month grid in code as a RecyclerView item. MonthAdapter works out the year, month,
 * first column and length for a position, and MonthHolder fills 42 TextViews with them. The picked
 * range is kept as two yyyyMMdd ints, so the range test in bind is plain integer comparison. Each
 * day cell's click calls onDayClicked, which updates the range and rebinds every month so the
 * colours follow.
 */
package com.talririo.smart.base.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date-range picker: a list of month grids, the last 12 months with the current month at the end.
 * The first tap picks the start day and the second the end day (the two are swapped when the end
 * is earlier); a third tap starts a new range. Days after today can't be picked. The picked days
 * read as "yyyy-MM-dd", or null while not picked.
 */
public class DayPickerView extends RecyclerView {
    /**
     * Position 11 is the current month and position 0 is eleven months earlier.
     */
    private static final int MONTH_COUNT = 12;
    private static final int COLOR_PICKED = Color.parseColor("#00ADF2");
    private static final int COLOR_IN_RANGE = Color.parseColor("#CCEFFC");

    /** Picked days as yyyyMMdd numbers (they order like the dates), 0 = not picked. */
    private int mStart;
    /**
     * Set only while mStart is set; whenever both are non-zero, mStart is at most mEnd.
     */
    private int mEnd;
    /**
     * Today's key, read once when the view is built; bind disables later days against it.
     */
    private final int mToday;

    public DayPickerView(@NonNull Context context) {
        this(context, null);
    }

    public DayPickerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence +1.
        mToday = key(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MonthAdapter());
    }

    /**
     * Equals the end when the same day was tapped twice.
     */
    public String getSelectStartDay() {
        return format(mStart);
    }

    /**
     * For example, taps on the 20th and then the 5th give start on the 5th and end on the 20th.
     */
    public String getSelectEndDay() {
        return format(mEnd);
    }

    /**
     * For example, 2024-03-05 becomes 20240305. A larger year, month or day always gives a larger
     * int, so int order is date order.
     */
    private static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    private static String format(int key) {
        if (key == 0) {
            return null;
        }
        // Splits the key back: 20240305 / 10000 = 2024, / 100 % 100 = 3, % 100 = 5, giving
        // "2024-03-05".
        return String.format(Locale.US, "%04d-%02d-%02d", key / 10000, key / 100 % 100, key % 100);
    }

    private void onDayClicked(int day) {
        // Starts a new range when nothing is picked yet or a range is already complete.
        if (mStart == 0 || mEnd != 0) {
            mStart = day;
            mEnd = 0;
        } else if (day < mStart) {
            mEnd = mStart;
            mStart = day;
        } else {
            // The same day tapped twice gives a one-day range with start equal to end.
            mEnd = day;
        }
        // Any month may show part of the range, so every item is rebound.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels, truncating instead of rounding.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** One item per month: a title row, a weekday row and 6 rows of 7 day cells. */
    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {

        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MonthHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            Calendar month = Calendar.getInstance();
            // Moving to the 1st before adding months keeps add from clamping a day such as the
            // 31st, and makes DAY_OF_WEEK that of the 1st.
            month.set(Calendar.DAY_OF_MONTH, 1);
            // position - 11: position 0 is eleven months back and position 11 is this month; add
            // rolls the year.
            month.add(Calendar.MONTH, position - (MONTH_COUNT - 1));
            holder.bind(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1,
                    month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY,
                    month.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        @Override
        public int getItemCount() {
            return MONTH_COUNT;
        }
    }

    private class MonthHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        /**
         * 42 = 6 rows × 7 columns, which fits any month's layout.
         */
        private final TextView[] mCells = new TextView[42];

        MonthHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            // Full width and wrap-content height, as a vertical RecyclerView item needs.
            root.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setPadding(0, dp(8), 0, dp(8));
            mTitle = new TextView(context);
            mTitle.setGravity(Gravity.CENTER);
            // setTextSize takes sp here.
            mTitle.setTextSize(16);
            mTitle.setTextColor(Color.BLACK);
            root.addView(mTitle, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(36)));
            // The short weekday names are indexed by the Calendar constants SUNDAY to SATURDAY,
            // which are 1 to 7, hence the loop bounds.
            String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
            LinearLayout header = newRow(context);
            for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
                TextView name = newCell(context, header);
                name.setText(weekdays[i]);
                name.setTextColor(Color.GRAY);
            }
            root.addView(header);
            for (int row = 0; row < 6; row++) {
                LinearLayout line = newRow(context);
                for (int col = 0; col < 7; col++) {
                    mCells[row * 7 + col] = newCell(context, line);
                }
                root.addView(line);
            }
        }

        private LinearLayout newRow(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
            return row;
        }

        private TextView newCell(Context context, LinearLayout row) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the row into seven equal cells.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return cell;
        }

        /**
         * @param firstColumn column of the 1st (0 = Sunday)
         */
        void bind(int year, int month, int firstColumn, int days) {
            mTitle.setText(String.format(Locale.US, "%04d-%02d", year, month));
            // Every cell is reset first, because a holder comes back to show another month.
            for (int i = 0; i < mCells.length; i++) {
                TextView cell = mCells[i];
                // For example, with firstColumn 3, cells 0 to 2 are blank and cell 3 is day 1.
                int day = i - firstColumn + 1;
                cell.setOnClickListener(null);
                cell.setBackgroundColor(Color.TRANSPARENT);
                if (day < 1 || day > days) {
                    cell.setText("");
                    continue;
                }
                int dayKey = key(year, month, day);
                cell.setText(String.valueOf(day));
                // Future days are greyed and get no listener, which is what makes them unpickable.
                if (dayKey > mToday) {
                    cell.setTextColor(Color.LTGRAY);
                    continue;
                }
                boolean picked = dayKey == mStart || dayKey == mEnd;
                // Strictly between the ends, which are drawn as picked; both have to be set, so a
                // lone start shows no range.
                boolean inRange = mStart != 0 && mEnd != 0 && dayKey > mStart && dayKey < mEnd;
                cell.setTextColor(picked ? Color.WHITE : Color.BLACK);
                if (picked) {
                    cell.setBackgroundColor(COLOR_PICKED);
                } else if (inRange) {
                    cell.setBackgroundColor(COLOR_IN_RANGE);
                }
                // Each lambda captures its own dayKey; the click goes through onDayClicked, which
                // then rebinds all months.
                cell.setOnClickListener(v -> onDayClicked(dayKey));
            }
        }
    }
}
