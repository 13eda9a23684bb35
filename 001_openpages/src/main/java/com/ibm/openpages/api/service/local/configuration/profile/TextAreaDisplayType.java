package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for textAreaDisplayType complex type
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="textAreaDisplayType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://ibm.com/openpages/v1}profileDisplayType">
 *       &lt;sequence>
 *         &lt;element name="columns" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="rows" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textAreaDisplayType", propOrder = { "columns", "rows" })
public class TextAreaDisplayType extends ProfileDisplayType {

	// Primitive ints with no range check: an absent element gives 0, and zero or negative sizes
	// are kept as given. They are written in the order columns, rows.
	protected int columns;
	protected int rows;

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

	/**
	 * Gets the value of the rows property.
	 * 
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * Sets the value of the rows property.
	 * 
	 */
	public void setRows(int value) {
		this.rows = value;
	}

}
