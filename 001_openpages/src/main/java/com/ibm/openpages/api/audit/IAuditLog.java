package com.ibm.openpages.api.audit;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IUser;

import java.util.Date;

/**
 * <p>
 * Provides common methods for retrieving information about an audit record.
 * </p>
 *
 */
public interface IAuditLog {

    /**
     * @return The name of the Audit Record.
     */
    public String getName();

    /**
     * Return the user who modified the field associated with this Audit Log
     *
     * @return user that modified the field associated with this Audit Log
     */
    public IUser modifiedBy();

    /**
     * Return the date the field associated to this Audit Log was modified
     *
     * @return the date the field was modified
     */
    public Date modifiedDate();

    /**
     * Get the ID of this Audit Record.
     *
     * @return The ID of this Audit Record.
     */
    public Id getId();
}
