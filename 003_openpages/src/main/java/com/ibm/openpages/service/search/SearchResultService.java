package com.ibm.openpages.service.search;

import com.ibm.openpages.service.search.ejb.ISearchResultServiceDelegate;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.ErrorMessage;

import java.util.List;
import java.util.Properties;

import javax.naming.Context;

import org.apache.commons.logging.Log;

/**
 * SDK side of the search result service: resolves search engine hits into the resources the
 * session's user may see, through the SearchResultService bean.
 */
public class SearchResultService extends AbstractOpenpagesService {

	private static Log logger = LoggerFactory.getLogger(SearchResultService.class
			.getName());

	private static final long serialVersionUID = -2480739265108536470L;

	private final String NAME = "SearchResultService";
	private final String DESC =
		"Service that resolves search results into the resources visible to the user.";

	private ISearchResultServiceDelegate searchResultService;

	public SearchResultService(OpenpagesSession session, boolean connect)
		throws OpenpagesSessionException, OpenpagesServiceException {
		super(session, connect);
		if (connect) {
			connect(); // need to connect when creating local service
		}
		// The delegate is built by getService() from the session's service URL and context
		// factory.
		searchResultService = getService();
	}

	/**
	 * Finds the resources of the given search result ids that the user may see. Any failure of
	 * the service becomes an OpenpagesServiceException.
	 */
	public List<SearchResourceInstance> findVisibleResources(FindVisibleOptions options)
		throws OpenpagesSessionException, OpenpagesServiceException {
		try {
			return this.searchResultService.findVisibleResources(options);
		} catch (Exception e) {
			ErrorMessage errMsg = getErrorMessage(-24);
			logger.error(errMsg.toString(), e);
			throw new OpenpagesServiceException(getAuroraSession().getAccessToken(), errMsg, null, e);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return DESC;
	}

	private ISearchResultServiceDelegate getService() throws OpenpagesServiceException, OpenpagesSessionException {
		try {
			Properties env = new Properties();
			env.put(Context.PROVIDER_URL, session.getInfo().getServiceUrl());
			env.put(Context.INITIAL_CONTEXT_FACTORY, session.getInfo().getInitialContextFactory());
			// lookup type: 1 = local services, 2 = remote services
			env.put("com.openpages.lookup.type", session.isUseLocalServices() ? 1 : 2);
			return (ISearchResultServiceDelegate) ServiceDelegateFactory.getDelegate(
					getAuroraSession().getAccessToken(), ISearchResultServiceDelegate.class, env);
		} catch (Exception e) {
			ErrorMessage errMsg = getErrorMessage(-24);
			logger.error(errMsg.toString(), e);
			throw new OpenpagesServiceException(getAuroraSession().getAccessToken(), errMsg, null, e);
		}
	}
}
