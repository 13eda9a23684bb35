/*
 * Converts API audit log records into their marshalling counterparts, with one method for
 * association changes and one for field changes. Both methods copy the id, the modifier's name,
 * the record name and a date converted through a shared FieldHelper, then add the values specific
 * to that kind of record.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.audit.IAssociationAuditLog;
import com.ibm.openpages.api.audit.IFieldAuditLog;
import com.ibm.openpages.api.marshalling.AssociationAuditLogType;
import com.ibm.openpages.api.marshalling.FieldAuditLogType;
import com.ibm.openpages.api.marshalling.ObjectFactory;

public class AuditLogUtils {

    /**
     * A single helper is reused by both methods for date conversion.
     */
    private FieldHelper fieldHelper = new FieldHelper();

    public AuditLogUtils() {
        super();
    }

    public AssociationAuditLogType getAssociationAuditLogType(ObjectFactory objectFactory, IAssociationAuditLog auditLog) {
        AssociationAuditLogType auditLogType = objectFactory.createAssociationAuditLogType();

        auditLogType.setId(auditLog.getId().toString());
        // modifiedBy() must be non-null, because its name is read directly.
        auditLogType.setModifiedBy(auditLog.modifiedBy().getName());
        auditLogType.setName(auditLog.getName());
        auditLogType.setModifiedDate(fieldHelper.getDate(auditLog.modifiedDate()));
        auditLogType.setAssociatedObjectType(auditLog.getObjectType().getName());
        auditLogType.setStatus(auditLog.getStatus());

        return auditLogType;
    }

    public FieldAuditLogType getFieldAuditLogType(ObjectFactory objectFactory, IFieldAuditLog auditLog) {

        FieldAuditLogType auditLogType = objectFactory.createFieldAuditLogType();

        auditLogType.setId(auditLog.getId().toString());
        auditLogType.setModifiedBy(auditLog.modifiedBy().getName());
        auditLogType.setName(auditLog.getName());
        auditLogType.setModifiedDate(fieldHelper.getDate(auditLog.modifiedDate()));
        // Old and new values are turned into text with toString, so both must be non-null; a null
        // value throws NullPointerException here.
        auditLogType.setOldValue(auditLog.getOldValue().toString());
        auditLogType.setNewValue(auditLog.newValue().toString());

        return auditLogType;
    }
}
