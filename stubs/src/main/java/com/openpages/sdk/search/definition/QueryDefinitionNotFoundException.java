// Stand-in for the platform's QueryDefinitionNotFoundException: a saved search that does not exist.
package com.openpages.sdk.search.definition;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;

public class QueryDefinitionNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -3216L;

    public QueryDefinitionNotFoundException(Object idOrName) {
        super(DEFAULT, "The saved search {0} was not found.", Arrays.asList(idOrName), null);
    }
}
