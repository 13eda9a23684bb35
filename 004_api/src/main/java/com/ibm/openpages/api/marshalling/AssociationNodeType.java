package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Class of associated objects with the parent. The child contains the summary
 * information about the association it holds with its parent.
 * 
 * 
 * <p>
 * Java class for associationNodeType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="associationNodeType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.openpages.com}typeSupport">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="typeDefinitionId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="path" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="associationDefinitionId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "associationNodeType", propOrder =
   { "id",
    "typeDefinitionId",
    "path",
    "associationDefinitionId",
    "type" })
public class AssociationNodeType extends com.ibm.openpages.api.hateoas.TypeSupport
{

   // The links element inherited from TypeSupport is written before these fields. propOrder orders
   // only the fields declared here.
   @XmlElement(required = true)
   protected String id;
   @XmlElement(required = true)
   protected String typeDefinitionId;
   // path is a plain required string. Nothing here checks its format.
   @XmlElement(required = true)
   protected String path;
   // Names the association definition this node belongs to. It is required, but no default is set.
   @XmlElement(required = true)
   protected String associationDefinitionId;
   // type is a free string. Nothing in this class restricts its values.
   @XmlElement(required = true)
   protected String type;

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
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setId(String value) {
      // Accepts null. The required flag is not checked when the value is set.
      this.id = value;
   }

   /**
    * Gets the value of the typeDefinitionId property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getTypeDefinitionId() {
      return typeDefinitionId;
   }

   /**
    * Sets the value of the typeDefinitionId property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setTypeDefinitionId(String value) {
      this.typeDefinitionId = value;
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
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setPath(String value) {
      this.path = value;
   }

   /**
    * Gets the value of the associationDefinitionId property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getAssociationDefinitionId() {
      return associationDefinitionId;
   }

   /**
    * Sets the value of the associationDefinitionId property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setAssociationDefinitionId(String value) {
      this.associationDefinitionId = value;
   }

   /**
    * Gets the value of the type property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getType() {
      return type;
   }

   /**
    * Sets the value of the type property.
    * 
    * @param value
    *        allowed object is {@link String }
    * 
    */
   public void setType(String value) {
      this.type = value;
   }

}
