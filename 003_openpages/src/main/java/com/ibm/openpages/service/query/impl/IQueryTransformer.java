/*
 * Contract for turning parsed QueryObject selects plus options into one executable query string.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.query.QueryOptions;

import java.util.List;

public interface IQueryTransformer {
    String transform(List<QueryObject> queryObjects, QueryOptions queryOptions) throws QueryException;
}
