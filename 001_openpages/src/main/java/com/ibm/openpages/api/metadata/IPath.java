package com.ibm.openpages.api.metadata;

import java.util.Iterator;

/**
 * A type definition path is a collection of
 * {@link ITypeDefinition} objects.  On an iterator,
 * the type definition objects are
 * returned in the order in which they are
 * traversed in the path.
 *
 *
 */
public interface IPath {

    /**
     * Retrieves an iterator.<br>
     * <br>The order is in the order of traversal. <br>Meaning
     * for a depth 3 path Top=C1, Middle=C2 and Bottom=C3, the array is
     *    0  1    2
     * [C1, C2, C3]
     *
     * @return An iterator of type definitions.
     */
    Iterator<ITypeDefinition> iterator();

}
