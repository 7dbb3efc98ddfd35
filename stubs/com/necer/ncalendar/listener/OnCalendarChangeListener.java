// Stand-in for NCalendar's listener (com.necer.ncalendar.listener); no registry serves it.
package com.necer.ncalendar.listener;

import org.joda.time.DateTime;

public interface OnCalendarChangeListener {
    /**
     * A day was selected: tapped, by toToday(), or today when the calendar first shows.
     */
    void onClickCalendar(DateTime dateTime);

    /**
     * Another month is shown; the argument is its first day.
     */
    void onCalendarPageChanged(DateTime dateTime);
}
