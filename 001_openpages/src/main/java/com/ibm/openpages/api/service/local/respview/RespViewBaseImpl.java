package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.respview.ILabel;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ISecurityService;
import com.openpages.sdk.OpenpagesSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Jackson reads and writes fields directly, ignoring getters and setters, and omits null fields.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class RespViewBaseImpl implements Serializable, AbstractRespViewNodeVisitor.IRespViewNode {
    private static final long serialVersionUID = -1392298837281005697L;

    public static final String PROP_LABELS = "labels";

    /**
     * Holds the names of properties changed since creation. It stays null until the first change.
     */
    Set<String> changedNames;
    @JsonIgnore
    protected transient IMetaDataService ms;
    @JsonIgnore
    protected transient ISecurityService ss;
    @JsonIgnore
    protected transient OpenpagesSession session;

    // This holds on to non-documented "extensions" provided by REST APIs
    @JsonIgnore
    protected Map<String, Object> other;

    @JsonIgnore
    private String i18NKey;

    @JsonIgnore
    private boolean isObjectInstanceReadOnly = false;

    String nameLabel;
    @JsonDeserialize(contentAs = LabelImpl.class)
    List<ILabel> nameLabels;

    public RespViewBaseImpl() {
    }

    /**
     * Services, key, changed names, extensions and labels are copied, but not the session or the
     * read-only flag, so a copy is writable. Collections are copied shallowly.
     */
    public RespViewBaseImpl(RespViewBaseImpl source) {
        this.ms = source.ms;
        this.ss = source.ss;
        this.i18NKey = source.i18NKey;

        if (source.changedNames != null) {
            this.changedNames = new HashSet<>(source.changedNames);
        }

        if (source.other != null) {
            this.other = new HashMap<>(source.other);
        }

        this.nameLabel = source.nameLabel;
        if (source.nameLabels != null) {
            this.nameLabels = new ArrayList<>(source.nameLabels);
        } 
    }

    @SuppressWarnings("unchecked")
    protected Set<String> getChangedProperties() {
        // Callers get a read-only view and never null.
        return changedNames != null ? Collections.unmodifiableSet(changedNames) : Collections.EMPTY_SET;
    }

    protected void propertyChanged(String propertyName) {
        // Every setter that records a change is therefore rejected on a read-only object.
        checkReadOnlyMode();
        if (changedNames == null)
            changedNames = new HashSet<>();
        changedNames.add(propertyName);
    }

    private void checkReadOnlyMode() {
        if (this.isObjectInstanceReadOnly) {
            throw new IllegalStateException(
                    "Access denied. Read-only object. Please clone this object to make it writable.");
        }
    }

    protected boolean isChanged(String propertyName) {
        return getChangedProperties().contains(propertyName);
    }

    protected void setSecurityService(ISecurityService ss) {
        this.ss = ss;
    }

    protected void setMetadataService(IMetaDataService ms) {
        this.ms = ms;
    }

    protected void setOpenpagesSession(OpenpagesSession session) {
        this.session = session;
    }

    public String getI18NKey() {
        return this.i18NKey;
    }

    void setI18NKey(String i18nKey) {
        this.i18NKey = i18nKey;
    }
    
    public boolean isObjectInstanceReadOnly() {
        return this.isObjectInstanceReadOnly;
    }

    void setObjectInstanceReadOnly() {
        this.isObjectInstanceReadOnly = true;
    }

    public String getNameLabel() {
        return nameLabel;
    }

    protected void setNameLabel(String nameLabel) {
        this.nameLabel = nameLabel;
    }

    public List<ILabel> getNameLabels() {
        // Returns a read-only view, or null when no labels are set.
        return nameLabels != null ? Collections.unmodifiableList(nameLabels) : null;
    }

    public void setNameLabels(List<ILabel> nameLabels) {
        propertyChanged(PROP_LABELS);
        // The list is copied, so later changes to the caller's list have no effect. A null
        // argument throws.
        this.nameLabels = new ArrayList<>(nameLabels);
    }

    public Object getAppProperty(String name) {
        Check.checkArgument(name != null && !name.isEmpty(), "Application Property name cannot be null or empty");
        Object value = null;
        if (other != null) {
            value = other.get(name);
        }
        return value;
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getAndCastAppProperty(String name, Class<T> type) {
        Object appProp = getAppProperty(name);
        T retVal = null;
        if (appProp != null) {
            // An exact or subtype match is returned as is. Integer widens to Long and Float to
            // Double; for example Integer 5 requested as Long gives 5L. Any other mismatch gives
            // null.
            retVal = type.isAssignableFrom(appProp.getClass()) ? (T) appProp : null;
            if (retVal == null) {
                if (type == Long.class && appProp instanceof Integer) {
                    retVal = (T) Long.valueOf(((Integer) appProp).longValue());
                } else if (type == Double.class && appProp instanceof Float) {
                    retVal = (T) Double.valueOf(((Float) appProp).floatValue());
                }
            }
        }
        return retVal;
    }

    @JsonAnyGetter
    public Map<String, Object> any() {
        // Jackson writes these as top-level properties. Entries with null values are left out of a
        // copy, and null is returned when no extensions exist.
        Map<String, Object> anyValues = other;
        if (other != null) {
            anyValues = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : other.entrySet()) {
                if (entry.getValue() != null) {
                    anyValues.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return anyValues;
    }

    /**
     * This adds any "extra" attribute or element, unknown within this API, to the
     * JSON object.
     * 
     * @param name  is the name of the attribute or element
     * @param value is the value to be set for the attribute or element. If the
     *              value is a Map, it will translate to a nested JSON element, which
     *              might itself have nested elements/attributes. If a List is given
     *              in the value, this will result in a repeating list of elements
     *              all with the given name attribute.
     */
    @JsonAnySetter
    public void setAppProperty(String name, Object value) {
        // A read-only object rejects extensions, including any Jackson tries to set while reading
        // JSON.
        checkReadOnlyMode();
        Check.checkArgument(name != null && !name.isEmpty(), "Application Property name cannot be null or empty");
        if (this.other == null) {
            this.other = new HashMap<String, Object>();
        }
        this.other.put(name, value);
    }

    /**
     * Determines if this object has an entry of the given property name
     * 
     * @param name is the name of the property we want to look for.
     * @return true if there is an entry of the given property, false otherwise.
     */
    public boolean hasAppProperty(String name) {
        // True even when the stored value is null. getAppProperty returns null both for that case
        // and for a missing name.
        return ((other != null) && (other.keySet().contains(name)));
    }
}
