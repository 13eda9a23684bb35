/*
 * Gathers the shared constants of the search layer: error codes for search failures, default
 * connection and paging values for an Apache Solr server, and the registry paths of the matching
 * configurable settings. Because they are interface fields, all of them are implicitly public
 * static final, so the mixed modifiers make no difference.
 */
package com.ibm.openpages.api.service.local.search;

import com.ibm.openpages.api.ErrorCode;

/**
 * Static constants used throughout the implementation of the Search apis and beans 
 */
public interface SearchConstants
{
	//Error Codes
    final ErrorCode SEARCH_NOT_AVAILABLE = new ErrorCode(-24001L);
    /**
     * The error codes run from -24001 to -24008 and are built once when the interface is
     * initialized, so every user of a code shares the same ErrorCode instance.
     */
    final ErrorCode SEARCH_ERROR = new ErrorCode(-24002L);
    final ErrorCode SEARCH_TIMEOUT = new ErrorCode(-24003L);
    final ErrorCode SEARCH_RANGE_OUT_OF_BOUNDS = new ErrorCode(-24004L);
    final ErrorCode SEARCH_CONNECTION_REFUSED = new ErrorCode(-24005L);
    final ErrorCode SEARCH_PATH_NOT_FOUND = new ErrorCode(-24006L);
    final ErrorCode SEARCH_INVALID_TERMS = new ErrorCode(-24007L);
    final ErrorCode SEARCH_SCHEDULED_MAINTENANCE = new ErrorCode(-24008L);
    
	//Apache Solr connectivity default values
    static final int DEFAULT_SEARCH_TIMEALLOWED = 0; //no timeout
    static final int DEFAULT_HTTP_SEARCH_TIMEOUT = 5000;  //5 second timeout
    static final int DEFAULT_SEARCH_ERROR_RETRIES = 3; //3 retries
    public static final String DEFAULT_SOLR_SERVER_URL = "http://localhost:8983";
    /**
     * Format template with five placeholders in order: an integer, the query text, timeAllowed,
     * start and rows. The %s inserts the text unchanged, so any URL encoding must happen before
     * formatting.
     */
    public static final String DEFAULT_SOLR_QUERY_PATH = "/solr/db/select_openpages_%d?q=%s&q.op=AND&timeAllowed=%d&start=%d&rows=%d";
    public static final int DEFAULT_RESULT_CACHE_SIZE = 100;
    /**
     * Both sizes share one string, so a reader must split it at the pipe and parse each half. Here
     * that gives a default of 500 rows and a ceiling of 10000.
     */
    public static final String DEFAULT_SEARCH_PAGE_SIZE = "500|10000"; //  <default size> | <max size>
    public static final int DEFAULT_BATCH_SIZE = 1000;
    /**
     * Solr filter template in which each '+' is a URL-encoded space. The join maps documents from
     * the openpages_folder_acl core by RESOURCEID onto OP_RESOURCE_PARENT_FOLDER, keeping ACL
     * entries whose ACTORID matches the text substituted for %s.
     */
    public static final String DEFAULT_REQUEST_FOLDER_ACL_QUERY_FILTER = "{!join+fromIndex=openpages_folder_acl+from=RESOURCEID+to=OP_RESOURCE_PARENT_FOLDER}{!terms+f=ACTORID}%s";

    //Apache Solr Registry Constants
    static final String SEARCH_SERVER_URL_REGISTRY = "/OpenPages/Platform/Search/Request/Search Server URL";
    static final String SEARCH_QUERY_PATH_REGISTRY = "/OpenPages/Platform/Search/Request/Query Path";
    public static final String SEARCH_RESULT_CACHE_SIZE_REGISTRY = "/OpenPages/Platform/Search/Request/Result Cache Size";
    static final String SEARCH_TIMEOUT_REGISTRY = "/OpenPages/Platform/Search/Request/Search Timeout";
    static final String SEARCH_REQUEST_RETRIES_REGISTRY = "/OpenPages/Platform/Search/Request Retry Attempts";
    static final String SEARCH_CONNECTION_TIMEOUT_REGISTRY = "/OpenPages/Platform/Search/Connection Timeout";
    static final String SEARCH_SOCKET_TIMEOUT_REGISTRY = "/OpenPages/Platform/Search/Socket Timeout (search)";
    static final String SEARCH_FOLLOW_REDIRCTS_REGISTRY = "/OpenPages/Platform/Search/Follow Redirects";
    static final String SEARCH_ALLOW_COMPRESSION_REGISTRY = "/OpenPages/Platform/Search/Allow Compression";
    static final String SEARCH_PAGE_SIZE_REGISTRY = "/OpenPages/Platform/Search/Request/Search Page Size";
    static final String SEARCH_BATCH_SIZE_REGISTRY = "/OpenPages/Platform/Search/Request/Batch Size";
    static final String SEARCH_SOLR_USER_NAME_REGISTRY = "/OpenPages/Platform/Search/Solr User ID";
    static final String SEARCH_SOLR_PASSWORD_REGISTRY = "/OpenPages/Platform/Search/Solr Password";
    static final String REQUEST_FOLDER_ACL_QUERY_FILTER_REGISTRY = "/OpenPages/Platform/Search/Request/Folder ACL Query Filter";
    static final String SEARCH_ITERATIONS_REGISTRY = "/OpenPages/Platform/Search/Request/Result Cache Refill Attempts";
}
