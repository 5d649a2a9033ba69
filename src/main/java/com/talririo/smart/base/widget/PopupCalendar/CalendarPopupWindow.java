/*
 * Shows a month calendar in a popup that runs from a computed position near an anchor view down to
 * the screen bottom. The calendar is a ViewPager with 489 pages. It starts on the last page, 488,
 * and the next button cannot go past it. Only three CalendarCard views are built. On each page
 * change the card picked by position modulo 3 is told to slide right or left, and each card
 * reports its year and month back so the header text can be updated. Red dates, given as yyyyMMdd
 * strings, are filtered before use, while gray dates pass through unchanged.
 */
package com.talririo.smart.base.widget.PopupCalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talririo.smart.base.R;
import com.talririo.smart.base.utils.ScreenUtils;
import com.talririo.smart.base.utils.TimeUtils;
import com.talririo.smart.base.widget.PopupCalendar.calendar.CalendarCard;
import com.talririo.smart.base.widget.PopupCalendar.calendar.CalendarViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPopupWindow extends PopupWindow {
    /**
     * Last selected pager position. Each new position is compared with it to tell the swipe
     * direction, so it starts at 488 to match the pager's first page.
     */
    private int mCurrentIndex = 0;
    /**
     * Set by measureDirection, then used and reset to NO_SILDE by updateCalendarView on every page
     * change.
     */
    private SildeDirection mDirection = SildeDirection.NO_SILDE;

    enum SildeDirection {RIGHT, LEFT, NO_SILDE;}

    private CalendarCard[] mShowViews;
    private CalendarCard.Cell mClickCell;
    private View pop_calendar_layout;
    private TextView monthText;
    private ViewPager mViewPager;
    private CalendarViewAdapter<CalendarCard> calendarViewAdapter;
    private boolean isExit = false;

    private ImageButton preImgBtn, nextImgBtn;
    //取得年-月-日
    private String tvDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

    public CalendarPopupWindow(Context context , View v, ArrayList<String> reds, List<String> grays, CalendarCard.OnCellClickListener onCellClickListener) {
        pop_calendar_layout = LayoutInflater.from(context).inflate(R.layout.tab_message_calendar_popwindow,null);
        mViewPager = pop_calendar_layout.findViewById(R.id.vp_calendar);
        preImgBtn = pop_calendar_layout.findViewById(R.id.btnPreMonth);
        nextImgBtn = pop_calendar_layout.findViewById(R.id.btnNextMonth);
        monthText = pop_calendar_layout.findViewById(R.id.tvCurrentMonth);
        nextImgBtn.setOnClickListener(v1 -> {
            int next = mViewPager.getCurrentItem() + 1;
            // Page 488 is the last adapter position, so next stops there; for the previous button,
            // ViewPager itself clamps a position below 0 to the first page.
            if (next > 488) return;
            mViewPager.setCurrentItem(next);
        });
        preImgBtn.setOnClickListener(v1 -> {
            int _next = mViewPager.getCurrentItem() - 1;
            mViewPager.setCurrentItem(_next);
        });
        // Removing the listener first means the later add in setViewPager leaves a single
        // registration.
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mCurrentIndex = 488;
        nextImgBtn.setImageResource(R.drawable.calendar_right_normal_icon);
        preImgBtn.setImageResource(R.drawable.calendar_left_selector);
        // p[1] is the popup's vertical screen position, and the height set below fills the space
        // from there to the screen bottom.
        int[] p = ScreenUtils.INSTANCE.calculatePopWindowPos(v,pop_calendar_layout);
        setCalendarData(context, reds, grays, onCellClickListener);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtils.INSTANCE.getScreenHeight(context) - p[1]);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.tabPopAnim);
        // Returning false lets every touch reach the content; only an ACTION_UP lower than the
        // height of the ll_message_date block closes the popup.
        setTouchInterceptor((v1, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP){
                LinearLayout l = pop_calendar_layout.findViewById(R.id.ll_message_date);
                int v_h = l.getHeight();
                if (event.getY() > v_h) {
                    dismiss();
                }
            }
            return false;
        });
        setOnDismissListener(() -> {

        });
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(pop_calendar_layout);
    }

    /**
     * Position and size are recomputed against the anchor on each call, so the height again covers
     * the space from p[1] to the screen bottom.
     */
    public void show(PopupWindow pop, View v) {
        int p[] = ScreenUtils.INSTANCE.calculatePopWindowPos(v, pop_calendar_layout);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ScreenUtils.INSTANCE.getScreenHeight(v.getContext()) - p[1]);
        showAtLocation(v, Gravity.TOP, p[0], p[1]);
    }


    public void showAsDropdown(PopupWindow pop, View v, int xOff, int yOff) {
        // From API 24 the height is set to the space between the anchor's visible bottom and the
        // display bottom; for example, a 1920-pixel display with the anchor ending at 400 gives
        // 1520.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            int h = v.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            pop.setHeight(h);
            pop.showAsDropDown(v, xOff, yOff);
        } else {
            pop.showAsDropDown(v, xOff, yOff);
        }
    }

    private void setCalendarData(Context context, ArrayList<String> reds, List<String> grays, CalendarCard.OnCellClickListener onCellClickListener) {
        // Null lists are replaced by empty ones, so the cards always receive lists.
        if (reds == null) {
            reds = new ArrayList<>();
        }
        if (grays == null) {
            grays = new ArrayList<>();
        }

        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Today's date as a yyyyMMdd integer, so date strings compare numerically in date order.
        int cur = Integer.parseInt(f.format(new Date()));

        long curTime = TimeUtils.INSTANCE.getDateMillisecond(cur + "", "yyyyMMdd");
        // Entries are removed in place and i is stepped back so that the entry shifting into slot
        // i is not skipped; this edits the caller's list.
        for (int i = 0; i < reds.size(); i++) {
            if (isExit) return;
            String t = reds.get(i);
            if (Integer.parseInt(t) > cur) {
                reds.remove(t);
                i--;
            }
            long time = TimeUtils.INSTANCE.getDateMillisecond(t, "yyyyMMdd");
            // Thirty days is 2,592,000,000 milliseconds, which is beyond int range, so the
            // arithmetic needs the long literal.
            if (curTime - time >= 30L * 24 * 60 * 60 * 1000) {
                reds.remove(t);
                i--;
            }
        }

        // The first call builds the three cards shared by all 489 pages; when the adapter already
        // exists, the existing cards only receive the new red and gray lists.
        if (calendarViewAdapter == null) {
            CalendarCard[] views = new CalendarCard[3];
            for (int i = 0; i < 3; i++) {
                views[i] = new CalendarCard(context, i, onCellClickListener, v -> {
                    // Months below 10 get a leading zero, so month 3 shows as 03, month 12 as 12,
                    // and month 0 stays 0, giving headers such as year-03.
                    String mo = v.month < 10 && v.month != 0 ? "0" + v.month : v.month + "";
                    String select_date = v.year + "-" + mo;
                    monthText.setText(select_date);
                }, mClickCell, reds, grays);
            }
            calendarViewAdapter = new CalendarViewAdapter<>(views, 489);
            setViewPager();
        } else {
            CalendarCard[] views = calendarViewAdapter.getAllItems();
            for (CalendarCard view : views) {
                view.setRedAndGray(reds, grays);
            }
        }
    }


    private void setViewPager() {
        mViewPager.setAdapter(calendarViewAdapter);
        mViewPager.setCurrentItem(488);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    private void measureDirection(int arg0) {

        // An equal position leaves the direction unchanged.
        if (arg0 > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (arg0 < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = arg0;
    }

    private void updateCalendarView(int arg0) {
        mShowViews = calendarViewAdapter.getAllItems();
        if (mDirection == SildeDirection.RIGHT) {
            // Position modulo 3 picks the card used for that page; for example, page 487 uses card
            // 1, because 487 % 3 is 1.
            mShowViews[arg0 % mShowViews.length].rightSlide();
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[arg0 % mShowViews.length].leftSlide();
        }
        mDirection = SildeDirection.NO_SILDE;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            measureDirection(position);
            updateCalendarView(position);
            // On page 488 the right arrow gets the normal icon, since next cannot move further;
            // every other page uses the selector for both arrows.
            if (position == 488) {
                nextImgBtn.setImageResource(R.drawable.calendar_right_normal_icon);
                preImgBtn.setImageResource(R.drawable.calendar_left_selector);
            } else {
                nextImgBtn.setImageResource(R.drawable.calendar_right_selector);
                preImgBtn.setImageResource(R.drawable.calendar_left_selector);
            }
        }
    };

}
