/*
 * Starts long-running server processes over REST and reports their progress. startProcess picks an
 * implementation by a numeric type. It returns the new process id as JSON, which a client then
 * polls through getProcessStatus. The status is exposed as a ProcessStatus wrapper. Its
 * getLastMessage reads the process logs when called, and translates the chosen message using the
 * request it kept.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.LaunchProgramOptions;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.sample.SampleLongRunningProcess;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.aurora.service.framework.process.AbstractProcess;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.process.LogOptions;
import com.openpages.sdk.admin.process.Process;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessLog;
import com.openpages.sdk.admin.process.ProcessOptions;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.repository.ResourceId;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LRPFProgressController extends BaseRestController {

	
	/**
	 * Type 0 starts the sample process, type 210 launches a questionnaire program, and any other
	 * type returns null. The copy flags and customArg are used only by the case that needs them.
	 */
	@RequestMapping(value="process/type/{processType}", produces="application/json; charset=UTF-8")
	@ResponseBody
	public String startProcess(HttpServletRequest request, HttpServletResponse response, 
			@PathVariable int processType, 
			@RequestParam(value = "objectId", required = false) Long objectId,
			@RequestParam(value = "copyFromProgramId", required = false) String copyFromProgramId,
			@RequestParam(value = "copyQuestionComments", required = false) boolean copyQuestionComments,
			@RequestParam(value = "copyQuestionAttachments", required = false) boolean copyQuestionAttachments,
			@RequestParam(value = "addCopiedFromComment", required = false) boolean addCopiedFromComment,
			@RequestParam(value = "customArg", required = false) String customArg
			) throws Exception {
		
			// The access token is read for every type but used only to build the sample process.
			AuroraAccessToken token = HttpContext.getOpenpagesSession(request).getAuroraSession().getAccessToken();
			String processId;
			AbstractProcess process = null;			
			switch (processType) {
			case 0:
				// 0: SampleLongRunningProcess
				if (null == objectId) objectId = (long) 1234;
				I18NService I18NService = HttpContext.getI18NService(request);
				process  = new SampleLongRunningProcess(token,"name- sample process","description",
							new ResourceId(objectId), I18NService, customArg);
				ProcessUtil.startProcess(process);
				processId = process.getProcessId().toString();
				break;
			case 210:
				// 210: IQuestionnaireService.launchProgram
				OpenpagesSession session = HttpContext.getOpenpagesSession(request);
				// The Context carries the caller's OpenpagesSession under this key, so the
				// questionnaire service built from it works in that session.
				Context context = new Context();
				context.put("com.ibm.openpages.sdk.service.session", session);
				LocalServiceFactory serviceFactory = new LocalServiceFactory(
						context);
				IQuestionnaireService qs = serviceFactory.createQuestionnaireService();
				LaunchProgramOptions options = new LaunchProgramOptions();
				// The copy options are set only when copyFromProgramId is non-blank. Otherwise the
				// three copy flags are ignored.
				if (copyFromProgramId != null && copyFromProgramId.trim().length() > 0){
					options.setCopyFromProgramId(copyFromProgramId);
					options.setCopyQuestionComments( copyQuestionComments);
					options.setCopyQuestionAttachments( copyQuestionAttachments);
					options.setAddCopiedFromComment( addCopiedFromComment);
				}
				// This case has no default objectId, so an absent objectId makes longValue() throw
				// a NullPointerException.
				Id id = qs.launchProgram(new Id(Long
						.toString(objectId.longValue())), options);
				processId = id.toString();
				break;
			default:
				return null;
			}
			// The JSON is built by concatenation, e.g. {"processId":"5001"}.
			return "{\"processId\":\"" + processId + "\"}";
	}
	
	@RequestMapping(value="process/{processId}", produces="application/json; charset=UTF-8")
	@ResponseBody
	public ProcessStatus getProcessStatus(HttpServletRequest request, HttpServletResponse response, 
			@PathVariable Long  processId) throws Exception {

			AdminService  adminService = HttpContext.getAdminService(request);
			ProcessOptions  options = new ProcessOptions ();
			options.setProcessId(new ProcessId(processId));
			// The list is filtered to the one process id. Only the first entry is wrapped, and an
			// unknown id returns null.
			List<Process> processes = adminService.getProcessList(options);
			if (processes.size() > 0) {
				Process p = processes.get(0);
				return new ProcessStatus(p, adminService, request);
			}
			return null;
	}
	
	/**
	 * Holds the process together with the admin service and request, so the log lookup and
	 * translation in getLastMessage can run later in that request's context.
	 */
	class ProcessStatus {
		Process process;
		AdminService adminService;
		HttpServletRequest request;
		ProcessStatus(Process p, AdminService adminService, HttpServletRequest request) {
			this.process = p;
			this.adminService = adminService;
			this.request = request;
		}
		public long getPctComplete() {
			return process.getPercentComplete();
		}
		public int getStatus() {
			return process.getStatus();
		}
		/**
		 * Logs are scanned in order, and the first entry whose status fits the process status
		 * wins. For process status 12 or 24 that is log status -4, and for 17 it is log status 9.
		 * Any other process status, or no matching entry, gives null.
		 */
		public String getLastMessage() throws IllegalOperationException, OpenpagesSessionException, OpenpagesServiceException {
			String msg = null; boolean found = false;
			Iterator<ProcessLog> processLog = adminService.getProcessLogs((ProcessId )process.getObjectId(), new LogOptions()).iterator(); 
			while (processLog.hasNext()) {
				ProcessLog logEntry =  processLog.next();
				switch (process.getStatus()) {
				case 12:
				case 24:
					if (logEntry.getStatus() == -4) {
						found = true;
					}
					break;
				case 17:
					if (logEntry.getStatus() == 9) {
						found = true;
					}
					break;
				default:
					break;
				}
				if (found)   {
					msg = logEntry.getStatusMessage();
					// With a translation string id, the raw status message is replaced by the
					// translated text for that key. The params are filled in, or left as an empty
					// array when the entry has none.
					if (null != logEntry.getStatusTranslationStringId()) {
						Object [] params  = new Object[0];
						I18NStringKey key = I18NClient.getStringKey(logEntry.getStatusTranslationStringId(), request); 
						if (null != logEntry.getStatusTranslationParams()) {
							params = logEntry.getStatusTranslationParams().toArray();
						}
						msg = RequestUtil.getMessage(request,key.getName(), params);
					}
					break;
				}
			}
			return msg;
		}
	}
	
	
}
