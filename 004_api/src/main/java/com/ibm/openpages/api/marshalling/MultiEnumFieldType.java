/*
 * Models a field that carries several enumeration values at once. The multiEnumValue element wraps
 * a list of EnumValueType entries, and each entry is written as its own enumValue child.
 */
package com.ibm.openpages.api.marshalling;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "multiEnumFieldType", propOrder = {
    "multiEnumValue"
})
public class MultiEnumFieldType
    extends FieldType {

    // Required and nillable, so a null here is marshalled as an element flagged nil rather than
    // left out, and the element still appears.
    @XmlElement(required = true, nillable = true)
    protected MultiEnumValue multiEnumValue;

    public MultiEnumValue getMultiEnumValue() {
        return multiEnumValue;
    }

    public void setMultiEnumValue(MultiEnumValue value) {
        this.multiEnumValue = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "enumValue"
    })
    public static class MultiEnumValue {

        @XmlElement(nillable = true)
        protected List<EnumValueType> enumValue;

        // Creates the list on first call and returns that same list, so callers add values through
        // it; there is no setter for the list.
        public List<EnumValueType> getEnumValue() {
            if (enumValue == null) {
                enumValue = new ArrayList<EnumValueType>();
            }
            return this.enumValue;
        }

    }

}
