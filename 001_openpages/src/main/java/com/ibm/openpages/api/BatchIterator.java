package com.ibm.openpages.api;

import java.util.Iterator;

/**
 * This is an iterator that extends Iterator and provides retrieve data in batches. Whether the data is
 * actually retrieved in batches depend on the implementation class. At the very least it allows
 * the client to set a batch size.
 *
 * @param <E> Returned object type
 */
public interface BatchIterator<E> extends Iterator<E>, IDisposable {

    /**
     * Fallback batch size for implementations to use. The interface never applies it itself, so
     * each implementation decides whether it is used.
     */
    public static final int DEFAULT_BATCH_SIZE = 10;

    /**
     * Sets the batch size to be used to retrieve the data in bulk. When the batch size is set,
     * this implies the data will be retrieved from the server in batches.
     * @param batchSize
     */
    public void setBatchSize(int batchSize);
}
