/*
 * Base for service managers built from a ServiceContext. The constructor sets up the repository
 * environment, keeps the context's access token and creates a persistence manager.
 * getServiceFactory calls getSession, so the first use of either one builds the SDK session, and
 * both are then cached for the life of the manager.
 */
package com.ibm.openpages.api.service.ejb.common;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.repository.RSEnv;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;

import java.util.HashMap;
import java.util.Map;

public class AbstractAPIServiceManager extends AbstractServiceManager {
	
	
	
	protected AuroraAccessToken token;
	protected PersistenceManager pm;
	private OpenpagesSession session;
	private IServiceFactory serviceFactory;
	
	public AbstractAPIServiceManager(ServiceContext ctx) {
		super(ctx);
		
		// Runs before the token and persistence manager are read, as the first step after the
		// superclass constructor.
		RSEnv.setup();

		token = ctx.getAccessToken();

		pm = new PersistenceManager(1);
	}
	
	

	/**
	 * Created once and reused. reInit hands the session the caller's access token and the
	 * use.local.service flag, so later service calls run as that caller.
	 */
	public OpenpagesSession getSession() throws Exception {
		if (session == null) {
			Openpages op = Openpages.getInstance("WebSphere", AuroraEnv.getProperty("aurora.initialcontext.factory", ""));

			session = new OpenpagesSession(op.getSessionInfo(), true);
			

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("access.token", token );
			params.put("use.local.service", new Boolean(true));
			session.reInit(params);
		}
		return session;
	}
	
	/**
	 * Wraps the cached session in a Context under SERVICE_SESSION, so the factory and the session
	 * share the same token.
	 */
	public IServiceFactory getServiceFactory() throws Exception {
		if (serviceFactory == null) {
			Context context = new Context();
			context.put(Context.SERVICE_SESSION, this.getSession());
			serviceFactory = new LocalServiceFactory(context);
		}
		return serviceFactory;
	}
}
