// Stand-in for the platform's due date reminder query: open activity instances due the given number of days from today.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class WFRemindersFilter extends PersistentObjectFilter {

    /** The state of an open activity instance. */
    private static final int OPEN = 1;

    private int daysBeforeDueDate;

    public WFRemindersFilter() {
        super("findReminders");
    }

    public void setDaysBeforeDueDate(int daysBeforeDueDate) {
        this.daysBeforeDueDate = daysBeforeDueDate;
    }

    @Override
    public boolean accept(PersistentObject row) {
        Date dueDate = (Date) row.getAttribute("dueDate");
        return dueDate != null && ((Number) row.getAttribute("state")).intValue() == OPEN
                && Instant.ofEpochMilli(dueDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now().plusDays(daysBeforeDueDate))
                && super.accept(row);
    }

    @Override
    public Criteria getDefaultOrder() {
        return orderBy("dueDate");
    }
}
