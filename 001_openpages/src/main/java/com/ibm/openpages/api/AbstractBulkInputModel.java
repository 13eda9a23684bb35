package com.ibm.openpages.api;

/**
 * Base class for input models of bulk operations.
 */
public abstract class AbstractBulkInputModel {
}
