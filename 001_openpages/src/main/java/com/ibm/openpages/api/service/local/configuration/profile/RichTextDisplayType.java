package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for richTextDisplayType complex type
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="richTextDisplayType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://ibm.com/openpages/v1}profileDisplayType">
 *       &lt;sequence>
 *         &lt;element name="columns" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="columnUnit" type="{http://ibm.com/openpages/v1}unitType"/>
 *         &lt;element name="rows" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="rowUnit" type="{http://ibm.com/openpages/v1}unitType"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "richTextDisplayType", propOrder = { "columns", "columnUnit", "rows", "rowUnit" })
public class RichTextDisplayType extends ProfileDisplayType {

	// Element order on output follows propOrder: columns, columnUnit, rows, then rowUnit. Both
	// counts are primitive ints, so an absent element leaves 0, and no range check stops zero or
	// negative values.
	protected int columns;
	// Marked required for the schema, yet a new instance holds null here until setColumnUnit is
	// called, and the getter returns that null as is.
	@XmlElement(required = true)
	protected UnitType columnUnit;
	// Same as columns: 0 when absent, and it is paired with rowUnit to read as a size.
	protected int rows;
	@XmlElement(required = true)
	protected UnitType rowUnit;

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
	 * Gets the value of the columnUnit property.
	 * 
	 * @return possible object is
	 *         {@link UnitType }
	 * 
	 */
	public UnitType getColumnUnit() {
		return columnUnit;
	}

	/**
	 * Sets the value of the columnUnit property.
	 * 
	 * @param value allowed object is
	 *              {@link UnitType }
	 * 
	 */
	public void setColumnUnit(UnitType value) {
		this.columnUnit = value;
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

	/**
	 * Gets the value of the rowUnit property.
	 * 
	 * @return possible object is
	 *         {@link UnitType }
	 * 
	 */
	public UnitType getRowUnit() {
		return rowUnit;
	}

	/**
	 * Sets the value of the rowUnit property.
	 * 
	 * @param value allowed object is
	 *              {@link UnitType }
	 * 
	 */
	public void setRowUnit(UnitType value) {
		this.rowUnit = value;
	}

}
