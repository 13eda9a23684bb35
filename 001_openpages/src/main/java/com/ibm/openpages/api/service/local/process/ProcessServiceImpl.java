/*
 * Exposes background process data from the SDK AdminService through the public process API. Every
 * public method first calls checkPermission and then asks the session's AdminService. It converts
 * each SDK object through ProcessHelper and passes any exception to ProcessHelper.convertException
 * with the method's name, which builds the exception that is thrown. The read operations share one
 * permission path, and terminateProcess has its own. The service factory given at construction
 * serves both the permission checks, which build a security service each time, and the conversion
 * of process records.
 */
package com.ibm.openpages.api.service.local.process;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessInfo;
import com.ibm.openpages.api.process.IProcessLog;
import com.ibm.openpages.api.process.IProcessType;
import com.ibm.openpages.api.process.ProcessLogQueryOptions;
import com.ibm.openpages.api.process.ProcessQueryOptions;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.service.IProcessService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.process.LogOptions;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessLog;
import com.openpages.sdk.admin.process.ProcessType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for {@link IProcessService}.
 */
public class ProcessServiceImpl extends BaseService implements IProcessService {

    /**
     * Application permission paths looked up by checkPermission; every read method checks the
     * first, and only terminateProcess checks the second.
     */
    private static final String Permission_LRProcess_Get = "All/API/Administration/Background Process/Get Process Info";
    private static final String Permission_LRProcess_TerminateProcess = "All/API/Administration/Background Process/Terminate Process";


    IServiceFactory factory = null;


    /**
     *  Constructor.
     * @param session  the {@link OpenpagesSession session}
     * @param serviceFactory  the factory used to create further services
     */
    public ProcessServiceImpl(OpenpagesSession session, IServiceFactory serviceFactory){
        super(session);
        this.factory = serviceFactory;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<IProcessType> getProcessTypes() {

        // The check runs before the try block, so an AccessDeniedException from it reaches the
        // caller as is rather than through convertException.
        this.checkPermission(Permission_LRProcess_Get, "getProcessTypes");

        List<IProcessType> processTypeList = new ArrayList<IProcessType>();
        try {
            AdminService as = this.session.getAdminService();
            // The SDK returns a raw list and each element is cast to ProcessType, so any other
            // element type raises ClassCastException, which the catch converts.
            List types = as.getProcessTypes();
            for (Object item : types) {
                processTypeList.add(ProcessHelper.convert((ProcessType) item));
            }
        }
        catch (Exception e) {
            throw ProcessHelper.convertException(e, "getProcessTypes");
        }
        return processTypeList;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<IProcessInfo> getProcessList(ProcessQueryOptions options){
        List<IProcessInfo> processList = new ArrayList<IProcessInfo>();

        this.checkPermission(Permission_LRProcess_Get, "getProcessList");

        try {
            AdminService as = this.session.getAdminService();
            // The options are converted to their SDK form first; the returned list keeps the SDK
            // order because each record is appended in turn.
            List processes = as.getProcessList(ProcessHelper.convert(options));
            for (Object item : processes) {
                processList.add(ProcessHelper.convert(this.factory, (com.openpages.sdk.admin.process.Process) item));
            }
        }
        catch (Exception e) {
            throw ProcessHelper.convertException(e, "getProcessList");
        }
        return processList;
    }


    /**
     * @inheritDoc
     */
    @Override
    public IProcessInfo getProcess(Id processId) {

        this.checkPermission(Permission_LRProcess_Get, "getProcess");

        try {
            ProcessQueryOptions options = new ProcessQueryOptions();
            options.setProcessId(processId);
            // Delegates to getProcessList filtered by id. That method checks the same permission
            // again inside this try, so any error from it passes through convertException a second
            // time under the name getProcess. A null or empty result yields null, and when several
            // records come back only the first is returned.
            List<IProcessInfo> processes = getProcessList(options);
            if (processes != null && processes.size() > 0) {
                return processes.get(0);
            }
        }
        catch (Exception e) {
            throw ProcessHelper.convertException(e, "getProcess");
        }
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public IProcessInfo getProcess(Id processId, boolean includeChildProcesses) {

        this.checkPermission(Permission_LRProcess_Get, "getProcess");

        try {
            ProcessQueryOptions options = new ProcessQueryOptions();
            options.setProcessId(processId);
            // Same lookup as getProcess(Id) with the child-process flag copied onto the filter;
            // the result is still only the first match.
            options.setIncludeAllChildren(includeChildProcesses);
            List<IProcessInfo> processes = getProcessList(options);
            if (processes != null && processes.size() > 0) {
                return processes.get(0);
            }
        }
        catch (Exception e) {
            throw ProcessHelper.convertException(e, "getProcess");
        }
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public IProcessInfo getLatestProcess(Id processTypeId) {

        this.checkPermission(Permission_LRProcess_Get, "getLatestProcess");

        try {
            AdminService as = this.session.getAdminService();
            // The SDK call takes an int, so the Id's string form must parse as an integer;
            // otherwise parseInt throws NumberFormatException, which the catch converts.
            com.openpages.sdk.admin.process.Process process = as.getLatestProcess(Integer.parseInt(processTypeId.toString()));
            return ProcessHelper.convert(this.factory, process);
        }
        catch (Exception e) {
            throw ProcessHelper.convertException(e, "getLatestProcess");
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<IProcessLog> getProcessLogs(Id processId, ProcessLogQueryOptions options) {

        this.checkPermission(Permission_LRProcess_Get, "getProcessLogs");

        List<IProcessLog> logList = new ArrayList<IProcessLog>();
        try {
            AdminService as = this.session.getAdminService();
            LogOptions sdkOptions = new LogOptions();
            // With null options the SDK options keep their defaults and no start or end row is
            // set; otherwise only the row range is copied.
            if ( null !=  options ) {
                sdkOptions.setStartRow(options.getStartRow());
                sdkOptions.setEndRow(options.getEndRow());
            }
            List<ProcessLog> logs = as.getProcessLogs(
                Helper.convert(ProcessId.class, processId), sdkOptions);
            for ( ProcessLog log : logs ) {
                logList.add(ProcessHelper.convert(log));
            }
         }
         catch (Exception e) {
             throw ProcessHelper.convertException(e, "getProcessLogs");
         }
         return logList;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void terminateProcess(Id processId) {

        this.checkPermission(Permission_LRProcess_TerminateProcess, "terminateProcess");

        try {
            AdminService as = this.session.getAdminService();
            // Guarded by the separate terminate permission checked above; the Id is converted to
            // the SDK ProcessId before the call.
            as.terminateProcess( Helper.convert( ProcessId.class, processId ));
        }
        catch (Exception e) {
            throw ProcessHelper.convertException(e, "terminateProcess");
        }
    }


    /**
     * Super administrators pass without any lookup. Everyone else must hold the named application
     * permission, or an AccessDeniedException is thrown whose message names functionName, for
     * example getProcessLogs. A new security service is created from the factory on every call.
     */
    private void checkPermission(String permissionName, String functionName){
        ISecurityService ss =this.factory.createSecurityService();
        if (ss.isSuperAdministrator(ss.getCurrentUser())) {
            return;
        }
        IApplicationPermission applicationPermission = ss.getApplicationPermission(permissionName);
        if (!ss.hasPermission(applicationPermission)) {
            throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{functionName}));
        }
    }

}
