package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains information about a single search result.
 * 
 * <p>Java class for SearchResultType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SearchResultType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="path" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="objectTypeId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="objectTypeName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="objectTypeLabel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="parentFolderId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="customDisplayFields" maxOccurs="unbounded" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="fieldLabel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="displayTypeId" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *                   &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SearchResultType", propOrder = { "id", "name", "description", "path", "objectTypeId",
		"objectTypeName", "objectTypeLabel", "parentFolderId", "customDisplayFields" })
public class SearchResultType {

	/** Unique identifier **/
	@XmlElement(required = true)
	protected String id;

	/** Display name **/
	@XmlElement(required = true)
	protected String name;

	/** Textual description **/
	@XmlElement(required = true)
	protected String description;

	/** Logical path in the hierarchical tree of OpenPages Objects **/
	@XmlElement(required = true)
	protected String path;

	/** Identifier of the object type **/
	@XmlElement(required = true)
	protected String objectTypeId;

	/** Name of the object type. Type has no namespace, ie no security domain **/
	@XmlElement(required = true)
	protected String objectTypeName;

	/** Localized label of the object type **/
	@XmlElement(required = true)
	protected String objectTypeLabel;

	/** Identifier of the parent OpenPages Folder **/
	@XmlElement(required = true)
	protected String parentFolderId;

	/** List of custom fields associated to the OpenPages Object type we are searching **/
	protected List<CustomDisplayFields> customDisplayFields;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		// Every scalar field in this type is required by the schema, but none is checked. A null
		// value is dropped on marshal, and the result then fails validation.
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
		// Unlike in ResourceType, description and path are required here. An object with no
		// description should therefore carry an empty string rather than null for the output to
		// validate.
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
	 * Gets the value of the objectTypeId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getObjectTypeId() {
		// objectTypeId, objectTypeName and objectTypeLabel are independent strings, and setting
		// one does not update the others.
		return objectTypeId;
	}

	/**
	 * Sets the value of the objectTypeId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setObjectTypeId(String value) {
		this.objectTypeId = value;
	}

	/**
	 * Gets the value of the objectTypeName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getObjectTypeName() {
		return objectTypeName;
	}

	/**
	 * Sets the value of the objectTypeName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setObjectTypeName(String value) {
		this.objectTypeName = value;
	}

	/**
	 * Gets the value of the objectTypeLabel property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getObjectTypeLabel() {
		return objectTypeLabel;
	}

	/**
	 * Sets the value of the objectTypeLabel property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setObjectTypeLabel(String value) {
		this.objectTypeLabel = value;
	}

	/**
	 * Gets the value of the parentFolderId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParentFolderId() {
		// Not nillable here, unlike ResourceType's parentFolderId, so a null value drops the
		// element instead of writing xsi:nil.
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
	 * Gets the value of the customDisplayFields property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the customDisplayFields property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCustomDisplayFields().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link CustomDisplayFields }
	 * 
	 * 
	 */
	public List<CustomDisplayFields> getCustomDisplayFields() {
		// Created lazily so the getter never returns null. There is no wrapper element: each entry
		// is written as its own repeated customDisplayFields element, and an empty list writes
		// none.
		if (customDisplayFields == null) {
			customDisplayFields = new ArrayList<CustomDisplayFields>();
		}
		return this.customDisplayFields;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="fieldLabel" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="displayTypeId" type="{http://www.w3.org/2001/XMLSchema}long"/>
	 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "fieldLabel", "displayTypeId", "value" })
	public static class CustomDisplayFields {

		// propOrder fixes the sequence, so fieldLabel, displayTypeId and value are always written
		// in this order.
		@XmlElement(required = true)
		protected String fieldLabel;
		// A primitive long, so an absent displayTypeId unmarshals as 0 and is always written, even
		// when never set.
		protected long displayTypeId;
		// value is required but not nillable. An empty field should be sent as an empty string,
		// since null drops the element.
		@XmlElement(required = true)
		protected String value;

		/**
		 * Gets the value of the fieldLabel property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getFieldLabel() {
			return fieldLabel;
		}

		/**
		 * Sets the value of the fieldLabel property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setFieldLabel(String value) {
			this.fieldLabel = value;
		}

		/**
		 * Gets the value of the displayTypeId property.
		 * 
		 */
		public long getDisplayTypeId() {
			return displayTypeId;
		}

		/**
		 * Sets the value of the displayTypeId property.
		 * 
		 */
		public void setDisplayTypeId(long value) {
			this.displayTypeId = value;
		}

		/**
		 * Gets the value of the value property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setValue(String value) {
			// The parameter shadows the field, which is why the assignment needs this.
			this.value = value;
		}

	}

}
