package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for jsonDocumentType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jsonDocumentType", propOrder = { "contentDefinition" })
public class JsonDocumentType extends DocumentType {

    // Marked required, but null after unmarshal if the element is absent. Elements inherited from
    // DocumentType are written before this one.
    @XmlElement(required = true)
    protected ContentDefinitionType contentDefinition;

    /**
     * Gets the value of the contentDefinition property.
     * 
     * @return possible object is {@link ContentDefinitionType }
     * 
     */
    public ContentDefinitionType getContentDefinition() {
        return contentDefinition;
    }

    /**
     * Sets the value of the contentDefinition property.
     * 
     * @param value
     *            allowed object is {@link ContentDefinitionType }
     * 
     */
    public void setContentDefinition(ContentDefinitionType value) {
        contentDefinition = value;
    }

}
