package com.ibm.openpages.components.lossevent;

import com.ibm.openpages.components.apps.AppConstants;
import com.ibm.openpages.components.apps.ISessionManager;
import com.openpages.apps.common.activity.LoginActivitiesController;
import com.openpages.apps.common.api.ApiUtils;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.util.SessionUtil;
import com.openpages.apps.common.util.UserContext;
import com.openpages.apps.session.OPAppSession;
import com.openpages.apps.sosa.SosaUserContext;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.util.TokenProcessor;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Makes each loss event request run under an OpenPages session for the user configured for the
 * requested locale, and creates that session on first use.
 */
public class LossEventSessionManager implements ISessionManager{

	private LossEventConfigService lossEventConfigService;
	private static final Logger logger = Logger.getLogger(LossEventSessionManager.class);

	@Autowired
	public void setLossEventConfigService(LossEventConfigService lossEventConfigService) {
		this.lossEventConfigService = lossEventConfigService;
	}

	@Override
	public void manageSession(HttpServletRequest request,HttpServletResponse response) throws Exception {		
		// reload is called with no request; only the response is passed.
		if (!lossEventConfigService.getIsConfigLoaded()){
			//we don't have an application config so reload it
			lossEventConfigService.reload(null, response);
		}

		String locale = request.getParameter("locale");
		LossEventConfig config = this.lossEventConfigService.getLossEventConfig();
		
		LossEventLocaleConfig lossEventLocale = config.getLocales().get(locale);
		// The locale lookup falls back from the request's locale to the configured default, then
		// to the first key the map yields. With no locales configured, nothing happens and no
		// session is created.
		if (lossEventLocale==null && config.getLocales().values().size() > 0){
			//couldn't find the requested locale, so get the default
			lossEventLocale = config.getLocales().get(config.getDefaultLocale());
			if (lossEventLocale==null){
				//if can't find the default, just use the first
				lossEventLocale = config.getLocales().get(config.getLocales().keySet().iterator().next());
			}
		}		

		OPAppSession opSession = HttpContext.getOpenpagesSession(request);
		if (lossEventLocale != null){
		    //if the user in this locale doesn't match the user of the
			//current open session, then invalidate the session, so it can be recreated
		    if (opSession != null){
		      // Only a loss event session belonging to a different user is dropped. A session of
		      // another app is kept, and the view controller rejects it.
		      if (AppConstants.LOSS_EVENT_APP.contentEquals(opSession.getAppId()) && !lossEventLocale.getUser().equals(opSession.getUserName())){
			  HttpContext.invalidateSession(request);
			  opSession = null;
		      }
		    }
		    
		    //create the session, if we don't already have one
			if (opSession == null){
				//need to create a session and the main user context for the user to use the infrequent app
				OPAppSession opAppSession=SessionUtil.createSession(lossEventLocale.getUser(), lossEventLocale.getPassword(), AppConstants.LOSS_EVENT_APP, false, request);
				// The new session must be on the request before the login activities run, since
				// they read it back with getOpenpagesSession.
				HttpContext.setOpenpagesSession(request, opAppSession);

				SecurityService securityService = HttpContext.getSecurityService(request);
		        User user = securityService.getUser(lossEventLocale.getUser());
		        UserContext userContext = new SosaUserContext(user);
			   
				HttpContext.setUserContext(userContext, request);

				//run the login activities for the new session
				Map sessionMap = new HashMap(13);
				RequestUtil.setActivitiesResultsMap(sessionMap, request);
				LoginActivitiesController.process(HttpContext.getOpenpagesSession(request), sessionMap);

				//save a request token for the new session
				TokenProcessor tokenProcessor = TokenProcessor.getInstance();
				tokenProcessor.saveToken(request);
				
				//also initialize the data services with this session
	            try {
	                ApiUtils.putServiceFactoryInSession(request, response, opAppSession);
	            } catch (Throwable e) {
	                logger.error("Could not initialize the REST services for Loss Event app",e);
	            }
			}
		}

	}

}
