/*
 * Local business view of the search result service; adds no methods.
 */
package com.ibm.openpages.service.search.ejb;

public interface ISearchResultServiceLocal extends ISearchResultService {
}
