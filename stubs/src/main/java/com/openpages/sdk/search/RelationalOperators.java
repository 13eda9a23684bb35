// Stand-in for the platform's RelationalOperators: the names of the search operator codes (code n is OPERATOR[n - 1]).
package com.openpages.sdk.search;

public class RelationalOperators {

    public static final String[] OPERATOR = {"=", "!=", "<", "<=", ">", ">=", "LIKE", "BETWEEN", "IN", "IN HIERARCHY", "NOT LIKE"};
}
