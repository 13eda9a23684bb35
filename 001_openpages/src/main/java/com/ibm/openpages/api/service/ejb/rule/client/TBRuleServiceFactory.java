/*
 * Obtains the rule service delegate for a logged-in session. The constructor calls connect, which
 * runs the base connect and then looks up an ITBRuleServiceDelegate through
 * ServiceDelegateFactory, keeping it in a field. The static getRuleService does its own lookup on
 * each call from a given token and environment, and caches nothing. Any lookup failure is rethrown
 * as an OpenpagesServiceException built from error message id -4.
 */
package com.ibm.openpages.api.service.ejb.rule.client;

import com.ibm.openpages.api.service.ejb.rule.ITBRuleServiceDelegate;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.Properties;

/**
 * Common client service for executing rule and assessment service's
 */
public class TBRuleServiceFactory    extends AbstractOpenpagesService {

	private static final long serialVersionUID = -1049617815519775079L;
	/**
	 * Filled by connect and returned by the no-argument getRuleService.
	 */
	private ITBRuleServiceDelegate ruleService;
	
	public  TBRuleServiceFactory(OpenpagesSession session, boolean throwOnLoginFailure)
								throws OpenpagesSessionException,OpenpagesServiceException {
		super(session, throwOnLoginFailure);
		// Runs during construction, so the delegate lookup has already been tried by the time the
		// constructor returns.
		connect();
	}
	
	
	public static ITBRuleServiceDelegate getRuleService(AuroraAccessToken token, Properties env)
	throws OpenpagesServiceException {
		try {
			return (ITBRuleServiceDelegate) ServiceDelegateFactory.getDelegate(token ,ITBRuleServiceDelegate.class, env);
		}catch (Exception e) {
			throw new OpenpagesServiceException(token,ErrorMessageCache.getMessage(new ErrorMessageId(-4L)), null, e);
		}
}
	
	@Override
	protected void connect() throws OpenpagesSessionException, OpenpagesServiceException {
		super.connect();
		try {
			// Only the first successful connect stores a delegate, so a later reconnect keeps the
			// existing one.
			if(ruleService == null) {
				ruleService = (ITBRuleServiceDelegate)ServiceDelegateFactory.getDelegate(
						getAuroraSession().getAccessToken(),ITBRuleServiceDelegate.class, getLookupEnv());
			}
		}catch (Exception e) {
			throw new OpenpagesServiceException(getAuroraSession().getAccessToken(),getErrorMessage(-4), null, e);
		}	
	}

	public String getName() {
		return "TBRuleServiceFactory";
	}

	public String getDescription() {
		return "Service that supports the management of admin related functionality.";
	}

	/**
	 * Returns the delegate that connect cached and does no lookup of its own.
	 */
	public ITBRuleServiceDelegate getRuleService() {
		return ruleService;
	}
}
