/*
 * Runs full-text searches against a Solr server over HTTP and turns the XML response into a page
 * of hit identifiers. search builds a form-encoded POST body from the parameter part of queryPath.
 * It then appends filter-query clauses for object types, users, dates, folder path, MIME types and
 * folder-ACL security, drawn from SearchEngineOptions and, for types and security, from the
 * session's object profile and row-level-security rules. The response is read with a StAX parser:
 * findResultElement positions the reader on the result element, and readNextDocElement is called
 * repeatedly to collect one id-and-score string per doc. Failures become SearchException, and the
 * request is retried up to numberAllowedRetries attempts, with one extra attempt after Basic
 * credentials are reloaded from the registry on HTTP 401.
 */
package com.ibm.openpages.api.service.local.search;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.search.DateFacetParam;
import com.ibm.openpages.api.search.SearchException;
import com.ibm.openpages.api.search.UserFacetParam;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryCache;
import com.openpages.sdk.admin.rls.RLSContentTypeRules;
import com.openpages.sdk.admin.rls.RLSRule;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.security.ActorId;
import com.openpages.tool.encrypt.CryptUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public class SearchEngineFacade {
	private static final Set<String> EXCLUDED_TYPES_SET = new HashSet<String>(Arrays.asList(
			"ExporterXML",
			 "MigrationJAR",
			 "Report",
			 "SOXProject",
			 "SysXMLDocument"
			));
	
	private static final String REGISTRY_KEY_ADD_NEW_DISABLED_TYPES_KEY = "/OpenPages/Applications/GRCM/Add New Wizard/Object Types Disabled";
	/**
	 * The boolean operators are URL-encoded before use, so their surrounding spaces become '+' in
	 * the request body.
	 */
	private static final String  solrBooleanOperator_OR = " OR ";
	private static final String  solrBooleanOperator_AND  = " AND ";
	/**
	 * Filter clause templates; each %s takes a URL-encoded value, and the literal '+' inside the
	 * local parameters decodes to a space because the whole query is sent as a form-encoded body.
	 */
	private static final String  OBJECT_TYPE_PARAM = "{!terms+f=OP_OBJECT_TYPE}%s";
	private static final String  CREATOR_PARAM = "OP_CREATOR:(%s)";
	private static final String  CHECKED_IN_BY_PARAM   = "OP_CHECKED_IN_BY:(%s)";
	private static final String  NAME_ON_OBJECT_PARAM = "OP_NAME_ON_OBJECT:(%s)";
	private static final String  CREATION_DATE_PARAM = "OP_CREATION_DATE:[%s]";
	private static final String  MODIFICATION_DATE_PARAM = "OP_MODIFICATION_DATE:[%s]";
	private static final String  OTHER_DATES_PARAM = "OP_OTHER_DATES:[%s]";
	private static final String  FOLDER_PATH_PARAM = "{!terms+f=OP_FOLDER_PATH}%s";
	private static final String  MIME_TYPE_PARAM  = "{!terms+f=OP_MIME_TYPE}%s";
	
	/**
	 * Starts each filter as its own fq parameter, so Solr applies every filter to the result set
	 * independently.
	 */
	private static final String  SOLR_FILTER_QUERY_PARAM = "&fq=";

	private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
	private static final String GZIP_ENCODING = "gzip";
	private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
	private static final String BASIC_AUTH_HEADER ="Authorization";
	/**
	 * Element and attribute names matched while parsing the response; the unique field and the
	 * score are read from str and float children of each doc.
	 */
	private static final String OP_UNIQUE_FIELD_ATTR = "OP_UNIQUE_FIELD";
	private static final String SOLR_SCORE_ATTR = "score";
	private static final String SOLR_NAME_ATTR = "name";
	private static final String SOLR_FLOAT_TAG = "float";
	private static final String SOLR_STR_TAG = "str";
	private static final String SOLR_DOC_TAG = "doc";
	private static final String SOLR_RESULT_TAG = "result";
	private static final String XML_ENCODING = "UTF-8";
	private static final String URL_ENCODING = "UTF-8";

	/**
	 * Holds scheme, host and port only; the part of queryPath before '?' is appended to it to form
	 * the request URL.
	 */
	private String searchServerUrl = "http://localhost:8983";
	/**
	 * Must contain exactly one '?'. The part after it is a format string whose placeholders are
	 * filled in order with the encoded search terms, timeAllowed, the start offset and the page
	 * size; the part before it is the request path.
	 */
	private String queryPath = "/solr/openpages/select_openpages?q=%s&q.op=AND&timeAllowed=%d&start=%d&rows=%d";
	/**
	 * Timeouts are in milliseconds; a timeout error reports the relevant one divided by 1000, so
	 * 3000 is shown as 3 and any value under 1000 as 0.
	 */
	private int connectionTimeout = 3000;
	private int readTimeout = 3000;
	/**
	 * Sent to Solr in the timeAllowed request parameter rather than enforced on the client.
	 */
	private int timeAllowed = 3000;
	/**
	 * Counts total attempts, including the first; zero or less skips the loop entirely, so search
	 * returns null.
	 */
	private int numberAllowedRetries = 3;
	private boolean followRedirects = false;
	private boolean allowCompression = true;
	private String solrUser;
	private String solrPassword;
	/**
	 * Full Authorization header value, "Basic " plus Base64 of user:password, or an empty string
	 * when building it failed. The empty constructor leaves it null until a 401 triggers a reload.
	 */
	private String userCredentials;

	private final Logger slf4jLogger = LoggerFactory.getSimpleLogger(SearchEngineFacade.class);

	/**
	 * Empty constructor relies on default settings for configuration.
	 */
	public SearchEngineFacade() {
	}

	/**
	 * Full constructor for setting all available parameters of the SearchEngineFacade instance.
	 */
	public SearchEngineFacade(String searchServerUrl, String queryPath, int connectionTimeout, int readTimeout, int timeAllowed,
			int numberAllowedRetries, boolean followRedirects, boolean allowCompression, String solrUser, String solrPassword) {
		this.searchServerUrl = searchServerUrl;
		this.queryPath = queryPath;
		this.connectionTimeout = connectionTimeout;
		this.readTimeout = readTimeout;
		this.timeAllowed = timeAllowed;
		this.numberAllowedRetries = numberAllowedRetries;
		this.followRedirects = followRedirects;
		this.allowCompression = allowCompression;
		this.solrUser = solrUser;
		this.solrPassword = solrPassword;
		// Builds the header from the given user and stored password, which
		// getBasicAuthEncodedString decrypts; the registry is not read here.
		try {
			setUserCredentials(false);
		} catch (Exception e) {
			userCredentials = "";
			slf4jLogger.error("Failed retrieving basic authentication credentials for Solr", e);
		}
	}

	/**
	 * Given a set of search terms and an open session, connect to the configured solr
	 * search engine and return the most relevant results.
	 * 
	 * @param searchTerms       A Lucene search pattern with which to execute the search.
	 * @param options			The search options used to execute the search.
	 * @param session			A currently valid and logged in OpenPages SDK session interface.
	 * @return					The search results, or null if none could be read.
	 * @throws SearchException  If the search request fails after all allowed retries.
	 */
	public SearchEngineResults search(String searchTerms, SearchEngineOptions options, OpenpagesSession session ) throws SearchException {
		SearchEngineResults results = null;
		HttpURLConnection solrConnection = null;
		int numberOfTries = 0;
		// Allows exactly one credential reload per call to search.
		boolean retryOnHttpResponseCode401 = true;
		boolean hasResults = false;
		// Each pass is one HTTP attempt; the loop ends once results are built, when a
		// SearchException is thrown on the last allowed attempt, or when the attempts run out.
		while (numberOfTries < numberAllowedRetries && !hasResults) {
			try {
				slf4jLogger.trace("Retries {} - Has Results {}", numberOfTries, hasResults);
				long beforeSearch = System.currentTimeMillis();
				boolean connected = false;
				try {
					//Get search configuration and append search terms based on configurations
					numberOfTries++;
					// The attempt was counted before anything here can throw, so even a failure
					// while building the query uses up an attempt.
					StringBuilder formattedQueryPath = new StringBuilder();
					// Splits the path from the parameter template; the default queryPath gives
					// exactly two parts.
					String[] solrBaseQueryPath = queryPath.split("\\?");
					if ( solrBaseQueryPath.length != 2 ) {
						throw new SearchException(SearchConstants.SEARCH_INVALID_TERMS, queryPath, null);
					}
					
					// The search terms must come first because they supply q, start and rows
					// without a leading '&', while every later clause begins with '&fq='.
					this.appendSearchTerms(options, formattedQueryPath, searchTerms, solrBaseQueryPath[1]);
					this.appendObjectTypeParameter(options, formattedQueryPath, session);
					this.appendUserParameter(options, formattedQueryPath);
					this.appendDateParameter(options, formattedQueryPath);
					this.appendFolderPathParameter(options, formattedQueryPath);
					this.appendMimeTypeParameter(options, formattedQueryPath);
					this.appendSecurityIndexJoinParameter(options, formattedQueryPath);

					// The parameters travel in the POST body, not the URL, so only the base path
					// is joined to the server address.
					String requestUrl = searchServerUrl + solrBaseQueryPath[0];
					slf4jLogger.info("Search Request URL: {}", requestUrl);
					slf4jLogger.info("Search Request Parameter: {}",  formattedQueryPath);

					// open connection to solr server
					URL solrRequestUrl = new URL(requestUrl);

					// Track time necessary to connect to Solr
					long beforeHttp = System.currentTimeMillis();
					solrConnection = (HttpURLConnection) solrRequestUrl.openConnection();
					solrConnection.setRequestMethod("POST");

					solrConnection.setConnectTimeout(connectionTimeout);
					solrConnection.setReadTimeout(readTimeout);
					solrConnection.setInstanceFollowRedirects(followRedirects);
					
					// Only asks for gzip; the response is decompressed later only if Solr actually
					// answers with Content-Encoding gzip.
					if (allowCompression) {
						solrConnection.setRequestProperty(ACCEPT_ENCODING_HEADER, GZIP_ENCODING);
					}
					
					solrConnection.setRequestProperty(BASIC_AUTH_HEADER, userCredentials);

					slf4jLogger.trace("Opening connection to URL");
					solrConnection.setDoOutput(true);
				
					// getOutputStream opens the connection, so once it returns, a timeout is
					// reported as a read timeout rather than a connect timeout.
					DataOutputStream outputStream = new DataOutputStream(solrConnection.getOutputStream());
					connected = true;
					// writeBytes writes the low byte of each char; the URL-encoded parts of the
					// body are ASCII.
					outputStream.writeBytes(formattedQueryPath.toString());
					outputStream.flush();
					outputStream.close();
					
					if (solrConnection.getResponseCode() == 200) {
						// Getting the response code automatically calls connect()
						List<String> foundIds = new ArrayList<String>();
												
						InputStream requestIOStream = solrConnection.getInputStream();

						// Track time it takes to get the connection
						long afterHttp = System.currentTimeMillis();
						slf4jLogger.trace("HTTP Connection Duration: {} ms", Long.valueOf((afterHttp - beforeHttp)));

						// Wraps the raw stream only when compression was requested and the header
						// confirms gzip.
						if (allowCompression && doesResponseHaveGzipEncoding(solrConnection)) {
							// Decompress the gzip encoded response
							requestIOStream = new GZIPInputStream(requestIOStream);
						}
						long beforeXml = System.currentTimeMillis();
						// Retrieve the result for SEARCH
						// Instantiate the default configuration so we can create a StAX parser
						XMLInputFactory inputFactory = XMLInputFactory.newInstance();
						// Do not resolve DTDs or external entities in the response
						inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
						inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
						slf4jLogger.trace("Creating StAX XMLStreamReader for solr search response");
						XMLStreamReader xmlStream = inputFactory.createXMLStreamReader(requestIOStream, XML_ENCODING);

						// Holder variables for creating the return result
						String numFound = null;
						String startCount = null;

						// Leaves the reader on the result start tag so its numFound and start
						// attributes can be read next.
						findResultElement(xmlStream);
						numFound = xmlStream.getAttributeValue(null, "numFound");
						startCount = xmlStream.getAttributeValue(null, "start");
						slf4jLogger.trace("Results (numFound={} start={}):", numFound, startCount);

						// Each readNextDocElement call moves one tag, consuming a whole doc when
						// it finds one; the loop stops on the closing result tag or at the end of
						// the stream.
						while(xmlStream.hasNext()) {

							int mainRunningState = readNextDocElement(xmlStream, foundIds);

							// stop processing once we reach the end of the result document
							if (XMLStreamConstants.END_ELEMENT == mainRunningState && SOLR_RESULT_TAG.equalsIgnoreCase(xmlStream.getLocalName())) {
								slf4jLogger.trace("End Search Results");
								break;
							}
						}

						// Free resources associated with the XMLStreamReader
						xmlStream.close();
						long afterXml = System.currentTimeMillis();
						slf4jLogger.trace("XML Process Duration: {} ms", Long.valueOf((afterXml - beforeXml)));

						// Results need numFound from the result element; numFound is the total hit
						// count, while foundIds.size() counts only the hits of this page.
						if (numFound != null && foundIds != null) {
							results = new SearchEngineResults(Integer.parseInt(numFound), foundIds, Integer.parseInt(startCount),
									options.getPageSize(), foundIds.size());
							
							hasResults = true;
							// Break out of retry loop after creating the results
							break;
						}
					} else if (solrConnection.getResponseCode() == 401 && retryOnHttpResponseCode401) {
						// The solr user or password in the registry may have been corrected since it was last read,
						// so reload the credentials and try again, but only once on 401
						slf4jLogger.info("Got HTTP 401 unauthorized from Solr server. Refreshing registry cache to pick up a possible update made to 'Solr User ID' and/or 'Solr Password'");
						// Clearing the flag and undoing the attempt count means the first 401
						// costs no attempt; a second 401 in the same call falls to the error
						// branch below.
						retryOnHttpResponseCode401 = false;
						numberOfTries--;
						setUserCredentials(true);						
					} else {
						slf4jLogger.error("Search Request HTTP Error response code: {} - {} ", solrConnection.getResponseMessage(), Integer.valueOf(solrConnection.getResponseCode()));
						List<Object> params = new ArrayList<Object>();
						params.add("Reason: " + solrConnection.getResponseCode() + " - " + solrConnection.getResponseMessage());
						// 404 gets its own error so a wrong request path can be told apart from
						// other HTTP failures; either way the outer catch may retry.
						if (solrConnection.getResponseCode() == 404) {
							throw new SearchException(SearchConstants.SEARCH_PATH_NOT_FOUND, params, null);
						}
						throw new SearchException(SearchConstants.SEARCH_ERROR, params, null);
					}
				} catch (SocketTimeoutException e) {
					List<Object> params = new ArrayList<Object>();
					// Reports the timeout in whole seconds, readTimeout if the connection was open
					// and connectionTimeout otherwise; for example 3000 ms gives 3.
					params.add(Integer.valueOf((connected ? readTimeout : connectionTimeout)/1000));
					throw new SearchException(SearchConstants.SEARCH_TIMEOUT, params, e);
				} catch (ConnectException e) {
					List<Object> params = new ArrayList<Object>();
					// Solr Connection Refused if we get any, so we'll say refused
					throw new SearchException(SearchConstants.SEARCH_CONNECTION_REFUSED, params, e);
				} catch (SearchException e) {
					// Rethrown unchanged so the Throwable branch below does not wrap it.
					throw e;
				} catch (Throwable t) {
					// Any other failure, including XML, number-parsing and registry errors,
					// becomes a generic SEARCH_ERROR with an empty reason.
					List<Object> params = new ArrayList<Object>();
					params.add("");
					throw new SearchException(SearchConstants.SEARCH_ERROR, params, t);
				} finally {
					// Runs after every attempt, so each retry opens a fresh connection.
					if (solrConnection != null) {
						try {
							solrConnection.disconnect();
						} catch (Throwable t) {
							slf4jLogger.trace("Could not disconnect SOLR HTTP connection", t);
						}
					}

					long afterSearch = System.currentTimeMillis();
					slf4jLogger.debug("SearchEngineFacade##search##{}", Long.valueOf((afterSearch - beforeSearch)));
				}
			} catch (SearchException se) {
				// Every SearchException, including 404 and invalid terms, is retried until the
				// attempt count reaches the limit; only the last one reaches the caller.
				if (numberOfTries >= numberAllowedRetries) {
					throw se;
				} 
				slf4jLogger.error("Search Exception encountered. Retrying Search request", se);
			}
		}
		slf4jLogger.trace("Search Results summary: {}", String.valueOf(results));
		return results;
	}

	/**
	 * With reloadFromRegistry, refreshes the registry cache first so the user ID and stored
	 * password read next are current, both defaulting to empty strings; otherwise reuses the
	 * fields already set. A failure leaves an empty header value instead of propagating.
	 */
	private void setUserCredentials(boolean reloadFromRegistry) {
		if (reloadFromRegistry) {
			RegistryCache.getCache().doRefresh(0, null);
			solrUser = Registry.getStringValue("/OpenPages/Platform/Search/Solr User ID", "");
			solrPassword = Registry.getStringValue("/OpenPages/Platform/Search/Solr Password", "");
		}
		try {
			userCredentials = getBasicAuthEncodedString(solrUser, solrPassword);
		} catch (Exception e) {
			userCredentials = "";
			slf4jLogger.error("Failed retrieving basic authentication credentials for Solr Admin", e);
		}
	}
	
	/**
	 * Adds the folder-ACL filter only when the options ask for security filtering and returns
	 * whether they did. The template comes from the registry, a Solr join over the folder ACL
	 * index by default, and its %s is filled with the impersonated actor IDs. An empty registry
	 * value adds nothing. With RLS extended-read types, the clause becomes '(' type filter OR join
	 * ')', so objects of those types match without a folder ACL hit.
	 */
	private boolean appendSecurityIndexJoinParameter(SearchEngineOptions options,
			StringBuilder queryPath) throws UnsupportedEncodingException {
		if (options.isPerformSecurityFilter()) {
			List<Id> rlsExtendReadTypes = options.getRlsExtendReadTypes();
			String actorIdFolderAclParam;
			String actorIdFolderAclReg = Registry.getStringValue("/OpenPages/Platform/Search/Request/Folder ACL Query Filter",
					"{!join+fromIndex=openpages_folder_acl+from=RESOURCEID+to=OP_RESOURCE_PARENT_FOLDER}{!terms+f=ACTORID}%s");
			if (actorIdFolderAclReg.length() != 0) {
				String prefix = SOLR_FILTER_QUERY_PARAM;
				boolean hasRLSExtendTypes = false;
				if (rlsExtendReadTypes != null && rlsExtendReadTypes.size() > 0) {
					hasRLSExtendTypes = true;
					String idList = idListAsFilterString(rlsExtendReadTypes);
					String objectTypeFilter = String.format(OBJECT_TYPE_PARAM, URLEncoder.encode(idList, URL_ENCODING));
					// Example: types 5 and 7 with actors 100 and 200 give
					// &fq=({!terms+f=OP_OBJECT_TYPE}5%2C7+OR+{!join...}{!terms+f=ACTORID}100,200).
					prefix = prefix + "(" + objectTypeFilter + URLEncoder.encode(solrBooleanOperator_OR, "UTF-8");
				}
				String actorIdList = makeActorIdList(options.getImpersonatedActorIds());
				actorIdFolderAclParam = prefix + String.format(actorIdFolderAclReg, actorIdList);
				if (hasRLSExtendTypes) {
					actorIdFolderAclParam = actorIdFolderAclParam + ")";
				}
			} else {
				actorIdFolderAclParam = "";
			}
			queryPath.append(actorIdFolderAclParam);
			return true;
		}
		return false;
	}
	
	private String makeActorIdList(Set<Long> impersonatedActorIds) {
		// Joins in the set's iteration order, e.g. 100 and 200 give "100,200"; an empty set gives
		// an empty string.
		return StringUtils.join(impersonatedActorIds, ',');
	}
	
	/**
	 * Fills the parameter template from queryPath; with the default template, terms "risk
	 * control", start 0 and page size 10 give
	 * q=risk+control&q.op=AND&timeAllowed=3000&start=0&rows=10.
	 */
	private boolean appendSearchTerms(SearchEngineOptions options,
			StringBuilder queryPath, String searchTerms, String searchTermsParm) throws UnsupportedEncodingException {
			queryPath.append(String.format(searchTermsParm, URLEncoder.encode(searchTerms, URL_ENCODING), 
					Integer.valueOf(timeAllowed), Integer.valueOf(options.getStart()), Integer.valueOf(options.getPageSize())));
			return true;
	}
	

	/**
	 * Always appends a type filter: the facet's type IDs when any are given, otherwise every type
	 * the session user may search. If the user may search no types, the filter carries an empty ID
	 * list.
	 */
	private boolean appendObjectTypeParameter(SearchEngineOptions options,
			StringBuilder queryPath, OpenpagesSession session) throws Exception {
		String idList;
		if (options.getFacetOption().getObjectTypeIDs() != null && options.getFacetOption().getObjectTypeIDs().size() > 0) {
			idList = idListAsFilterString(options.getFacetOption().getObjectTypeIDs());
		} else {
			idList = idListAsFilterString(getObjectTypesForUser(session));
		}
		String objectTypesParam = String.format(SOLR_FILTER_QUERY_PARAM + OBJECT_TYPE_PARAM, URLEncoder.encode(idList, URL_ENCODING));
		queryPath.append(objectTypesParam);
		return true;
	}
	
	/**
	 * Combines all user facets into one fq clause joined by AND, choosing the field from each
	 * facet's type; e.g. CreatedBy 'admin' and LastModifiedBy 'editor' give
	 * &fq=OP_CREATOR:(admin)+AND+OP_CHECKED_IN_BY:(editor). With no user facets it appends nothing
	 * and returns false.
	 */
	private boolean appendUserParameter(SearchEngineOptions options,
			StringBuilder queryPath) throws UnsupportedEncodingException, SearchException {
		if (options.getFacetOption().getUsers() == null || options.getFacetOption().getUsers().size() == 0) {
			return false;
		}
		List<UserFacetParam> users = options.getFacetOption().getUsers();
		StringBuilder userParam = new StringBuilder();
		boolean addORToQueryPath = false;
		for (UserFacetParam user : users) {
			String queryParam;
			if (user.getType() == UserFacetParam.UserFacetType.CreatedBy) {
				queryParam = CREATOR_PARAM;
			} else if (user.getType() == UserFacetParam.UserFacetType.LastModifiedBy) {
				queryParam = CHECKED_IN_BY_PARAM;
			} else if (user.getType() == UserFacetParam.UserFacetType.NameOnObject) {
				queryParam = NAME_ON_OBJECT_PARAM;
			} else {
				// An unknown facet type aborts the whole attempt; search then retries it like any
				// other SearchException.
				throw new SearchException(SearchConstants.SEARCH_ERROR, users.toString(), 
						new RuntimeException("Unrecognized user facet type: " + user.toString()));
			}
			// The separator goes before every facet except the first.
			if (addORToQueryPath) {
				userParam.append(URLEncoder.encode(solrBooleanOperator_AND, URL_ENCODING));
			}
			addORToQueryPath = true;
			userParam.append(String.format(queryParam, URLEncoder.encode(user.getUser(), URL_ENCODING)));
		} 
		queryPath.append(SOLR_FILTER_QUERY_PARAM);
		queryPath.append(userParam);
		return true;
	}
	
	/**
	 * Works like appendUserParameter for date facets: each date string is encoded into the range
	 * brackets of its field, e.g. CreationDate 'NOW-7DAYS TO NOW' gives
	 * OP_CREATION_DATE:[NOW-7DAYS+TO+NOW], and several facets are ANDed in one fq clause.
	 */
	private boolean appendDateParameter(SearchEngineOptions options,
			StringBuilder queryPath) throws UnsupportedEncodingException, SearchException {
		if (options.getFacetOption().getDates() == null || options.getFacetOption().getDates().size() == 0) {
			return false;
		}
		List<DateFacetParam> dates = options.getFacetOption().getDates();
		StringBuilder dateParam = new StringBuilder();
		boolean addORToQueryPath = false;
		for (DateFacetParam date : dates) {
			String queryParam;
			if (date.getType() == DateFacetParam.DateFacetType.CreationDate) {
				queryParam = CREATION_DATE_PARAM;
			} else if (date.getType() == DateFacetParam.DateFacetType.LastModifiedDate) {
				queryParam = MODIFICATION_DATE_PARAM;
			} else if (date.getType() == DateFacetParam.DateFacetType.OtherDates) {
				queryParam = OTHER_DATES_PARAM;
			} else {
				throw new SearchException(SearchConstants.SEARCH_ERROR, dates.toString(), 
						new RuntimeException("Unrecognized date facet type: " + date.toString()));
			}
			if (addORToQueryPath) {
				dateParam.append(URLEncoder.encode(solrBooleanOperator_AND, URL_ENCODING));
			}
			addORToQueryPath = true;
			dateParam.append(String.format(queryParam, URLEncoder.encode(date.getDate(), URL_ENCODING)));
		}
		queryPath.append(SOLR_FILTER_QUERY_PARAM);
		queryPath.append(dateParam);
		return true;
	}
	
	/**
	 * Adds a terms filter on the folder path when one is set, encoding the whole path as one
	 * value; null or empty adds nothing and returns false.
	 */
	private boolean appendFolderPathParameter(SearchEngineOptions options,
			StringBuilder queryPath) throws UnsupportedEncodingException {
		if (options.getFacetOption().getFolderPath() == null || options.getFacetOption().getFolderPath().length() == 0) {
			return false;
		}
		String folderPathParam = String.format(SOLR_FILTER_QUERY_PARAM + FOLDER_PATH_PARAM, URLEncoder.encode(options.getFacetOption().getFolderPath(),URL_ENCODING));
	    queryPath.append(folderPathParam);
		return true;
	}
	
	/**
	 * Adds a terms filter over the comma-joined MIME type IDs; with none given it adds nothing and
	 * returns false.
	 */
	private boolean appendMimeTypeParameter(SearchEngineOptions options,
			StringBuilder queryPath) throws Exception {
		if (options.getFacetOption().getMimeTypeIDs() == null || options.getFacetOption().getMimeTypeIDs().size() <= 0) {
			return false;
		}
		String idList = idListAsFilterString(options.getFacetOption().getMimeTypeIDs());
		String mimeTypesParam = String.format(SOLR_FILTER_QUERY_PARAM + MIME_TYPE_PARAM, URLEncoder.encode(idList, URL_ENCODING));
		queryPath.append(mimeTypesParam);	
		return true;
	}

	/**
	 * Lists the content types the session user may search: those in the user's preferred object
	 * profile, or the fallback profile when there is none. A type is kept only if the user has
	 * access to it or it has an enabled RLS extended-read rule, and only if full-text search is
	 * active for it. Each kept type becomes an Id holding its numeric content type ID, in profile
	 * order.
	 */
	private List<Id> getObjectTypesForUser(OpenpagesSession session) throws Exception {
		// Create a list of ObjectTypes that can be searched
		List<Id> typeList = new ArrayList<Id>();
		//get the logged on userId
		long rawUserId = session.getAuroraSession().getAccessToken().getActorId().getId();
		// Retrieve profile for the user
		ObjectProfile profile = session.getAdminService().getPreferredObjectProfile(new ActorId(rawUserId));
		if (profile == null) {
			//check if we have a fallback.
			profile = session.getAdminService().getFallbackObjectProfile();
		}

		//get object types from profile
		List<ProfileObjectType> profileObjectTypes = profile.getObjectTypes();

		// Walk through the list of profile types and get the Content Type ids.
		List<ContentTypeId> contentTypeIds = new ArrayList<ContentTypeId> ();
		for (ProfileObjectType profileObjectType : profileObjectTypes) {
			contentTypeIds.add(profileObjectType.getContentTypeId());
		}

		// key: Content Type ID
		// value: If "True" (Boolean Object), the Content Type has enabled "RLS Extended Read" rules
		HashMap<ContentTypeId , Boolean> rlsEnabledTypes = getRLSExtendedReadRules(session);
		
		//Check access for each content type Id
		MetaDataService metaDataService = session.getMetaDataService();
		for (ContentTypeId contentTypeId : contentTypeIds) {
			boolean isRLSExtend = false;
			// Types missing from the RLS map, such as those without an enabled rule set, count as
			// not extended.
			if (rlsEnabledTypes != null && rlsEnabledTypes.containsKey(contentTypeId)) {
				isRLSExtend = rlsEnabledTypes.get(contentTypeId).booleanValue();
			}
			boolean hasAccess = metaDataService.hasAccessToContentType(contentTypeId);
			ContentType contentType = MetadataCache.getContentType(contentTypeId);
			if (hasAccess || isRLSExtend) {
				// Access alone is not enough: a type whose full-text search flag is off is left
				// out.
				if (contentType.getIsFtsActive() ) {
					Id typeToSearch = new Id(Long.toString(contentType.getContentTypeId().getId()));
					typeList.add(typeToSearch);
				} 
			}
		}
		
		return typeList;
	}
	
	/**
	 * Returns a HashMap telling, for each enabled secured Content Type managed by the Administration Service,
	 * whether it has RLSExtend ReadAccess Rules.
	 * @param session The session
	 * @return HashMap of the enabled secured content types. 
	 * The key of the map is the ContentTypeId and the value is a Boolean with the value of 'true' 
	 * if the ContentType has any enabled RLSExtend ReadAccess Rules, 'false' otherwise
	 * @throws Exception If something goes wrong when calling the getAllRLSRules operation. 
	 */
	private static HashMap<ContentTypeId, Boolean> getRLSExtendedReadRules(OpenpagesSession session) throws Exception {
		AdminService adminService = session.getAdminService();
		HashMap<ContentTypeId, Boolean> rlsEnabledTypes = new HashMap<ContentTypeId, Boolean>();
		
	    List<RLSContentTypeRules> listofSecurityRules = adminService.getAllRLSRules();
		for( RLSContentTypeRules rlsContentTypeRules: listofSecurityRules){
        	if( rlsContentTypeRules.getEnabled()){ 
        		boolean hasExtendReadRule = false;
        		List<RLSRule> rlsRules = rlsContentTypeRules.getRules();
        		for( RLSRule rlsRule : rlsRules){
                	// A rule qualifies only when it is enabled, its logical operator value is 2
                	// and isAccessOn(1) holds; the first qualifying rule ends the scan.
                	if ( rlsRule.getEnabled() == true && rlsRule.getRbsLogicalOperator().intValue() == 2  ){
                		if( rlsRule.isAccessOn(1)){
                			hasExtendReadRule = true;
                			break;
                		}
                	}
                }
        		// Every enabled rule set gets an entry, false when none of its rules qualify;
        		// disabled rule sets get none.
        		rlsEnabledTypes.put(rlsContentTypeRules.getContentTypeId(), hasExtendReadRule);
	        }
        }

		return rlsEnabledTypes;
	}
	
	/**
	 * Utility method - collapses the id list into a comma separated String.
	 */
	private String idListAsFilterString(List<Id> ids) {
		// Example: IDs 3 and 8 give "3,8"; an empty list gives an empty string.
		StringBuilder idList = new StringBuilder();
		boolean isFirstTypeId = true;

		for (Id typeId: ids) {
			
			if (!isFirstTypeId) {
				idList.append(",");
			} else {
				isFirstTypeId = false;
			}
			idList.append(typeId.toString());
		}

		return idList.toString();
	}	
	
	/**
	 * Advances the stream to the start of the result element of the Solr search response.
	 */
	private void findResultElement(XMLStreamReader xmlStream) throws XMLStreamException {
		// nextTag first moves past the prolog to the root element; then next() walks each event
		// until a start tag named result. Without one, the reader is left at the end of the
		// document.
		int runningState = -1;
		if (xmlStream.hasNext()) {
			runningState = xmlStream.nextTag();
		}
		while (xmlStream.hasNext()) {
			if (XMLStreamConstants.START_ELEMENT == (runningState) && SOLR_RESULT_TAG.equals(xmlStream.getLocalName())) {
				break;
			} else {
				runningState = xmlStream.next();
			}
		}
	}
	
	/**
	 * Reads in the doc element of the Solr search response
	 */
	private int readNextDocElement(XMLStreamReader xmlStream, List<String> uniqueIds) throws XMLStreamException {
		// Moves to the next tag and, if it opens a doc, reads through to that doc's end tag. The
		// returned state is that first tag's, which search checks for the closing result tag.
		int runningState = -1;

		if (xmlStream.hasNext()) {
			runningState = xmlStream.nextTag();
		}

		// search for the document tag
		if (XMLStreamConstants.START_ELEMENT == (runningState) && SOLR_DOC_TAG.equals(xmlStream.getLocalName())) {
			// Holder variable for a single search result record
			// This will be tagged by the OP_UNIQUE_FIELD attribute
			// of the document in the Solr response block.
			String uniqueFieldText = null;
			String scoreText = null;

			// "Enter" the run of the Document root element
			int innerRunningState = xmlStream.nextTag();

			// walk through the document entries
			while (xmlStream.hasNext()) {

				if (XMLStreamConstants.START_ELEMENT == innerRunningState) {
					String innerElementName = xmlStream.getLocalName();
					String innerNameAttribute = xmlStream.getAttributeValue(null, SOLR_NAME_ATTR);

					// check for relevant information
					if (SOLR_STR_TAG.equals(innerElementName) && OP_UNIQUE_FIELD_ATTR.equals(innerNameAttribute)) {
						// getElementText leaves the reader on this child's end tag, so the next()
						// below moves past it.
						uniqueFieldText = xmlStream.getElementText();
					} else if (SOLR_FLOAT_TAG.equals(innerElementName) && SOLR_SCORE_ATTR.equals(innerNameAttribute)) {
						scoreText = xmlStream.getElementText();
					}
				} else if (XMLStreamConstants.END_ELEMENT == (innerRunningState) && SOLR_DOC_TAG.equals(xmlStream.getLocalName())) {
					break;
				}
				// fetch the next element
				innerRunningState = xmlStream.next();
			}

			// if we found the unique field then we have a single search hit to add
			if (uniqueFieldText != null) {
				// Each hit is stored as unique field, a dot, then score, e.g. 1234 with score 0.75
				// gives "1234.0.75"; without a score element the suffix is the text null.
				uniqueIds.add(uniqueFieldText + "." + scoreText);
			}

		}

		return runningState;
	}
	
	/**
	 * Reports true if any Content-Encoding value equals gzip ignoring case; an absent header gives
	 * false.
	 */
	private boolean doesResponseHaveGzipEncoding(HttpURLConnection urlConnection) {
	    Map<String, List<String>> headers = urlConnection.getHeaderFields();
	    List<String> contentEncodings = headers.get(CONTENT_ENCODING_HEADER);
	    boolean hasGzipHeader = false;
	    if (contentEncodings != null) {
		    for (String header: contentEncodings) {
		    	if (header.equalsIgnoreCase(GZIP_ENCODING)) {
		    		hasGzipHeader = true;
		    		slf4jLogger.trace(CONTENT_ENCODING_HEADER + ": " + header);
		    		break;
		    	}
		    }
	    }
	    return hasGzipHeader;
	}
	
	/**
	 * Decrypts the stored password, joins it to the user ID with a colon and Base64-encodes the
	 * result without line breaks, then prefixes "Basic " to form the Authorization header value.
	 */
	private String getBasicAuthEncodedString(String userid, String password) throws IOException {
	    String credential = userid + ':' + CryptUtil.decryptWithAES(password);
	    byte [] credBytes = credential.getBytes();
	    byte [] encodedCredBytes = Base64.encodeBase64(credBytes, false);
	    String credEncodedString = "Basic " + new String(encodedCredBytes);
	    credential = null; // to ease GC
	    Arrays.fill(credBytes, (byte)0x0); // overwrite credential bytes with 0s before GC
	    Arrays.fill(encodedCredBytes, (byte)0x0); // overwrite encoded credential bytes with 0s before GC
	    return credEncodedString;
	}
}
