/*
 * Serves the page for editing the RCA import configuration after checking access itself. It builds
 * a local service factory bound to the caller's OpenPages session. A user is let through only if
 * they belong to the OPAdministrators group or hold the RCA integration application permission;
 * anyone else gets the addNewApp view with an error. Approved users get the shared appConfig view
 * with appId set to "rca".
 */
package com.ibm.openpages.integration.rca.controller;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
import com.ibm.openpages.integration.rca.config.RCAImportConfigService;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class RCAImportConfigViewController extends AbstractBaseViewController {

    @RequestMapping(value = "jspview/rca/showConfig", method = RequestMethod.GET)
    public String showEditTemplatePage(Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	OpenpagesSession opSession = HttpContext.getOpenpagesSession(request);
        // The request's OpenPages session is placed in the context under this key before the
        // factory is built, so the services created from it work for the requesting user.
        Context context = new Context();
        context.put("com.ibm.openpages.sdk.service.session", opSession);
        LocalServiceFactory factory = new LocalServiceFactory(context);
        ISecurityService security = factory.createSecurityService();
        IUser user = security.getCurrentUser();
        IGroup opAdminGroup = security.getGroup("OPAdministrators");
    
        // Either condition is enough; access is refused only when the user is neither a group
        // member nor a holder of the permission.
        if (!(opAdminGroup.hasMember(user) || (security.hasPermission(security.getApplicationPermission(RCAImportConfigService.RCA_INTG_PERMISSION))))) {
			model.addAttribute("hasError", true);
			String errorMessage = RequestUtil.getMessage(request,"com.exception.config.ui.invalid.access");
			// The message text carries a {0} placeholder, and plain string replacement fills it
			// with the literal name "RCA Import" rather than message formatting.
			errorMessage = errorMessage.replace("{0}","RCA Import");
			model.addAttribute("errorMessage", errorMessage);
			return "addNewApp";	        	
    	}
        model.addAttribute("appId", "rca");
        return initBaseView("appConfig", null, null, null, model, session, request, response);
    }

	/**
	 * This view supplies no help path, title or icon, because this hook and the two below it
	 * return null.
	 */
	protected String getHelpContextPath(HttpServletRequest request, String viewName)
			throws OpenpagesSessionException,
			OpenpagesServiceException, LocaleNotFoundException {
		return null;
	}

	protected String getViewTitle(HttpServletRequest request, Model model) throws LocaleNotFoundException,
			OpenpagesSessionException,
			OpenpagesServiceException,
			OpenpagesException {
		return null;
	}

	protected String getViewIcon(HttpServletRequest request, Model model) {
		return null;
	}
}
