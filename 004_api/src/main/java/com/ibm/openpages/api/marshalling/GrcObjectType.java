package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for grcObjectType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "grcObjectType", propOrder = { "fields", "typeDefinitionId", "isCheckOut", "isLocked", "primaryParentId" })
@XmlSeeAlso({ DocumentType.class })
public class GrcObjectType extends ResourceType {

    // Optional and null when absent. Check it before calling getField().
    protected FieldsType fields;
    // required plus nillable means a null value is written as an element marked xsi:nil rather
    // than left out, so the element is always present on output.
    @XmlElement(required = true, nillable = true)
    protected String typeDefinitionId;
    // isCheckOut and isLocked are boxed, so they are null when absent and omitted on output. Check
    // for null before unboxing.
    protected Boolean isCheckOut;
    protected Boolean isLocked;
    // Like typeDefinitionId, a null parent id is written as a nil element rather than omitted.
    @XmlElement(required = true, nillable = true)
    protected String primaryParentId;

    /**
     * Gets the value of the fields property.
     * 
     * @return possible object is {@link FieldsType }
     * 
     */
    public FieldsType getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     * 
     * @param value
     *            allowed object is {@link FieldsType }
     * 
     */
    public void setFields(FieldsType value) {
        fields = value;
    }

    /**
     * Gets the value of the typeDefinitionId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTypeDefinitionId() {
        return typeDefinitionId;
    }

    /**
     * Sets the value of the typeDefinitionId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTypeDefinitionId(String value) {
        typeDefinitionId = value;
    }

    /**
     * Gets the value of the isCheckOut property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isIsCheckOut() {
        return isCheckOut;
    }

    /**
     * Sets the value of the isCheckOut property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setIsCheckOut(Boolean value) {
        isCheckOut = value;
    }

    /**
     * Gets the value of the isLocked property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isIsLocked() {
        return isLocked;
    }

    /**
     * Sets the value of the isLocked property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setIsLocked(Boolean value) {
        isLocked = value;
    }

    /**
     * Gets the value of the primaryParentId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPrimaryParentId() {
        return primaryParentId;
    }

    /**
     * Sets the value of the primaryParentId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPrimaryParentId(String value) {
        primaryParentId = value;
    }

}
