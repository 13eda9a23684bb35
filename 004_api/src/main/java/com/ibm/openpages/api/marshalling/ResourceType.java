package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Contains the values for meta data that is the same for all objects and folders.
 * 
 * <p>Java class for resourceType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="resourceType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com/hateoas/}typeSupport">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="path" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="isFolder" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="creationDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="modifiedDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parentFolderId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="creator" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="lastModifiedBy" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceType", propOrder = { "name", "id", "path", "isFolder", "creationDate", "modifiedDate",
		"description", "parentFolderId", "creator", "lastModifiedBy" })
@XmlSeeAlso({ FolderType.class, GrcObjectType.class })
public abstract class ResourceType extends com.ibm.openpages.api.hateoas.TypeSupport {

	/** Textual name of the resource **/
	@XmlElement(required = true)
	protected String name;

	/** First class unique identifier for the resource **/
	@XmlElement(required = true)
	protected String id;

	/** Logical path in the open pages hierarchical tree **/
	protected String path;

	/** True if the resource is a folder type. False otherwise **/
	protected Boolean isFolder;

	/** Resource creation date and time **/
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar creationDate;

	/** Resource modification date and time **/
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar modifiedDate;

	/** Textual description **/
	protected String description;

	/** Identifier of the parent folder **/
	@XmlElement(required = true, nillable = true)
	protected String parentFolderId;

	/** User name of creator, no namespace, ie no security domain **/
	protected String creator;

	/** User name of last modifier, no namespace, ie no security domain **/
	protected String lastModifiedBy;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		// The schema marks name as required, but nothing here checks it. A null name is simply
		// left out when marshalled, and the output only fails if a schema is set on the marshaller
		// for validation.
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
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		// Same rule as name: id is required by the schema, yet a null value is only caught if the
		// marshaller validates against it.
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the path property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the value of the path property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPath(String value) {
		this.path = value;
	}

	/**
	 * Gets the value of the isFolder property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIsFolder() {
		// Returns the Boolean wrapper, so this is null whenever the optional isFolder element was
		// absent. Unboxing it straight into a boolean then throws NullPointerException.
		return isFolder;
	}

	/**
	 * Sets the value of the isFolder property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setIsFolder(Boolean value) {
		// A null value leaves isFolder out of the XML entirely, which the schema allows because
		// the element is optional.
		this.isFolder = value;
	}

	/**
	 * Gets the value of the creationDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getCreationDate() {
		return creationDate;
	}

	/**
	 * Sets the value of the creationDate property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setCreationDate(XMLGregorianCalendar value) {
		// Stores the caller's calendar object itself, and XMLGregorianCalendar is mutable, so
		// later changes to that object show up here. Null leaves the optional element out.
		this.creationDate = value;
	}

	/**
	 * Gets the value of the modifiedDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Sets the value of the modifiedDate property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setModifiedDate(XMLGregorianCalendar value) {
		this.modifiedDate = value;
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
	 * Gets the value of the parentFolderId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParentFolderId() {
		// Unlike the optional fields, parentFolderId is required and nillable. A null value is
		// written as an element with xsi:nil="true" instead of being dropped, so readers can tell
		// a resource with no parent from a missing field.
		return parentFolderId;
	}

	/**
	 * Sets the value of the parentFolderId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setParentFolderId(String value) {
		this.parentFolderId = value;
	}

	/**
	 * Gets the value of the creator property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * Sets the value of the creator property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCreator(String value) {
		this.creator = value;
	}

	/**
	 * Gets the value of the lastModifiedBy property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	/**
	 * Sets the value of the lastModifiedBy property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setLastModifiedBy(String value) {
		this.lastModifiedBy = value;
	}

}
