package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains the definition of a search from the client application.
 * 
 * <p>Java class for SearchType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SearchType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="q" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="searchId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="types" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="mode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="page" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="pageSize" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="fot" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="fur" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="fdt" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ffp" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="fmt" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SearchType", propOrder = { "q", "searchId", "types", "mode", "page", "pageSize", "fot", "fur", "fdt",
		"ffp", "fmt" })
public class SearchType {

	/** Search expression **/
	@XmlElement(required = true)
	protected String q;

	/** Identifier of a saved search **/
	@XmlElement(required = true, nillable = true)
	protected String searchId;

	/** Object types and values to be searched and returned. Comma separated list **/
	@XmlElement(required = true, nillable = true)
	protected String types;

	/** Search option values, comma separated in the required order **/
	@XmlElement(required = true, nillable = true)
	protected String mode;

	/** Requested page number **/
	@XmlElement(required = true, type = Integer.class, nillable = true)
	protected Integer page;

	/** Number of records per page retrieved from the application server **/
	@XmlElement(required = true, type = Integer.class, nillable = true)
	protected Integer pageSize;

	/** Filter for specific target object types **/
	@XmlElement(required = true, nillable = true)
	protected String fot;

	/** Filter for specific parent folder name **/
	@XmlElement(required = true, nillable = true)
	protected String fur;

	/** Filter for specific record creation date **/
	@XmlElement(required = true, nillable = true)
	protected String fdt;

	/** Filter for folders to exclude from search **/
	@XmlElement(required = true, nillable = true)
	protected String ffp;

	/** Filter for specific modification date **/
	@XmlElement(required = true, nillable = true)
	protected String fmt;

	/**
	 * Gets the value of the q property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getQ() {
		// q is required and, unlike every other field in this class, not nillable. A null q drops
		// the element entirely instead of writing xsi:nil.
		return q;
	}

	/**
	 * Sets the value of the q property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setQ(String value) {
		this.q = value;
	}

	/**
	 * Gets the value of the searchId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSearchId() {
		// The remaining fields are required but nillable, so each element is always written. Null
		// becomes an element with xsi:nil="true", which lets a request state that no value is
		// given.
		return searchId;
	}

	/**
	 * Sets the value of the searchId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSearchId(String value) {
		this.searchId = value;
	}

	/**
	 * Gets the value of the types property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTypes() {
		// Held as one comma separated string, and splitting and trimming are left to whoever reads
		// it.
		return types;
	}

	/**
	 * Sets the value of the types property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setTypes(String value) {
		this.types = value;
	}

	/**
	 * Gets the value of the mode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Sets the value of the mode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMode(String value) {
		this.mode = value;
	}

	/**
	 * Gets the value of the page property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPage() {
		// page and pageSize are Integer rather than int so they can be null and marshal as
		// xsi:nil. An int would always send 0.
		return page;
	}

	/**
	 * Sets the value of the page property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setPage(Integer value) {
		// No range check: zero or negative page numbers are passed through unchanged.
		this.page = value;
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
		// No range check either, so a zero or negative page size is passed on as given.
		this.pageSize = value;
	}

	/**
	 * Gets the value of the fot property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFot() {
		return fot;
	}

	/**
	 * Sets the value of the fot property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFot(String value) {
		// Filters are free text, and nothing here checks that the named object types or folders
		// exist.
		this.fot = value;
	}

	/**
	 * Gets the value of the fur property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFur() {
		return fur;
	}

	/**
	 * Sets the value of the fur property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFur(String value) {
		this.fur = value;
	}

	/**
	 * Gets the value of the fdt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFdt() {
		// fdt and fmt are plain strings, and no date format is parsed or checked here.
		return fdt;
	}

	/**
	 * Sets the value of the fdt property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFdt(String value) {
		this.fdt = value;
	}

	/**
	 * Gets the value of the ffp property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFfp() {
		return ffp;
	}

	/**
	 * Sets the value of the ffp property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFfp(String value) {
		this.ffp = value;
	}

	/**
	 * Gets the value of the fmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFmt() {
		return fmt;
	}

	/**
	 * Sets the value of the fmt property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFmt(String value) {
		this.fmt = value;
	}

}
