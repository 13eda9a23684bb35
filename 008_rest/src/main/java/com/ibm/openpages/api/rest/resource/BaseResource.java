/*
 * Gives REST resources a per-session IServiceFactory built from the caller's OpenPages
 * credentials, plus helpers for plain-text responses and for copying feed links onto TypeSupport
 * objects. getServiceFactory(request, response) checks the HTTP session first. On a miss it calls
 * getContext to gather username, password and remote host and address, passes that Context to
 * getServiceFactory(Context) and stores the result in the session. Subclasses can override either
 * overload or getContext to change how the factory is made.
 */
package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.hateoas.Link;
import com.ibm.openpages.api.hateoas.TypeSupport;
import com.ibm.openpages.api.rest.utils.Check;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.security.common.ISubjectHelper;
import com.ibm.openpages.security.common.OpenPagesCredential;
import com.ibm.openpages.security.common.SubjectHelperFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.internal.uri.UriEncoder;
import org.apache.wink.common.model.synd.SyndLink;
import org.apache.wink.common.model.synd.SyndPerson;

public abstract class BaseResource {

	/**
	 * Session attribute name under which the factory is cached; the read and the write in
	 * getServiceFactory use this same key.
	 */
	private static final String SERVICE_FACTORY_KEY = "SERVICE_FACTORY";

	private final boolean WAS_DEV = false;

	/**
	 * One instance shared by every subclass and request, so changing its fields affects them all.
	 */
	protected static final SyndPerson SYSTEM = new SyndPerson();

	static {
		SYSTEM.setName("System");
	}

	protected IServiceFactory getServiceFactory(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		IServiceFactory serviceFactory = null;

		HttpSession httpSession = httpServletRequest.getSession(true); //auto-create the http session if it doesn't exist yet

		if (httpSession.getAttribute(SERVICE_FACTORY_KEY) != null) {
			serviceFactory = (IServiceFactory) httpSession.getAttribute(SERVICE_FACTORY_KEY);
			return serviceFactory;
		}
		
		//create a new IServiceFactory from the caller's credentials and cache it in the session
		try{
			Context context = getContext(httpServletRequest, httpServletResponse);
			serviceFactory = this.getServiceFactory(context);
		}catch(Exception e){
			// Any failure while building the context or the factory surfaces as a
			// SecurityException. Nothing is cached in that case, so the next request in the
			// session tries again.
			throw new SecurityException("Request authentication failed by the OpenPages system.", e);
		}

		// Once stored, later requests in this session reuse this factory and never re-read
		// credentials.
		httpSession.setAttribute(SERVICE_FACTORY_KEY, serviceFactory);

		return serviceFactory;
	}
	
	protected IServiceFactory getServiceFactory(Context context) {
			IServiceFactory factory = ServiceFactory.getServiceFactory(context);
			return factory;
	}
	
	protected Context getContext(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse){
		
		//obtain username/password 
		ISubjectHelper subjectHelper = SubjectHelperFactory.getInstance();
		OpenPagesCredential credential = null;
		String username = null;
		String password = null;
		
		credential = subjectHelper.getOpenPagesCredential();
		if(credential != null){
			username = credential.getUsername();
			password = credential.getPassword();
		}else{
			// Without a stored credential, the user principal name is used with an empty password.
			username = subjectHelper.getUserPrincipal();
			password = "";
		}

		Context context = new Context();
		context.put("com.ibm.openpages.sdk.service.username", username);
		context.put("com.ibm.openpages.sdk.service.password", password);
		context.put("com.ibm.openpages.sdk.service.remote.host", httpServletRequest.getRemoteHost());
		context.put("com.ibm.openpages.sdk.service.remote.address", httpServletRequest.getRemoteAddr());
		
		return context;
		
		
	}

	protected Response createResponse(Response.Status status, String msg) {

		Response r = Response.status(status).entity(msg).type(MediaType.TEXT_PLAIN).build();
		return r;
	}
	

	

	@SuppressWarnings("unused")
	private String[] getCredentials(String principalKey){
		Check.checkNotNull(principalKey, "credentials cannot be null.");
		// For "user:pw" this gives two parts. A password containing another ':' gives three parts
		// and fails the check below.
		String[] str = principalKey.split(":");
		Check.checkArgument(str.length == 2, "credentials needs to be seperated by semi-colon.");
		return str;
	}

	protected <T extends TypeSupport> void addLinks(List<SyndLink> syndLinks, T typeSupport){


		Link link = null;
		for(SyndLink syndLink : syndLinks){

			String href = syndLink.getHref();
			// Each apostrophe in the href is replaced by UriEncoder's encoded form before the Link
			// is built. A null href would throw here.
			href = href.replace("'", UriEncoder.encodeString("'"));

			// Builds one Link per SyndLink, copying rel, type, length and language; an empty list
			// adds nothing.
			link = new Link(href)
			.withRel(syndLink.getRel())
			.withType(syndLink.getType())
			.withLength(syndLink.getLength())
			.withLanguage(syndLink.getLang()); 

			typeSupport.addLink(link);
		}

	}


}
