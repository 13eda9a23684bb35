/*
 * Lists the attribute kinds a view can carry; each constant's XML text is exactly its Java name.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "attributeType")
@XmlEnum
public enum AttributeType {

    HIERARCHY_PATH_LIST_4,
    HIERARCHY_PATH_LIST_3,
    HIERARCHY_PATH_LIST_2,
    HIERARCHY_PATH_LIST,
    SORT_ORDER,
    IS_VIEW_SELECTOR,
    IS_SEPARATE_PAGE;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive, throws IllegalArgumentException for text matching no constant,
     * and throws NullPointerException for null.
     */
    public static AttributeType fromValue(String v) {
        return valueOf(v);
    }

}
