// Stand-in for the platform's enumeration value object: id, name and numeric value of one choice.
package com.openpages.aurora.common.valueobject;

import com.openpages.aurora.common.objectid.EnumValId;

import java.io.Serializable;

public class EnumValVO implements Serializable {

    private final EnumValId enumValId;
    private final String name;
    private final Integer value;

    public EnumValVO(EnumValId enumValId, String name, Integer value) {
        this.enumValId = enumValId;
        this.name = name;
        this.value = value;
    }

    public EnumValId getEnumValId() {
        return enumValId;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }
}
