// Stand-in for the platform's RLSRuleException: security rules that cannot be saved.
package com.openpages.sdk.admin.rls;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Collections;

public class RLSRuleException extends OpenpagesException {

    public RLSRuleException(String reason) {
        super(-1103L, "The security rules cannot be saved: {0}", Collections.singletonList(reason), null);
    }
}
