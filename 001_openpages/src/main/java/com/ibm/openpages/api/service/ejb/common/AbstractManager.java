/*
 * Base for managers built from a bare access token instead of a ServiceContext. It sets up the
 * repository environment, keeps the token and a persistence manager, and lazily builds a session
 * and a local service factory. getServiceFactory creates the session on first use, and both are
 * then cached per instance.
 */
package com.ibm.openpages.api.service.ejb.common;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.repository.RSEnv;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;

import java.util.HashMap;
import java.util.Map;

public  abstract class AbstractManager {
	
	
	protected AuroraAccessToken token;
	protected PersistenceManager pm;
	private OpenpagesSession session;
	private IServiceFactory serviceFactory;
	
	public AbstractManager(AuroraAccessToken token) throws Exception {
		// The one-argument form supplies its own PersistenceManager, while the two-argument form
		// lets the caller share one it already has.
		this(token, new PersistenceManager(13));
	}
	
	public AbstractManager(AuroraAccessToken token, PersistenceManager pm) throws Exception {

		RSEnv.setup();

		this.token = token;

		this.pm = pm;
	}
	
	

	/**
	 * Built on first call, and reInit hands it this manager's token and the use.local.service
	 * flag; later calls return the same session.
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
	 * Needs the session, so the first call here also triggers session creation.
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
