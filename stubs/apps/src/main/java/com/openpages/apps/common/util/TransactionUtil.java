// Stand-in for the platform web layer's transaction helper: the one transaction of the signed-in user's HTTP session.
package com.openpages.apps.common.util;

import com.openpages.sdk.common.OPTransaction;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class TransactionUtil {

    static final String TRANSACTION = "com.openpages.apps.transaction";

    public static OPTransaction getTransaction(HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        synchronized (session) {
            OPTransaction transaction = (OPTransaction) session.getAttribute(TRANSACTION);
            if (transaction == null) {
                transaction = new OPTransaction();
                session.setAttribute(TRANSACTION, transaction);
            }
            return transaction;
        }
    }
}
