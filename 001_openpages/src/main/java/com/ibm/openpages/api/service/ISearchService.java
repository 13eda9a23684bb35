package com.ibm.openpages.api.service;

import com.ibm.openpages.api.search.ISearchResults;
import com.ibm.openpages.api.search.SearchException;
import com.ibm.openpages.api.search.SearchOptions;

/**
 *<p> *<code>ISearchService</code> is SDK interface that allows searching for GRC Objects using keywords and phrases.
 * <p>I.E.
 *               <LI> OpenPages is the best
 *              <LI> OpenPages* (to match anything that starts with the prefix).
 *              <LI>"OpenPages is the best" (to find exact phrase).
 *              <LI>"OpenPages is the *" (to find exact phrases paired with wildcard).
 *              <LI> A string (to match any object with any property with an attribute containing the entire value provided).
 *              <LI>OpenPages is the best" (to find exact phrase).
 *              <LI>"OpenPages is the *" (to find exact phrases paired with wildcard).
 *              <LI> Multiple tokens or phrases can also be searched, with the token "AND" or "OR" included between the search terms:
 *              For example: OpenPages AND is.*
 *              </LI> </p>
 */

public interface ISearchService
{


    /**
     * Runs a keyword or phrase query in the syntax listed above the interface. Failures come back
     * as the checked SearchException.
     */
    ISearchResults search(String query,
                          SearchOptions options)
            throws SearchException;

    /**
     * Lets a caller check whether search is ready before calling search. The check itself can
     * throw SearchException.
     */
    boolean isSearchReadyForUse() throws SearchException;
}
