package com.ibm.openpages.components.core.controller;

import com.ibm.openpages.components.common.controller.AbstractBaseViewController;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.ui.Model;

/**
 * <p>
 * Abstract base class for application view controllers.
 */
public abstract class AppViewController extends AbstractBaseViewController implements IAppController {

	/**
	 * The name of the attribute passed to the view that specifies the name of the application's main
	 * widget.
	 */
	protected static final String APP_WIDGET = "appWidget";
	
	/**
	 * The name of the attribute passed to the view that is a JSON map of anything that needs to be passed
	 * down to the application widget.
	 */
	protected static final String DOJO_PROPS = "dojoProps";
	
	/**
	 * The name of the attribute passed to the view that holds the application id.
	 */
	protected static final String APP_ID = "appId";

	/**
	 * Do initialization common to all views.
	 * 
	 * @param appId
	 *            the application id
	 * @param appWidget
	 *            the path to the application's main widget
	 * @param contextName
	 *            the name of the current context - e.g. home, controls
	 * @param objectTypeIdStr
	 *            the object type id
	 * @param objectTypeName
	 *            the object type name
	 * @param model
	 *            the model to populate
	 * @param dojoProps
	 *            a map of everything that needs to be passed to the application's main widget
	 * @param session
	 *            the current session
	 * @param request
	 *            the current request
	 * @param response
	 *            the response to pass back to the caller
	 * @return the view name
	 */
	public String initBaseView(String appId, String appWidget, String contextName, String objectTypeIdStr,
			String objectTypeName, Model model, Map<String, Object> dojoProps, HttpSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
						
		// Pass the props as the body of the JSON object, without the enclosing braces.
		if ( dojoProps != null ) {
			// Jackson writes the whole map as one JSON object; a null map sets no dojoProps
			// attribute at all.
			ObjectMapper mapper = new ObjectMapper();
			String dojoPropsAsString = mapper.writeValueAsString(dojoProps);
					
			// Strips the outer braces so the view can embed the props in its own object literal:
			// {"a":1} becomes "a":1, and an empty map {} becomes an empty string.
			if ( dojoPropsAsString.length() >= 2 ) {
				dojoPropsAsString = dojoPropsAsString.substring(1);
				dojoPropsAsString = dojoPropsAsString.substring(0, dojoPropsAsString.length()-1);
			}
			
			model.addAttribute(AppViewController.DOJO_PROPS, dojoPropsAsString);
		}
		
		model.addAttribute(AppViewController.APP_ID, appId);
		model.addAttribute(AppViewController.APP_WIDGET, appWidget);
		
		// The app id and widget are put in the model first, then the base view is built under the
		// shared "app_loader_template" name.
		String viewName = initBaseView("app_loader_template", contextName, objectTypeIdStr, objectTypeName, model, session, request, response);
		
		return viewName;
	
	}
	
	@Override
	public boolean ignoreCSRFToken() {
		// Subclasses inherit false, so they do not opt out of the CSRF token check unless they
		// override this.
		return false;
	}
	
	/**
	 * Re-declared abstract so each concrete app controller must supply its own preHandle.
	 */
	@Override
	public abstract void preHandle(HttpServletRequest request,
			HttpServletResponse response) throws Exception;
	
	
}
