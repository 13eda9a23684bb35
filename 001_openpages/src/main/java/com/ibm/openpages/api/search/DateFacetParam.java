/*
 * Parses a date facet request string such as {!co}[2013-01-01] into a type, an action and a date
 * range of the form "yyyy-MM-dd TO yyyy-MM-dd". The constructor runs parseDateFacet once and
 * stores its outcome in isValid. Parsing reads the type and action letters from the braces and the
 * data from the square brackets, normalizes the data through normalizeDate, normalizeRangeDate or
 * buildDateFacetStr, and finishes with validate. The public setters replace fields afterwards
 * without rerunning validation, so isValid reflects only the constructor input.
 */
package com.ibm.openpages.api.search;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 
 * Encapsulates the date facet parameter for search request
 */
public class DateFacetParam {
    /**
     * Chosen by the letter right after '!': 'c', 'l' or 'o', matched after lowercasing.
     */
    public enum DateFacetType {
        CreationDate, LastModifiedDate, OtherDates
    }

    /**
     * Chosen by the first non-blank character after the type letter: 'o', 'r', 'p' or 'n'.
     */
    public enum DateFacetAction {
        OnDate, RangeDate, PreviousDays, NextDays
    }

    /**
     * Joins the two ends of every built date string; validate splits on its first occurrence, so
     * neither end may contain a space.
     */
    private static final String DATE_RANGE_SEPERATOR = " TO ";

    private DateFacetType type;
    private DateFacetAction action;
    private String date;
    /**
     * Set once by the constructor from parseDateFacet's result.
     */
    private boolean isValid;

    /**
     * dateData must not be null, since parsing calls indexOf on it. On a parse failure the fields
     * set before the failing step keep their values: "{!cx}[5]" leaves type CreationDate, a null
     * action and a null date, with isValid false.
     */
    public DateFacetParam(String dateData) {
        isValid = parseDateFacet(dateData);
    }

    /**
     * Get the parsing status of the contructor argument
     * 
     * @return true if valid, false otherwise
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Get the type of this date facet
     * 
     * @return the type of this date facet
     */
    public DateFacetType getType() {
        return type;
    }

    /**
     * Set the type of this date facet
     * 
     * @param type
     *            the type of date facet as an enum
     */
    public void setType(DateFacetType type) {
        this.type = type;
    }

    /**
     * Get the action performed on facet data
     * 
     * @return the action performed on the facet data
     */
    public DateFacetAction getAction() {
        return action;
    }

    /**
     * Set the action performed on the facet data.
     * 
     * @param action
     *            the action performed on the facet data
     */
    public void setAction(DateFacetAction action) {
        this.action = action;
    }

    /**
     * The date to apply facet
     * 
     * @return the formated date string
     */
    public String getDate() {
        return date;
    }

    /**
     * Set the date facet
     * 
     * @param date
     *            the formated date facet
     */
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "SearchFacetOptions [type=" + type + ", action=" + action
                + ", date=" + date + "]";
    }

    // Expect to parse string like
    // {!co}[2013-01-01]
    // {!cp}[5]
    // {!cr}[2013-01-01 TO 2013-02-02]
    // The character after '!' selects the type, the next one the action.
    private boolean parseDateFacet(String dateData) {
        int start = dateData.indexOf('{');
        int end = dateData.indexOf('}');

        if ((start == -1) || (end == -1)) {
            return false;
        }

        // Only the text between the first '{' and the first '}' is lowercased, so the letters are
        // case-insensitive while the bracketed date data keeps its case.
        String actionPart = dateData.substring(start + 1, end).toLowerCase();

        start = actionPart.indexOf('!');
        // Rejects a missing '!' or one at the very end, which would leave no type letter to read.
        if ((start == -1) || (actionPart.length() - 1 == start)) {
            return false;
        }

        switch (actionPart.charAt(start + 1)) {
        case 'c':
            setType(DateFacetType.CreationDate);
            break;
        case 'l':
            setType(DateFacetType.LastModifiedDate);
            break;
        case 'o':
            setType(DateFacetType.OtherDates);
            break;
        default:
            return false;
        }

        // Dropping '!' and the type letter, then trimming, lets blanks sit between the type and
        // action letters, as in "{!c r}".
        actionPart = actionPart.substring(start + 2).trim();
        if (actionPart.length() < 1) {
            return false;
        }
        switch (actionPart.charAt(0)) {
        case 'r':
            setAction(DateFacetAction.RangeDate);
            break;
        case 'o':
            setAction(DateFacetAction.OnDate);
            break;
        case 'p':
            setAction(DateFacetAction.PreviousDays);
            break;
        case 'n':
            setAction(DateFacetAction.NextDays);
            break;
        default:
            return false;
        }

        // The brackets are searched in the whole input, not only in the part after the braces.
        start = dateData.indexOf('[');
        end = dateData.indexOf(']');

        if ((start == -1) || (end == -1)) {
            return false;
        }

        String dataPart = dateData.substring(start + 1, end).trim();

        // A range keeps both ends given by the caller; the other actions are turned into a range
        // by buildDateFacetStr so validate checks a single shape.
        if (getAction() == DateFacetAction.RangeDate) {
            String normRageDate = normalizeRangeDate(dataPart);
            setDate(normRageDate);
        } else {
            int direction;

            if (getAction() == DateFacetAction.PreviousDays) {
                direction = -1;
            } else if (getAction() == DateFacetAction.NextDays) {
                direction = 1;
            } else if (getAction() == DateFacetAction.OnDate) {
                direction = 0;
            } else {
                return false;
            }

            // Reformat the date data if the date data is not 
            // totally correct
            String normDate = normalizeDate(dataPart);
            // For {!co}[2013-1-5], normDate is "2013-01-05" and the stored date is "2013-01-05 TO
            // 2013-01-05"; for {!cp}[5], normDate stays "5" because it has no dashes.
            String formatedDate = buildDateFacetStr(normDate, direction);
            setDate(formatedDate);
        }

        // The result of the whole parse is whatever validate says about the stored date.
        return validate();
    }

    /**
     * Returns null when the day count is not an integer, because parseInt throws into the catch;
     * validate then rejects the null date.
     */
    private String buildDateFacetStr(String data, int direction) {
        try {
            StringBuilder sb = new StringBuilder();
            if (direction == 0) {
                sb.append(data);
                sb.append(DATE_RANGE_SEPERATOR);
                sb.append(data);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // Only prev day (-1) and Next day (1)
                int days = Integer.parseInt(data) * direction;
                // Both ends use the current system date in the default time zone: partA is today
                // and partB is today shifted by days. With data "5" and direction -1, days is -5
                // and the result is "<today minus 5> TO <today>", so for a positive count the
                // earlier date comes first.
                Calendar calendar = Calendar.getInstance();
                String partA = format.format(calendar.getTime());
                calendar.add(Calendar.DATE, days);
                String partB = format.format(calendar.getTime());
                if (direction == -1) {
                    sb.append(partB);
                    sb.append(DATE_RANGE_SEPERATOR);
                    sb.append(partA);
                } else if (direction == 1) {
                    sb.append(partA);
                    sb.append(DATE_RANGE_SEPERATOR);
                    sb.append(partB);
                } 
            }
            return sb.toString();
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Splits on the literal "TO" and rejoins with single spaces, so "2013-1-1 TO 2013-2-2" becomes
     * "2013-01-01 TO 2013-02-02"; input that does not split into exactly two parts is returned
     * unchanged.
     */
    private String normalizeRangeDate(String rangeDate) {
        StringBuilder sb = new StringBuilder();
        String[] dateParts = rangeDate.split("TO");
        if (dateParts.length != 2) {
            return rangeDate;
        }
        String fromDate = normalizeDate(dateParts[0].trim());
        String toDate = normalizeDate(dateParts[1].trim());
        sb.append(fromDate);
        sb.append(DATE_RANGE_SEPERATOR);
        sb.append(toDate);
        return sb.toString();
    }

    /**
     * Trims each part and pads a one-digit month or day with a leading zero, leaving the year as
     * given; anything that does not split into exactly three dash-separated parts, such as a day
     * count, comes back unchanged.
     */
    private String normalizeDate(String date) {
        StringBuilder sb = new StringBuilder();
        String[] dateParts = date.split("-");
        if (dateParts.length != 3) {
            return date;
        }
        String year = dateParts[0].trim();
        String month = dateParts[1].trim();
        String day = dateParts[2].trim();
        
        if (month.length() == 1) {
            month = "0" + month;
        }

        if (day.length() == 1) {
            day = "0" + day;
        }
        
        sb.append(year);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(day);
        return sb.toString();
    }

    /**
     * Accepts only "yyyy-MM-dd TO yyyy-MM-dd" where both ends are real calendar dates.
     */
    private boolean validate() {
        if (date == null) {
            return false;
        }
        int offset = date.indexOf(DATE_RANGE_SEPERATOR);
        if (offset == -1) {
            return false;
        }

        String startDate = date.substring(0, offset);
        String endDate = date.substring(offset + DATE_RANGE_SEPERATOR.length());

        if ((startDate.contains(" ")) || (endDate.contains(" "))) {
            return false;
        }

        // The date format sample: 2013-02-07, 
        if ((startDate.length() != 10) || (endDate.length() != 10)) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        // Non-lenient mode makes getTime throw on out-of-range fields, so "2013-02-30" fails
        // instead of rolling over into March; the catch turns that, and any number-format or index
        // error, into false.
        calendar.setLenient(false);
        
        try {
            // Validate start date
            String[] dateParts = startDate.split("-");
            // Requiring 4, 2 and 2 characters rejects shapes like "2013-1-100" that pass the
            // length-10 check.
            if (dateParts[0].length() != 4 || dateParts[1].length() != 2 || dateParts[2].length() != 2) {
                return false;
            }
            calendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
            calendar.getTime();
            
            // Validate end date
            dateParts = endDate.split("-");
            if (dateParts[0].length() != 4 || dateParts[1].length() != 2 || dateParts[2].length() != 2) {
                return false;
            }
            calendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
            calendar.getTime();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
