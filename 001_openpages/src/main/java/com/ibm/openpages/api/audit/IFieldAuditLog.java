package com.ibm.openpages.api.audit;

/**
 * <p>
 * Provides methods to return information regarding an individual field audit log.
 * </p>
 *
 */
public interface IFieldAuditLog extends IAuditLog {

    /**
     * Get the previous value of the field.
     * The type of the returned value depends on the type of the field.
     *
     * @return Object depending on the type of record
     */
    Object getOldValue();

    /**
     * Get the new value of the field.
     * The type of the returned value depends on the type of the field.
     *
     * @return Object depending on the type of record
     */
    Object newValue();
}
