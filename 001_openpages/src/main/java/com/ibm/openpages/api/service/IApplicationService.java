package com.ibm.openpages.api.service;

import com.ibm.openpages.api.application.CognosOutputFormat;
import com.ibm.openpages.api.application.CopyObjectOptions;
import com.ibm.openpages.api.application.ICognosReportRowReader;
import com.ibm.openpages.api.application.IReportParameters;
import com.ibm.openpages.api.application.LaunchLogCollectorOptions;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.openpages.sdk.admin.process.ProcessId;

import java.io.InputStream;
import java.util.List;

/**
 * The IApplicationService interface contains methods related to reports and diagnostic tools of the application.
 * 
 */
public interface IApplicationService {
	
	/**
	 * Move GRC objects to a destination GRC folder.
	 * @param destinationFolderId Id of target folder Id
	 * @param objectIds list of GRC object Ids.
	 * @param moveOptions move operation option
	 */
	void moveGRCObject(Id destinationFolderId, List<Id> objectIds, MoveObjectOptions moveOptions);
	
	/**
	 * Copy GRC objects to a parent GRC object.
	 * @param parentObjectId Id of parent GRC object
	 * @param objectIds list of child GRC object Ids
	 * @param copyOptions copy operation option
	 */
	List<IGRCObject> copyToParent(Id parentObjectId, List<Id> objectIds, CopyObjectOptions copyOptions);
	
	/**
	 * Locks the object with given Id.
	 * @param Id Id of the object to be locked
	 */
	void lockGRCObject(Id Id);
	
	/**
	 * Unlocks the object with given Id.
	 * @param Id Id of the object to be unlocked
	 */
	void unlockGRCObject(Id Id);
	
	/**
	 * Removes locks from an object and from the object's associated issues and child objects.
	 * 
	 * @param Id Id of the object from which locks are to be removed
	 */
	void removeAllLocks(Id Id) ;
	/**
	 * Invokes a Cognos report.
	 * @param reportName Name of the Cognos report as it appears in the Reports navigation pane. Report names are case sensitive.
	 * @param outputType Corresponding values of the output format type.
	 * @param parameters Prompt values that need to be passed into the Cognos Report. The order should be same as that of the parameters defined 
	 * in the Cognos report.
	 * @return InputStream object that contains the report data.
	 */
	public InputStream invokeCognosReport(String reportName, CognosOutputFormat outputType, IReportParameters parameters);
	/**
	 * Obtains parameter information about Cognos Report.
	 * @param reportName Name of the Cognos report as it appears in the Reports navigation pane. Report names are case sensitive.
	 * @return instance of IReportParameters object, which contains list of parameter information of the specified report
	 */
	public IReportParameters getParametersForReport(String reportName);
	
	/**
	 * Invokes a Cognos report.
	 * @param reportName Name of the Cognos report as it appears in the Reports navigation pane. Report names are case sensitive.
	 * @param parameters Prompt values that need to be passed into the Cognos Report. The order should be same as that of the parameters defined 
	 * in the Cognos report.
	 * @return instance of ICognosReportRowReader object that contains the row reader (results) from the report table.
	 */
	
	public ICognosReportRowReader invokeCognosRowReport(String reportName, IReportParameters parameters);
	
	
	/**
	 * Invoke report fragment of a GRC object.
	 * @param objectId Id of GRC object
	 * @param field field definition
	 * @return fragment result
	 */
	public String invokeReportFragment(Id objectId, IFieldDefinition field);
	
	/**
	 * Launches log collector for troubleshooting purpose based on given options. The methods will start an async process.
	 * 
	 * @param options {@link LaunchLogCollectorOptions} provides the list of options to be used to create the log collector process job.
	 * @return process ID of this log collector process  
	 */
	public Id launchLogCollector(LaunchLogCollectorOptions options);
	
	/**
	 * Launches log collector for troubleshooting purpose based on given options with specified process ID. The methods will start an async process.
	 * @param options options {@link LaunchLogCollectorOptions} provides the list of options to be used to create the log collector process job.
	 * @param processId is the specified process id of the log collector process job.
	 * @return process ID of this log collector process
	 */
	public Id launchLogCollector(LaunchLogCollectorOptions options, ProcessId processId);
}
