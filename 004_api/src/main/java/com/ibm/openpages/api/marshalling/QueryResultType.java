package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for queryResultType complex type. The following
 * schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="queryResultType">
 *   &lt;complexContent>
 *     &lt;extension base="TypeSupport">
 *       &lt;sequence>
 *         &lt;element name="rows" type="{}rowType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryResultType", propOrder = {
    "rows"
})
public class QueryResultType
    extends com.ibm.openpages.api.hateoas.TypeSupport
{

    // rows follows the inherited content of the base type, as schema extension appends to the
    // base. The schema requires at least one rows element, but an empty list writes none. Add a
    // row for schema-valid output.
    @XmlElement(required = true)
    protected List<RowType> rows;

    /**
     * Gets the value of the rows property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rows property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRows().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link RowType }
     * 
     * 
     */
    public List<RowType> getRows() {
        // Created on first access, so the getter never returns null. Changes to the returned list
        // change this object.
        if (rows == null) {
            rows = new ArrayList<RowType>();
        }
        return this.rows;
    }

}
