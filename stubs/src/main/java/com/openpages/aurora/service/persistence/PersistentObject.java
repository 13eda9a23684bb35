// Stand-in for the platform's persistent object: one row of a store table, its attributes kept by name.
package com.openpages.aurora.service.persistence;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class PersistentObject implements Serializable {

    private HashMap<String, Object> attributes = new HashMap<>();

    private int count;

    /** The attribute that holds the row's id. */
    protected abstract String getIdAttribute();

    /** The id class the store hands out for new rows of this table. */
    protected abstract Class<? extends ObjectId> getIdClass();

    /** Reads an attribute by its name; derived and joined attributes are resolved by the subclass. */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /** The stored attributes themselves, without derived ones. */
    protected Map<String, Object> attributes() {
        return attributes;
    }

    /** The value a key lookup (getObject by attributes) compares; by default the attribute itself. */
    protected Object getKey(String name) {
        return getAttribute(name);
    }

    /** Brings attributes given in another form (flags, states) to the form this table keeps. */
    protected void normalize() {
    }

    /** Runs when the row is first stored, before it is kept. */
    protected void onCreate() {
    }

    /** Runs when the row is saved over the stored one, before it is kept. */
    protected void onUpdate() {
    }

    /** Number of rows the query matched before paging. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ObjectId getObjectId() {
        return getId(getIdAttribute(), getIdClass());
    }

    PersistentObject copy() {
        try {
            PersistentObject row = getClass().getDeclaredConstructor().newInstance();
            row.attributes = new HashMap<>(attributes);
            row.count = count;
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected <T extends ObjectId> T getId(String name, Class<T> type) {
        return toId(getAttribute(name), type);
    }

    protected String getString(String name) {
        Object value = getAttribute(name);
        return value == null ? null : value.toString();
    }

    protected Boolean getBooleanObject(String name) {
        return toBoolean(getAttribute(name));
    }

    protected boolean getBoolean(String name) {
        Boolean value = getBooleanObject(name);
        return value != null && value;
    }

    protected Integer getInteger(String name) {
        Object value = getAttribute(name);
        if (value instanceof ObjectId) {
            return (int) ((ObjectId) value).getId();
        }
        if (value instanceof String) {
            return Integer.valueOf(((String) value).trim());
        }
        return value == null ? null : ((Number) value).intValue();
    }

    protected int getInt(String name) {
        Integer value = getInteger(name);
        return value == null ? 0 : value;
    }

    protected Date getDate(String name) {
        return (Date) getAttribute(name);
    }

    /** An id of the given class for a value stored as any id, number or numeric text. */
    public static <T extends ObjectId> T toId(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        long id;
        if (value instanceof ObjectId) {
            id = ((ObjectId) value).getId();
        } else if (value instanceof Number) {
            id = ((Number) value).longValue();
        } else {
            id = new BigDecimal(value.toString().trim()).longValue();
        }
        try {
            Constructor<T> constructor = type.getConstructor(long.class);
            return constructor.newInstance(id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make " + type.getName() + " from " + value, e);
        }
    }

    /** Flags are kept as Boolean; 'Y'/'N', 1/0 and "true"/"false" are read as the same. */
    public static Boolean toBoolean(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        return text.equalsIgnoreCase("Y") || text.equals("1") || text.equalsIgnoreCase("true");
    }
}
