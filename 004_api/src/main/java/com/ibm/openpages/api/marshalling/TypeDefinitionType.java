package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains the definition of a type under the Foundation Object.
 * 
 * <p>Java class for typeDefinitionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="typeDefinitionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localizedLabel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localizedLabels">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="localizedLabel" type="{http://www.openpages.com}localizedLabelType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="localizedPluralLabel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localizedPluralLabels">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="localizedPluralLabel" type="{http://www.openpages.com}localizedLabelType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="jspPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="rootFolderPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="rootFolderId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="fieldDefinitions">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="fieldDefinition" type="{http://www.openpages.com}fieldDefinitionType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="fileTypes">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="fileType" type="{http://www.openpages.com}fileTypeDefinitionType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "typeDefinitionType", propOrder = {})
public class TypeDefinitionType {

	/** Internal object type name. No namespace is associated, ie no security domain **/
	@XmlElement(required = true)
	protected String name;

	/** default locale label for the object type **/
	@XmlElement(required = true)
	protected String localizedLabel;

	/** Translate labels for various local **/
	@XmlElement(required = true)
	protected LocalizedLabels localizedLabels;

	/** default label using plural form for the object type **/
	@XmlElement(required = true)
	protected String localizedPluralLabel;

	/** Trasnslated labels using plural forms using various local **/
	@XmlElement(required = true)
	protected LocalizedPluralLabels localizedPluralLabels;

	/** Textual description of the object type **/
	protected String description;

	/** JSP Path used to render views for this object type in the old classic UI **/
	@XmlElement(required = true)
	protected String jspPath;

	/** Unique system identifier for this object type **/
	@XmlElement(required = true)
	protected String id;

	/** Logical path for the root folder holding objects of this type **/
	@XmlElement(required = true)
	protected String rootFolderPath;

	/** Identifier of the root folder holding objects of this type **/
	@XmlElement(required = true)
	protected String rootFolderId;

	/** List of field definitions. See field definition type for details **/
	@XmlElement(required = true)
	protected FieldDefinitions fieldDefinitions;

	/** List of file type definitions. Each file type is an option in the create file type URI **/
	@XmlElement(required = true)
	protected FileTypes fileTypes;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		// All elements sit in an xs:all group, hence the empty propOrder, so they may come in any
		// order. Each appears exactly once except description, which is optional. Nothing here
		// enforces the required ones.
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
	 * Gets the value of the localizedLabel property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocalizedLabel() {
		// localizedLabel is the single default label, while localizedLabels holds the per-locale
		// list. The two are set independently and nothing keeps them in step.
		return localizedLabel;
	}

	/**
	 * Sets the value of the localizedLabel property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setLocalizedLabel(String value) {
		this.localizedLabel = value;
	}

	/**
	 * Gets the value of the localizedLabels property.
	 * 
	 * @return possible object is {@link LocalizedLabels }
	 * 
	 */
	public LocalizedLabels getLocalizedLabels() {
		// May return null. Unlike the inner list, the wrapper object is not created on demand, so
		// callers need a null check or must set a new LocalizedLabels first.
		return localizedLabels;
	}

	/**
	 * Sets the value of the localizedLabels property.
	 * 
	 * @param value allowed object is {@link LocalizedLabels }
	 * 
	 */
	public void setLocalizedLabels(LocalizedLabels value) {
		this.localizedLabels = value;
	}

	/**
	 * Gets the value of the localizedPluralLabel property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocalizedPluralLabel() {
		return localizedPluralLabel;
	}

	/**
	 * Sets the value of the localizedPluralLabel property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setLocalizedPluralLabel(String value) {
		this.localizedPluralLabel = value;
	}

	/**
	 * Gets the value of the localizedPluralLabels property.
	 * 
	 * @return possible object is {@link LocalizedPluralLabels }
	 * 
	 */
	public LocalizedPluralLabels getLocalizedPluralLabels() {
		// Same as getLocalizedLabels: the plural wrapper is null until set or unmarshalled.
		return localizedPluralLabels;
	}

	/**
	 * Sets the value of the localizedPluralLabels property.
	 * 
	 * @param value allowed object is {@link LocalizedPluralLabels }
	 * 
	 */
	public void setLocalizedPluralLabels(LocalizedPluralLabels value) {
		this.localizedPluralLabels = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		// description is the one optional element in this type, so null simply leaves it out and
		// is still valid.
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
	 * Gets the value of the jspPath property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJspPath() {
		return jspPath;
	}

	/**
	 * Sets the value of the jspPath property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setJspPath(String value) {
		this.jspPath = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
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
	 * Gets the value of the rootFolderPath property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRootFolderPath() {
		// rootFolderPath and rootFolderId are separate values, and nothing here checks that they
		// refer to the same folder.
		return rootFolderPath;
	}

	/**
	 * Sets the value of the rootFolderPath property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRootFolderPath(String value) {
		this.rootFolderPath = value;
	}

	/**
	 * Gets the value of the rootFolderId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRootFolderId() {
		return rootFolderId;
	}

	/**
	 * Sets the value of the rootFolderId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRootFolderId(String value) {
		this.rootFolderId = value;
	}

	/**
	 * Gets the value of the fieldDefinitions property.
	 * 
	 * @return possible object is {@link FieldDefinitions }
	 * 
	 */
	public FieldDefinitions getFieldDefinitions() {
		// May be null when no field definitions were set. A non-null wrapper with an empty list
		// writes an empty fieldDefinitions element, which the schema allows.
		return fieldDefinitions;
	}

	/**
	 * Sets the value of the fieldDefinitions property.
	 * 
	 * @param value allowed object is {@link FieldDefinitions }
	 * 
	 */
	public void setFieldDefinitions(FieldDefinitions value) {
		this.fieldDefinitions = value;
	}

	/**
	 * Gets the value of the fileTypes property.
	 * 
	 * @return possible object is {@link FileTypes }
	 * 
	 */
	public FileTypes getFileTypes() {
		// Same as getFieldDefinitions: null until a FileTypes wrapper is set or unmarshalled.
		return fileTypes;
	}

	/**
	 * Sets the value of the fileTypes property.
	 * 
	 * @param value allowed object is {@link FileTypes }
	 * 
	 */
	public void setFileTypes(FileTypes value) {
		this.fileTypes = value;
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
	 *         &lt;element name="fieldDefinition" type="{http://www.openpages.com}fieldDefinitionType" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "fieldDefinition" })
	public static class FieldDefinitions {

		// Left null until first read. JAXB fills the field directly on unmarshal, since the class
		// uses field access.
		protected List<FieldDefinitionType> fieldDefinition;

		/**
		 * Gets the value of the fieldDefinition property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the fieldDefinition property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getFieldDefinition().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link FieldDefinitionType }
		 * 
		 * 
		 */
		public List<FieldDefinitionType> getFieldDefinition() {
			// Created lazily so the getter never returns null, and the same list is returned on
			// every call.
			if (fieldDefinition == null) {
				fieldDefinition = new ArrayList<FieldDefinitionType>();
			}
			return this.fieldDefinition;
		}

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
	 *         &lt;element name="fileType" type="{http://www.openpages.com}fileTypeDefinitionType" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "fileType" })
	public static class FileTypes {

		// Same lazy pattern as fieldDefinition: null until the getter or unmarshalling creates it.
		protected List<FileTypeDefinitionType> fileType;

		/**
		 * Gets the value of the fileType property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the fileType property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getFileType().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link FileTypeDefinitionType }
		 * 
		 * 
		 */
		public List<FileTypeDefinitionType> getFileType() {
			// Created on first access. An empty list still leaves an empty fileTypes element if
			// the wrapper is marshalled.
			if (fileType == null) {
				fileType = new ArrayList<FileTypeDefinitionType>();
			}
			// Entries are kept in insertion order and duplicates are not rejected, so they are
			// marshalled exactly as given.
			return this.fileType;
		}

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
	 *         &lt;element name="localizedLabel" type="{http://www.openpages.com}localizedLabelType" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "localizedLabel" })
	public static class LocalizedLabels {

		// localizedLabel here is a list of LocalizedLabelType, not the plain string of the same
		// name on the outer class. The element names match but the types differ.
		protected List<LocalizedLabelType> localizedLabel;

		/**
		 * Gets the value of the localizedLabel property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the localizedLabel property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getLocalizedLabel().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link LocalizedLabelType }
		 * 
		 * 
		 */
		public List<LocalizedLabelType> getLocalizedLabel() {
			// Created lazily so the getter never returns null. An empty list means no per-locale
			// labels are written.
			if (localizedLabel == null) {
				localizedLabel = new ArrayList<LocalizedLabelType>();
			}
			return this.localizedLabel;
		}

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
	 *         &lt;element name="localizedPluralLabel" type="{http://www.openpages.com}localizedLabelType" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "localizedPluralLabel" })
	public static class LocalizedPluralLabels {

		// LocalizedPluralLabels reuses LocalizedLabelType for its entries. Only the element name,
		// localizedPluralLabel, tells the singular and plural lists apart.
		protected List<LocalizedLabelType> localizedPluralLabel;

		/**
		 * Gets the value of the localizedPluralLabel property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the localizedPluralLabel property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getLocalizedPluralLabel().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link LocalizedLabelType }
		 * 
		 * 
		 */
		public List<LocalizedLabelType> getLocalizedPluralLabel() {
			// Same lazy creation as the singular list: never null after this check.
			if (localizedPluralLabel == null) {
				localizedPluralLabel = new ArrayList<LocalizedLabelType>();
			}
			// A plain ArrayList with no locking, so concurrent changes from several threads need
			// outside synchronisation.
			return this.localizedPluralLabel;
		}

	}

}
