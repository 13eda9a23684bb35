package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for ProcessInfoType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProcessInfoType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="processId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="processTypeId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="finished" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="createdOn" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="createdBy" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="status" type="{}ProcessStatusType"/>
 *         &lt;element name="parentProcessId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="percentComplete" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="childProcesses" type="{}ProcessInfoType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessInfoType", propOrder = { "processId", "name", "description", "processTypeId", "finished", "createdOn", "createdBy", "status", "parentProcessId", "percentComplete", "childProcesses" })
public class ProcessInfoType {

    // Access is FIELD, so field names are element names and the setters are bypassed during
    // unmarshalling. propOrder fixes the sequence order on output.
    @XmlElement(required = true)
    protected String processId;
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String description;
    @XmlElement(required = true)
    protected String processTypeId;
    // finished and percentComplete are primitives, so absent elements read as false and 0.
    // percentComplete has no range check, and any int, including negative values or values above
    // 100, is stored as given.
    protected boolean finished;
    // An XMLGregorianCalendar keeps the offset of the input text. A dateTime written without an
    // offset leaves the timezone undefined, so convert it with care.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createdOn;
    @XmlElement(required = true)
    protected String createdBy;
    // status is written as the enum constant's name. See ProcessStatusType.
    @XmlElement(required = true)
    protected ProcessStatusType status;
    // parentProcessId and childProcesses both describe the process tree. Nothing here keeps a
    // child's parentProcessId equal to this object's processId.
    @XmlElement(required = true)
    protected String parentProcessId;
    protected int percentComplete;
    // Each child is another ProcessInfoType, so the tree can nest to any depth. Code that walks it
    // must recurse or iterate over every level.
    protected List<ProcessInfoType> childProcesses;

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
     * Gets the value of the finished property.
     * 
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Sets the value of the finished property.
     * 
     */
    public void setFinished(boolean value) {
        this.finished = value;
    }

    /**
     * Gets the value of the createdOn property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getCreatedOn() {
        return createdOn;
    }

    /**
     * Sets the value of the createdOn property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setCreatedOn(XMLGregorianCalendar value) {
        this.createdOn = value;
    }

    /**
     * Gets the value of the createdBy property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets the value of the createdBy property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCreatedBy(String value) {
        this.createdBy = value;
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
     * Gets the value of the parentProcessId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParentProcessId() {
        return parentProcessId;
    }

    /**
     * Sets the value of the parentProcessId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParentProcessId(String value) {
        this.parentProcessId = value;
    }

    /**
     * Gets the value of the percentComplete property.
     * 
     */
    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * Sets the value of the percentComplete property.
     * 
     */
    public void setPercentComplete(int value) {
        this.percentComplete = value;
    }

    /**
     * Gets the value of the childProcesses property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the childProcesses property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getChildProcesses().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ProcessInfoType }
     * 
     * 
     */
    public List<ProcessInfoType> getChildProcesses() {
        // Created on first access, so the getter never returns null. A process whose children were
        // never requested marshals the same as one with an empty list: no childProcesses elements.
        if (childProcesses == null) {
            childProcesses = new ArrayList<ProcessInfoType>();
        }
        return this.childProcesses;
    }

}
