/*
 * Stateless EJB that runs queries on the server, exposed through both the remote and local query
 * interfaces. Each call builds a fresh repository service manager around the caller's token and
 * the bean's session context, sets the thread's locale from the token, then hands the query to
 * that manager. With container-managed SUPPORTS transactions, the query joins a caller's
 * transaction if one exists and runs without one otherwise.
 */
package com.ibm.openpages.service.query;

import com.ibm.openpages.aurora.service.repository.RepositoryServiceManagerEx;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.AbstractService;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.OpenpagesContext;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.apache.commons.logging.Log;

@Stateless(name = "QueryService", mappedName = "QueryService")
@TransactionManagement(value = TransactionManagementType.CONTAINER)
@TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
@Remote(value = { IQueryServiceRemote.class })
@Local(value = { IQueryServiceLocal.class })
public class QueryServiceBean extends AbstractService implements
		IQueryServiceRemote, IQueryServiceLocal {

	private static Log logger = LoggerFactory.getLogger(QueryServiceBean.class
			.getName());

	private static final long serialVersionUID = 3701069725095155423L;

	// Injected by the container and handed to every per-call ServiceContext.
	@Resource
	SessionContext ctx;

	@Override
	public IRepositoryRowSet query(AuroraAccessToken token, String queryString,
			int rowNumber, QueryOptions queryOptions)
			throws RepositoryServiceException {

		RepositoryServiceManagerEx srvMgr = new RepositoryServiceManagerEx(
				new ServiceContext(token, ctx));
		// Set the session token in the context
		srvMgr.getServiceContext().setAccessToken(token);

		// Locale setup is best effort: any Throwable is logged and the query still runs, and a
		// null token skips it entirely.
		if (token != null) {
			try {
				OpenpagesContext.getContext();
				OpenpagesContext.setLocaleId(token.getLocaleId());
			} catch (Throwable t) {
				logger.error(t);
			}
		}
		return srvMgr.query(token, queryString, rowNumber, queryOptions);
	}
	
}
