package com.ibm.openpages.components.core.controller;

import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Environment compare view implementation - extends the base view
 * and implements methods to derive view title, tree context and help path
 */
@Controller
public class EnvCompareViewController extends AbstractBaseViewController {
	
    /**
     * Handles requests to show the environment compare view
     * 
     * @param model the model to populate
     * @param session the current session
     * @param request the current request
     * @param response the response to pass back to the caller
     * @return jsp page
     * @throws Exception 
     */
    @RequestMapping(value="jspview/envCompare", method={RequestMethod.GET})
	public String showPageWithWidget(Model model, HttpSession session,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Start a new breadcrumb for this view
		String viewName = "envCompare";
		// A fresh breadcrumb is started on every visit; the view has no object type, so null is
		// passed.
		updateTreeContext(viewName, null, true, request);
   
		return initBaseView(viewName, null, null, null, model, session, request, response);
	}
	
	
	/**
	 * The tree context start is always "envCompare", whatever object type name is passed.
	 */
	@Override
	protected String getTreeContextStart(String objectTypeName, HttpServletRequest request) {
		return "envCompare";
	}

	@Override
	protected String getViewTitle(HttpServletRequest request, Model model)
			throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException {
		// The title is fixed application text and does not depend on the model.
		return I18NClient.getApplicationText("env.compare.title", request);
	}

	@Override
	protected String getHelpContextPath(HttpServletRequest request, String viewName)
			throws OpenpagesSessionException, OpenpagesServiceException, LocaleNotFoundException {
		// The help path is an empty string rather than null.
		return "";
	}

    
	@Override
	protected String getViewIcon(HttpServletRequest request, Model model) {
		return null;
	}
}
