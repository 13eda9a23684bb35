package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProfileFieldDefinitionType complex type. The following
 * schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ProfileFieldDefinitionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="localizedLabel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dataType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="required" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="computed" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="readOnly" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="dependencies">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="dependency" type="{}fieldDependencyType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="enumValues">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="enumValue" type="{}enumValueType" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="isRequired" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="objectOrder" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="displayType" type="{}ProfileFieldDisplayType"/>
 *         &lt;element name="profileFieldDefinitionId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="profileTypeDefinitionId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileFieldDefinitionType", propOrder = {
    "id", "name", "localizedLabel", "dataType", "required", "description", "computed", "readOnly", "dependencies",
    "enumValues", "isRequired", "objectOrder", "displayType", "profileFieldDefinitionId", "profileTypeDefinitionId"
})
public class ProfileFieldDefinitionType {

    // Access is FIELD, so field names are element names and the setters are bypassed during
    // unmarshalling. propOrder fixes the sequence order of all fifteen elements on output.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String localizedLabel;
    @XmlElement(required = true)
    protected String dataType;
    // required and isRequired are two separate elements with two separate fields. isRequired()
    // reads the required field, while isIsRequired() reads isRequired. Setting one never changes
    // the other.
    protected boolean required;
    @XmlElement(required = true)
    protected String description;
    // computed and readOnly are primitives, so absent elements read as false. Nothing here ties
    // them to each other or to the required flags.
    protected boolean computed;
    protected boolean readOnly;
    // dependencies is a wrapper element around the repeating dependency list. The wrapper itself
    // is not created on demand.
    @XmlElement(required = true)
    protected ProfileFieldDefinitionType.Dependencies dependencies;
    // enumValues is also a wrapper. Like dependencies, it stays null unless set or present in the
    // input.
    @XmlElement(required = true)
    protected ProfileFieldDefinitionType.EnumValues enumValues;
    protected boolean isRequired;
    // An absent objectOrder reads as 0. Nothing here checks it for uniqueness or range.
    protected int objectOrder;
    @XmlElement(required = true)
    protected ProfileFieldDisplayType displayType;
    // id and profileFieldDefinitionId are separate fields. Nothing here keeps them equal.
    @XmlElement(required = true)
    protected String profileFieldDefinitionId;
    @XmlElement(required = true)
    protected String profileTypeDefinitionId;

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
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the localizedLabel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalizedLabel() {
        return localizedLabel;
    }

    /**
     * Sets the value of the localizedLabel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalizedLabel(String value) {
        this.localizedLabel = value;
    }

    /**
     * Gets the value of the dataType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataType(String value) {
        this.dataType = value;
    }

    /**
     * Gets the value of the required property.
     * 
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets the value of the required property.
     * 
     */
    public void setRequired(boolean value) {
        this.required = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the computed property.
     * 
     */
    public boolean isComputed() {
        return computed;
    }

    /**
     * Sets the value of the computed property.
     * 
     */
    public void setComputed(boolean value) {
        this.computed = value;
    }

    /**
     * Gets the value of the readOnly property.
     * 
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Sets the value of the readOnly property.
     * 
     */
    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    /**
     * Gets the value of the dependencies property.
     * 
     * @return
     *     possible object is
     *     {@link ProfileFieldDefinitionType.Dependencies }
     *     
     */
    public ProfileFieldDefinitionType.Dependencies getDependencies() {
        // May return null, unlike the inner lists, which are created on first access. Check before
        // calling getDependency().
        return dependencies;
    }

    /**
     * Sets the value of the dependencies property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProfileFieldDefinitionType.Dependencies }
     *     
     */
    public void setDependencies(ProfileFieldDefinitionType.Dependencies value) {
        this.dependencies = value;
    }

    /**
     * Gets the value of the enumValues property.
     * 
     * @return
     *     possible object is
     *     {@link ProfileFieldDefinitionType.EnumValues }
     *     
     */
    public ProfileFieldDefinitionType.EnumValues getEnumValues() {
        // May return null. Check before calling getEnumValue().
        return enumValues;
    }

    /**
     * Sets the value of the enumValues property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProfileFieldDefinitionType.EnumValues }
     *     
     */
    public void setEnumValues(ProfileFieldDefinitionType.EnumValues value) {
        this.enumValues = value;
    }

    /**
     * Gets the value of the isRequired property.
     * 
     */
    public boolean isIsRequired() {
        return isRequired;
    }

    /**
     * Sets the value of the isRequired property.
     * 
     */
    public void setIsRequired(boolean value) {
        this.isRequired = value;
    }

    /**
     * Gets the value of the objectOrder property.
     * 
     */
    public int getObjectOrder() {
        return objectOrder;
    }

    /**
     * Sets the value of the objectOrder property.
     * 
     */
    public void setObjectOrder(int value) {
        this.objectOrder = value;
    }

    /**
     * Gets the value of the displayType property.
     * 
     * @return
     *     possible object is
     *     {@link ProfileFieldDisplayType }
     *     
     */
    public ProfileFieldDisplayType getDisplayType() {
        return displayType;
    }

    /**
     * Sets the value of the displayType property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProfileFieldDisplayType }
     *     
     */
    public void setDisplayType(ProfileFieldDisplayType value) {
        this.displayType = value;
    }

    /**
     * Gets the value of the profileFieldDefinitionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfileFieldDefinitionId() {
        return profileFieldDefinitionId;
    }

    /**
     * Sets the value of the profileFieldDefinitionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfileFieldDefinitionId(String value) {
        this.profileFieldDefinitionId = value;
    }

    /**
     * Gets the value of the profileTypeDefinitionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfileTypeDefinitionId() {
        return profileTypeDefinitionId;
    }

    /**
     * Sets the value of the profileTypeDefinitionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfileTypeDefinitionId(String value) {
        this.profileTypeDefinitionId = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="dependency" type="{}fieldDependencyType" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "dependency"
    })
    public static class Dependencies {

        // This is an anonymous type (name "") used only as the content of the dependencies
        // element. minOccurs is 0, so an empty list still writes the wrapper element, with no
        // children.
        protected List<FieldDependencyType> dependency;

        /**
         * Gets the value of the dependency property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the dependency property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getDependency().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link FieldDependencyType }
         * 
         * 
         */
        public List<FieldDependencyType> getDependency() {
            // Created on first access, so the getter never returns null. Changes to the returned
            // list change this object.
            if (dependency == null) {
                dependency = new ArrayList<FieldDependencyType>();
            }
            return this.dependency;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="enumValue" type="{}enumValueType" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "enumValue"
    })
    public static class EnumValues {

        // nillable = true means a null entry in this list marshals as an enumValue element marked
        // xsi:nil="true", and such an element reads back as null. Code iterating this list must
        // tolerate null entries.
        @XmlElement(nillable = true)
        protected List<EnumValueType> enumValue;

        /**
         * Gets the value of the enumValue property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the enumValue property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getEnumValue().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link EnumValueType }
         * 
         * 
         */
        public List<EnumValueType> getEnumValue() {
            // Created on first access, so the getter never returns null. Null entries may still be
            // present.
            if (enumValue == null) {
                enumValue = new ArrayList<EnumValueType>();
            }
            return this.enumValue;
        }

    }

}
