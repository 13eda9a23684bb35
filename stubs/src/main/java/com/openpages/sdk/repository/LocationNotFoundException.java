// Stand-in for the platform's LocationNotFoundException: the repository's error for content that was never stored.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Arrays;
import java.util.List;

public class LocationNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -3209L;

    public LocationNotFoundException(long code, List<?> parameters) {
        super(code, code == DEFAULT ? "No stored content for the resource {0}." : null, parameters, null);
    }

    LocationNotFoundException(Object... parameters) {
        super(DEFAULT, "No stored content for the resource {0}.", Arrays.asList(parameters), null);
    }
}
