package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ProcessTypeType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessTypeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="processTypeId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="defaultTimeSeconds" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="isMultipleInstance" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="isTerminateUponStart" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessTypeType", propOrder = { "processTypeId", "name", "description", "defaultTimeSeconds", "isMultipleInstance", "isTerminateUponStart" })
public class ProcessTypeType {

    // Access is FIELD, so field names are element names and the setters are bypassed during
    // unmarshalling. propOrder fixes the sequence order on output.
    @XmlElement(required = true)
    protected String processTypeId;
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String description;
    // An absent element leaves 0. No range check is applied, so negative values are stored as
    // given.
    protected int defaultTimeSeconds;
    // These field names begin with "is", so the XML elements are isMultipleInstance and
    // isTerminateUponStart and the getters become isIsMultipleInstance and isIsTerminateUponStart.
    // Dropping the prefix from a field would rename its element. Absent elements read as false.
    protected boolean isMultipleInstance;
    protected boolean isTerminateUponStart;

    /**
     * Gets the value of the processTypeId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProcessTypeId() {
        return processTypeId;
    }

    /**
     * Sets the value of the processTypeId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProcessTypeId(String value) {
        this.processTypeId = value;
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
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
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
     * @param value allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the defaultTimeSeconds property.
     * 
     */
    public int getDefaultTimeSeconds() {
        return defaultTimeSeconds;
    }

    /**
     * Sets the value of the defaultTimeSeconds property.
     * 
     */
    public void setDefaultTimeSeconds(int value) {
        this.defaultTimeSeconds = value;
    }

    /**
     * Gets the value of the isMultipleInstance property.
     * 
     */
    public boolean isIsMultipleInstance() {
        return isMultipleInstance;
    }

    /**
     * Sets the value of the isMultipleInstance property.
     * 
     */
    public void setIsMultipleInstance(boolean value) {
        this.isMultipleInstance = value;
    }

    /**
     * Gets the value of the isTerminateUponStart property.
     * 
     */
    public boolean isIsTerminateUponStart() {
        return isTerminateUponStart;
    }

    /**
     * Sets the value of the isTerminateUponStart property.
     * 
     */
    public void setIsTerminateUponStart(boolean value) {
        this.isTerminateUponStart = value;
    }

}
