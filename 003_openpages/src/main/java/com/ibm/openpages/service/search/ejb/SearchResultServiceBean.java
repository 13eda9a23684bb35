/*
 * Stateless session bean that serves the visible-resource lookup through both its local and remote
 * views. Each call wraps the caller's token and the container session context in a new persistence
 * manager, sets the thread's locale from the token when there is one, and then hands the whole
 * lookup to that manager. SUPPORTS means the call joins the caller's transaction if there is one
 * and otherwise runs without one.
 */
package com.ibm.openpages.service.search.ejb;

import com.ibm.openpages.service.search.FindVisibleOptions;
import com.ibm.openpages.service.search.SearchResourceInstance;
import com.ibm.openpages.service.search.impl.SearchResultPersistenceManager;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.AbstractService;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.OpenpagesContext;

import java.util.List;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;

import org.apache.commons.logging.Log;

@Stateless(name = "SearchResultService", mappedName = "SearchResultService")
@TransactionManagement(javax.ejb.TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Local(ISearchResultServiceLocal.class)
@Remote(ISearchResultServiceRemote.class)
public class SearchResultServiceBean extends AbstractService implements ISearchResultServiceRemote, ISearchResultServiceLocal {

	private static final long serialVersionUID = -6010260822948541607L;
	
	/* logger */
    private static Log logger = LoggerFactory.getLogger(SearchResultServiceBean.class.getName());
    
	/* context */
    @Resource SessionContext ctx;
    
    @Override
    public List<SearchResourceInstance> findVisibleResources(AuroraAccessToken token, FindVisibleOptions options) throws RepositoryServiceException {   	
    	// A new manager per call matters because it keeps the built SQL and the extra-field list
    	// in instance fields, so a shared manager would mix concurrent searches.
    	SearchResultPersistenceManager srvMgr = new SearchResultPersistenceManager(new ServiceContext(token, ctx));
    	srvMgr.getServiceContext().setAccessToken(token);
    	// A null token skips the locale step but is still passed on to the manager.
    	if(token != null ) {
    		try {
				OpenpagesContext.getContext();
				OpenpagesContext.setLocaleId(token.getLocaleId());
    		}
    		catch(Throwable t) {
    			// Any failure in the locale step is only logged, so a locale problem never stops
    			// the search.
    			logger.error(t);
    		}
    	}
        return srvMgr.findVisibleResources(token, options);
    }
}
