/*
 * Implements the application-level operations on top of the session. It moves and copies objects
 * under a parent through TransactionWrapper, and locks or unlocks object trees in the default
 * resource set. It also runs Cognos reports into output files returned as streams or row readers,
 * computes a single report-fragment field, and launches log collector processes. Public methods
 * check their arguments with Check, then log failures and rethrow them as API exceptions. The
 * resource, configuration and security services are created once in the constructor and shared by
 * all calls, while the report runner is injected.
 */
package com.ibm.openpages.api.service.local.application;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.CognosOutputFormat;
import com.ibm.openpages.api.application.CopyObjectOptions;
import com.ibm.openpages.api.application.ICognosReportRowReader;
import com.ibm.openpages.api.application.IParameter;
import com.ibm.openpages.api.application.IReportParameters;
import com.ibm.openpages.api.application.LaunchLogCollectorOptions;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.application.cognos.CognosReportRunner;
import com.ibm.openpages.api.service.local.application.cognos.ReportParameters;
import com.ibm.openpages.api.service.local.application.cognos.XMLReportRowReader;
import com.ibm.openpages.api.service.local.tools.LaunchLogCollectorProcess;
import com.openpages.aurora.cache.CacheListenerNotifier;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessOptions;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSet;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.repository.computation.ComputationHandlerUtil;
import com.openpages.sdk.repository.computation.ComputationOptions;
import com.openpages.sdk.repository.computation.ComputedResults;
import com.openpages.sdk.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApplicationServiceImpl extends BaseService implements IApplicationService {

    /**
     * MessageFormat pattern. A doubled single quote makes MessageFormat print one literal quote,
     * so the name is shown in single quotes around {0}.
     */
    private static final String CONFLICT_ERROR_MESSAGE = "Object with name ''{0}'' already exists under destination.";

    private static Logger logger = LogManager.getLogger(ApplicationServiceImpl.class.getName());

    private final IResourceService resourceService;
    private final IConfigurationService configService;
    private final ISecurityService securityService;

    /**
     * Injected rather than built from the factory, so the caller chooses the runner used by all
     * three report methods.
     */
    private final CognosReportRunner reportRunner;

    /**
     * Builds the three services once from the factory. The security service is used only by
     * checkPermission; the resource and configuration services are handed to each copy command.
     */
    public ApplicationServiceImpl(OpenpagesSession session, IServiceFactory serviceFactory, CognosReportRunner reportRunner) {
        super(session);
        this.resourceService = serviceFactory.createResourceService();
        this.configService = serviceFactory.createConfigurationService();
        this.securityService = serviceFactory.createSecurityService();
        this.reportRunner = reportRunner;
    }

    /**
     * Builds a move command for the children and runs it through TransactionWrapper with this
     * session, converting any failure into OpenPagesException.
     */
    @Override
    public void moveGRCObject(Id parentObjectId, List<Id> childrenToMove, MoveObjectOptions moveOptions) {
        Check.checkNotNull(parentObjectId);
        Check.checkNotNull(childrenToMove);
        Check.checkNotNull(moveOptions);
        // An empty list is rejected with an argument error before any command is built.
        Check.checkArgument(childrenToMove.size() > 0, "childrenToMove must have at least one Id");

        try {
            MoveGRCObjectCommand moveCommand = new MoveGRCObjectCommand(parentObjectId, childrenToMove, moveOptions, session);

            TransactionWrapper.execute(moveCommand, session);

        } catch (OpenpagesServiceException ose) {
            // Code -3214 is treated as a name conflict. The third exception parameter, when
            // present, is taken as the clashing name, passed through StringUtil.removeExtension
            // and formatted into CONFLICT_ERROR_MESSAGE. With two or fewer parameters the name is
            // empty, so the message reads "Object with name '' already exists under destination."
            if (-3214 == ose.getCode()) {
                List<Object> params = ose.getParameters();
                String objectName = "";
                if (params.size() > 2) {
                    objectName = String.valueOf(params.get(2));
                }

                String errorMessage = MessageFormat.format(CONFLICT_ERROR_MESSAGE, StringUtil.removeExtension(objectName));
                logger.error(errorMessage, ose);
                throw new OpenPagesException(errorMessage, ose);

            }
            logger.error("Error moving GRCObject(s) " + ose.getLocalizedMessage(), ose);
            throw new OpenPagesException("Error moving GRCObject(s) " + ose.getLocalizedMessage(), ose);
        } catch (OpenPagesException e) {
            logger.error("Error moving GRCObject(s)", e);
            throw e;
        } catch (Exception e) {
            logger.error("Error moving GRCObject(s) " + e.getLocalizedMessage(), e);
            throw new OpenPagesException("Error moving GRCObject(s) " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Same flow and error handling as moveGRCObject, but the command also receives the resource
     * and configuration services, and the copies it collected are returned.
     */
    @Override
    public List<IGRCObject> copyToParent(Id parentObjectId, List<Id> childrenToCopy, CopyObjectOptions copyOptions) {
        Check.checkNotNull(parentObjectId);
        Check.checkNotNull(childrenToCopy);
        Check.checkNotNull(copyOptions);
        Check.checkArgument(childrenToCopy.size() > 0, "childrenToCopy must have at least one Id");

        List<IGRCObject> returnCopiedObjects = null;

        try {

            CopyGRCObjectCommand copyCommand = new CopyGRCObjectCommand(parentObjectId, childrenToCopy, copyOptions, session, resourceService, configService);

            TransactionWrapper.execute(copyCommand, session);

            // Read only after execute returns normally. If execute throws, nothing is returned and
            // the catches below convert the failure.
            returnCopiedObjects = copyCommand.getCopies();

            return returnCopiedObjects;
        } catch (OpenpagesServiceException ose) {
            if (-3214 == ose.getCode()) {
                List<Object> params = ose.getParameters();
                String objectName = "";
                if (params.size() > 2) {
                    objectName = String.valueOf(params.get(2));
                }

                String errorMessage = MessageFormat.format(CONFLICT_ERROR_MESSAGE, StringUtil.removeExtension(objectName));
                logger.error(errorMessage, ose);
                throw new OpenPagesException(errorMessage, ose);
            }

            logger.error("Error moving GRCObject(s) " + ose.getLocalizedMessage(), ose);
            throw new OpenPagesException("Error moving GRCObject(s) " + ose.getLocalizedMessage(), ose);
        } catch (OpenPagesException e) {
            logger.error("Error moving GRCObject(s)", e);
            throw e;
        } catch (Exception e) {
            logger.error("Error moving GRCObject(s) " + e.getLocalizedMessage(), e);
            throw new OpenPagesException("Error moving GRCObject(s) " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Write-locks the tree rooted at the object. It needs the metadata service as well as the
     * repository, because LockUtil.writeLockTree takes both.
     */
    @Override
    public void lockGRCObject(Id grcObject) {
        Check.checkNotNull(grcObject);

        try {
            RepositoryService rs = session.getRepositoryService();
            MetaDataService ms = session.getMetaDataService();

            // Lock, unlock and removeAllLocks each look up the set the same way through
            // ApplicationUtils.getDefaultResourceSet, so all three act on the same set.
            ResourceSet defaultSet = ApplicationUtils.getDefaultResourceSet(rs);
            SetId defaultSetId = defaultSet.getSetId();
            // Converts the API Id into the repository ResourceId type that LockUtil takes.
            ResourceId grcObjectResourceId = Helper.convert(ResourceId.class, grcObject);

            LockUtil.writeLockTree(grcObjectResourceId, defaultSetId, rs, ms);

        } catch (com.openpages.sdk.repository.AccessDeniedException e) {
            logger.error("Error locking GRCObject: " + e.getLocalizedMessage(), e);
            throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[] { grcObject }), e);
        } catch (ResourceNotFoundException e) {
            logger.error("Error locking GRCObject: " + e.getLocalizedMessage(), e);
            throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] { grcObject }), e);
        } catch (ContentTypeNotFoundException e) {
            logger.error("Unexpected Error could not retrieve content type of specified object to lock: " + e.getLocalizedMessage(), e);
            throw new IllegalStateException("Unexpected Error could not retrieve content type of specified object to lock:" + e.getLocalizedMessage(), e);
        } catch (ResourceLockedException e) {
            logger.error("Error locking GRCObject: " + e.getLocalizedMessage(), e);
            throw new IllegalStateException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_LOCKED, new Object[] { grcObject }), e);
        } catch (Exception e) {
            logger.error("Error locking GRCObject: " + e.getLocalizedMessage(), e);
            throw new OpenPagesException("Error locking GRCObject: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Releases the tree's locks with LockUtil.unlockTree in the default set. Unlike locking, it
     * needs no metadata service, and failures other than access denied or not found fall into the
     * generic catch.
     */
    @Override
    public void unlockGRCObject(Id grcObject) {
        Check.checkNotNull(grcObject);

        try {
            RepositoryService rs = session.getRepositoryService();

            ResourceSet defaultSet = ApplicationUtils.getDefaultResourceSet(rs);
            SetId defaultSetId = defaultSet.getSetId();
            ResourceId grcObjectResourceId = Helper.convert(ResourceId.class, grcObject);

            LockUtil.unlockTree(grcObjectResourceId, defaultSetId, rs);

        } catch (com.openpages.sdk.repository.AccessDeniedException e) {
            logger.error("Error unlocking GRCObject: " + e.getLocalizedMessage(), e);
            throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[] { grcObject }), e);
        } catch (ResourceNotFoundException e) {
            logger.error("Error unlocking GRCObject: " + e.getLocalizedMessage(), e);
            throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] { grcObject }), e);
        } catch (Exception e) {
            logger.error("Error unlocking GRCObject: " + e.getLocalizedMessage(), e);
            throw new OpenPagesException("Error unlocking GRCObject: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Same as unlockGRCObject but calls LockUtil.unlockAllTree. Note that the generic failure
     * message says "unlocking" rather than "removing locks".
     */
    @Override
    public void removeAllLocks(Id grcObject) {
        Check.checkNotNull(grcObject);

        try {
            RepositoryService rs = session.getRepositoryService();

            ResourceSet defaultSet = ApplicationUtils.getDefaultResourceSet(rs);
            SetId defaultSetId = defaultSet.getSetId();
            ResourceId grcObjectResourceId = Helper.convert(ResourceId.class, grcObject);

            LockUtil.unlockAllTree(grcObjectResourceId, defaultSetId, rs);

        } catch (com.openpages.sdk.repository.AccessDeniedException e) {
            logger.error("Error removing locks under GRCObject: " + e.getLocalizedMessage(), e);
            throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[] { grcObject }), e);
        } catch (ResourceNotFoundException e) {
            logger.error("Error removing locks under GRCObject: " + e.getLocalizedMessage(), e);
            throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] { grcObject }), e);
        } catch (Exception e) {
            logger.error("Error removing locks under GRCObjects: " + e.getLocalizedMessage(), e);
            throw new OpenPagesException("Error unlocking GRCObjects: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Runs the report into an output file in the requested format and returns a stream over that
     * file. The caller must close the returned stream.
     */
    @Override
    public InputStream invokeCognosReport(String reportPath, CognosOutputFormat format, IReportParameters parameters) {
        // parameters is not checked and may be null; getParametersAsMap turns null into an empty
        // map.
        Check.checkNotNull(reportPath);
        Check.checkNotNull(format);

        Map<String, String[]> reportParameters = getParametersAsMap(parameters);

        InputStream reportReader = null;
        try {

            String reportOutputPath = null;

            // The runner returns the path of the output file, which initReportStream then opens.
            // If the runner throws, no file is opened and the failure is wrapped below.
            reportOutputPath = reportRunner.executeCognosReport(reportPath, format, reportParameters);

            DeleteFileOnCloseInputStream inputStream = initReportStream(reportOutputPath);
            reportReader = inputStream;

            return reportReader;
        } catch (Exception e) {
            logger.error("Error invoking Cognos report: " + e.getLocalizedMessage(), e);
            throw new OpenPagesException("Error invoking Cognos report: " + e.getLocalizedMessage(), e);
        }

    }

    /**
     * Opens a FileInputStream on the path and wraps it together with the File object. A missing
     * file makes the FileInputStream constructor throw FileNotFoundException, which each caller
     * wraps in OpenPagesException.
     */
    private DeleteFileOnCloseInputStream initReportStream(String reportOutputPath) throws Exception {
        DeleteFileOnCloseInputStream inputStream = null;

        File outputFile = new File(reportOutputPath);
        FileInputStream fInputStream = new FileInputStream(outputFile);
        inputStream = new DeleteFileOnCloseInputStream(outputFile, fInputStream);
        return inputStream;
    }

    /**
     * Always requests CognosOutputFormat.XML, whatever the caller wants, because the output stream
     * is handed to XMLReportRowReader.
     */
    @Override
    public ICognosReportRowReader invokeCognosRowReport(String reportPath, IReportParameters parameters) {
        Check.checkNotNull(reportPath);

        Map<String, String[]> reportParameters = getParametersAsMap(parameters);

        XMLReportRowReader reportReader = null;
        try {

            String reportOutputPath = null;

            reportOutputPath = reportRunner.executeCognosReport(reportPath, CognosOutputFormat.XML, reportParameters);

            DeleteFileOnCloseInputStream inputStream = initReportStream(reportOutputPath);
            reportReader =
                new XMLReportRowReader(inputStream);

            return reportReader;
        } catch (OpenPagesException e) {
            logger.error("Error reading Cognos report: " + e.getLocalizedMessage(), e);
            throw e;
        } catch (Exception e) {
            logger.error("Error invoking Cognos report: " + e.getLocalizedMessage(), e);
            throw new OpenPagesException("Error invoking Cognos report: " + e.getLocalizedMessage(), e);
        }

    }

    /**
     * Gets the report's parameter list from the runner and returns it as ReportParameters, an
     * IReportParameters that the invoke methods accept.
     */
    @Override
    public IReportParameters getParametersForReport(String reportPath) {
        Check.checkNotNull(reportPath);

        try {
            List<IParameter> params = reportRunner.getReportParameters(reportPath);
            return new ReportParameters(params);
        } catch (Exception e) {
            logger.error("Error retrieving Cognos report parameters: " + e.getLocalizedMessage(), e);
            throw new OpenPagesException("Error retrieving Cognos report parameters: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Copies each parameter name with the value array from getParameterValue into a new HashMap. A
     * null argument yields an empty map, so reports can run without parameters.
     */
    private Map<String, String[]> getParametersAsMap(IReportParameters params) {
        Map<String, String[]> newMap = new HashMap<String, String[]>();
        if (params != null) {
            for (String parameterName : params.getAllParameterNames()) {
                newMap.put(parameterName, params.getParameterValue(parameterName));
            }
        }
        return newMap;
    }

    /**
     * Computes one field for one object through ComputationHandlerUtil and returns the value's
     * string form.
     */
    @Override
    public String invokeReportFragment(Id id, IFieldDefinition field) {
        Check.checkNotNull(id);
        Check.checkNotNull(field);

        ResourceId resourceId = Helper.convert(ResourceId.class,id);

        // This property type id is also the key used to pull the value out of the computed results
        // below.
        PropertyTypeId propertyTypeId = Helper.convert(PropertyTypeId.class, field.getId());

        try {
            // Both lists hold exactly one element: the object's resource id, and the property type
            // looked up from metadata by id. Default ComputationOptions are used.
            ComputedResults result = ComputationHandlerUtil.compute(
                session,
                Collections.singletonList(Helper.convert(ResourceId.class, id)),
                Collections.singletonList(session.getMetaDataService().getPropertyType(propertyTypeId)),
                new ComputationOptions());

            @SuppressWarnings("unchecked")
            Map<PropertyTypeId, Object> objectResult = (Map<PropertyTypeId, Object>) result.get(resourceId);

            Object fragment = null;
            if (objectResult != null) {
                fragment = objectResult.get(propertyTypeId);
            }

            // Returns null when the object has no entry or the field has no value, rather than
            // throwing.
            return fragment != null ? fragment.toString() : null;
        } catch (Exception e) {
            // Every failure, including a metadata lookup error, is logged with both ids and
            // wrapped with a fixed message.
            logger.error("Error invoking report fragment for resource Id:" + id + ", fieldId:" + field.getId(), e);
            throw new OpenPagesException("Failed to invoke Report Fragment.", e);
        }
    }

    /**
     * Launches a first collector process, then calls the two-argument overload with that process
     * id. The overload waits for the first process and launches a second one whose name includes
     * the server. Only the first process id is returned.
     */
    @Override
    public Id launchLogCollector(LaunchLogCollectorOptions options) {
        try {
            // Permission is checked before any resource is created; super administrators pass
            // without a lookup.
            checkPermission("All/SOX/Administration/Logs", "launchLogCollector"); //$NON-NLS-1$
            String fileName = LaunchLogCollectorProcess.generateZipFileName();
            // Creates a resource under the generated zip name and hands it to the process along
            // with that name.
            ResourceId resourceId = LaunchLogCollectorProcess.createNewResource(session, fileName);
            LaunchLogCollectorProcess process = new LaunchLogCollectorProcess(session, resourceId, fileName, options);
            ProcessId processId = session.getAdminService().launchProcess(process);
            // Blocks: waitForProcess polls for up to 1800 seconds, so this call can take about
            // thirty minutes. The id of the second process is discarded.
            launchLogCollector(options, processId);
            // Listeners are told the first process id only when log files are collected, and only
            // after the wait above has returned.
            if (options.isCollectLogFiles())
                CacheListenerNotifier.notifyLogCollector(processId.toString());
            return new Id(processId.toString());
        } catch (Exception e) {
            // Any failure, including an access denial from checkPermission or a wait timeout, is
            // wrapped in a new OpenPagesException.
            throw new OpenPagesException(e);
        }

    }

    /**
     * When parentId is given, blocks until that process finishes or the wait times out. It then
     * checks permission and launches a collector whose zip name is built from the
     * openpages.instance property.
     */
    @Override
    public Id launchLogCollector(LaunchLogCollectorOptions options, ProcessId parentId) {
        try {
            if (parentId != null)
                waitForProcess(session.getAdminService(), parentId);
            checkPermission("All/SOX/Administration/Logs", "launchLogCollector"); //$NON-NLS-1$

            String serverName = AuroraEnv.getProperty("openpages.instance");
            String fileName = LaunchLogCollectorProcess.generateZipFileName(serverName);
            ResourceId resourceId = LaunchLogCollectorProcess.createNewResource(session, fileName);
            LaunchLogCollectorProcess process = new LaunchLogCollectorProcess(session, resourceId, fileName, options, 410);
            // parentId may be null here and is passed to the process as is.
            process.setParentProcessId(parentId);
            ProcessId processId = session.getAdminService().launchProcess(process);

            return new Id(processId.toString());
        } catch (Exception e) {
            throw new OpenPagesException(e);
        }
    }

    /**
     * Super administrators return at once. Anyone else needs the named application permission, or
     * gets AccessDeniedException carrying the function name.
     */
    private void checkPermission(String permissionName, String functionName) {
        if (securityService.isSuperAdministrator(securityService.getCurrentUser())) {
            return;
        }
        IApplicationPermission applicationPermission = securityService.getApplicationPermission(permissionName);
        if (!securityService.hasPermission(applicationPermission)) {
            throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[] { functionName }));
        }
    }

    /*
     * Polls the process once a second, for up to 1800 seconds, until it has finished.
     */
    public static void waitForProcess(AdminService adminService, ProcessId pId) throws Exception {
        int count = 0;

        // A null id returns at once, without sleeping.
        if (pId == null)
            return;

        ProcessOptions options = new ProcessOptions(pId);
        // Sleeps before each check, so even a process that has already finished costs one second.
        // There are at most 1800 checks.
        while (count < 1800) {
            TimeUnit.SECONDS.sleep(1);
            count++;
            List<com.openpages.sdk.admin.process.Process> p = adminService.getProcessList(options);
            // A null or empty process list, where nothing matches the options, counts as finished,
            // as does a first entry that reports itself finished.
            if (p == null || p.isEmpty() || p.get(0).getIsFinished()) {
                return;
            }
        }
        // Reached only after 1800 unfinished polls, so count is exactly 1800 and the check always
        // holds. The timeout is logged and thrown as a plain Exception.
        if (count >= 1800) {
            logger.error("Process took too long to execute. Server Timeout");
            throw new Exception("Process took too long to execute. Server Timeout");
        }
    }
}
