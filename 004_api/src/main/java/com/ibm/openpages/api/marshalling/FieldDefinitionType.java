package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for fieldDefinitionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldDefinitionType", propOrder = {

})
public class FieldDefinitionType {

    // The empty propOrder makes the children an unordered group. They may arrive in any order,
    // each at most once. required is not enforced on unmarshal unless a schema is set, so any of
    // these fields can be null.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String name;
    // The single label and the localizedLabels list are separate elements. Nothing in this class
    // keeps them consistent, so set both when building one.
    @XmlElement(required = true)
    protected String localizedLabel;
    @XmlElement(required = true)
    protected FieldDefinitionType.LocalizedLabels localizedLabels;
    // Same as the label pair: the single guidance string and the localizedGuidances list are set
    // independently.
    @XmlElement(required = true)
    protected String localizedGuidance;
    @XmlElement(required = true)
    protected FieldDefinitionType.LocalizedGuidances localizedGuidances;
    // A plain string. No check against a set of known data types is made here.
    @XmlElement(required = true)
    protected String dataType;
    // required, computed and readOnly are primitives, so each reads as false when its element is
    // absent and is always written.
    protected boolean required;
    @XmlElement(required = true)
    protected String description;
    protected boolean computed;
    protected boolean readOnly;
    // Both wrappers may be null after unmarshal despite required. Check the wrapper before calling
    // its list getter.
    @XmlElement(required = true)
    protected FieldDefinitionType.Dependencies dependencies;
    @XmlElement(required = true)
    protected FieldDefinitionType.EnumValues enumValues;

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        id = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        name = value;
    }

    /**
     * Gets the value of the localizedLabel property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLocalizedLabel() {
        return localizedLabel;
    }

    /**
     * Sets the value of the localizedLabel property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLocalizedLabel(String value) {
        localizedLabel = value;
    }

    /**
     * Gets the value of the localizedLabels property.
     * 
     * @return possible object is {@link FieldDefinitionType.LocalizedLabels }
     * 
     */
    public FieldDefinitionType.LocalizedLabels getLocalizedLabels() {
        return localizedLabels;
    }

    /**
     * Sets the value of the localizedLabels property.
     * 
     * @param value
     *            allowed object is {@link FieldDefinitionType.LocalizedLabels }
     * 
     */
    public void setLocalizedLabels(FieldDefinitionType.LocalizedLabels value) {
        localizedLabels = value;
    }

    /**
     * Gets the value of the localizedGuidance property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLocalizedGuidance() {
        return localizedGuidance;
    }

    /**
     * Sets the value of the localizedGuidance property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLocalizedGuidance(String value) {
        localizedGuidance = value;
    }

    /**
     * Gets the value of the localizedGuidances property.
     * 
     * @return possible object is {@link FieldDefinitionType.LocalizedGuidances }
     * 
     */
    public FieldDefinitionType.LocalizedGuidances getLocalizedGuidances() {
        return localizedGuidances;
    }

    /**
     * Sets the value of the localizedGuidances property.
     * 
     * @param value
     *            allowed object is {@link FieldDefinitionType.LocalizedGuidances }
     * 
     */
    public void setLocalizedGuidances(FieldDefinitionType.LocalizedGuidances value) {
        localizedGuidances = value;
    }

    /**
     * Gets the value of the dataType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDataType(String value) {
        dataType = value;
    }

    /**
     * Gets the value of the required property.
     * 
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets the value of the required property.
     * 
     */
    public void setRequired(boolean value) {
        required = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        description = value;
    }

    /**
     * Gets the value of the computed property.
     * 
     */
    public boolean isComputed() {
        return computed;
    }

    /**
     * Sets the value of the computed property.
     * 
     */
    public void setComputed(boolean value) {
        computed = value;
    }

    /**
     * Gets the value of the readOnly property.
     * 
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Sets the value of the readOnly property.
     * 
     */
    public void setReadOnly(boolean value) {
        readOnly = value;
    }

    /**
     * Gets the value of the dependencies property.
     * 
     * @return possible object is {@link FieldDefinitionType.Dependencies }
     * 
     */
    public FieldDefinitionType.Dependencies getDependencies() {
        return dependencies;
    }

    /**
     * Sets the value of the dependencies property.
     * 
     * @param value
     *            allowed object is {@link FieldDefinitionType.Dependencies }
     * 
     */
    public void setDependencies(FieldDefinitionType.Dependencies value) {
        dependencies = value;
    }

    /**
     * Gets the value of the enumValues property.
     * 
     * @return possible object is {@link FieldDefinitionType.EnumValues }
     * 
     */
    public FieldDefinitionType.EnumValues getEnumValues() {
        return enumValues;
    }

    /**
     * Sets the value of the enumValues property.
     * 
     * @param value
     *            allowed object is {@link FieldDefinitionType.EnumValues }
     * 
     */
    public void setEnumValues(FieldDefinitionType.EnumValues value) {
        enumValues = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "dependency" })
    public static class Dependencies {

        // Filled by JAXB through the field. The getter below supplies an empty list when no
        // dependency element was read.
        protected List<FieldDependencyType> dependency;

        /**
         * Gets the value of the dependency property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the dependency property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getDependency().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link FieldDependencyType }
         * 
         * 
         */
        public List<FieldDependencyType> getDependency() {
            // Lazily created, so callers never see null. An empty list writes no dependency
            // elements.
            if (dependency == null) {
                dependency = new ArrayList<FieldDependencyType>();
            }
            return this.dependency;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "enumValue" })
    public static class EnumValues {

        // nillable lets an element with xsi:nil become a null entry, so the list can hold nulls
        // and iteration must check each entry. A null entry added here is written as a nil
        // element.
        @XmlElement(nillable = true)
        protected List<EnumValueType> enumValue;

        /**
         * Gets the value of the enumValue property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the enumValue property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getEnumValue().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link EnumValueType }
         * 
         * 
         */
        public List<EnumValueType> getEnumValue() {
            // Never returns null. Null entries inside the list are still possible, as noted on the
            // field.
            if (enumValue == null) {
                enumValue = new ArrayList<EnumValueType>();
            }
            return this.enumValue;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "localizedGuidance" })
    public static class LocalizedGuidances {

        // Guidance entries reuse LocalizedLabelType, the same element type as the labels list.
        protected List<LocalizedLabelType> localizedGuidance;

        /**
         * Gets the value of the localizedGuidance property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the localizedGuidance property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getLocalizedGuidance().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link LocalizedLabelType }
         * 
         * 
         */
        public List<LocalizedLabelType> getLocalizedGuidance() {
            // Lazily created. An empty list writes no localizedGuidance elements.
            if (localizedGuidance == null) {
                localizedGuidance = new ArrayList<LocalizedLabelType>();
            }
            return this.localizedGuidance;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "localizedLabel" })
    public static class LocalizedLabels {

        protected List<LocalizedLabelType> localizedLabel;

        /**
         * Gets the value of the localizedLabel property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the localizedLabel property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getLocalizedLabel().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link LocalizedLabelType }
         * 
         * 
         */
        public List<LocalizedLabelType> getLocalizedLabel() {
            // Lazily created. An empty list writes no localizedLabel elements.
            if (localizedLabel == null) {
                localizedLabel = new ArrayList<LocalizedLabelType>();
            }
            return this.localizedLabel;
        }

    }

}
