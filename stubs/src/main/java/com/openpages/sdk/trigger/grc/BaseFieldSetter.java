// Stand-in for the platform's BaseFieldSetter: a field and the value a lifecycle transition sets it to or compares it with (a fixed value or another field's).
package com.openpages.sdk.trigger.grc;

import com.openpages.sdk.trigger.TriggerUtil;

import java.text.ParseException;
import java.util.Date;

public class BaseFieldSetter {

    private final String field;
    private final String value;
    private final String valueFieldName;
    private final boolean append;
    private final boolean emptyCheck;

    BaseFieldSetter(String field, String value, String valueFieldName, boolean append, boolean emptyCheck) {
        this.field = field;
        this.value = value;
        this.valueFieldName = valueFieldName;
        this.append = append;
        this.emptyCheck = emptyCheck;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    /** The value appended to the initial text on a new line; a positive maximum cuts the result to that length. */
    public String getValue(String initialValue, int maxLength) {
        String result = initialValue == null || initialValue.isEmpty() ? value : initialValue + "\n" + value;
        return maxLength > 0 && result != null && result.length() > maxLength ? result.substring(0, maxLength) : result;
    }

    public boolean isValueAFieldName() {
        return valueFieldName != null && !valueFieldName.isEmpty();
    }

    public String getValueFieldName() {
        return valueFieldName;
    }

    public boolean isAppend() {
        return append;
    }

    /** True when the condition only asks whether the field is empty. */
    public boolean emptyCheck() {
        return emptyCheck;
    }

    public Double getDoubleValue() {
        return Double.valueOf(value);
    }

    public Integer getIntValue() {
        return Integer.valueOf(value);
    }

    /** The enumerated values of a multi-valued setter, comma-separated in the value. */
    public String[] getEnumValues() {
        String[] values = value.split(",");
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }

    public Date getSetterFieldDate() throws ParseException {
        return TriggerUtil.getSetterFieldDate(value);
    }
}
