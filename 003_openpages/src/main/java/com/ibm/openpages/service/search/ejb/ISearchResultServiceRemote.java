/*
 * Remote business view of the search result service; adds no methods.
 */
package com.ibm.openpages.service.search.ejb;

public interface ISearchResultServiceRemote extends ISearchResultService {
}
