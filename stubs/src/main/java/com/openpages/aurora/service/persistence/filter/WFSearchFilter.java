// Stand-in for the platform's workflow search: definitions (not deleted) or activity instances meeting the criteria; also their due date counts and filter context.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.aurora.service.persistence.store.WFActivityInstance_;
import com.openpages.aurora.service.persistence.store.WFProcessDefinition_;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WFSearchFilter extends PersistentObjectFilter {

    private static final String DUE_DATE_COUNTS = "findActivityInstanceDueDateCounts";
    private static final String FILTER_CONTEXT = "findFilterContext";

    private boolean dueDateCountOnProcess;
    private String dateScope;
    private String groupByColumn;

    public WFSearchFilter() {
        super("findProcessDefinitions");
    }

    /** Counts by the workflow's due date instead of the activity's. */
    public void setDueDateCountOnProcess(boolean dueDateCountOnProcess) {
        this.dueDateCountOnProcess = dueDateCountOnProcess;
    }

    /** "month", "week" or "day": how finely due dates are counted. */
    public void setDateScope(String dateScope) {
        this.dateScope = dateScope;
    }

    /** The search attribute the due date counts are also grouped by. */
    public void setGroupByColumn(String groupByColumn) {
        this.groupByColumn = groupByColumn;
    }

    @Override
    public boolean accept(PersistentObject row) {
        return !(row instanceof WFProcessDefinition_ && isTrue(row, "isDeleted")) && super.accept(row);
    }

    @Override
    public boolean getAppliesPaging() {
        return !DUE_DATE_COUNTS.equals(getFilterName()) && !FILTER_CONTEXT.equals(getFilterName());
    }

    /** Due date counts: one row per group value and due year, month, week or day, carrying the number of instances. */
    @Override
    public List<PersistentObject> aggregate(List<PersistentObject> rows) {
        if (!DUE_DATE_COUNTS.equals(getFilterName())) {
            return rows;
        }
        Map<List<Object>, PersistentObject> groups = new LinkedHashMap<>();
        Map<List<Object>, Integer> counts = new LinkedHashMap<>();
        for (PersistentObject row : rows) {
            Date dueDate = (Date) row.getAttribute(dueDateCountOnProcess ? "processDueDate" : "dueDate");
            if (dueDate == null) {
                continue;
            }
            LocalDate day = Instant.ofEpochMilli(dueDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
            Object groupValue = groupByColumn == null ? null : row.getAttribute(groupByColumn);
            int year = "week".equals(dateScope) ? day.get(IsoFields.WEEK_BASED_YEAR) : day.getYear();
            int month = "week".equals(dateScope) ? 0 : day.getMonthValue();
            int week = "week".equals(dateScope) ? day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) : 0;
            List<Object> key = new ArrayList<>();
            key.add(groupValue == null ? null : String.valueOf(groupValue));
            key.add(year);
            key.add(month);
            key.add(week);
            key.add("day".equals(dateScope) ? day : null);
            if (!groups.containsKey(key)) {
                WFActivityInstance_ group = new WFActivityInstance_();
                group.setAttribute("groupByValue", key.get(0));
                group.setAttribute("year", year);
                group.setAttribute("month", month);
                group.setAttribute("week", week);
                group.setAttribute("dueDate", "day".equals(dateScope) ? dueDate : null);
                groups.put(key, group);
            }
            counts.merge(key, 1, Integer::sum);
        }
        List<PersistentObject> result = new ArrayList<>();
        for (Map.Entry<List<Object>, PersistentObject> group : groups.entrySet()) {
            group.getValue().setCount(counts.get(group.getKey()));
            result.add(group.getValue());
        }
        return result;
    }
}
