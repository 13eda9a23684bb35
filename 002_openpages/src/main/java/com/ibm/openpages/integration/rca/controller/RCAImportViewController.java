/*
 * Renders the launch page for the RCA import and supplies the texts shown around it. showPage
 * passes the base controller the view name, the same process type 260 that the launch endpoint
 * maps, an id of -1 and the Program object type. Before the confirmation prompt is built,
 * getPromptInfo loads the RCA import configuration, so one that cannot be loaded is reported as an
 * OpenPagesException instead of a prompt. Localized texts come from I18NClient, and those used in
 * the prompt and title have their single quotes doubled.
 */
package com.ibm.openpages.integration.rca.controller;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.components.common.controller.AbstractProcessLaunchViewController;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.integration.rca.config.RCAImportConfigService;
import com.openpages.apps.common.SimpleException;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class RCAImportViewController extends AbstractProcessLaunchViewController {

    @Autowired
    private RCAImportConfigService rcaImportConfigService;
    
    public static final String OBJECT_TYPE_NAME = "Program";

    @RequestMapping(value="jspview/rca/launch", method=RequestMethod.GET)
    public String showPage(Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return super.showPage("rca_import_launch", 260, -1L, OBJECT_TYPE_NAME, model, session, request, response);
    }

    @Override
    protected void addStringsToModel(Model model, HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException {
        super.addStringsToModel(model, request);
        // okStr is added after the base strings, so it replaces any okStr the base controller put
        // in the model.
        model.addAttribute("okStr", I18NClient.getApplicationText("label.rca.import", request));
    }

    protected String getErrorPrompt(HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException {
        return I18NClient.getApplicationText("error.rca.import.validation", request);
    }

    /**
     * The loaded configuration is discarded, because the call only proves that it can be loaded. A
     * SimpleException becomes an OpenPagesException with error code -50545 and an empty argument
     * list, and any other failure is wrapped as it is.
     */
    protected PromptInfo getPromptInfo(HttpServletRequest request, long id) throws OpenPagesException, OpenpagesException {

        try {
            rcaImportConfigService.getConfig(request, true, false);
        } catch (SimpleException e) {
            throw new OpenPagesException(new ErrorCode(-50545L), Collections.emptyList(), e);
        } catch (Exception e) {
            throw new OpenPagesException(e);
        }

        // Each single quote is doubled, so a text such as Don't proceed becomes Don''t proceed.
        String basicMsg = I18NClient.getApplicationText("label.rca.import.prompt", request).replace("'", "''");
        String detailMsg = I18NClient.getApplicationText("label.rca.import.prompt.detail", request).replace("'", "''");
        return new PromptInfo(basicMsg, detailMsg, null, "");
    }

	protected String getHelpContextPath(HttpServletRequest request, String viewName)
			throws OpenpagesSessionException,
			OpenpagesServiceException, LocaleNotFoundException {
		return "";
	}

	protected String getViewTitle(HttpServletRequest request, Model model) throws LocaleNotFoundException,
			OpenpagesSessionException,
			OpenpagesServiceException,
			OpenpagesException {
		return I18NClient.getApplicationText("label.rca.import.title", request).replace("'", "''");
	}
	
	/**
	 * Looks up the large ("_lg") icon for the object type stored in the model under objectTypeName
	 * and drops the first character of the result.
	 */
	protected String getViewIcon(HttpServletRequest request, Model model) {
		return CommonUtil.getViewIconForObject(request, (String)model.asMap().get("objectTypeName"), "_lg")
				.substring(1);
	}
}
