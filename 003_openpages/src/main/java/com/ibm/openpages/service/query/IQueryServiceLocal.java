/*
 * Subtype of the query service used as the bean's local EJB view.
 */
package com.ibm.openpages.service.query;

public interface IQueryServiceLocal extends IQueryService {

}
