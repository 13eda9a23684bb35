package com.ibm.openpages.components.core.controller;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.LaunchProgramOptions;
import com.ibm.openpages.api.questionnaire.ProgramValidationResult;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.components.common.controller.AbstractProcessLaunchViewController;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller for Program launch page.
 */
@Controller
public class ProgramLaunchViewController extends AbstractProcessLaunchViewController {
	/**
	 * The name of the Program object type
	 */
	public static final String OBJECT_TYPE_NAME = "Program";

	/**
	 * Shows the Program launch page.
	 * 
	 * @param id
	 *            the id of the Program to launch
	 * @param model
	 *            the model map for the page
	 * @param session
	 *            the HTTP session
	 * @param request
	 *            the HTTP request
	 * @param response
	 *            the HTTP response
	 * @return the name of the page to display
	 * @throws Exception
	 *             if an error occurs
	 */
	@RequestMapping(value = "jspview/program/launch", method = RequestMethod.GET)
	public String showPage(@RequestParam(value = "id", required = true) long id, Model model, HttpSession session,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The page view, object type name and id go to the shared launch flow. The id is required
		// and must parse as a long.
		return super.showPage("program_launch", 210, id, OBJECT_TYPE_NAME, model, session, request, response);
	}

	/**
	 * The base strings are added first, and okStr is then added on top of them.
	 */
	@Override
	protected void addStringsToModel(Model model, HttpServletRequest request) throws OpenpagesServiceException,
			OpenpagesSessionException, LocaleNotFoundException {
		// Get the base strings
		super.addStringsToModel(model, request);
		
		// Add the string for the OK button
		model.addAttribute("okStr", I18NClient.getApplicationText("label.program.launch.url", request));
	}

	@Override
	protected String getViewTitle(HttpServletRequest request, Model model) throws LocaleNotFoundException,
			OpenpagesSessionException, OpenpagesServiceException, OpenpagesException {
		ResourceSummary summary = null;
		String objectNameLabel = null;
		String message = null;
		String formattedMsg = null;

		try {
			// The model's "objectId" entry is cast to Long. An entry of another type throws
			// ClassCastException here.
			summary = HttpContext.getRepositoryService(request).getResourceSummary(
					new ResourceId((Long) model.asMap().get("objectId")));
				
			objectNameLabel = I18NClient.getObjectTypeString(OBJECT_TYPE_NAME, request).getSingularLabel();
			// Apostrophes are doubled because MessageFormat treats a single quote as the start of
			// literal text. Without this, "{0}" after an apostrophe in a translation would not be
			// replaced.
			message = I18NClient.getApplicationText("label.program.launch.title", request).replace("'", "''");
			
			/**
			 * Format the title with the Program name and the object type label.
			 */			
			formattedMsg = MessageFormat.format(message, summary.getName(false), objectNameLabel);

		} catch (AccessDeniedException e) {
			// No title is shown without access to the Program
		} catch (ResourceNotFoundException e2) {
			// A missing Program is an error. Lack of access only suppresses the title.
			throw e2;
		}

		// This is null when AccessDeniedException was caught.
		return formattedMsg;
	}

	@Override
	protected String getHelpContextPath(HttpServletRequest request, String viewName) throws OpenpagesSessionException,
			OpenpagesServiceException, LocaleNotFoundException {
		return "";
	}

	@Override
	protected String getViewIcon(HttpServletRequest request, Model model) {
		// Get the normal icon for the object type in the model
		return CommonUtil.getViewIconForObject(request, (String) model.asMap().get("objectTypeName"), "_lg").substring(1);
	}
	
	@Override
	protected String getErrorPrompt(HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException {
		return I18NClient.getApplicationText("error.program.launch.validation", request);
	}

	@Override
	protected PromptInfo getPromptInfo(HttpServletRequest request, long objectId) throws OpenPagesException, OpenpagesException {
		/**
		 * validate program and get validation info.
		 */
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		Context context = new Context();
		// The local API services are built on the caller's existing SDK session, passed under this
		// context key.
		context.put("com.ibm.openpages.sdk.service.session", session );
		
		LocalServiceFactory serviceFactory = new LocalServiceFactory(context );
		
		IQuestionnaireService qs = serviceFactory.createQuestionnaireService();		
		
		ProgramValidationResult programInfo = null;
		
		// Validation uses default launch options. Any exception it throws leaves this method and
		// no prompt is built.
		programInfo = qs.validateProgram(new Id( Long.toString(objectId )), new LaunchProgramOptions());
		
		Id templateId = programInfo.getTemplateId();
		IResourceService resourceService = serviceFactory.createResourceService();
		
		/**
		 * get template name
		 */
		String templateName = resourceService.getGRCObject (templateId ). getName();

		/**
		 * get the asset content type
		 */
		Id assetId = programInfo.getAssetContentTypeId();
		// The API Id is turned into an SDK content type id through its string form. A non-numeric
		// id throws NumberFormatException.
		ContentTypeId contentTypeId = new ContentTypeId( Long.parseLong( assetId.toString() ));
		
		/**
		 * get plural and singular form of an asset object.
		 */
		String assetTypeNameSingular = I18NClient.getObjectTypeString(contentTypeId, request).getSingularLabel();
		String assetTypeNamePlural =  I18NClient.getObjectTypeString(contentTypeId, request).getPluralLabel();
		
		/**
		 * get total number of asset for a particular program template.
		 */
		int totalAssetsNumber = programInfo.getTotalAssets();
		
		/**
		 * Checking for singular or plural form of asset.
		 */
		String assetTypeName = assetTypeNameSingular;
		// Only counts above one use the plural label, so 0 and 1 both read as singular.
		if ( totalAssetsNumber > 1 ) {
			assetTypeName = assetTypeNamePlural;
		}		
		// The prompt gets the number of assets not yet assessed, e.g. 10 assets with 4 assessments
		// gives 6. MessageFormat groups larger numbers in the default locale, e.g. 1234 becomes
		// "1,234".
		String basicMsg = I18NClient.getApplicationText("label.program.launch.prompt", request).replace("'", "''");
		
		/**
		 * Basic message with the number of assets not yet assessed.
		 */
		String basicMsgFmt = MessageFormat.format(basicMsg, totalAssetsNumber-programInfo.getTotalAssessments());
		
		/**
		 * Detailed message format.
		 */		
		String detailMsg = I18NClient.getApplicationText("label.program.launch.prompt.detail", request).replace("'", "''");		
		// Arguments are {0} template name, {1} lower-cased asset type label and {2} total asset
		// count.
		String detailMsgFmt = MessageFormat.format(detailMsg, templateName, assetTypeName.toLowerCase(), totalAssetsNumber);
		
		/**
		 * get Copy Info using getCopyInfo method.
		 */		
		CopyInfo copyInfo = getCopyInfo(request);
		
		/**
		 * get the warning message from the validation.
		 */
		String warningMsg = RequestUtil.getMessage(request, programInfo.getWarningMessage(), programInfo.getParams().toArray());

		return new PromptInfo(basicMsgFmt, detailMsgFmt, copyInfo, warningMsg );
	}
	
	/**
	 * Builds the localized strings for the copy options of the launch prompt.
	 */
	private CopyInfo getCopyInfo(HttpServletRequest request ) throws OpenPagesException, OpenpagesException 
	{
		// These strings are not formatted here, so they are stored in CopyInfo as they are,
		// without doubling apostrophes.
		String copyMsg = I18NClient.getApplicationText("label.program.launch.prompt.copy.title", request);
		String copyDetail = I18NClient.getApplicationText("label.program.launch.prompt.copy.description", request);
		String copyDefaultOption = I18NClient.getApplicationText("label.program.launch.prompt.copy.defaultOption", request);	
		String needCopyComments = I18NClient.getApplicationText("label.program.launch.prompt.copy.needCopyComments", request);		
		String needCopyAttachments = I18NClient.getApplicationText("label.program.launch.prompt.copy.needCopyAttachments", request);		
		String needAddComment = I18NClient.getApplicationText("label.program.launch.prompt.copy.needAddComment", request);
		
		/**
		 * Stored all message required for copy in Copy Info Object.
		 */
		CopyInfo copyInfo = new CopyInfo( copyMsg, copyDetail, copyDefaultOption,
				needCopyComments, needCopyAttachments, needAddComment);
		return copyInfo;
	}
}
