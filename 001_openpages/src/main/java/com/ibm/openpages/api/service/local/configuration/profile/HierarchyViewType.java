package com.ibm.openpages.api.service.local.configuration.profile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for hierarchyViewType complex type
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="hierarchyViewType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://ibm.com/openpages/v1}viewType">
 *       &lt;sequence>
 *         &lt;element name="types" maxOccurs="unbounded" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence maxOccurs="unbounded" minOccurs="0">
 *                   &lt;element name="type">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="id" type="{http://ibm.com/openpages/v1}token"/>
 *                           &lt;/sequence>
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hierarchyViewType", propOrder = { "types" })
public class HierarchyViewType extends ViewType {

	protected List<HierarchyViewType.Types> types;

	/**
	 * Gets the value of the types property.
	 * 
	 * <p>This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the types property.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link HierarchyViewType.Types }
	 * 
	 * 
	 */
	public List<HierarchyViewType.Types> getTypes() {
		if (types == null) {
			types = new ArrayList<HierarchyViewType.Types>();
		}
		return this.types;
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
	 *         &lt;element name="type">
	 *           &lt;complexType>
	 *             &lt;complexContent>
	 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *                 &lt;sequence>
	 *                   &lt;element name="id" type="{http://ibm.com/openpages/v1}token"/>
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
	@XmlType(name = "", propOrder = { "type" })
	public static class Types {

		protected List<HierarchyViewType.Types.Type> type;

		/**
		 * Gets the value of the type property.
		 * 
		 * <p>This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the type property.
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link HierarchyViewType.Types.Type }
		 * 
		 * 
		 */
		public List<HierarchyViewType.Types.Type> getType() {
			if (type == null) {
				type = new ArrayList<HierarchyViewType.Types.Type>();
			}
			return this.type;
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
		 *       &lt;sequence>
		 *         &lt;element name="id" type="{http://ibm.com/openpages/v1}token"/>
		 *       &lt;/sequence>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "id" })
		public static class Type {

			@XmlElement(required = true)
			protected String id;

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

		}

	}

}
