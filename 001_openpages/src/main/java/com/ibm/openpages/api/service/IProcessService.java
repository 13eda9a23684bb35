package com.ibm.openpages.api.service;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessInfo;
import com.ibm.openpages.api.process.IProcessLog;
import com.ibm.openpages.api.process.IProcessType;
import com.ibm.openpages.api.process.ProcessLogQueryOptions;
import com.ibm.openpages.api.process.ProcessQueryOptions;

import java.util.List;

/**
 * The <code>IProcessService</code> interface provides methods to query processes in the system. 
 * Processes run asynchronously on the application server, and can potentially take a long time to complete. 
 * 
 */
public interface IProcessService  {

	/**
	 * Queries list of process types registered in the application server.
	 * @return process type list
	 */
	List<IProcessType> getProcessTypes();
	
	/**
	 * Queries list of process matching query options.
	 * @param queryOptions process query options receiver object
	 * @return process list
	 */
	List<IProcessInfo> getProcessList(ProcessQueryOptions queryOptions);
	
	/**
	 * Gets process information with process id
	 * @param processId GRC process Id
	 * @return process information
	 */
	IProcessInfo getProcess(Id processId);
	
	/**
	 * Gets process information with process id.
	 * @param processId GRC Process Id
	 * @param wfDetailFlag Set this flag value to true for getting more detail information for custom completed process
	 * @return process information
	 */
	IProcessInfo getProcess(Id processId, boolean wfDetailFlag);
	
	/**
	 * Gets latest process information with process type id
	 * @param processTypeId GRC process type Id
	 * @return latest process information
	 */
	IProcessInfo getLatestProcess(Id processTypeId);
    
	/**
	 * Gets the specify process log.
	 * @param processId GRC Process Id
	 * @param queryOptions process log query options receiver object
	 * @return process logs
	 */
	List<IProcessLog> getProcessLogs(Id processId, ProcessLogQueryOptions queryOptions);
	
	/**
	 * Terminates/kills the specified process
	 * @param processId
	 */
	void terminateProcess(Id processId) ;

}
