package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for enumValueType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enumValueType", propOrder = { "id", "name", "localizedLabel", "localizedLabels", "index", "hidden" })
@XmlSeeAlso({EnumAnswerType.class})
public class EnumValueType {

    // required only marks the element as mandatory in the schema. JAXB does not reject a missing
    // id on unmarshal unless a schema is set on the unmarshaller, so this can still be null.
    @XmlElement(required = true)
    protected String id;
    protected String name;
    protected String localizedLabel;
    @XmlElement(required = true)
    protected EnumValueType.LocalizedLabels localizedLabels;
    // Boxed, so an absent index stays null and is left out on output.
    protected Integer index;
    // Primitive, so a missing element reads as false and false is always written. Absent and
    // explicit false cannot be told apart.
    protected boolean hidden;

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
     * @return possible object is {@link EnumValueType.LocalizedLabels }
     * 
     */
    public EnumValueType.LocalizedLabels getLocalizedLabels() {
        return localizedLabels;
    }

    /**
     * Sets the value of the localizedLabels property.
     * 
     * @param value
     *            allowed object is {@link EnumValueType.LocalizedLabels }
     * 
     */
    public void setLocalizedLabels(EnumValueType.LocalizedLabels value) {
        localizedLabels = value;
    }

    /**
     * Gets the value of the index property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setIndex(Integer value) {
        index = value;
    }

    /**
     * Gets the value of the hidden property.
     * 
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Sets the value of the hidden property.
     * 
     */
    public void setHidden(boolean value) {
        hidden = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "localizedLabel" })
    public static class LocalizedLabels {

        // Bound by field, so JAXB fills this list directly while unmarshalling. It stays null
        // until the getter is called or an element is read.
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
            // Created on first call, so callers never get null, even on a read-only call. An
            // absent wrapper element still leaves the enclosing localizedLabels field null. An
            // empty list writes no localizedLabel elements.
            if (localizedLabel == null) {
                localizedLabel = new ArrayList<LocalizedLabelType>();
            }
            return this.localizedLabel;
        }

    }

}
