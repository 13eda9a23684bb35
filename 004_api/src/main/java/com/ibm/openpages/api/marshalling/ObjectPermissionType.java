package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ObjectPermissionType complex type. The following
 * schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ObjectPermissionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="objectTypeId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="objectTypeName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="canRead" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
 *         &lt;element name="canWrite" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
 *         &lt;element name="canDelete" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
 *         &lt;element name="canAssociate" type="{http://www.w3.org/2001/XMLSchema}anyType"/>
 *         &lt;element name="rootFolderId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="rootFolderPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObjectPermissionType", propOrder = {
    
})
public class ObjectPermissionType {

    // Access is FIELD, so JAXB reads and writes these fields directly and never calls the setters.
    // Each field name is its XML element name, so renaming a field changes the wire format. The
    // empty propOrder matches the schema's all group, so these elements may appear in any order.
    @XmlElement(required = true)
    protected String id;
    // required = true only shapes the schema. The setters accept null and nothing in this class
    // rejects a missing value.
    @XmlElement(required = true)
    protected String objectTypeId;
    @XmlElement(required = true)
    protected String objectTypeName;
    // canRead through canAssociate are typed Object because the schema declares them anyType.
    // Unlike the boolean flags in ResourcePermissionType, the value here need not be a Boolean.
    // Callers must check its runtime type before treating it as a flag.
    @XmlElement(required = true)
    protected Object canRead;
    @XmlElement(required = true)
    protected Object canWrite;
    @XmlElement(required = true)
    protected Object canDelete;
    @XmlElement(required = true)
    protected Object canAssociate;
    // rootFolderId and rootFolderPath are set independently. Nothing here keeps them describing
    // the same folder.
    @XmlElement(required = true)
    protected String rootFolderId;
    @XmlElement(required = true)
    protected String rootFolderPath;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the objectTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectTypeId() {
        return objectTypeId;
    }

    /**
     * Sets the value of the objectTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectTypeId(String value) {
        this.objectTypeId = value;
    }

    /**
     * Gets the value of the objectTypeName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectTypeName() {
        return objectTypeName;
    }

    /**
     * Sets the value of the objectTypeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectTypeName(String value) {
        this.objectTypeName = value;
    }

    /**
     * Gets the value of the canRead property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getCanRead() {
        return canRead;
    }

    /**
     * Sets the value of the canRead property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setCanRead(Object value) {
        // Any object is stored as given, including null. No conversion to a boolean happens here.
        this.canRead = value;
    }

    /**
     * Gets the value of the canWrite property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getCanWrite() {
        return canWrite;
    }

    /**
     * Sets the value of the canWrite property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setCanWrite(Object value) {
        this.canWrite = value;
    }

    /**
     * Gets the value of the canDelete property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getCanDelete() {
        return canDelete;
    }

    /**
     * Sets the value of the canDelete property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setCanDelete(Object value) {
        this.canDelete = value;
    }

    /**
     * Gets the value of the canAssociate property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getCanAssociate() {
        return canAssociate;
    }

    /**
     * Sets the value of the canAssociate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setCanAssociate(Object value) {
        this.canAssociate = value;
    }

    /**
     * Gets the value of the rootFolderId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRootFolderId() {
        return rootFolderId;
    }

    /**
     * Sets the value of the rootFolderId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRootFolderId(String value) {
        this.rootFolderId = value;
    }

    /**
     * Gets the value of the rootFolderPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRootFolderPath() {
        return rootFolderPath;
    }

    /**
     * Sets the value of the rootFolderPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRootFolderPath(String value) {
        this.rootFolderPath = value;
    }

}
