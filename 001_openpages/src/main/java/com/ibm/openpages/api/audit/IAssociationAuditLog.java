package com.ibm.openpages.api.audit;

import com.ibm.openpages.api.metadata.ITypeDefinition;

/**
 * <p>
 * Provides methods to return information regarding an individual association audit log.
 * </p>
 *
 */
public interface IAssociationAuditLog extends IAuditLog {

    /**
     * Return the current status of the association
     *
     * @return the status the association
     */
    String getStatus();

    /**
     * Return the object type definition of the the associated resources.
     *
     * @return the object type definition of the the associated resources.
     */
    ITypeDefinition getObjectType();

}
