// Stand-in for the platform's Sdk2PersistenceHelperUtil: an SDK search operator code as the operator of a store query.
package com.openpages.aurora.service.common.sdkhelper;

public class Sdk2PersistenceHelperUtil {

    /** Codes 1 to 11 as RelationalOperators names them; "!=" is written "<>", and IN HIERARCHY (10) has no store operator. */
    public static String mapToPersistenceObjectOperator(int operator) {
        switch (operator) {
        case 1:
            return "=";
        case 2:
            return "<>";
        case 3:
            return "<";
        case 4:
            return "<=";
        case 5:
            return ">";
        case 6:
            return ">=";
        case 7:
            return "LIKE";
        case 8:
            return "BETWEEN";
        case 9:
            return "IN";
        case 11:
            return "NOT LIKE";
        default:
            throw new IllegalArgumentException("No store operator for search operator " + operator);
        }
    }
}
