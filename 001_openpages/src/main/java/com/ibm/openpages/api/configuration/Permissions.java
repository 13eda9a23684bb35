package com.ibm.openpages.api.configuration;

/**
 * <p>
 * Permission Modes
 * </p>
 *
 */

public enum Permissions {
    /**
     * Folder based security
     */
    FOLDERBASEDSECURITY,

    /**
     * Read permission
     */
    READ,

    /**
     * Write permission
     */
    WRITE,

    /**
     * Manage permission
     */
    MANAGE,

    /**
     * Delete permission
     */
    DELETE,

    /**
     * Associate permission
     */
    ASSOCIATE,

    /**
     * Create permission
     */
    CREATE;
}
