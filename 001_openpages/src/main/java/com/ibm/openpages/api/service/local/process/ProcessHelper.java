/*
 * Package-private static converters between the SDK process model and the public API model:
 * process types, process instances with their child trees, process logs, query options, status
 * codes and exceptions. Each object converter returns null for null input and copies fields one by
 * one. SDK ids are wrapped with Helper.convert only when they are non-null. Status codes are
 * mapped in both directions by two mirror-image if-chains, which have to change together when a
 * status is added. Query conversion turns ProcessQueryOptions into ProcessOptions filters and
 * depth that the SDK search understands.
 */
package com.ibm.openpages.api.service.local.process;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessInfo;
import com.ibm.openpages.api.process.IProcessLog;
import com.ibm.openpages.api.process.IProcessType;
import com.ibm.openpages.api.process.ProcessQueryOptions;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessLog;
import com.openpages.sdk.admin.process.ProcessOptions;
import com.openpages.sdk.admin.process.ProcessType;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.search.SimpleCondition;

import java.util.List;

/**
 * Helper methods for converting process objects.
 */
class ProcessHelper {

	static IProcessType convert(ProcessType processType) {
		if( processType == null ) return null;

		ProcessTypeImpl apiProcessType = new ProcessTypeImpl();
		// A null SDK id leaves the API process type id unset rather than converting null.
		if( processType.getProcessTypeId() != null ) {
			apiProcessType.setProcessTypeId(Helper.convert(processType.getProcessTypeId()));
		}
		apiProcessType.setName(processType.getName());
		apiProcessType.setDescription(processType.getDescription());
		apiProcessType.setDefaultTimeSeconds(processType.getDefaultTimeout());
		apiProcessType.setMultipleInstance(processType.getIsMultiInstance());
		apiProcessType.setTerminateUponStart(processType.getIsTerminateUponStartup());

		return apiProcessType;
	}

	static IProcessInfo convert(IServiceFactory factory, com.openpages.sdk.admin.process.Process process) {
		if( process == null ) return null;

		ProcessInfoImpl apiProcess = new ProcessInfoImpl();

		// recursively convert child processes
		List childProcesses = process.getChildProcesses();
		// Recurses once per child, so the whole subtree is converted with the same factory; a null
		// child element becomes a null entry in the list.
		for( Object child : childProcesses ) {
			apiProcess.getChildProcesses().add(convert(factory,(com.openpages.sdk.admin.process.Process) child));
		}
		if( process.getObjectId() != null ) {
			apiProcess.setProcessId(Helper.convert(process.getObjectId()));
		}
		if( process.getCreatedBy() != null ) {
			// Each node with a creator costs one security service user lookup through the factory,
			// so a large tree makes as many lookups as it has such nodes.
			apiProcess.setCreatedBy(factory.createSecurityService().getUser(Helper.convert(process.getCreatedBy())));
		}
		apiProcess.setCreatedOn(process.getCreatedOn());
		apiProcess.setDescription(process.getDescription());
		apiProcess.setName(process.getName());
		if( process.getParentProcessId() != null ) {
			apiProcess.setParentProcessId(Helper.convert(process.getParentProcessId()));
		}
		apiProcess.setPercentComplete(process.getPercentComplete());
		if( process.getProcessTypeId() != null ) {
			apiProcess.setProcessTypeId(Helper.convert(process.getProcessTypeId()));
		}
		// An unlisted SDK status code gives a null API status.
		apiProcess.setStatus(convertToProcessStatus(process.getStatus()));

		apiProcess.setFinished(process.getIsFinished());
		return apiProcess;
	}

	static IProcessLog convert(ProcessLog log) {
		if( log == null ) return null;

		ProcessLogImpl apiLog = new ProcessLogImpl();
		apiLog.setEndTime(log.getEndTime());
		// Ids are converted only when present, so absent ids stay unset on the API log.
		if(log.getErrorMessageId() != null) {
			apiLog.setErrorMessageId(Helper.convert(log.getErrorMessageId()));
		}
		if( log.getProcessId() != null ) {
			apiLog.setProcessId(Helper.convert(log.getProcessId()));
		}
		if( log.getObjectId() != null ) {
			apiLog.setProcessLogId(Helper.convert(log.getObjectId()));
		}
		apiLog.setStartTime(log.getStartTime());
		apiLog.setStatus(convertToProcessStatus(log.getStatus()));

		if( log.getStatusTranslationStringId() != null ) {
			apiLog.setStatusTranslationStringId(Helper.convert(log.getStatusTranslationStringId()));
		}
		apiLog.setStatusTranslationParams(log.getStatusTranslationParams());
		apiLog.setStatusMessage(log.getStatusMessage());

		return apiLog;
	}

	/**
	 * Converts the properties of a <code>ProcessQueryOptions</code> object into a <code>ProcessOptions</code> object
	 * which is usable by the SDK.
	 *
	 * @param options The <code>ProcessQueryOptions</code> object to convert; if null, empty options are returned.
	 * @return The converted object.
	 */
	static ProcessOptions convert(ProcessQueryOptions options) {
		ProcessOptions sdkOptions = new ProcessOptions();

		if( options == null ) {
			return sdkOptions;
		}

		// condition operators: 1 = equal, 6 = greater or equal, 4 = less or equal
		if( options.getProcessId() != null ) {
			sdkOptions.setProcessId(Helper.convert(ProcessId.class,options.getProcessId()));
		}
		if( options.getParentProcessId() != null ) {
			// Filters to direct children of the given parent by an equality condition on
			// parentProcessId.
			SimpleCondition condition = new SimpleCondition("parentProcessId", 1, Helper.convert(ProcessId.class,options.getParentProcessId())); //$NON-NLS-1$
			sdkOptions.addCondition(condition);
		}
		if( options.getProcessTypes() != null ) {
			for( Id typeId : options.getProcessTypes() ) {
				// Each type id's string form must parse as an int: an Id printing as "7" adds type
				// 7, and a non-numeric one throws NumberFormatException.
				sdkOptions.addProcessType(Integer.parseInt(typeId.toString()));
			}
		}
		if( options.getStatusList() != null ) {
			for( ProcessStatus status : options.getStatusList() ) {
				// A null or unlisted status becomes 0, the same code as STATUS_PENDING.
				sdkOptions.addStatus(convertToSdkStatus(status));
			}
		}

		if( options.isIncludeAllChildren() ) {
			// Without this flag the depth stays at the ProcessOptions default.
			sdkOptions.setDepth(Integer.MAX_VALUE);
		}

		if (options.getCreatedOnBegin() != null)
		{
			// Together with the end condition this bounds createdOn to an inclusive range; either
			// bound can be given alone.
			SimpleCondition dateCondition = new SimpleCondition("createdOn", 6, options.getCreatedOnBegin()); //$NON-NLS-1$
			sdkOptions.addCondition(dateCondition);
		}
	
		if (options.getCreatedOnEnd() != null)
		{
			SimpleCondition dateCondition = new SimpleCondition("createdOn", 4, options.getCreatedOnEnd()); //$NON-NLS-1$
			sdkOptions.addCondition(dateCondition);
		} 

		if (options.getCreatedById() != null)
			sdkOptions.addCondition(
					new SimpleCondition("createdBy", 1, Helper.convert(ActorId.class, options.getCreatedById()))); //$NON-NLS-1$

		return sdkOptions;
	}

	// maps SDK process status codes to API process statuses
	static ProcessStatus convertToProcessStatus(int status) {
		// Example: 16 gives STATUS_FINISHED_SUCCESS, 9 gives STATUS_WARNING, and any code not
		// listed, such as 5, returns null.
		ProcessStatus apiStatus = null;

		if( status == 12 ) {
			apiStatus = ProcessStatus.STATUS_FINISHED_ERROR;
		}
		else if( status == 24 ) {
			apiStatus = ProcessStatus.STATUS_FINISHED_PARTIAL_SUCCESS;
		}
		else if( status == 16 ) {
			apiStatus = ProcessStatus.STATUS_FINISHED_SUCCESS;
		}
		else if( status == 17 ) {
			apiStatus = ProcessStatus.STATUS_FINISHED_WARNING;
		}
		else if( status == 0 ) {
			apiStatus = ProcessStatus.STATUS_PENDING;
		}
		else if( status == 2 ) {
			apiStatus = ProcessStatus.STATUS_QUEUED;
		}
		else if( status == 8 ) {
			apiStatus = ProcessStatus.STATUS_RUNNING;
		}
		else if( status == 4 ) {
			apiStatus = ProcessStatus.STATUS_STARTED;
		}
		else if( status == 13 ) {
			apiStatus = ProcessStatus.STATUS_TERMINATED_SYSTEM;
		}
		else if( status == 14 ) {
			apiStatus = ProcessStatus.STATUS_TERMINATED_USER;
		}
		else if( status == -4 ) {
			apiStatus = ProcessStatus.STATUS_UPDATE_ERROR;
		}
		else if( status == 9 ) {
			apiStatus = ProcessStatus.STATUS_WARNING;
		}
		return apiStatus;
	}

	// maps API process statuses to SDK process status codes
	static int convertToSdkStatus(ProcessStatus status) {
		// Starting at 0 means a null or unlisted status returns the pending code, so converting
		// null and back gives STATUS_PENDING rather than null.
		int sdkStatus = 0;

		if( status == ProcessStatus.STATUS_FINISHED_ERROR ) {
			sdkStatus = 12;
		}
		else if( status == ProcessStatus.STATUS_FINISHED_PARTIAL_SUCCESS ) {
			sdkStatus = 24;
		}
		else if( status == ProcessStatus.STATUS_FINISHED_SUCCESS ) {
			sdkStatus = 16;
		}
		else if( status == ProcessStatus.STATUS_FINISHED_WARNING ) {
			sdkStatus = 17;
		}
		else if( status == ProcessStatus.STATUS_PENDING ) {
			sdkStatus = 0;
		}
		else if( status == ProcessStatus.STATUS_QUEUED ) {
			sdkStatus = 2;
		}
		else if( status == ProcessStatus.STATUS_RUNNING ) {
			sdkStatus = 8;
		}
		else if( status == ProcessStatus.STATUS_STARTED ) {
			sdkStatus = 4;
		}
		else if( status == ProcessStatus.STATUS_TERMINATED_SYSTEM ) {
			sdkStatus = 13;
		}
		else if( status == ProcessStatus.STATUS_TERMINATED_USER ) {
			sdkStatus = 14;
		}
		else if( status == ProcessStatus.STATUS_UPDATE_ERROR ) {
			sdkStatus = -4;
		}
		else if( status == ProcessStatus.STATUS_WARNING ) {
			sdkStatus = 9;
		}
		return sdkStatus;
	}

	/**
	 * Converts an SDK exception to a public API exception.
	 *
	 * @param e The exception to convert.
	 * @param methodName The name of the method in which the exception was thrown.
	 * @return The converted exception.
	 */
	static OpenPagesException convertException(Exception e, String methodName) {
		// API exceptions pass through unchanged, so a call that is converted twice is not wrapped
		// twice.
		if( e instanceof OpenPagesException ) {
			return (OpenPagesException) e;
		}
		if( e instanceof IllegalOperationException ) {
			// Permission failures become AccessDeniedException, keeping the original as the cause
			// and naming the method in the message.
			return new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[] { methodName }), e);
		}
		if( e instanceof OpenpagesSessionException ) {
			return new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[] { methodName }), e);
		}
		if( e instanceof OpenpagesServiceException ) {
			return new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[] { methodName }), e);
		}
		// Every other exception becomes a request-failed OpenPagesException with the method name
		// and the original cause.
		return new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[] { methodName }), e);
	}

}
