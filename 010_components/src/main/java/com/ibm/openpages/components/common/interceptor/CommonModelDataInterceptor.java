package com.ibm.openpages.components.common.interceptor;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.components.core.controller.IAppController;
import com.ibm.openpages.components.rest.controller.OpenPagesRestController;
import com.openpages.apps.common.PageActionForm;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.state.PageParameterUtil;
import com.openpages.apps.common.state.PageStateUtil;
import com.openpages.apps.common.user.UserClient;
import com.openpages.apps.common.util.DisplayNameGenerator;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.PageLoadUtil;
import com.openpages.apps.common.util.TargetUrl;
import com.openpages.apps.common.util.UserContext;
import com.openpages.apps.sosa.breadcrumb.BreadcrumbUtil;
import com.openpages.apps.sosa.util.MenuUtil;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.security.Actor;
import com.openpages.singlesignon.SingleSignonUtil;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Generic HandlerInterceptor for all the requests in the application. Used to perform
 * authentication/validation and add common model data.
 * 
 */
@Component
public class CommonModelDataInterceptor extends HandlerInterceptorAdapter {
    
	public static final String X_REQUESTED_HEADER_WITH = "X-Requested-With";
	public static final String AJAX_REQUEST_HEADER = "XMLHttpRequest";
    
    private static final String REGISTRY_KEY_CHECK_TOKEN = "/OpenPages/Applications/Common/Configuration/Check Request Token";
	
	/**
	 * Spring HandlerInterceptor implementation.
	 * Called before the actual handler of the request is invoked.  Performs the following:
	 * 1. Notifies the pageState utility to update the current pageState if necessary.
	 * 2. Checks if user is logged in. If the user is logged in, allow the request to continue.
	 * 			If the user is not logged in, redirect them to the login page.
	 * 
	 */
	@Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// App controllers may pre-handle the request and decide whether the CSRF token check is skipped
		boolean ignoreCSRFToken = false;
		if(handler != null && handler instanceof HandlerMethod && ((HandlerMethod)handler).getBean() instanceof IAppController){
			((IAppController)((HandlerMethod)handler).getBean()).preHandle(request, response);			
			ignoreCSRFToken = ((IAppController)((HandlerMethod)handler).getBean()).ignoreCSRFToken();
		}
		
    	
    	PageStateUtil.updatePageState(request.getParameter("pageState"), request.getParameter("userPreferences"), request);
    	HttpSession session = request.getSession(false);
    	OpenpagesSession opSession = HttpContext.getOpenpagesSession(request);
    	ObjectProfile profile = opSession == null? null : HttpContext.getAdminService(request).getPreferredObjectProfile(HttpContext.getUserContext(request).getUser().getActorId());
        if (session == null || opSession == null || profile == null) {
        	if(CommonUtil.isAjaxRequest(request)){
        		throw new OpenpagesSessionException(null, ErrorMessageCache
								.getMessage(-48),null, null);
        	}
            String redirectUrl = "/log.on.do";
            String appId = request.getServletContext().getInitParameter("application.id");
            if (appId != null && SingleSignonUtil.isEnabled(appId)) {
                redirectUrl = "/singlesignon.do";
            }
            TargetUrl.save(request, response);
            response.sendRedirect(request.getContextPath() + redirectUrl);
            return false;
        } else {
	    		if (checkCSRFToken(request) && !ignoreCSRFToken) {
			    	// POST and PUT requests must carry an "org.apache.struts.taglib.html.TOKEN" parameter
			    	// that matches the token stored in the session.
			    	String reqToken = request.getParameter("org.apache.struts.taglib.html.TOKEN");
			        String sessionToken = (String)session.getAttribute("org.apache.struts.action.TOKEN");
			       
			        // Can set the check flag to false if there is an issue at deploy time.
			        boolean tokensMatch = sessionToken != null && reqToken != null && sessionToken.equalsIgnoreCase(reqToken);
					
			        if(! tokensMatch) {
			        	LoggerFactory.getLogger().error("Invalidating the session due to CSRF Attack.  \n" +
			        									"Request Origin: " + request.getHeader("Origin") + "\n" +
			        									"Request Referer: " + request.getHeader("Referer") + "\n" +
			        									"Session token does not match request token");
			        	// Invalidate the session if the tokens do not match.
			        	session.invalidate();
						throw new OpenpagesSessionException(null, ErrorMessageCache
								.getMessage(-48),null, null);
						
			        }
	    		}
	    		
	        // Prevent caching of pages. The exception to not disabling the cache is for polling requests made by 
	    	// various components, as well as in-page file requests using an iframe
	    	if (CommonUtil.isAjaxRequest(request) || (request instanceof MultipartHttpServletRequest)) {
	            response.setHeader("Cache-Control", "max-age=0");
	        }else {
	            response.setHeader("Cache-Control", "no-store");
	        }
            
            if (handler instanceof HandlerMethod) {
                Object bean = ((HandlerMethod)handler).getBean();
                if (bean instanceof OpenPagesRestController) {
                    Context context = new Context();
                    context.put("com.ibm.openpages.sdk.service.session", opSession);
                    LocalServiceFactory factory = new LocalServiceFactory(context);
                    ((OpenPagesRestController) bean).setServiceFactory(factory);
                }
            }

        	// Send the X-XSS-Protection header in block mode if either registry setting is enabled,
        	// otherwise disable it.
        	boolean enableIEXSSFilter = Registry.getBooleanValue("/OpenPages/Platform/Security/IE XSS Filter", false);
        	boolean enableXSSHeader = Registry.getBooleanValue("/OpenPages/Platform/Security/Headers/X-XSS-Protection", false);
        	enableXSSHeader = enableIEXSSFilter || enableXSSHeader;
        	if(enableXSSHeader)
        		response.setHeader("X-XSS-Protection", "1;mode=block");
        	else
        		response.setHeader("X-XSS-Protection", "0"); // disable the xss filter
        	
            return super.preHandle(request, response, handler);
        }
    }
	
	/**
	 * Adds global model items to the model. Keeps the controller implementations cleaner.
	 * 
	 */
	@Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        if (modelAndView != null) {
			boolean isRedirectView = modelAndView.getView() instanceof RedirectView;
			boolean isViewObject = (modelAndView.getView() == null);
			
			boolean viewNameStartsWithRedirect = false;
			if (modelAndView.getViewName() == null) {
				// No view name specified, so treat it like a redirect
				viewNameStartsWithRedirect = true;
			}
			else {
				viewNameStartsWithRedirect = modelAndView.getViewName().startsWith("redirect:");
			}		
			

        	HttpSession session = request.getSession();
			// Add the common model data if we are not redirecting
        	if (modelAndView.hasView() && !((isViewObject && isRedirectView) || 
					(!isViewObject && viewNameStartsWithRedirect))){
				addCommonModelData(request, response, session, modelAndView);
			}
        }
    }
	
	public void addCommonModelData(HttpServletRequest request, HttpServletResponse response, HttpSession session, ModelAndView modelAndView) throws Exception{
		
		ServletContext servletContext = session.getServletContext();
		
		// Common model data for all jsp pages go here.
		Map<String, Object> model = modelAndView.getModel();
		
		String jsonMenuData = MenuUtil.createTopLevelMenuData(request);
		
		model.put("menuData", jsonMenuData);
		
		String menuDataHash = HttpContext.getMenuDataHash(request);
		// Add the menuDataHash to the model
		model.put("menuDataHash", menuDataHash);
		
		// Expose the page state form and its context type to the pages.
				
		PageActionForm pageState = PageLoadUtil.getPageState(request, response, servletContext);
		model.put("pageState", pageState);				
		model.put("contextType", PageParameterUtil.getContextTypeName(pageState.getParameters()));
		// Sanitize the username.
		model.put("escapedUserName", StringEscapeUtils.escapeHtml(HttpContext.getUserName(request)));
		// Current logged in user, display name.
		UserContext userContext = HttpContext.getUserContext(request);
		Actor actor = UserClient.getActor(userContext.getUser().getActorId(), request);
		model.put("actorId", actor.getActorId().toString());
		String format = I18NClient.getApplicationText("com.display.name.format", request);		
		model.put("userDisplayName", StringEscapeUtils.escapeHtml(DisplayNameGenerator.generateDisplayName(actor,format,request))); 
				
		model.put("profileID", PageLoadUtil.getProfileID(request, response));		
		//Get the profile info
		model.put("profileInfo", ObjectProfileUtil.getProfileInfoJson(request, actor.getActorId()));
		 
		model.put("ajaxTokenKey", "org.apache.struts.taglib.html.TOKEN");		
		String sessionToken = (String)session.getAttribute("org.apache.struts.action.TOKEN");
		model.put("ajaxToken", sessionToken);
		addCommonUiLabels(request, model);
		
		// Adding locale information in the Model data
		OpenpagesLocale locale = I18NClient.getCurrentUserLocale(request);
		if(locale != null) {
			model.put("localeCode", locale.getLocaleCode());
			model.put("isoLanguageCode", locale.getIsoLanguageCode());
			model.put("isoTerritoryCode", locale.getIsoTerritoryCode());
		}	
		

		model.put("breadcrumbs",BreadcrumbUtil.getBreadcrumbsAsJsonString(request));
		
		ArrayList<Label> reportingPeriods = ResourceClient.getLabels(request);
		model.put("reportingPeriods",reportingPeriods);
		model.put("reportingPeriodData", CommonUtil.getReportingPeriodsAsJsonString(request));
		String helpPath = Registry.getStringValue("/OpenPages/Platform/Online Help Location", "");
		model.put("helpPath", helpPath);
		String accessibilityURL = Registry.getStringValue("/OpenPages/Applications/Common/Accessibility/URL", "");
		model.put("accessibilityURL", accessibilityURL);
		// Flag cloud deployments
		boolean isCloud = AuroraEnv.isCloud();
		model.put("isCloud",isCloud);	
		boolean isConfigured = PageLoadUtil.isGlobalSearchReady(request);
		model.put("isGlobalSearchConfigured", isConfigured);

		String viewIcon = (String) model.get("viewIcon");
		if (viewIcon != null && !viewIcon.equals("")){
			model.put("titleIcon", request.getContextPath() + viewIcon);
		}else{
			model.put("titleIcon", "");
		}
	}
	
	/**
	 * Check if a request is an ajax request
	 * 
	 * @return boolean
	 */
	private boolean isAjaxRequest(HttpServletRequest request) {
		final String header = request.getHeader(X_REQUESTED_HEADER_WITH);
		if (header != null && AJAX_REQUEST_HEADER.equalsIgnoreCase(header)) {
			return true;
		}
		return false;
	}
	/*
	 * 
	 * 	Adding common ui label in jsp model
	 */
	private void addCommonUiLabels(HttpServletRequest request, Map<String, Object> model) throws OpenpagesServiceException,
	OpenpagesSessionException, LocaleNotFoundException {
		
		/* Help button title */
		String helpTitle = I18NClient.getApplicationText("com.help.ddapopup", request);
		model.put("helpTitle",helpTitle);
		
		/* Help button label */
		String helpLabel = I18NClient.getApplicationText("com.label.help", request);
		model.put("helpLabel",helpLabel);
		
		/* To check if it is enable or disabled */
		
		String adminEnabledLabel = I18NClient.getApplicationText("com.message.enabled", request);
		model.put("adminEnabledLabel",adminEnabledLabel);
		
		String adminDisabledLabel = I18NClient.getApplicationText("com.message.disabled", request);
		model.put("adminDisabledLabel",adminDisabledLabel);
		
		/* Logout Button label */
		String logOffLnkLabel = I18NClient.getApplicationText("com.link.logout", request);
		model.put("logOffLnkLabel",logOffLnkLabel);
		
		if(model.get("productName") == null){
			String productName = I18NClient.getApplicationText("product.name", request);
			model.put("productName",productName);
		}
		String productImage = "/images/rev/branding/productTitle_header.png";
		model.put("productImage", productImage);
		
		String sysAdminTitle = I18NClient.getApplicationText("com.title.system.admin.mode", request);
		model.put("sysAdminTitle", sysAdminTitle);
	}
    
	/**
	 * This method checks whether CSRF token should be checked for this request.
	 * By default this feature is in an on state unless user overrides the registry 
	 * 
	 * @param	request
	 * @return checkCSRFToken
	 */
    private boolean checkCSRFToken(HttpServletRequest request){
    	String method = request.getMethod();
    	// Even when the registry is enabled, don't bother checking requests that will not affect OpenPages
    	if(!((method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) && Registry.getBooleanValue(REGISTRY_KEY_CHECK_TOKEN, true))) {
    		return false;
    	}
    	return true;
    }
}
