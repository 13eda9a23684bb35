/*
 * Wraps the solution service delegate for an OpenPages session. The constructor runs the base
 * setup and then connect, which looks up the delegate and caches it in a field that the instance
 * getter returns. A static variant looks up a delegate from a token, an environment and a lookup
 * type, with no session involved. Lookup failures in either path are rethrown as
 * OpenpagesServiceException with error message id -4.
 */
package com.ibm.openpages.api.service.ejb.solution.client;

import com.ibm.openpages.api.service.ejb.solution.ISolutionServiceDelegate;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.Properties;

public class SolutionServiceFactory extends AbstractOpenpagesService {

	private static final long serialVersionUID = -1111617815519775079L;
	
	/**
	 * Set by connect. Because the lookup only runs while this is null, later connect calls keep
	 * the delegate that was found first.
	 */
	private ISolutionServiceDelegate solutionSvc;
	

	public SolutionServiceFactory(OpenpagesSession session, boolean useLocalService) throws OpenpagesSessionException, OpenpagesServiceException {
		super(session, useLocalService);
		// Calling connect here means the delegate is ready when the constructor returns. A lookup
		// failure makes construction itself throw.
		connect();
	}


	/**
	 * Nothing is cached here, so each call performs a new delegate lookup.
	 */
	public static ISolutionServiceDelegate getSolutionService(AuroraAccessToken token, Properties env, int lookupType) throws OpenpagesServiceException {
		try {
			return (ISolutionServiceDelegate)
					ServiceDelegateFactory.getDelegate(token, ISolutionServiceDelegate.class, lookupType, env);
		} catch (Exception e) {
			throw new OpenpagesServiceException(token, ErrorMessageCache.getMessage(new ErrorMessageId(-4)), null, e);
		}
	}


	@Override
	protected void connect() throws OpenpagesSessionException, OpenpagesServiceException {
		// The base connect runs before the delegate lookup. The lookup reads the session access
		// token, the local/remote flag and the lookup environment from this object.
		super.connect();
		try {
			if (solutionSvc == null) {
				solutionSvc = 
						(ISolutionServiceDelegate)ServiceDelegateFactory.getDelegate(getAuroraSession().getAccessToken(), 
								ISolutionServiceDelegate.class, 
								isUseLocalService(),
								getLookupEnv());
			}
		} catch (Exception e) {
			throw new OpenpagesServiceException(getAuroraSession().getAccessToken(), getErrorMessage(-4), null, e);
		}
	}


	public String getName() {
		return "SolutionServiceFactory";
	}


	public String getDescription() {
		return "Service that supports the management of admin related functionality.";
	}
	
	
	public ISolutionServiceDelegate getSolutionService() {
		return solutionSvc;
	}

}
