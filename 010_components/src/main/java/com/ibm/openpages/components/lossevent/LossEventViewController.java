/*
 * Spring controller that serves the loss event entry page. Before a request is handled, preHandle
 * asks the injected session manager to set up the OpenPages session and rewraps OpenPages errors
 * as SimpleTextOnlyException, keeping only their message. showTemplatePage then returns the
 * addNewApp view with an error when the registry flag is off or a session for another application
 * exists, and otherwise marks the model noCheckSession and delegates to a new AddNewViewController
 * with the loss event config service. The help path, title and icon overrides return null.
 */
package com.ibm.openpages.components.lossevent;

import com.ibm.openpages.components.apps.AppConstants;
import com.ibm.openpages.components.apps.ISessionManager;
import com.ibm.openpages.components.common.handler.SimpleTextOnlyException;
import com.ibm.openpages.components.core.controller.AddNewViewController;
import com.ibm.openpages.components.core.controller.AppViewController;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.session.OPAppSession;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.common.OpenpagesRuntimeException;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class LossEventViewController extends AppViewController {

      /**
       * Passed to AddNewViewController, which builds the page from the loss event configuration.
       */
      private LossEventConfigService lossEventConfigService;
      /**
       * Injected as the interface type; preHandle calls it before the page is shown.
       */
      private ISessionManager lossEventSessionManager;
      private static final Logger logger = Logger.getLogger(LossEventViewController.class);

      /**
       * Model attribute set to true once the session checks above have passed.
       */
      private static final String NO_CHECK_SESSION = "noCheckSession";

      @Autowired
      public void setLossEventConfigService(LossEventConfigService lossEventConfigService) {
            this.lossEventConfigService = lossEventConfigService;
      }

      @Autowired
      public void setLossEventSessionManager(ISessionManager lossEventSessionManager) {
            this.lossEventSessionManager = lossEventSessionManager;
      }

	/**
	 * @return the lossEventConfigService
	 */
	public LossEventConfigService getLossEventConfigService() {
		return lossEventConfigService;
	}

      @RequestMapping(value = "jspview/appLoader/lossevent", method = RequestMethod.GET)
      public String showTemplatePage(Model model, HttpSession session,
            @RequestParam(value= "otherSessionExists", required=false) boolean otherSessionExists,
            HttpServletRequest request, HttpServletResponse response) throws Exception
      {        
          // Read here so the session check below can compare its application id with the loss
          // event application.
          OPAppSession opSession = HttpContext.getOpenpagesSession(request);
          model.addAttribute("productName", RequestUtil.getMessage(request, "loss.event.entry.title"));

            // The registry flag defaults to false, so the page shows an error unless the setting
            // is present and true.
            if (!Registry.getBooleanValue("/OpenPages/Applications/Infrequent User App/Loss Event Entry/Enable", false)){
                  model.addAttribute("hasError", true);
                  model.addAttribute("errorMessage", RequestUtil.getMessage(request,"loss.event.entry.not.enabled"));
                  return "addNewApp";
            }

            // Another application's session, or the request's otherSessionExists flag, stops the
            // page; a missing session or one for this application passes.
            if ((opSession != null && !AppConstants.LOSS_EVENT_APP.contentEquals(opSession.getAppId())) || otherSessionExists){
                  model.addAttribute("hasError", true);
                  model.addAttribute("errorMessage", RequestUtil.getMessage(request,"loss.event.entry.other.session.exists"));
                  return "addNewApp";
            }

            model.addAttribute(NO_CHECK_SESSION, true);

            // A fresh controller is made on each request; this class only supplies its config
            // service.
            AddNewViewController addNewController = new AddNewViewController();
            return addNewController.showAddNewApp(lossEventConfigService, model, session, request, response);
      }

      @Override
     protected String getHelpContextPath(HttpServletRequest request, String viewName)
                 throws OpenpagesSessionException, OpenpagesServiceException, LocaleNotFoundException {
           // No help context path is given for this view.
           return null;
     }

      @Override
      protected String getViewTitle(HttpServletRequest request, Model model) throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException {
            return null;
      }

      @Override
      protected String getViewIcon(HttpServletRequest request, Model model) {
            return null;
      }

      @Override
      public void preHandle(HttpServletRequest request,HttpServletResponse response) throws Exception
      {
            try
              {
                  // The session manager may reload the config and create a session for the
                  // locale's configured user before the page is rendered.
                  lossEventSessionManager.manageSession(request, response);
            } catch (OpenpagesRuntimeException e)
              {
                  // Both handlers keep only the error message and the cause; the first matching
                  // catch clause wins.
                  throw new SimpleTextOnlyException(null, e.getErrorMessage(), null, e);
            } catch (OpenpagesException e) {
                throw new SimpleTextOnlyException(null, e.getErrorMessage(), null, e);
            }

      }
}
