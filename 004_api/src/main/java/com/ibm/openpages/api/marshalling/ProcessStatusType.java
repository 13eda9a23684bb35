package com.ibm.openpages.api.marshalling;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ProcessStatusType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="ProcessStatusType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="STATUS_UPDATE_ERROR"/>
 *     &lt;enumeration value="STATUS_PENDING"/>
 *     &lt;enumeration value="STATUS_QUEUED"/>
 *     &lt;enumeration value="STATUS_STARTED"/>
 *     &lt;enumeration value="STATUS_RUNNING"/>
 *     &lt;enumeration value="STATUS_WARNING"/>
 *     &lt;enumeration value="STATUS_FINISHED_ERROR"/>
 *     &lt;enumeration value="STATUS_TERMINATED_SYSTEM"/>
 *     &lt;enumeration value="STATUS_TERMINATED_USER"/>
 *     &lt;enumeration value="STATUS_FINISHED_SUCCESS"/>
 *     &lt;enumeration value="STATUS_FINISHED_WARNING"/>
 *     &lt;enumeration value="STATUS_FINISHED_PARTIAL_SUCCESS"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ProcessStatusType")
@XmlEnum
public enum ProcessStatusType {

    /**
     * Each constant's name is its XML value. Renaming or removing a constant changes or breaks the
     * wire format for existing documents.
     */
    STATUS_UPDATE_ERROR,
    STATUS_PENDING,
    STATUS_QUEUED,
    STATUS_STARTED,
    STATUS_RUNNING,
    STATUS_WARNING,
    STATUS_FINISHED_ERROR,
    STATUS_TERMINATED_SYSTEM,
    STATUS_TERMINATED_USER,
    STATUS_FINISHED_SUCCESS,
    STATUS_FINISHED_WARNING,
    STATUS_FINISHED_PARTIAL_SUCCESS;

    /**
     * Returns the same text that appears in XML, for example "STATUS_QUEUED".
     */
    public String value() {
        return name();
    }

    /**
     * valueOf needs the exact, case-sensitive constant name. An unknown string throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static ProcessStatusType fromValue(String v) {
        return valueOf(v);
    }

}
