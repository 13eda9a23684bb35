/*
 * Serves two questionnaire pages, a template page and an assessment page, which are set up by the
 * same steps. Each handler runs the base view setup for its view name, then puts the optional id
 * request parameter into the model under the questionnaire id attribute. It returns the location
 * string that initBaseView gives back. Because that setup call comes first, the base setup runs
 * before the id is added to the model.
 */
package com.ibm.openpages.components.core.controller;

import com.ibm.openpages.components.common.controller.AbstractBaseViewController;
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
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller for Questionnaire integrated pages.
 */
@Controller
public class QuestionnaireViewController extends AbstractBaseViewController {
	
	/** the view name of the questionnaire template page */
	protected static final String QUESTIONNAIRE_TEMPLATE = "questionnaire_template";
	/** the view name of the questionnaire assessment page */
	protected static final String QUESTIONNAIRE_ASSESSMENT = "questionnaire_assessment";
	/** the model attribute holding the questionnaire id */
	protected static final String QUESTIONNAIRE_ID = "questionnaireId";
	
	/**
	 * The id is optional and is passed to the model as the raw request string, without parsing or
	 * checks, so the page must handle a missing value.
	 */
	@RequestMapping(value = "jspview/questionnaire/template", method = RequestMethod.GET)
	public String showTemplatePage(@RequestParam(value = "id", required=false) String id, Model model, HttpSession session, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName = QUESTIONNAIRE_TEMPLATE;
		
		// Set up the page
		String loc = initBaseView(viewName, null, null, null, model, session, request, response);
		
		// Set the Questionnaire resource id
		model.addAttribute(QUESTIONNAIRE_ID, id);
		
		// Returns the location chosen by initBaseView rather than the view name itself.
		return loc;
	}
	
	/**
	 * Follows the same steps as showTemplatePage and differs only in the view name, so any change
	 * to the setup should be made in both handlers.
	 */
	@RequestMapping(value = "jspview/questionnaire/assessment", method = RequestMethod.GET)
	public String showAssessmentPage(@RequestParam(value = "id", required=false) String id, Model model, HttpSession session, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String viewName = QUESTIONNAIRE_ASSESSMENT;
		
		// Set up the page
		String loc = initBaseView(viewName, null, null, null, model, session, request, response);
		
		// Set the Questionnaire resource id
		model.addAttribute(QUESTIONNAIRE_ID, id);
		
		return loc;
	}
	
	/**
	 * This view supplies no help path, title or icon of its own; these three overrides each return
	 * null.
	 */
	@Override
	protected String getHelpContextPath(HttpServletRequest request,
			String helpId) throws OpenpagesSessionException,
			OpenpagesServiceException, LocaleNotFoundException {
		return null;
	}

	@Override
	protected String getViewTitle(HttpServletRequest request, Model model)
			throws LocaleNotFoundException, OpenpagesSessionException,
			OpenpagesServiceException {
		return null;
	}

	@Override
	protected String getViewIcon(HttpServletRequest request, Model model) {
		return null;
	}
	
}
