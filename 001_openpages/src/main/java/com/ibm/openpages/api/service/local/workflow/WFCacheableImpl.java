/*
 * Base for workflow objects that can be frozen into a read-only state and deep-copied. One flag,
 * which only ever changes from false to true in this class, makes checkReadOnlyMode throw
 * IllegalStateException. Subclasses call checkReadOnlyMode in their mutators and override
 * setObjectInstanceReadOnly so that it also freezes their children. The static helpers freeze or
 * copy a single object, a list or a map, and return early when given null. Jackson reads and
 * writes fields directly and leaves out the flag.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link IWFCacheable} implementation.
 */
@JsonInclude(Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public abstract class WFCacheableImpl implements Serializable, IWFCacheable
{
    private static final long serialVersionUID = 8938864475941887186L;

    /**
     * Left out of JSON, so a deserialized object starts out writable.
     */
    @JsonIgnore
    private boolean isObjectInstanceReadOnly = false;

    public WFCacheableImpl()
    {
    }

    /**
     * Creates an empty WFCacheableImpl. Should always be at the most sub class implementation and each sub-class
     * copies its own member variables directly.
     * 
     * @param from {@link WFCacheableImpl}
     */
    protected WFCacheableImpl(WFCacheableImpl from)
    {
        // Copies no state, and the flag starts false, so a clone is writable even when its source
        // is read-only.
        this();
    }

    /**
     * Clones this WFCacheableImpl.
     * 
     * @return {@link WFCacheableImpl}
     */
    @Override
    abstract public WFCacheableImpl clone();

    @Override
    @JsonIgnore
    public boolean isObjectInstanceReadOnly()
    {
        return isObjectInstanceReadOnly;
    }

    @Override
    @JsonIgnore
    public void setObjectInstanceReadOnly()
    {
        // Nothing in this class resets the flag, so freezing cannot be undone; a writable copy has
        // to come from clone.
        isObjectInstanceReadOnly = true;
    }

    protected void checkReadOnlyMode()
    {
        // Subclasses call this at the start of every mutator, so that a frozen object throws
        // before anything changes.
        if (isObjectInstanceReadOnly)
        {
            throw new IllegalStateException("Access denied. Read-only object. Please clone this object to make it writable.");
        }
    }

    public static void setObjectInstanceReadOnly(IWFCacheable field)
    {
        if (field != null)
        {
            field.setObjectInstanceReadOnly();
        }
    }

    public static <I extends IWFCacheable> void setObjectInstanceReadOnly(List<I> field)
    {
        if (field != null)
        {
            // A null list is ignored, but a null item inside the list would throw
            // NullPointerException.
            field.forEach(item -> item.setObjectInstanceReadOnly());
        }
    }

    // For case when the list items are not casted as IWFCacheables (i.e. WFFieldSetterImpl items)
    public static <I> void setObjectInstanceReadOnly(List<I> field, Class<? extends IWFCacheable> clazz)
    {
        if (field != null)
        {
            // clazz.cast throws ClassCastException for any item that is not an instance of clazz.
            field.forEach(item -> clazz.cast(item).setObjectInstanceReadOnly());
        }
    }

    // For case when the list items are not casted as IWFCacheables (i.e. WFFieldSetterImpl items)
    public static <I> List<I> cloneList(List<I> source, Class<? extends IWFCacheable> clazz)
    {
        // Returns null for null input and a new empty list for an empty source; each item is cast
        // to clazz, cloned, and cast back unchecked to I.
        if (source == null)
        {
            return null;
        }
        List<I> target = new ArrayList<>();
        source.forEach(item -> target.add((I) clazz.cast(item).clone()));
        return target;
    }

    public static <I extends IWFCacheable> List<I> cloneList(List<I> source)
    {
        if (source == null)
        {
            return null;
        }
        List<I> target = new ArrayList<>();
        // Gives a new list of cloned items, so the copy and the source share no elements.
        source.forEach(item -> target.add((I) item.clone()));
        return target;
    }

    public static <K, V> Map<K, V> cloneMap(Map<K, V> source)
    {
        if (source == null)
        {
            return null;
        }
        // Shallow copy: keys and values are shared with the source, and the result is always a
        // HashMap whatever type the source map was.
        Map<K, V> target = new HashMap<>();
        target.putAll(source);
        return target;
    }

    public static <T extends IWFCacheable> T cloneWFObject(T source)
    {
        if (source == null)
        {
            return null;
        }
        // clone is declared to return an IWFCacheable, so the cast back to T is unchecked.
        return (T) source.clone();
    }
}
