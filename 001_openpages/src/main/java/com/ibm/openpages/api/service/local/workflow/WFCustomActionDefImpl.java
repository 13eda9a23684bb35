/*
 * Describes a custom workflow action: the name of the class that implements it, a list of named
 * properties, and a flag for running it as the system. Jackson builds the property elements as
 * WFCustomPropertyImpl. The copy constructor clones each property, and freezing the action also
 * freezes every property. Reads go through an unmodifiable view, setProperties copies the caller's
 * list, and getProperty returns the first property whose name matches.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(Include.NON_NULL)
public class WFCustomActionDefImpl extends WFCacheableImpl implements IWFCustomActionDef, Serializable
{
    @JsonIgnore
    private static final long serialVersionUID = -1097064745528762361L;

    /**
     * contentAs makes Jackson create WFCustomPropertyImpl elements, which the cloning, freezing
     * and clearing code later casts each element to.
     */
    @JsonDeserialize(contentAs = WFCustomPropertyImpl.class)
    private List<IWFCustomProperty> properties = new ArrayList<IWFCustomProperty>();
    private String actionClass;

    /**
     * A Boolean, so an unset value stays null and NON_NULL leaves it out of JSON;
     * isExecuteAsSystem reads null as false.
     */
    private Boolean executeAsSystem;

    public WFCustomActionDefImpl()
    {
    }

    /**
     * Stores the caller's list reference directly; no read-only check is needed because a new
     * object starts writable.
     */
    public WFCustomActionDefImpl(String className, List<IWFCustomProperty> properties)
    {
        this.actionClass = className;
        this.properties = properties;
    }

    protected WFCustomActionDefImpl(WFCustomActionDefImpl from)
    {
        this();
        // Each property is cast to WFCustomPropertyImpl and cloned, so any other implementation
        // throws ClassCastException.
        properties = cloneList(from.properties, WFCustomPropertyImpl.class);
        actionClass = from.actionClass;
        // A Boolean is immutable, so sharing it with the source is enough.
        executeAsSystem = from.executeAsSystem;
    }

    /**
     * Creates a copy of this object with all the properties cloned.
     * 
     * @return {@link WFCustomActionDefImpl}
     */
    @Override
    public WFCustomActionDefImpl clone()
    {
        return new WFCustomActionDefImpl(this);
    }

    @Override
    @JsonIgnore
    public void setObjectInstanceReadOnly()
    {
        super.setObjectInstanceReadOnly();
        // Properties are frozen through a cast to WFCustomPropertyImpl, since the list's element
        // type is the interface.
        setObjectInstanceReadOnly(properties, WFCustomPropertyImpl.class);
    }

    @Override
    public boolean isExecuteAsSystem()
    {
        // Returns false both when the flag is null and when it is false.
        return executeAsSystem != null ? executeAsSystem.booleanValue() : false;
    }

    @Override
    public void setExecuteAsSystem(boolean executeAsSystem)
    {
        checkReadOnlyMode();
        this.executeAsSystem = executeAsSystem;
    }

    @Override
    public String getActionClass()
    {
        return actionClass;
    }

    @Override
    public void setActionClass(String className)
    {
        checkReadOnlyMode();
        this.actionClass = className;
    }

    @Override
    public List<IWFCustomProperty> getProperties()
    {
        // return unmodifiable list to protect this object from change in list in case this object is readonly
        return properties != null ? Collections.unmodifiableList(properties) : null;
    }

    @Override
    public void setProperties(List<IWFCustomProperty> properties)
    {
        checkReadOnlyMode();
        // Copied into a new list so the caller's later edits do not reach this object; null clears
        // the list.
        this.properties = properties != null ? new ArrayList<>(properties) : null;
    }

    @Override
    @JsonIgnore
    public IWFCustomProperty getProperty(String name)
    {
        // A null name throws. The scan calls equals on each property's name, so every stored
        // property must have a non-null name; with duplicate names, the first one in the list
        // wins.
        Check.checkNotNull(name, "Name cannot be null.");
        if (properties == null)
        {
            return null;
        }
        return properties.stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
    }

    @JsonIgnore(true)
    @Override
    public void addProperty(IWFCustomProperty property)
    {
        checkReadOnlyMode();
        Check.checkNotNull(property, "Property cannot be null.");
        // The list can be null after setProperties(null), so it is recreated before the add.
        if (properties == null)
        {
            properties = new ArrayList<>();
        }
        properties.add(property);
    }

    /**
     * Each property is cast to WFCustomPropertyImpl and clears its own field setters; a null list
     * is skipped.
     */
    public void clearAppProperties(boolean clearLabels)
    {
        if (properties != null)
        {
            properties.stream().forEach(e -> ((WFCustomPropertyImpl) e).clearAppProperties(clearLabels));
        }
    }
}
