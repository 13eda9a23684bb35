package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.marshalling.ProcessInfoType;
import com.ibm.openpages.api.marshalling.ProcessLogType;
import com.ibm.openpages.api.marshalling.ProcessStatusType;
import com.ibm.openpages.api.marshalling.ProcessTypeType;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessInfo;
import com.ibm.openpages.api.process.IProcessLog;
import com.ibm.openpages.api.process.IProcessType;
import com.ibm.openpages.api.process.ProcessQueryOptions;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.rest.utils.RestUtils;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IProcessService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.annotations.Workspace;
import org.apache.wink.server.utils.LinkBuilders;

/**
 * Rest resource for managing OpenPages processes.
 */
@Workspace(workspaceTitle = "OpenPages", collectionTitle = "processes")
@Path("/processes")
public class ProcessesResource extends BaseResource
{
	//
	//	Action name that terminates a process.
	//
	private static final String		ACTION_TERMINATE		= "terminate";		

	/**
	 * Gets the process types.
	 * 
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param linkBuilders The link builders.
	 * @return The process types.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @Path("types")
	public List<ProcessTypeType> getProcessTypes(
			final @Context HttpServletRequest request, 
			final @Context HttpServletResponse response,
			final @Context LinkBuilders linkBuilders)
	{
		// The service factory is built from this request and response, and each service below is
		// created from it per call.
		IServiceFactory factory = super.getServiceFactory(request, response);
		
    	//
    	//	Acquire the process service.
    	//
    	IProcessService processService = factory.createProcessService();
    	
		// Each type is converted one to one, in the order the service returns them.
		List<IProcessType> processTypes = processService.getProcessTypes();
		
		List<ProcessTypeType> processTypeList = new ArrayList<ProcessTypeType>();
		
		for (IProcessType type : processTypes) {

			processTypeList.add(convert(type));
		}
		
		return processTypeList;
	}

	/**
	 * Gets the process.
	 * 
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param linkBuilders The link builders.
	 * @param processId The process Id.
	 * @return The process.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @Path("{processId}")
	public ProcessInfoType getProcess(
			final @Context HttpServletRequest request, 
			final @Context HttpServletResponse response,
			final @Context LinkBuilders linkBuilders, 
			final @PathParam("processId") String processId)
	{
		IServiceFactory factory = super.getServiceFactory(request, response);
		
    	//
    	//	Acquire the process service.
    	//
    	IProcessService processService = factory.createProcessService();
    	
		// A process id that is not a decimal long makes Long.parseLong throw NumberFormatException
		// before the service is called.
		IProcessInfo process = processService.getProcess(
				Helper.convert(Long.parseLong(processId)));
		
		// If the service returns null, convert returns null, so the response body is empty.
		return convert(process);
	}
	
	/**
	 * Gets the process list.
	 * 
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param linkBuilders The link builders.
	 * @param processId The process Id.
	 * @param parentProcessId The parent process Id.
	 * @param processTypeId The process type Id.
	 * @param status The status.
	 * @param createdOnBegin The created on begin date.
	 * @param createdOnEnd The created on end date.
	 * @param createdBy The created by login name.
	 * @return The process list.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<ProcessInfoType> getProcessList(
		final @Context HttpServletRequest request, 
		final @Context HttpServletResponse response,
		final @Context LinkBuilders linkBuilders,
		@DefaultValue("") @QueryParam("processId") final String processId, 
		@DefaultValue("") @QueryParam("parentProcessId") final String parentProcessId, 
		@DefaultValue("") @QueryParam("processTypeId") final String processTypeId, 
		@DefaultValue("") @QueryParam("status") final String status, 
		@DefaultValue("") @QueryParam("createdOnBegin") final String createdOnBegin, 
		@DefaultValue("") @QueryParam("createdOnEnd") final String createdOnEnd, 
		@DefaultValue("") @QueryParam("createdBy") final String createdBy)
	{
		IServiceFactory factory = super.getServiceFactory(request, response);
		
    	//
    	//	Acquire the process service.
    	//
    	IProcessService processService = factory.createProcessService();
    	
    	//
    	//	Run the process query.
    	//
		List<IProcessInfo> processes = processService.getProcessList(
				convert(
						factory, processId, parentProcessId, processTypeId, 
						status, createdOnBegin, createdOnEnd, createdBy));

		List<ProcessInfoType> processList = new ArrayList<ProcessInfoType>();
		
		for (IProcessInfo process : processes) {

			processList.add(convert(process));
		}
		
		return processList;
	}

	/**
	 * Gets the latest process.
	 * 
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param linkBuilders The link builders.
	 * @param processTypeId The process type Id.
	 * @return The latest process.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @Path("latest/{processTypeId}")
	public ProcessInfoType getLatestProcess(
			final @Context HttpServletRequest request, 
			final @Context HttpServletResponse response,
			final @Context LinkBuilders linkBuilders, 
			final @PathParam("processTypeId") String processTypeId)
	{
		IServiceFactory factory = super.getServiceFactory(request, response);
		
    	//
    	//	Acquire the process service.
    	//
    	IProcessService processService = factory.createProcessService();
    	
		// The path segment is the process type id, not a process id. A non-numeric value throws
		// NumberFormatException.
		IProcessInfo process = processService.getLatestProcess(
				Helper.convert(Long.parseLong(processTypeId)));
		
		return convert(process);
	}

	/**
	 * Gets the process logs.
	 * 
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param linkBuilders The link builders.
	 * @param processId The process Id.
	 * @param includeLocalizedStatus Should the localized status be included in the results.
	 * @return The process logs.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @Path("{processId}/logs")
	public List<ProcessLogType> getProcessLogs(
			final @Context HttpServletRequest request, 
			final @Context HttpServletResponse response,
			final @Context LinkBuilders linkBuilders, 
			final @PathParam("processId") String processId,
			@DefaultValue("false") @QueryParam("includeLocalizedStatus") final boolean includeLocalizedStatus)
	{
		// The configuration service is needed only to localize status text when
		// includeLocalizedStatus is true.
		IServiceFactory factory = super.getServiceFactory(request, response);
		
    	//
    	//	Acquire the process service.
    	//
    	IProcessService processService = factory.createProcessService();
    	
    	IConfigurationService configurationService = factory.createConfigurationService();
    	
		List<IProcessLog> processLogs = processService.getProcessLogs(
				Helper.convert(Long.parseLong(processId)), null);

		List<ProcessLogType> processLogList = new ArrayList<ProcessLogType>();
		
		for (IProcessLog log : processLogs) {

			// Each log is converted separately, so a localization failure affects only that
			// entry's localized status.
			processLogList.add(convert(configurationService, log, includeLocalizedStatus));
		}
		
		return processLogList;
	}

	/**
	 * Terminates the process.
	 * 
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param linkBuilders The link builders.
	 * @param processId The process Id.
	 * @param action The action.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
    @Path("{processId}")
	public void terminateProcess(
			final @Context HttpServletRequest request, 
			final @Context HttpServletResponse response,
			final @Context LinkBuilders linkBuilders,
			final @PathParam("processId") String processId,
			@DefaultValue("") @QueryParam("action") final String action)
	{
		// Only the exact, case-sensitive action "terminate" is accepted. Anything else, including
		// the empty default, throws before any service is created.
		if (RestUtils.isGood(action) && action.equals(ACTION_TERMINATE)) {

			IServiceFactory factory = super.getServiceFactory(request, response);

			//
			//	Acquire the process service.
			//
			IProcessService processService = factory.createProcessService();

			// A non-numeric process id throws NumberFormatException here, after the action has
			// been accepted.
			processService.terminateProcess(Helper.convert(Long.parseLong(processId)));
		}
		else {
			
			throw new IllegalArgumentException("Please provide a valid action name.");
		}		
	}
	
	/*
	 * Helper methods to convert from IProcessType to the JAXB ProcessType.
	 */
	private static ProcessTypeType convert(final IProcessType processType)
	{
		// Null input maps to null, so callers can pass service results straight through.
		if (processType == null) {
			
			return null;
		}
		
		ProcessTypeType restProcessType = new ProcessTypeType();
		
		restProcessType.setName(processType.getName());
		restProcessType.setDescription(processType.getDescription());
		restProcessType.setDefaultTimeSeconds(processType.getDefaultTimeSeconds());
		restProcessType.setIsMultipleInstance(processType.isMultipleInstance());
		restProcessType.setIsTerminateUponStart(processType.isTerminateUponStart());		
		// getIdString keeps a missing id as null instead of the string "null".
		restProcessType.setProcessTypeId(getIdString(processType.getProcessTypeId()));
		
		return restProcessType;		
	}
	
	/*
	 * Helper methods to convert from IProcess to the JAXB Process.
	 */
	private static ProcessInfoType convert(final IProcessInfo process)
	{
		// Null maps to null. This also covers null entries met while converting children.
		if (process == null) {
			
			return null;
		}
		
		ProcessInfoType restProcess = new ProcessInfoType();
		
		List<IProcessInfo> childProcesses = process.getChildProcesses();
		
		// Children are converted recursively with this same method, so the whole subtree,
		// including each child's own children, appears in the result.
		for (IProcessInfo child : childProcesses) {
			
			restProcess.getChildProcesses().add(convert(child));
		}
		
		restProcess.setProcessId(getIdString(process.getProcessId()));
		
		// When there is no creator, createdBy is left unset rather than set to a name.
		if (process.getCreatedBy() != null) {
		
			restProcess.setCreatedBy(process.getCreatedBy().getName());			
		}
		
		restProcess.setCreatedOn(RestUtils.getJsonDate(process.getCreatedOn()));
		
		restProcess.setDescription(process.getDescription());
		restProcess.setName(process.getName());
		restProcess.setParentProcessId(getIdString(process.getParentProcessId()));
		restProcess.setPercentComplete(process.getPercentComplete());
		restProcess.setProcessTypeId(getIdString(process.getProcessTypeId()));
		// Statuses without a matching REST constant come out as null.
		restProcess.setStatus(convert(process.getStatus()));
		
		restProcess.setFinished(process.isFinished());
		
		return restProcess;
	}
	
	/*
	 * Converts a process log to a rest process log.
	 */
	private static ProcessLogType convert(
			final IConfigurationService configurationService, 
			final IProcessLog log, 
			final boolean includeLocalizedStatus)
	{
		if (log == null) {
			
			return null;
		}
		
		ProcessLogType restLog = new ProcessLogType();
		
		restLog.setEndTime(RestUtils.getJsonDate(log.getEndTime()));
		restLog.setErrorMessageId(getIdString(log.getErrorMessageId()));
		restLog.setProcessId(getIdString(log.getProcessId()));
		restLog.setProcessLogId(getIdString(log.getProcessLogId()));
		restLog.setStartTime(RestUtils.getJsonDate(log.getStartTime()));
		restLog.setStatus(convert(log.getStatus()));
		restLog.setStatusMessage(log.getStatusMessage());		
		
		// Localization runs only when the caller asked for it and the log carries a translation
		// string id. Otherwise localizedStatus stays unset.
		if (includeLocalizedStatus && log.getStatusTranslationStringId() != null) {
			
			try {
				String localizedStatus = null;
				
				// The default is an empty argument array, so a text with no parameters formats
				// unchanged.
				Object[] params = new Object[] {};
				
				String localizedText = configurationService.getLocalizedApplicationText(
						log.getStatusTranslationStringId());
				
				if (log.getStatusTranslationParams() != null) {
					
					// Parameters are passed by position. For example, "Processed {0} of {1}" with
					// parameters [3, 10] gives "Processed 3 of 10".
					params = log.getStatusTranslationParams().toArray();
				}
				
		        // If there is no localized text for the id, localizedStatus is set to null.
		        if (localizedText != null) {
		        	
		        	// MessageFormat treats single quotes as escapes, and it leaves placeholders
		        	// without a matching argument as literal "{n}".
		        	localizedStatus = MessageFormat.format(localizedText, params);
		        }
		        
		        restLog.setLocalizedStatus(localizedStatus);
			}
			catch (Exception ex) {
				
				// the localized status is optional; leave it unset on failure.
			}
		}
		
		return restLog;
	}
	
	/**
	 * Converts to process status.
	 * 
	 * @param status The status.
	 * @return The status on success, null on failure.
	 */
	private static ProcessStatus convertToProcessStatus(
			final String status)
	{
		// Matching is exact and case-sensitive against the constant names. An unrecognized name
		// returns null, and status must not be null.
		ProcessStatus apiStatus = null; 
		
		if (status.equals("STATUS_FINISHED_ERROR")) {
			
			apiStatus = ProcessStatus.STATUS_FINISHED_ERROR;	
		}
		else if (status.equals("STATUS_FINISHED_PARTIAL_SUCCESS")) {
			
			apiStatus = ProcessStatus.STATUS_FINISHED_PARTIAL_SUCCESS;
		}
		else if (status.equals("STATUS_FINISHED_SUCCESS")) {
			
			apiStatus = ProcessStatus.STATUS_FINISHED_SUCCESS;
		}
		else if (status.equals("STATUS_FINISHED_WARNING")) {
			
			apiStatus = ProcessStatus.STATUS_FINISHED_WARNING;
		}
		else if (status.equals("STATUS_PENDING")) {
			
			apiStatus = ProcessStatus.STATUS_PENDING;
		}
		else if (status.equals("STATUS_QUEUED")) {
			
			apiStatus = ProcessStatus.STATUS_QUEUED;
		}
		else if (status.equals("STATUS_RUNNING")) {
			
			apiStatus = ProcessStatus.STATUS_RUNNING;
		}
		else if (status.equals("STATUS_STARTED")) {
			
			apiStatus = ProcessStatus.STATUS_STARTED;
		}
		else if (status.equals("STATUS_TERMINATED_SYSTEM")) {
			
			apiStatus = ProcessStatus.STATUS_TERMINATED_SYSTEM;
		}
		else if (status.equals("STATUS_TERMINATED_USER")) {
			
			apiStatus = ProcessStatus.STATUS_TERMINATED_USER;
		}
		else if (status.equals("STATUS_UPDATE_ERROR")) {
			
			apiStatus = ProcessStatus.STATUS_UPDATE_ERROR;
		}
		else if (status.equals("STATUS_WARNING")) {
			
			apiStatus = ProcessStatus.STATUS_WARNING;
		}
		
		return apiStatus;
	}
	
	/*
	 * Converts a process status.
	 */
	private static ProcessStatusType convert(
			final ProcessStatus status)
	{
		// Enum constants are compared by identity. Null, or a value not listed here, yields null.
		ProcessStatusType restStatus = null;
		
		if (status == ProcessStatus.STATUS_FINISHED_ERROR) {
			
			restStatus = ProcessStatusType.STATUS_FINISHED_ERROR;
		}
		else if (status == ProcessStatus.STATUS_FINISHED_PARTIAL_SUCCESS) {
			
			restStatus = ProcessStatusType.STATUS_FINISHED_PARTIAL_SUCCESS;
		}
		else if (status == ProcessStatus.STATUS_FINISHED_SUCCESS) {
			
			restStatus = ProcessStatusType.STATUS_FINISHED_SUCCESS;
		}
		else if (status == ProcessStatus.STATUS_FINISHED_WARNING) {
			
			restStatus = ProcessStatusType.STATUS_FINISHED_WARNING;
		}
		else if (status == ProcessStatus.STATUS_PENDING) {
			
			restStatus = ProcessStatusType.STATUS_PENDING;
		}
		else if (status == ProcessStatus.STATUS_QUEUED) {
			
			restStatus = ProcessStatusType.STATUS_QUEUED;
		}
		else if (status == ProcessStatus.STATUS_RUNNING) {
			
			restStatus = ProcessStatusType.STATUS_RUNNING;
		}
		else if (status == ProcessStatus.STATUS_STARTED) {
			
			restStatus = ProcessStatusType.STATUS_STARTED;
		}
		else if (status == ProcessStatus.STATUS_TERMINATED_SYSTEM) {
			
			restStatus = ProcessStatusType.STATUS_TERMINATED_SYSTEM;
		}
		else if (status == ProcessStatus.STATUS_TERMINATED_USER) {
			
			restStatus = ProcessStatusType.STATUS_TERMINATED_USER;
		}
		else if (status == ProcessStatus.STATUS_UPDATE_ERROR) {
			
			restStatus = ProcessStatusType.STATUS_UPDATE_ERROR;
		}
		else if (status == ProcessStatus.STATUS_WARNING) {
			
			restStatus = ProcessStatusType.STATUS_WARNING;
		}
		
		return restStatus;
	}
	
	/*
	 * Converts the query parameters to process query options.
	 */
	private static ProcessQueryOptions convert(
			final IServiceFactory factory,
			final String processId, 
			final String parentProcessId, 
			final String processTypeId, 
			final String status, 
			final String createdOnBegin, 
			final String createdOnEnd, 
			final String createdBy)
	{
		// Each filter is applied only when its query parameter passes RestUtils.isGood, so omitted
		// parameters leave that criterion unset.
		ProcessQueryOptions options = new ProcessQueryOptions();
		
		if (RestUtils.isGood(processId)) {
			
			options.setProcessId(Helper.convert(Long.parseLong(processId)));
		}
		
		if (RestUtils.isGood(parentProcessId)) {
			
			options.setParentProcessId(Helper.convert(Long.parseLong(parentProcessId)));
		}
		
		if (RestUtils.isGood(processTypeId)) {
			
			// Several types may be given comma-separated. For example, "101, 102" adds types 101
			// and 102, and trim removes the space after the comma.
			String[] processTypeIdList = processTypeId.split(",");
			
			for (String queryProcessTypeId : processTypeIdList) {
				
				// Empty pieces such as the middle one in "101,,102" are skipped. String.split also
				// drops trailing empty pieces.
				if (!queryProcessTypeId.isEmpty()) {
					
					options.addProcessType(Helper.convert(Long.parseLong(queryProcessTypeId.trim())));
				}
			}			
		}
		
		if (RestUtils.isGood(status)) {
			
			// Statuses are comma-separated names, matched after trimming. For example,
			// "STATUS_QUEUED, STATUS_RUNNING" adds both.
			String[] statusList = status.split(",");
			
			for (String queryStatus : statusList) {
				
				if (!queryStatus.isEmpty()) {
					
					options.addStatus(convertToProcessStatus(queryStatus.trim()));
				}
			}			
		}
		
		if (RestUtils.isGood(createdOnBegin)) {
			
			// Dates use the same JSON date format that RestUtils.getJsonDate produces for
			// createdOn.
			options.setCreatedOnBegin(RestUtils.parseJsonDate(createdOnBegin));
		}
		
		if (RestUtils.isGood(createdOnEnd)) {
			
			options.setCreatedOnEnd(RestUtils.parseJsonDate(createdOnEnd));
		}
		
		if (RestUtils.isGood(createdBy)) {
			
			// createdBy is a login name. It is resolved through the security service to a user id,
			// because the query filters by id.
			options.setCreatedById(factory.createSecurityService().getUser(createdBy).getId());
		}
		
		return options;
	}
	
	/**
	 * Converts the Id object to a string.
	 * 
	 * @return The string or null.
	 */
	private static String getIdString(
			final Id id)
	{
		// A null id stays null, so optional ids such as parentProcessId and errorMessageId
		// serialize as absent.
		if (id == null) {
			
			return null;
		}
		
		return id.toString();
	}
}
