/*
 * Serves the loss-event configuration page only to members of the OPAdministrators group. The
 * current user is found through a LocalServiceFactory built around the request's OpenPages
 * session. Non-members get the addNewApp view with an error message, while members get the base
 * appConfig view with appId set to lossevent.
 */
package com.ibm.openpages.components.lossevent;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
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

/**
 * LossEventEditViewController
 */
@Controller

public class LossEventEditViewController
       extends AbstractBaseViewController
{    
     
    /**
     * showEditTemplatePage
     * @param model
     * @param session
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "jspview/lossevent", method = RequestMethod.GET)
    public String showEditTemplatePage(Model model,
                                       HttpSession session,
                                       HttpServletRequest request,
                                       HttpServletResponse response) throws Exception
    {
       
       OpenpagesSession opSession = HttpContext.getOpenpagesSession(request);

   	    // The session is placed under this context key so that the local service factory built
   	    // from this context can use it.
   	    Context context = new Context();
   	    context.put("com.ibm.openpages.sdk.service.session", opSession);

      LocalServiceFactory factory = new LocalServiceFactory(context);
      
      ISecurityService security = factory.createSecurityService();
  	  IUser  user = security.getCurrentUser();
  	  
  	  // The group is looked up by its fixed name, and whether the current user is a member decides
  	  // which view is returned.
  	  IGroup opAdminGroup = security.getGroup("OPAdministrators"); //$NON-NLS-1$      
      
      if(! opAdminGroup.hasMember(user)) {
          //User does not have permission to view this page
    	    model.addAttribute("hasError", true);
            // The denial is reported through the hasError and errorMessage model attributes rather
            // than by throwing an exception.
            String	errorMessage = RequestUtil.getMessage(request, 
            		                                      "com.exception.config.ui.invalid.access"); //$NON-NLS-1$
            // The {0} placeholder in the localized text is filled with the app's display name,
            // Loss Event Entry.
            errorMessage = errorMessage.replace("{0}", "Loss Event Entry"); //$NON-NLS-1$ //$NON-NLS-2$
            model.addAttribute("errorMessage", errorMessage);

            return "addNewApp";
       }
       
       // The appId attribute is set before initBaseView, so the model passed to the appConfig view
       // already carries it.
       model.addAttribute("appId", "lossevent");
       return initBaseView("appConfig", null, null, null, model, session, request, response);
    }

    /**
     * This override and the next two return null, so the view supplies no help path, title or icon
     * of its own.
     */
    @Override
    protected String getHelpContextPath(HttpServletRequest request, String viewName)
              throws OpenpagesSessionException, OpenpagesServiceException, LocaleNotFoundException
    {
        return null;
    }

    @Override
    protected String getViewTitle(HttpServletRequest request, Model model)
              throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException, OpenpagesException
    {
        return null;
    }

    @Override
    protected String getViewIcon(HttpServletRequest request, Model model)
    {
        return null;
    }
}
