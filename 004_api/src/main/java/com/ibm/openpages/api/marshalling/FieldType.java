package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for fieldType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldType", propOrder = { "id", "dataType", "name", "hasChanged" })
@XmlSeeAlso({ EnumAnswersFieldType.class, BooleanFieldType.class, IdFieldType.class, MultiEnumFieldType.class, EnumFieldType.class,
        ReferenceFieldType.class, FloatFieldType.class, CurrencyFieldType.class, IntegerFieldType.class, StringFieldType.class,
        DateFieldType.class })
public abstract class FieldType {

    // The class is abstract, so a field element can only be unmarshalled when xsi:type names one
    // of the subclasses listed in XmlSeeAlso. A new subclass must be added there or the context
    // will not know it.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String dataType;
    protected String name;
    // Boxed Boolean, so it is null when absent and omitted on output. Do not unbox it without a
    // null check.
    protected Boolean hasChanged;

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
     * Gets the value of the hasChanged property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isHasChanged() {
        return hasChanged;
    }

    /**
     * Sets the value of the hasChanged property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setHasChanged(Boolean value) {
        hasChanged = value;
    }

}
