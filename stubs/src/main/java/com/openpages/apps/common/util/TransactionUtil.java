// Stand-in for the platform web layer's transaction helper: the transaction of the signed-in user's session.
package com.openpages.apps.common.util;

import com.openpages.sdk.common.OPTransaction;
import javax.servlet.http.HttpServletRequest;

public class TransactionUtil {

    public static OPTransaction getTransaction(HttpServletRequest request) {
        return null;
    }
}
