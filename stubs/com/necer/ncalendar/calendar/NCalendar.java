// Stand-in for NCalendar (com.necer.ncalendar.calendar), a month calendar; no registry serves it.
// Dates come from joda-time; the month is a grid of TextViews with buttons for the months beside it.
package com.necer.ncalendar.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.necer.ncalendar.listener.OnCalendarChangeListener;

import org.joda.time.LocalDate;

/**
 * Weeks start on Sunday. The selected day has a red background. Days are reported at the start of
 * the day, in the default time zone.
 */
public class NCalendar extends LinearLayout {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = 0xFFE53935;
    private static final int TEXT_COLOR = 0xFF333333;

    private TextView tvMonth;
    private TextView[] cells = new TextView[42];
    private LocalDate month; // first day of the month shown
    private LocalDate selected;
    private boolean shown;
    private OnCalendarChangeListener listener;

    public NCalendar(Context context) {
        this(context, null);
    }

    public NCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout llHeader = new LinearLayout(context);
        llHeader.setGravity(Gravity.CENTER_VERTICAL);
        Button btnPrev = new Button(context);
        btnPrev.setText("上月");
        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        Button btnNext = new Button(context);
        btnNext.setText("下月");
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        tvMonth = new TextView(context);
        tvMonth.setGravity(Gravity.CENTER);
        tvMonth.setTextColor(TEXT_COLOR);
        llHeader.addView(btnPrev);
        llHeader.addView(tvMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        llHeader.addView(btnNext);
        addView(llHeader);

        LinearLayout llWeek = new LinearLayout(context);
        for (String weekDay : WEEK_DAYS) {
            llWeek.addView(newCell(weekDay), new LayoutParams(0, dp(30), 1));
        }
        addView(llWeek);

        OnClickListener onDayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cells outside the month carry no day.
                LocalDate day = (LocalDate) v.getTag();
                if (day != null) {
                    select(day);
                }
            }
        };
        for (int row = 0; row < 6; row++) {
            LinearLayout llRow = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                TextView cell = newCell("");
                cell.setOnClickListener(onDayClick);
                cells[row * 7 + column] = cell;
                llRow.addView(cell, new LayoutParams(0, dp(40), 1));
            }
            addView(llRow);
        }

        selected = LocalDate.now();
        month = selected.withDayOfMonth(1);
        showMonth();
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows today's month, selects today and reports it.
     */
    public void toToday() {
        selected = LocalDate.now();
        month = selected.withDayOfMonth(1);
        showMonth();
        if (listener != null) {
            listener.onClickCalendar(selected.toDateTimeAtStartOfDay());
        }
    }

    /**
     * On first show today is selected and reported, so the listener has a day before any tap.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            toToday();
        }
    }

    private void select(LocalDate day) {
        selected = day;
        showMonth();
        if (listener != null) {
            listener.onClickCalendar(day.toDateTimeAtStartOfDay());
        }
    }

    /**
     * The new month's first day becomes the selected day.
     */
    private void changeMonth(int months) {
        month = month.plusMonths(months);
        selected = month;
        showMonth();
        if (listener != null) {
            listener.onCalendarPageChanged(month.toDateTimeAtStartOfDay());
        }
    }

    private void showMonth() {
        tvMonth.setText(month.getYear() + "年" + month.getMonthOfYear() + "月");
        // joda numbers Monday 1 to Sunday 7, so Sunday gets column 0.
        int offset = month.getDayOfWeek() % 7;
        int days = month.dayOfMonth().getMaximumValue();
        for (int i = 0; i < cells.length; i++) {
            int dayOfMonth = i - offset + 1;
            LocalDate day = dayOfMonth >= 1 && dayOfMonth <= days ? month.withDayOfMonth(dayOfMonth) : null;
            boolean isSelected = day != null && day.equals(selected);
            TextView cell = cells[i];
            cell.setTag(day);
            cell.setText(day != null ? String.valueOf(dayOfMonth) : "");
            cell.setBackgroundColor(isSelected ? SELECTED_COLOR : Color.TRANSPARENT);
            cell.setTextColor(isSelected ? Color.WHITE : TEXT_COLOR);
        }
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(TEXT_COLOR);
        cell.setText(text);
        return cell;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
