/*
 * Contract for parsing a query string into QueryObject selects.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.QueryObject;

import java.util.List;

public interface ISyntaxParser {

    List<QueryObject> parse(String sqlQuery) throws QueryException;

}
