package com.ibm.openpages.components.common.bean;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Transfer object for one choice of a drop down list in the UI
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class OptionBean {

    /**
     * Text shown for the choice
     */
    private String label;
    /**
     * Value sent back when the choice is picked
     */
    private String value;
    /**
     * System name of the enumerated value behind the choice, if any
     */
    private String name;
    private boolean selected;
    /**
     * Hidden enumerated values are sent too, flagged, so stored values still show
     */
    private boolean hidden;

    public OptionBean() {
    }

    public OptionBean(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public OptionBean(String label, String value, boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    public OptionBean(boolean hidden, String label, String value, String name) {
        this.hidden = hidden;
        this.label = label;
        this.value = value;
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
