/*
 * Subtype of the query service used as the bean's remote EJB view.
 */
package com.ibm.openpages.service.query;

public interface IQueryServiceRemote extends IQueryService {

}
