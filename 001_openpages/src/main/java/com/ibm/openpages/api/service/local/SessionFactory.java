/*
 * Logs a user into OpenPages from the values in a Context and returns the new session, or null
 * when the context holds no user name. The server type and Openpages instance come from protected
 * methods that subclasses may override, and the static block prepares the environment once when
 * the class loads. The application id falls back to DEFAULT_APPID when absent or empty; remote
 * host and address are set only when present. Any exception is rethrown as "Invalid credentials."
 * with its cause.
 */
package com.ibm.openpages.api.service.local;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.ServerType;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.sdk.LoginOptions;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;

public class SessionFactory {

	@Deprecated
	public final static String AURORA_HOSTNAME = "url.service.host";

	@Deprecated
	public final static String AURORA_SERVICE_PORT = "url.service.port";
	
	static {
		AuroraEnv.setup();
	}
	
	public final static String DEFAULT_APPID = "SOX";
		
	public Object create(Context context) {
		OpenpagesSession session = null;
		try {
			final ServerType serverType = getServerType();

			// The instance is obtained before the user name is checked, so a failure here is
			// reported even when no user name is given.
			Openpages op = getInstance(serverType.toString());
			String userName = (String)context.get(Context.SERVICE_USER_NAME);
			
			if (userName == null) {
				// Returning null rather than throwing lets LocalServiceFactory report invalid
				// credentials itself.
				return null;
			}
			final String password = (String)context.get(Context.SERVICE_USER_PASSWORD);
		
			LoginOptions loginOptions = new LoginOptions();
			String appId = (String)context.get(Context.SERVICE_APPID); 
			if (appId == null || appId.isEmpty()) {
				appId = DEFAULT_APPID;
			}
			loginOptions.setApplicationId(appId);
			
			String remoteHost = (String)context.get(Context.SERVICE_REMOTE_HOST);
			if (null != remoteHost) {
				loginOptions.setRemoteHost(remoteHost);
			}
			String remoteAddress = (String)context.get(Context.SERVICE_REMOTE_ADDRESS) ;
			if (null != remoteAddress) {
				loginOptions.setRemoteAddress(remoteAddress);
			}
			session = op.createSession(userName, password, loginOptions);
		
		} catch (Exception e) {
			throw new OpenPagesException("Invalid credentials.", e);
		} 
		return session;
	}
	
	protected Openpages getInstance(String appServer) {
		return Openpages.getInstance(appServer, null);
	}

	/**
	 * @return the service container type. By default it's WebSphere but can be overridden by sub classes.
	 */
	protected ServerType getServerType() {
		return ServerType.WebSphere;
	}
}
