package com.ibm.openpages.api;

/**
 * Interface used to identify objects which must be closed/disposed.
 */
public interface IDisposable {
    /**
     * Callers holding an implementation are expected to call close when finished with it.
     */
    public void close();
}
