package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for queryType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="queryType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="statement" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="skipCount" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
 *         &lt;element name="caseInsensitive" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="pageSize" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
 *         &lt;element name="maxRows" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
 *         &lt;element name="honorPrimary" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="includeLinks" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true" default="true"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryType", propOrder = {})
public class QueryType {

    // The empty propOrder matches the all group, so these elements may appear in any order. Access
    // is FIELD, so field names are element names.
    @XmlElement(required = true)
    protected String statement;
    // skipCount, pageSize and maxRows are nillable Integers. A null is written as an element with
    // xsi:nil="true" rather than omitted, and reads back as null. Unboxing a null throws
    // NullPointerException, so check before converting to int.
    @XmlElement(required = true, type = Integer.class, nillable = true)
    protected Integer skipCount;
    // caseInsensitive and honorPrimary are primitives, so absent elements read as false.
    protected boolean caseInsensitive;
    @XmlElement(required = true, type = Integer.class, nillable = true)
    protected Integer pageSize;
    @XmlElement(required = true, type = Integer.class, nillable = true)
    protected Integer maxRows;
    protected boolean honorPrimary;
    // includeLinks is a String, not a boolean. The constructor does not apply the defaultValue, so
    // a new instance holds null until set, and a null is written as a nil element.
    @XmlElement(required = true, defaultValue = "true", nillable = true)
    protected String includeLinks;

    /**
     * Gets the value of the statement property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStatement() {
        return statement;
    }

    /**
     * Sets the value of the statement property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStatement(String value) {
        this.statement = value;
    }

    /**
     * Gets the value of the skipCount property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getSkipCount() {
        return skipCount;
    }

    /**
     * Sets the value of the skipCount property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setSkipCount(Integer value) {
        this.skipCount = value;
    }

    /**
     * Gets the value of the caseInsensitive property.
     * 
     */
    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    /**
     * Sets the value of the caseInsensitive property.
     * 
     */
    public void setCaseInsensitive(boolean value) {
        this.caseInsensitive = value;
    }

    /**
     * Gets the value of the pageSize property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * Sets the value of the pageSize property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setPageSize(Integer value) {
        this.pageSize = value;
    }

    /**
     * Gets the value of the maxRows property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getMaxRows() {
        return maxRows;
    }

    /**
     * Sets the value of the maxRows property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setMaxRows(Integer value) {
        this.maxRows = value;
    }

    /**
     * Gets the value of the honorPrimary property.
     * 
     */
    public boolean isHonorPrimary() {
        return honorPrimary;
    }

    /**
     * Sets the value of the honorPrimary property.
     * 
     */
    public void setHonorPrimary(boolean value) {
        this.honorPrimary = value;
    }

    /**
     * Gets the value of the includeLinks property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIncludeLinks() {
        return includeLinks;
    }

    /**
     * Sets the value of the includeLinks property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setIncludeLinks(String value) {
        this.includeLinks = value;
    }

}
