package com.ibm.openpages.ext.rest;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.security.common.ISubjectHelper;
import com.ibm.openpages.security.common.OpenPagesCredential;
import com.ibm.openpages.security.common.SubjectHelperFactory;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.webapp.util.AuroraHttpContext;
import com.openpages.sdk.OpenpagesSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;

/**
 * Common base for OpenPages Extension REST customization controllers.
 */
public abstract class BaseExtController {
	/**
	 * Session keys under which initOPSession caches the service factory and Context. Both are
	 * written together, and only after a successful initialization.
	 */
	private static final String SERVICE_FACTORY_KEY = "SERVICE_FACTORY";
	private static final String API_CONTEXT = "API_CONTEXT";

	/**
	 * Fetches an initialized Context instance from the session. Note: a null return value and an exception can be
	 * interpreted the same by web found by the client.
	 * <br/>
	 * <b>Warning:</b> this is an internal (non-SDK) entrypoint into security context credentials. Use the getContext method 
	 * with caution, as calls to this method or the IServiceFactory returned can <wbr>
	 * become unusable at any number of points in the future as internal API changes roll out.
	 * @param request Current transaction.
	 * @return A Context instance or null.
	 */
	public Context getContext(HttpServletRequest request) {
		// Creates a session when none exists, so the cache below always has a session to hold it.
		HttpSession session = request.getSession(true);
		Context context = null;

		// Only the first call in a session builds the Context; later calls reuse the cached one.
		if (session.getAttribute(API_CONTEXT) != null) {
			context = (Context) session.getAttribute(API_CONTEXT);
		} else {
			// initOPSession stores the Context as a side effect and returns only the factory, so
			// the Context is read back from the session.
			initOPSession(request, session);
			context = (Context) session.getAttribute(API_CONTEXT);
		}

		return context;
	}
	
	
	/**
	 * Fetches an initialized IServiceFactory instance from the session. Note: a null return value and an exception can be
	 * interpreted the same by web found by the client.
	 * <br/>
	 * <b>Warning:</b> this is an internal (non-SDK) entrypoint into security context credentials. Use the getServiceFactory method 
	 * with caution, as calls to this method or the IServiceFactory returned can <wbr>
	 * become unusable at any number of points in the future as internal API changes roll out.
	 * @param request Current transaction.
	 * @return An IServiceFactory instance or null.
	 */
	public IServiceFactory getServiceFactory(HttpServletRequest request) {
		IServiceFactory serviceFactory = null;
		HttpSession session = request.getSession(true);

		if (session.getAttribute(SERVICE_FACTORY_KEY) != null) {
			serviceFactory = (IServiceFactory) session.getAttribute(SERVICE_FACTORY_KEY);
		} else {
			// First call per session authenticates and caches both the factory and the Context.
			serviceFactory = initOPSession(request, session);
		}

		return serviceFactory;
	}

	/**
	 * Initializes session for SDK use.
	 * @param request Client request.
	 * @param session Session object for Context creation.
	 * @return An initialized IServiceFactory.
	 */
	private IServiceFactory initOPSession(HttpServletRequest request, HttpSession session) {
		IServiceFactory serviceFactory;
		Context context;
		
		try {
			// An OpenPages session already held by the HTTP session is preferred; request
			// credentials are used only when there is none.
			OpenpagesSession opSession =
						(OpenpagesSession) AuroraHttpContext.getAttribute(session, AuroraHttpContext.APPLICATION_APP, AuroraHttpContext.OPENPAGES_SESSION_KEY);
			if (opSession != null) {
				context = new Context();
				context.put(Context.SERVICE_SESSION, opSession);
			} else {
				context = getContextFromCredentials(request);
			}
			serviceFactory = getServiceFactory(context);
			
		} catch (Exception e) {
			// Any failure, from the credential lookup or from factory creation, surfaces as a
			// SecurityException. Nothing is cached then, so the next call tries again.
			throw new SecurityException("Request authentication failed by the OpenPages system.", e);
		}
		// Reached only when the try block succeeded, so a failed attempt leaves the session cache
		// untouched.
		session.setAttribute(SERVICE_FACTORY_KEY, serviceFactory);
		session.setAttribute(API_CONTEXT, context);
		
		return serviceFactory;
	}

	
	/**
	 * Creates an SDK Context instance from request credentials.
	 * @param request A HttpServletRequest instance.
	 * @return A Context instance.
	 */
	private Context getContextFromCredentials(HttpServletRequest request) {
		ISubjectHelper subjectHelper = SubjectHelperFactory.getInstance();
		OpenPagesCredential credential = null;
		String username = null;
		String password = null;
		// A credential from the subject helper takes precedence over the bare user principal.
		credential = subjectHelper.getOpenPagesCredential();

		if (credential != null) {
			username = credential.getUsername();
			password = credential.getPassword();
		} else {
			// No credential available; fall back to the user principal with an empty password.
			username = subjectHelper.getUserPrincipal();
			password = "";
		}

		Context context = new Context();
		context.put(Context.SERVICE_USER_NAME, username);
		context.put(Context.SERVICE_USER_PASSWORD, password);
		// The caller's remote host and address are passed along with the credentials.
		context.put(Context.SERVICE_REMOTE_HOST, request.getRemoteHost());
		context.put(Context.SERVICE_REMOTE_ADDRESS, request.getRemoteAddr());

		return context;
	}

	/**
	 * Fetches an SDK service factory - this is a pass-through method.
	 * <br/>
	 * <b>Warning:</b> this is an internal (non-SDK) entrypoint into security context credentials. Use the getServiceFactory method 
	 * with caution, as calls to this method or the IServiceFactory returned can <wbr>
	 * become unusable at any number of points in the future as internal API changes roll out.
	 * @param context The credentials-based context.
	 * @return The ServiceFactory instance invoked.
	 */
	private IServiceFactory getServiceFactory(Context context) {
		IServiceFactory factory = ServiceFactory.getServiceFactory(context);

		return factory;
	}

	/**
	 * Returns a logger for a given class.
	 * @param clazz The source class.
	 * @return A Logger instantiation for the client.
	 */
	public Logger getSimpleLogger(@SuppressWarnings("rawtypes") Class clazz) {
		return LoggerFactory.getSimpleLogger(clazz.getName());
	}
}
