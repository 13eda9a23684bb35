/*
 * Serves questionnaires over REST. GET reads one through the injected persistence service and
 * refuses to do so while a reporting period is selected. It then fills any missing date, locale
 * and attachment app properties from the user's session and the registry. PUT and multipart POST
 * build update and attachment-upload commands and run them through TransactionWrapper with the
 * user's OpenPages session. No handler lets an exception escape: each returns an empty
 * questionnaire that carries only error fields, with status 500 for OpenpagesRuntimeException and
 * 400 otherwise. The exception is the upload handler, which always answers 200 and wraps its body
 * in a textarea. The persistence service must be injected through the setter before any handler
 * runs.
 */
package com.ibm.openpages.components.rest.controller;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.ibm.openpages.api.service.local.questionnaire.IAppQuestionnaire;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.components.common.util.ExceptionUtil;
import com.ibm.openpages.components.common.util.ResourceUtil;
import com.ibm.openpages.components.questionnaire.IQuestionnairePersistenceService;
import com.ibm.openpages.components.questionnaire.Questionnaire;
import com.ibm.openpages.components.questionnaire.QuestionnaireUpdateCommand;
import com.ibm.openpages.components.questionnaire.QuestionnaireUploadAttachmentCommand;
import com.ibm.openpages.components.rest.RestError;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objecttype.ObjectTypeUtil;
import com.openpages.apps.common.tools.xss.BaseXSSFilter;
import com.openpages.apps.common.tools.xss.XSSFilterImpl;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.session.OPAppSession;
import com.openpages.aurora.service.registry.AuroraRegistry;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.OpenpagesRuntimeException;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.FileExtension;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 
 * REST Controller for the Questionnaire Viewer
 *
 */
@Controller
@RequestMapping("questionnaire")
public class QuestionnaireController extends OpenPagesRestController {
	/**
	 * Injected through setQuestionnairePeristenceService and used by all three handlers to read
	 * and save questionnaires.
	 */
	IQuestionnairePersistenceService questionnairePersistenceService;	

	/**
	 * Exception thrown when we attempt to retrieve a questionnaire while a
	 * reporting period is selected.
	 */
	public class QuestionnaireReportingPeriodException extends Exception {
		private static final long serialVersionUID = 1L;
						
		/**
		 * Both error builders copy this message straight into the error text without passing it
		 * through ExceptionUtil, so it must already be user-facing text.
		 */
		public QuestionnaireReportingPeriodException(String message) {
			super(message);
		}
	}
	
	/**
	 * Keys of app properties sent to the client; each one is filled only when the questionnaire
	 * does not already carry a value for it.
	 */
	private static final String DATE_PATTERN = "datePattern";
	private static final String DATE_TIME_PATTERN = "dateTimePattern";
	private static final String LOCALE = "locale";
	private static final String ALLOWED_FILE_EXTENSIONS = "allowedFileExtensions";
	private static final String FILENAME_MAX_LENGTH = "fileNameMaxLength";
	private static final String ILLEGAL_FILENAME_CHARS = "illegalFileNameChars";
	/**
	 * Keys under which getEmptyQuestionnaireWithException2 stores the error details as app
	 * properties.
	 */
	private static final String ERROR_TYPE = "errorType";
	private static final String ERROR_TEXT = "errorText";
	private static final String ERROR_CODE = "errorCode";
	
	@RequestMapping(value = "{id}", method = RequestMethod.GET, produces = "application/json")
	public @ResponseBody IAppQuestionnaire getQuestionnaire(@PathVariable long id,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Every failure, including the reporting-period refusal, is turned into an error
		// questionnaire plus a status code instead of propagating to Spring.
		try {
			// Check if the reporting period matches
			Label reportingPeriod = CommonUtil.getReportingPeriod(request, null);
			// A null label means no reporting period is selected, so the questionnaire is read
			// from current data.
			LabelId reportingPeriodId = reportingPeriod!=null ? reportingPeriod.getLabelId() : null;
			// Any selected period is refused. The checked exception falls into the generic catch
			// below, giving status 400 and the localized message as error text.
			if (reportingPeriodId!=null) {
				throw new QuestionnaireReportingPeriodException(RequestUtil.getMessage(request,
						"questionnaire.link.message.past.reporting.period"));
			}
			
			// Uses the service factory held by the base class.
			IAppQuestionnaire q = questionnairePersistenceService.read(id, getServiceFactory());
			
			// Set any unset application properties
			if (q.getAppProperty(DATE_PATTERN)==null)
				q.setAppProperty(DATE_PATTERN, I18NClient.getFormatString(1, -1, request));
			if (q.getAppProperty(DATE_TIME_PATTERN)==null)
				q.setAppProperty(DATE_TIME_PATTERN, I18NClient.getFormatString(1, 0, request));
			if (q.getAppProperty(LOCALE)==null) {
    			OpenpagesLocale openpagesLocale = I18NClient.getCurrentUserLocale(request);
    			// The locale code is turned into a lowercase, hyphenated tag; for example "en_US"
    			// becomes "en-us".
    			q.setAppProperty(LOCALE, openpagesLocale.getLocaleCode().replace('_', '-').toLowerCase());
			}
			// The cast requires the service to return the Questionnaire implementation. The
			// fallback is the current time in epoch milliseconds.
			if (q.getLastModifiedDate()==null)
				((Questionnaire)q).setLastModifiedDate((new Date()).getTime());
			setAttachmentParameters(q, request);
			
			return q;
		} catch(OpenpagesRuntimeException e) {
			// Platform runtime failures map to 500; any other exception maps to 400 in the next
			// catch.
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			return getEmptyQuestionnaireWithException2(request, e);
		} catch(Exception e) {
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			return getEmptyQuestionnaireWithException2(request, e);
		} 
	}
	
	/**
	 * Applies the posted field map to the questionnaire inside a transaction and returns the saved
	 * result. Its error bodies use the Questionnaire-typed builder instead of the app-property
	 * one.
	 */
	@RequestMapping(value = "{id}", method = RequestMethod.PUT, headers = "Accept=application/json")
	public @ResponseBody Questionnaire updateQuestionnaire(HttpServletRequest request,
			HttpServletResponse response,
			@PathVariable long id,
			@RequestBody Map<String, Object> data) throws Exception {
		try {
			OPAppSession session = HttpContext.getOpenpagesSession(request);
			QuestionnaireUpdateCommand command = new QuestionnaireUpdateCommand(
					questionnairePersistenceService, id, data, getServiceFactory());
			// The command does its work during execute, so getQuestionnaire is only meaningful
			// after this call returns.
			TransactionWrapper.execute(command, session);
			return command.getQuestionnaire();
		} catch(OpenpagesRuntimeException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			return getEmptyQuestionnaireWithException(request, e);
		} catch(Exception e) {
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			return getEmptyQuestionnaireWithException(request, e);
		}
	}
	
	/**
	 * Multipart upload of one attachment together with the questionnaire model. The response is
	 * text/html with the JSON wrapped in a textarea, for both success and failure.
	 */
	@RequestMapping(value = "{id}", method = RequestMethod.POST, headers = "Content-Type=multipart/form-data",
			produces = "text/html; charset=UTF-8")
    public @ResponseBody String uploadQuestionnaireAttachment(HttpServletRequest request,
    					              HttpServletResponse response,
								      @PathVariable long id,
								      @RequestParam("modelData") String modelData,
								      @RequestParam("uploadedfile") MultipartFile file) throws Exception {
		try {
			// Validate the model data against XSS
			boolean valid = XSSFilterImpl.getFilter().validate(modelData, BaseXSSFilter.XSSCharsets.UTF8, false, request, response);
			if(!valid){
				OpenpagesSessionException ex = new OpenpagesSessionException(null, ErrorMessageCache.getMessage(-48), null, null);
				throw ex;
			}
			
			// The Jackson 1 mapper parses the model into a plain map. JSON that is not an object
			// fails here and ends in the error branch.
			ObjectMapper mapper = new ObjectMapper();
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) mapper.readValue(modelData, HashMap.class);
			
			OPAppSession session = HttpContext.getOpenpagesSession(request);
			// The command gets the raw file along with the request and response as well as the
			// parsed model data.
			QuestionnaireUploadAttachmentCommand command = new QuestionnaireUploadAttachmentCommand(
					questionnairePersistenceService, id, data, getServiceFactory(), file, request, response);
			TransactionWrapper.execute(command, session);
			
			// Success and error bodies are both textarea-wrapped JSON served as text/html. The saved
			// questionnaire holds the API's attachments, annotated for the Jackson 2 mapper, which
			// writes every bean by its fields as the questionnaire's own annotations ask.
			com.fasterxml.jackson.databind.ObjectMapper resultMapper = new com.fasterxml.jackson.databind.ObjectMapper()
					.setVisibility(PropertyAccessor.ALL, Visibility.NONE).setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
					.setSerializationInclusion(Include.NON_NULL);
			// The textarea wrapper holds the JSON produced by the field-based Jackson 2 mapper
			// configured above, which leaves out null fields.
			return "<textarea>"
				.concat(resultMapper.writeValueAsString(command.getQuestionnaire()))
				.concat("</textarea>");
		} catch(Exception e) {
			// Failures still return 200, so the client must check errorType, errorText and
			// errorCode in the body.
			response.setStatus(HttpStatus.OK.value());
			// The error path writes a Questionnaire bean with the Jackson 1 mapper, not the
			// field-based Jackson 2 mapper used on success.
			ObjectMapper mapper = new ObjectMapper();
			return "<textarea>"
			   .concat(mapper.writeValueAsString(getEmptyQuestionnaireWithException(request, e)))
			   .concat("</textarea>");
		}	
	}
	
	/**
	 * Builds a blank Questionnaire whose only content is the error. Reporting-period messages are
	 * copied as they are; any other exception is logged and turned into a message and error code
	 * by ExceptionUtil.
	 */
	private Questionnaire getEmptyQuestionnaireWithException(HttpServletRequest request, Exception e) {			
		Questionnaire q = new Questionnaire();
		q.setErrorType("error");
		if (e instanceof QuestionnaireReportingPeriodException) {
			q.setErrorText(e.getMessage());			
		} else {
			RestError re = ExceptionUtil.getRestErrorAfterLoggingException(e, request);
			q.setErrorText(re.getMessage());
			q.setErrorCode(re.getErrorCode());
		}
		return q;
	}
	
	/**
	 * Same error mapping as getEmptyQuestionnaireWithException, but for the IAppQuestionnaire
	 * returned by GET, with the fields stored as app properties under the ERROR_* keys.
	 */
	private IAppQuestionnaire getEmptyQuestionnaireWithException2(HttpServletRequest request, Exception e) {
		com.fasterxml.jackson.databind.ObjectMapper mapper=new com.fasterxml.jackson.databind.ObjectMapper();
		IAppQuestionnaire q = null;
		try {
			// An empty JSON object is read as IAppQuestionnaire with the Jackson 2 mapper to
			// obtain a blank instance.
			q =mapper.readValue("{}", IAppQuestionnaire.class);
		} catch (Exception e1) {
		}
		
		q.setAppProperty(ERROR_TYPE,"error");
		
		if (e instanceof QuestionnaireReportingPeriodException) {
			q.setAppProperty(ERROR_TEXT,e.getMessage());			
		} else {
			RestError re = ExceptionUtil.getRestErrorAfterLoggingException(e, request);			
			q.setAppProperty(ERROR_TEXT,re.getMessage());
			q.setAppProperty(ERROR_CODE,re.getErrorCode());
		
		}
		return q;
	}


	/**
	 * Set various parameters used for attachments in the questionnaire, if not already set.
	 * 
	 * @throws Exception
	 */
	private void setAttachmentParameters(IAppQuestionnaire q, HttpServletRequest request) throws Exception {
        // The list of allowed extensions is built from the names of the file extensions valid for
        // the attachment content type, in the order that type returns them.
        if (q.getAppProperty(ALLOWED_FILE_EXTENSIONS)==null) {
	        ContentType fileContentType = ResourceUtil.getContentTypeForAttachments(request);
	        List<FileExtension> fileExtensions =
	        	ObjectTypeUtil.getValidFileExtensions(fileContentType);
	        List<String> allowedExtensions = new ArrayList<String>();
	        for (int i=0;i<fileExtensions.size();i++)
	        	allowedExtensions.add(fileExtensions.get(i).getName());
        	q.setAppProperty(ALLOWED_FILE_EXTENSIONS, allowedExtensions); 	
    	}
        // The illegal file-name characters come from the registry, with a fallback value when the
        // setting is absent.
        if (q.getAppProperty(ILLEGAL_FILENAME_CHARS)==null)
        	q.setAppProperty(ILLEGAL_FILENAME_CHARS,
        		AuroraRegistry.getStringValue("/OpenPages/Common/Illegal Characters/File Name/Illegal Characters", ""));
        // When unset, the maximum file-name length is fixed at 244.
        if (q.getAppProperty(FILENAME_MAX_LENGTH)==null)
        	q.setAppProperty(FILENAME_MAX_LENGTH, 244);
	}
    
	/**
	 * Setter injection; the method name is spelled as declared.
	 */
	@Autowired
	public void setQuestionnairePeristenceService (IQuestionnairePersistenceService questionnairePersistenceService) {
		this.questionnairePersistenceService = questionnairePersistenceService;
	}
}
