// Stand-in for the platform's enumeration type value object: its id and values in order.
package com.openpages.aurora.common.valueobject;

import com.openpages.aurora.common.objectid.EnumTypeId;

import java.io.Serializable;
import java.util.ArrayList;

public class EnumTypeVO implements Serializable {

    private final EnumTypeId enumTypeId;
    private final ArrayList<EnumValVO> values;

    public EnumTypeVO(EnumTypeId enumTypeId, ArrayList<EnumValVO> values) {
        this.enumTypeId = enumTypeId;
        this.values = values;
    }

    public EnumTypeId getEnumTypeId() {
        return enumTypeId;
    }

    public ArrayList<EnumValVO> getValues() {
        return values;
    }
}
