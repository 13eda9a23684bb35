package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ResourcePermissionType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ResourcePermissionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="folderId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="securityPrincipal" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="canRead" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canWrite" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canDelete" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="canAssociate" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResourcePermissionType", propOrder = {})
public class ResourcePermissionType {

    // The empty propOrder matches the all group, so elements may appear in any order. Access is
    // FIELD, so field names are element names.
    @XmlElement(required = true)
    protected String folderId;
    // securityPrincipal is stored as given. Nothing here checks its format.
    @XmlElement(required = true)
    protected String securityPrincipal;
    // These flags are primitives, unlike the Object-typed flags of ObjectPermissionType. A missing
    // element reads as false, indistinguishable from an explicit false.
    protected boolean canRead;
    protected boolean canWrite;
    protected boolean canDelete;
    protected boolean canAssociate;

    /**
     * Gets the value of the folderId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFolderId() {
        return folderId;
    }

    /**
     * Sets the value of the folderId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFolderId(String value) {
        this.folderId = value;
    }

    /**
     * Gets the value of the securityPrincipal property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSecurityPrincipal() {
        return securityPrincipal;
    }

    /**
     * Sets the value of the securityPrincipal property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSecurityPrincipal(String value) {
        this.securityPrincipal = value;
    }

    /**
     * Gets the value of the canRead property.
     * 
     */
    public boolean isCanRead() {
        return canRead;
    }

    /**
     * Sets the value of the canRead property.
     * 
     */
    public void setCanRead(boolean value) {
        this.canRead = value;
    }

    /**
     * Gets the value of the canWrite property.
     * 
     */
    public boolean isCanWrite() {
        return canWrite;
    }

    /**
     * Sets the value of the canWrite property.
     * 
     */
    public void setCanWrite(boolean value) {
        this.canWrite = value;
    }

    /**
     * Gets the value of the canDelete property.
     * 
     */
    public boolean isCanDelete() {
        return canDelete;
    }

    /**
     * Sets the value of the canDelete property.
     * 
     */
    public void setCanDelete(boolean value) {
        this.canDelete = value;
    }

    /**
     * Gets the value of the canAssociate property.
     * 
     */
    public boolean isCanAssociate() {
        return canAssociate;
    }

    /**
     * Sets the value of the canAssociate property.
     * 
     */
    public void setCanAssociate(boolean value) {
        this.canAssociate = value;
    }

}
