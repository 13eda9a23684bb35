// Stand-in for the platform's query criteria: conditions joined by and/or in blocks, plus the sort order; evaluated on rows in memory.
package com.openpages.aurora.service.persistence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Criteria {

    private static final Object OPEN = "(";
    private static final Object CLOSE = ")";

    /** Conditions, block marks and the "and"/"or" joining each item to the one before it. */
    private final List<Object> items = new ArrayList<>();
    private final List<String[]> orderBy = new ArrayList<>();
    private String andOr = "and";
    private String nextAndOr;

    public Criteria() {
    }

    public Criteria(String attribute, String operator, String value) {
        addCondition(attribute, operator, value);
    }

    public void addCondition(String attribute, String operator, String value) {
        addCondition(new Condition(attribute, operator, value, false));
    }

    public void addCondition(String attribute, String operator, String value, boolean caseInsensitive) {
        addCondition(new Condition(attribute, operator, value, caseInsensitive));
    }

    public void addCondition(Condition condition) {
        join();
        items.add(condition);
    }

    /** Joins the next condition or block to the one before it with "and" or "or". */
    public void addAndOrFlag(String flag) {
        nextAndOr = flag.trim().toLowerCase();
    }

    /** The joiner used where no addAndOrFlag names one. */
    public void setAndOrFlag(String flag) {
        andOr = flag.trim().toLowerCase();
    }

    public void openBlock() {
        join();
        items.add(OPEN);
    }

    public void closeBlock() {
        items.add(CLOSE);
        nextAndOr = null;
    }

    public void setOrderBy(String attribute) {
        setOrderBy(attribute, "asc");
    }

    public void setOrderBy(String attribute, String direction) {
        orderBy.add(new String[] { attribute, direction == null ? "asc" : direction.trim().toLowerCase() });
    }

    private void join() {
        if (!items.isEmpty() && items.get(items.size() - 1) != OPEN) {
            items.add(nextAndOr != null ? nextAndOr : andOr);
        }
        nextAndOr = null;
    }

    public boolean hasOrder() {
        return !orderBy.isEmpty();
    }

    public boolean matches(PersistentObject row) {
        if (items.isEmpty()) {
            return true;
        }
        int[] pos = { 0 };
        return or(row, pos);
    }

    private boolean or(PersistentObject row, int[] pos) {
        boolean result = and(row, pos);
        while (pos[0] < items.size() && "or".equals(items.get(pos[0]))) {
            pos[0]++;
            result |= and(row, pos);
        }
        return result;
    }

    private boolean and(PersistentObject row, int[] pos) {
        boolean result = item(row, pos);
        while (pos[0] < items.size() && "and".equals(items.get(pos[0]))) {
            pos[0]++;
            result &= item(row, pos);
        }
        return result;
    }

    private boolean item(PersistentObject row, int[] pos) {
        Object item = items.get(pos[0]++);
        if (item == OPEN) {
            if (pos[0] < items.size() && items.get(pos[0]) == CLOSE) {
                pos[0]++;
                return true;
            }
            boolean result = or(row, pos);
            pos[0]++;
            return result;
        }
        return ((Condition) item).matches(row);
    }

    /** Orders rows by the sort attributes; nulls come last going up and first going down. */
    public Comparator<PersistentObject> ordering() {
        return (a, b) -> {
            for (String[] order : orderBy) {
                boolean asc = !"desc".equals(order[1]);
                Object x = a.getAttribute(order[0]);
                Object y = b.getAttribute(order[0]);
                int c;
                if (x == null || y == null) {
                    c = x == y ? 0 : (x == null ? 1 : -1);
                } else {
                    Integer compared = Condition.compare(x, y, false);
                    c = compared == null ? 0 : compared;
                }
                if (c != 0) {
                    return asc ? c : -c;
                }
            }
            return 0;
        };
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            sb.append(sb.length() > 0 ? " " : "").append(item);
        }
        return sb.toString();
    }
}
