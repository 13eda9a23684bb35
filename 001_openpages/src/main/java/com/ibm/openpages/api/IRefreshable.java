package com.ibm.openpages.api;

/**
 * Interface used to indicate objects that can be refreshed.
 */
public interface IRefreshable {

    /**
     * Refresh the object or collection.
     */
    public void refresh();
}
