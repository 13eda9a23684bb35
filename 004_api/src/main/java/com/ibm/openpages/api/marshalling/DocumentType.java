package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for documentType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="documentType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}grcObjectType">
 *       &lt;sequence>
 *         &lt;element name="fileTypeDefinition" type="{http://www.openpages.com}fileTypeDefinitionType"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentType", propOrder =
{ "fileTypeDefinition" })
@XmlSeeAlso(JsonDocumentType.class)
public class DocumentType extends GrcObjectType {

   // XmlSeeAlso brings JsonDocumentType into any JAXB context built from this class. This element
   // is written after the inherited GrcObjectType elements.
   @XmlElement(required = true)
   protected FileTypeDefinitionType fileTypeDefinition;

   /**
    * Gets the value of the fileTypeDefinition property.
    * 
    * @return possible object is {@link FileTypeDefinitionType }
    * 
    */
   public FileTypeDefinitionType getFileTypeDefinition() {
      // May return null. No default file type definition is created.
      return fileTypeDefinition;
   }

   /**
    * Sets the value of the fileTypeDefinition property.
    * 
    * @param value
    *        allowed object is {@link FileTypeDefinitionType }
    * 
    */
   public void setFileTypeDefinition(FileTypeDefinitionType value) {
      this.fileTypeDefinition = value;
   }

}
