package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for textDisplayType complex type
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="textDisplayType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://ibm.com/openpages/v1}profileDisplayType">
 *       &lt;sequence>
 *         &lt;element name="maxLength" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="columns" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textDisplayType", propOrder = { "maxLength", "columns" })
public class TextDisplayType extends ProfileDisplayType {

	// Absent elements read as 0, so an unset maxLength cannot be told apart from 0 here. The
	// output order is maxLength, then columns.
	protected int maxLength;
	protected int columns;

	/**
	 * Gets the value of the maxLength property.
	 * 
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Sets the value of the maxLength property.
	 * 
	 */
	public void setMaxLength(int value) {
		this.maxLength = value;
	}

	/**
	 * Gets the value of the columns property.
	 * 
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * Sets the value of the columns property.
	 * 
	 */
	public void setColumns(int value) {
		this.columns = value;
	}

}
