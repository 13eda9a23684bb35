package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for ProcessLogType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessLogType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="processLogId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="processId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="status" type="{}ProcessStatusType"/>
 *         &lt;element name="statusMessage" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="startTime" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="endTime" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="errorMessageId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localizedStatus" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessLogType", propOrder = { "processLogId", "processId", "status", "statusMessage", "startTime", "endTime", "errorMessageId", "localizedStatus" })
public class ProcessLogType {

    // Access is FIELD, so field names are element names and the setters are bypassed during
    // unmarshalling. propOrder fixes the sequence order on output.
    @XmlElement(required = true)
    protected String processLogId;
    @XmlElement(required = true)
    protected String processId;
    // status and localizedStatus are separate fields. Setting one does not update the other.
    @XmlElement(required = true)
    protected ProcessStatusType status;
    @XmlElement(required = true)
    protected String statusMessage;
    // startTime and endTime are set independently. Nothing here ensures endTime is not earlier
    // than startTime.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTime;
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endTime;
    // errorMessageId is stored as given. This class does not relate it to status.
    @XmlElement(required = true)
    protected String errorMessageId;
    @XmlElement(required = true)
    protected String localizedStatus;

    /**
     * Gets the value of the processLogId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProcessLogId() {
        return processLogId;
    }

    /**
     * Sets the value of the processLogId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProcessLogId(String value) {
        this.processLogId = value;
    }

    /**
     * Gets the value of the processId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProcessId() {
        return processId;
    }

    /**
     * Sets the value of the processId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProcessId(String value) {
        this.processId = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return possible object is {@link ProcessStatusType }
     * 
     */
    public ProcessStatusType getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value allowed object is {@link ProcessStatusType }
     * 
     */
    public void setStatus(ProcessStatusType value) {
        this.status = value;
    }

    /**
     * Gets the value of the statusMessage property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Sets the value of the statusMessage property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStatusMessage(String value) {
        this.statusMessage = value;
    }

    /**
     * Gets the value of the startTime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setStartTime(XMLGregorianCalendar value) {
        this.startTime = value;
    }

    /**
     * Gets the value of the endTime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getEndTime() {
        return endTime;
    }

    /**
     * Sets the value of the endTime property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setEndTime(XMLGregorianCalendar value) {
        this.endTime = value;
    }

    /**
     * Gets the value of the errorMessageId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getErrorMessageId() {
        return errorMessageId;
    }

    /**
     * Sets the value of the errorMessageId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setErrorMessageId(String value) {
        this.errorMessageId = value;
    }

    /**
     * Gets the value of the localizedStatus property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLocalizedStatus() {
        return localizedStatus;
    }

    /**
     * Sets the value of the localizedStatus property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLocalizedStatus(String value) {
        this.localizedStatus = value;
    }

}
