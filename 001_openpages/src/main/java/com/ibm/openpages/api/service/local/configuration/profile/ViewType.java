package com.ibm.openpages.api.service.local.configuration.profile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for viewType complex type
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="viewType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://ibm.com/openpages/v1}token"/>
 *         &lt;element name="viewTypeName" type="{http://ibm.com/openpages/v1}genericName"/>
 *         &lt;element name="name" type="{http://ibm.com/openpages/v1}loc_string"/>
 *         &lt;element name="description" type="{http://ibm.com/openpages/v1}loc_string"/>
 *         &lt;element name="showDescription" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="isDefault" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="isDisabled" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="attributes">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence maxOccurs="unbounded" minOccurs="0">
 *                   &lt;element name="attribute" type="{http://ibm.com/openpages/v1}viewAttributeType"/>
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
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewType", propOrder = { "id", "viewTypeName", "name", "description", "showDescription", "isDefault",
		"isDisabled", "attributes" })
@XmlSeeAlso({ HierarchyViewType.class, FieldViewType.class })
public abstract class ViewType {

	// The class is abstract, and XmlSeeAlso registers HierarchyViewType and FieldViewType, so a
	// JAXB context built from this class can also bind those subclasses. Elements are written in
	// the propOrder sequence from id through attributes.
	@XmlElement(required = true)
	protected String id;
	@XmlElement(required = true)
	protected String viewTypeName;
	@XmlElement(required = true)
	protected String name;
	@XmlElement(required = true)
	protected String description;
	// Primitive flags read as false when their element is absent, so "not given" and false cannot
	// be told apart.
	protected boolean showDescription;
	// With field access, the element names come from these field names. Renaming isDefault or
	// isDisabled changes the XML, while the getters' isIs prefix has no effect on it.
	protected boolean isDefault;
	protected boolean isDisabled;
	// Required by the schema, but a new instance holds null here until setAttributes is called,
	// and getAttributes returns that null, not an empty holder.
	@XmlElement(required = true)
	protected ViewType.Attributes attributes;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value allowed object is
	 *              {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the viewTypeName property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getViewTypeName() {
		return viewTypeName;
	}

	/**
	 * Sets the value of the viewTypeName property.
	 * 
	 * @param value allowed object is
	 *              {@link String }
	 * 
	 */
	public void setViewTypeName(String value) {
		this.viewTypeName = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value allowed object is
	 *              {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value allowed object is
	 *              {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * @return the showDescription
	 */
	public boolean isShowDescription() {
		return showDescription;
	}

	/**
	 * @param showDescription the showDescription to set
	 */
	public void setShowDescription(boolean showDescription) {
		this.showDescription = showDescription;
	}

	/**
	 * Gets the value of the isDefault property.
	 * 
	 */
	public boolean isIsDefault() {
		return isDefault;
	}

	/**
	 * Sets the value of the isDefault property.
	 * 
	 */
	public void setIsDefault(boolean value) {
		this.isDefault = value;
	}

	/**
	 * Gets the value of the isDisabled property.
	 * 
	 */
	public boolean isIsDisabled() {
		return isDisabled;
	}

	/**
	 * Sets the value of the isDisabled property.
	 * 
	 */
	public void setIsDisabled(boolean value) {
		this.isDisabled = value;
	}

	/**
	 * Gets the value of the attributes property.
	 * 
	 * @return possible object is
	 *         {@link ViewType.Attributes }
	 * 
	 */
	public ViewType.Attributes getAttributes() {
		return attributes;
	}

	/**
	 * Sets the value of the attributes property.
	 * 
	 * @param value allowed object is
	 *              {@link ViewType.Attributes }
	 * 
	 */
	public void setAttributes(ViewType.Attributes value) {
		this.attributes = value;
	}

	/**
	 * <p>Java class for anonymous complex type
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
	 *         &lt;element name="attribute" type="{http://ibm.com/openpages/v1}viewAttributeType"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "attribute" })
	public static class Attributes {

		// Null until getAttribute is first called or the list is unmarshalled. There is no setter;
		// entries keep document order, and duplicates are allowed.
		protected List<ViewAttributeType> attribute;

		/**
		 * Gets the value of the attribute property.
		 * 
		 * <p>This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the attribute property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getAttribute().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link ViewAttributeType }
		 * 
		 * 
		 */
		public List<ViewAttributeType> getAttribute() {
			// Created lazily so callers never get null. The stored list is returned, so edits to
			// it change this view directly, and an empty list writes no attribute elements.
			if (attribute == null) {
				attribute = new ArrayList<ViewAttributeType>();
			}
			return this.attribute;
		}

	}

}
