/*
 * Keeps the ordered list of configuration items for a scheduled job, each with a job id, field
 * name, type, value and encrypted flag. Items are added either as ready-made objects or built from
 * raw values, and a lookup by field name returns the first match. Jackson works on the fields and
 * treats list elements as SchedJobConfigurationItemImpl. None of the mutators call
 * checkReadOnlyMode, and clone goes through the copy constructor, which clones each item.
 */
package com.ibm.openpages.api.service.local.scheduler;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.ISchedJobConfiguration;
import com.ibm.openpages.api.scheduler.ISchedJobConfigurationItem;
import com.ibm.openpages.api.service.local.workflow.WFObjectBaseImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal version of the ISchedJobConfiguration interface.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SchedJobConfigurationImpl extends WFObjectBaseImpl implements ISchedJobConfiguration, Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -4781064555899764661L;
    /**
     * contentAs is set for both directions so JSON elements are read and written as
     * SchedJobConfigurationItemImpl, not as the interface.
     */
    @JsonDeserialize(contentAs = SchedJobConfigurationItemImpl.class)
    @JsonSerialize(contentAs = SchedJobConfigurationItemImpl.class)
    private List<ISchedJobConfigurationItem> configurationItems = new ArrayList<>();
    
    /**
     * No-arg constructor for Jackson
     */
    public SchedJobConfigurationImpl() {
    }

    /**
     * Creates an updatable clone.
     */
    protected SchedJobConfigurationImpl(SchedJobConfigurationImpl base) {        
        // Only the items are carried over; each one is replaced by the result of its own clone().
        // The base class is set up by its no-arg constructor, not from base.
        this.configurationItems = new ArrayList<>();
        for (ISchedJobConfigurationItem configItem : base.configurationItems) {
            this.configurationItems.add(configItem.clone());
        }
    }


	@Override
	public List<ISchedJobConfigurationItem> getConfigurationItems() {
		// Returns the live list, so callers can add or remove items directly.
		return configurationItems;
	}

	@Override
	public ISchedJobConfigurationItem getConfigurationItem(String name) {
		ISchedJobConfigurationItem  item = null;
		try {
			// Returns the first item whose field name equals name. For items "host" and "port",
			// "port" returns the second item, and "user" finds nothing, so get() throws
			// NoSuchElementException and the catch leaves null. An item with a null field name
			// ahead of the match also throws inside the filter, which likewise ends in null.
			item = configurationItems.stream().filter(e->e.getFieldName().equals(name)).findFirst().get();
		} catch (Exception e) {
			
		}
		return item;
	}

	@Override
	public void setConfigurationItems(List<ISchedJobConfigurationItem> list) {
		// Stored without copying, so later changes to the caller's list show up here.
		this.configurationItems=list;

	}

	@Override
	public void addConfigurationItem(Id jobId, String name, String type, String value, boolean isEncrypted) {
		
		// A new item is built from the raw values. A duplicate name is not rejected, and
		// getConfigurationItem then returns whichever copy comes first.
		SchedJobConfigurationItemImpl configurationItem = new SchedJobConfigurationItemImpl();
		configurationItem.setJobId(jobId);
		configurationItem.setFieldName(name);
		configurationItem.setFieldType(type);
		configurationItem.setFieldValue(value);
		configurationItem.setEncrypted(isEncrypted);	
		
		configurationItems.add(configurationItem);
	}

	@Override
	public void addConfigurationItem(ISchedJobConfigurationItem configurationItem) {
		configurationItems.add(configurationItem);
	}

	/**
     * {@inheritDoc}
     */    
    @Override
    public String toString() {
        // For two items a and b the output is
        // "SchedJobConfigurationImpl{\nconfigurationItems=[\n{a}\n{b}\n]}".
        StringBuilder stringBuilder = new StringBuilder(
            "SchedJobConfigurationImpl{\n"
            )
            .append("configurationItems=[\n");

        configurationItems.forEach( c -> {
            stringBuilder.append('{').append(c.toString()).append("}\n");
            } );

        stringBuilder.append("]}");
        
        return stringBuilder.toString();
    }
    
    /**
     * Creates a clone of this object that is updatable.
     */
    @Override
    public SchedJobConfigurationImpl clone() {
        return new SchedJobConfigurationImpl(this);
    }

}
