// Stand-in for the platform's enumeration: a named list of values.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.ArrayList;

public class EnumType implements Serializable {

    private final EnumTypeId enumTypeId;
    private String name;
    private ArrayList<EnumVal> values = new ArrayList<EnumVal>();

    public EnumType() {
        this.enumTypeId = new EnumTypeId(ObjectId.next());
    }

    public EnumTypeId getEnumTypeId() {
        return enumTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<EnumVal> getValues() {
        return values;
    }

    public void setValues(ArrayList<EnumVal> values) {
        this.values = values;
    }

    /** The value whose integer value is given, or null. */
    public EnumVal getValueByValue(int value) {
        for (EnumVal val : values) {
            if (val.getValue() != null && val.getValue() == value) {
                return val;
            }
        }
        return null;
    }

    /** The value of that name, or null. */
    public EnumVal getValueByName(String name) {
        for (EnumVal val : values) {
            if (val.getName().equals(name)) {
                return val;
            }
        }
        return null;
    }
}
