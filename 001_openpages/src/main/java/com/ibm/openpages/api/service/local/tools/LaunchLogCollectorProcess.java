/*
 * Runs the log collector tool as a queued background process and stores the zip it produces as a
 * repository document. A caller first creates an empty placeholder document with createNewResource
 * and passes its id to a constructor. execute then collects logs into a local temp folder, uploads
 * the zip into that document by checking it out, updating it and checking it in, and finally
 * deletes the temp folder. Progress goes through updateProcessLog, which resolves i18n keys into
 * formatted messages, and the inner listener sends the collector's own status changes down the
 * same path. The session is kept alive from construction until postProcessing, and initialize
 * re-inits it with the process access token.
 */
package com.ibm.openpages.api.service.local.tools;

import com.google.common.io.Closeables;
import com.ibm.openpages.api.application.LaunchLogCollectorOptions;
import com.ibm.openpages.tools.logcollector.LogCollector;
import com.ibm.openpages.tools.logcollector.LogCollectorOptions;
import com.ibm.openpages.tools.logcollector.process.LogCollectorProcessResult;
import com.ibm.openpages.tools.logcollector.process.StatusChangeListener;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.common.OpenpagesStartup;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.metadata.FileTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.ResourceTypeId;
import com.openpages.sdk.repository.SubResourceTypeId;
import com.openpages.sdk.repository.Version;
import com.openpages.sdk.repository.VisibilityTypeId;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchLogCollectorProcess extends AbstractExternalProcess
{
	private static final long serialVersionUID = 295326418989404227L;
	public static final String Permission_Launch_Log = "All/SOX/Administration/Logs";
	public static final String PROCESS_NAME = "LogCollector";

    private static final String QUEUE_NAME = "launchLogCollector.queue"; //$NON-NLS-1$
    private static final int DEFAULT_CONCURRENCY = 1;
    private static final String REGISTRY_LOG_COLLECTOR = "/OpenPages/Platform/Processes/Launch LogCollector";
    private static final String REGISTRY_CONCURRENT_JOBS = "/OpenPages/Platform/Processes/Launch LogCollector/Concurrent LogCollector Jobs";
	
	public static final String Log_Zip_ContentType = "MigrationJAR";
	public static final String Repository_Log_Root_Folder = "/LogCollector Documents";
	public static final String ZIP_SUFFIX = ".zip";
	/**
	 * Relative to the working directory; its name matches the "log-collector/" prefix used for the
	 * target package name, so the collector writes its zip inside this folder.
	 */
	private static final File tempDir = new File("log-collector");

	
	private static final String PREFIX = "[LogCollector]";
	private LaunchLogCollectorOptions options;
	private String zipFileName;
	private OpenpagesSession _session;
	/**
	 * Decides in execute whether any collection runs: type 290 skips collection and upload.
	 */
	private int processType;
	
	public LaunchLogCollectorProcess (OpenpagesSession session, ResourceId resourceId,String zipFileName,
			LaunchLogCollectorOptions options) throws Exception
	{
		// Type 290 is fixed here, so a process built with this constructor only logs its start and
		// completion in execute and never collects or uploads anything.
		super(290, resourceId, true);
		this.zipFileName = zipFileName;
		setName("Launch Clustered LogCollectors");
		
		this.options = options;
		this.processType = 290;
		
		// Only the two single-flag cases get their own label; when both flags are set, and also
		// when neither is set, the else branch labels the process as application and database
		// logs.
		if(options.isCollectDatabaseData() && !options.isCollectLogFiles()){
			setDescription(PREFIX + "  Database Logs Only");
		}
		else if(!options.isCollectDatabaseData() && options.isCollectLogFiles()){
			setDescription(PREFIX + "  Application Logs Only");
		}
		else{
			setDescription(PREFIX + "  Application & Database Logs");
		}
		
		_session = session;
		// Keeps the session open for the whole run; postProcessing switches this off again once
		// the process ends.
		_session.setKeepAlive(true);
	}
	
	public LaunchLogCollectorProcess (OpenpagesSession session, ResourceId resourceId,String zipFileName,
			LaunchLogCollectorOptions options,int processType) throws Exception
	{
		// The caller supplies the process type, and any value other than 290 makes execute run the
		// full collect-and-upload path.
		super(processType, resourceId, true);
		this.zipFileName = zipFileName;
		setName("Launch LogCollector");
		
		this.options = options;
		this.processType = processType;
		
		if(options.isCollectDatabaseData() && !options.isCollectLogFiles()){
			setDescription(PREFIX + "  Database Logs Only");
		}
		else if(!options.isCollectDatabaseData() && options.isCollectLogFiles()){
			setDescription(PREFIX + "  Application Logs Only");
		}
		else{
			setDescription(PREFIX + "  Application & Database Logs");
		}
		
		_session = session;
		_session.setKeepAlive(true);
	}
	
	@Override
	public void execute() throws Exception 
	{
		updateProcessLog(4, "com.logcollector.process.status.info.start", 0, Arrays.asList(getName()));

		boolean failed = false;
		boolean finished = false;
		String failureMessage = "";

		try
        {
			// The temp folder must exist before export, because the collector writes to a path
			// inside it.
			if(processType != 290){
				createTempFolder();
				try{
				String filePath = exportLogZipFile(options);
				
				moveZipFileToResource(filePath);
				}finally{
				// Runs even when the export or upload throws, so the folder is removed on failure
				// too; the exception still reaches the outer catch below.
				cleanTempFolder();
				}
			}
			
			finished = true;
        }
		catch (Throwable e)
		{
			LoggerFactory.getLogger().error("Failed to run logcollector tool", e);
			failureMessage = e.toString();
			failed = true;
		}
		finally
		{
			if(failed){
				// The message is cut to at most 3600 bytes before it is stored in the process log.
				failureMessage = getSafeDbString(failureMessage, 3600);
				updateProcessLog(8, "com.logcollector.process.status.error.runtime", 99, Arrays.asList(getName(), failureMessage));
				updateProcessLog(12, "com.logcollector.process.status.error.complete.known", 100, Arrays.asList(getName()));
				return;
			}
			// Reached only when the try block completed, because the failure branch above returns
			// first.
			if(finished){
				updateProcessLog(failed ? 12 : 16, failed ? "com.logcollector.process.status.error.complete.unknown" : "com.logcollector.process.status.info.complete", 100, Arrays.asList(getName()));
			}
		}

	}
	
	@Override
	public void initialize() throws Exception {
		Map params = new HashMap();
		// The session is re-initialised with the process's own access token and forced to use
		// local services.
		params.put("access.token", getAccessToken());

		params.put("use.local.service", new Boolean(true));

		_session.reInit(params);

	}
	
    /**
     * Access to the underlying session.
     */
    protected OpenpagesSession getSession()
    {
        return _session;
    }
	
	public void postProcessing(int status)
    {
        _session.setKeepAlive(false);

    }
	
    public String getQueueName() {
        return QUEUE_NAME;
    }

    public int getMaxConcurrency() {
        
        // Falls back to 1 if the registry value cannot be parsed as a number; the same value is
        // also passed to the registry as its default.
        int max = DEFAULT_CONCURRENCY;
        
        try {
            max = Registry.getIntValue(REGISTRY_CONCURRENT_JOBS, DEFAULT_CONCURRENCY);
        } catch (NumberFormatException ne) {
        }
        
        return max;
        
    }
    
    public void logQueueMessage(int status, String msg) {

        // Only status 200004 produces a log entry, and it uses the questionnaire "queued" key; any
        // error while logging is swallowed so queue handling carries on.
        if ( status == 200004 ) {
            
            try {
                I18NService i18nSvc = _session.getI18NService();
                log (2, 
                        getKeyValue("com.questionnaire.process.status.queued", i18nSvc),   //$NON-NLS-1$
                        0, getKeyId("com.questionnaire.process.status.queued", i18nSvc), null);//$NON-NLS-1$//$NON-NLS-2$
            } catch ( Exception e ) {
            };
            
        }                
    }
    
    public int getTransactionTimeout() {
        return 0;
    }
    
    protected String exportLogZipFile(LaunchLogCollectorOptions options){
    	updateProcessLog(8, "com.logcollector.process.status.execute.launch", 7);
    	
    	LogCollectorOptions op = new LogCollectorOptions();
    	// With null options the collector keeps whatever defaults LogCollectorOptions has; only
    	// the two collection flags are copied across.
    	if(options != null){
    		op.setCollectDatabaseData(options.isCollectDatabaseData());
    		op.setCollectLogFiles(options.isCollectLogFiles());
    	}
    	
    	op.setTargetPackageName("log-collector/" + zipFileName);
    	
    	updateProcessLog(8, "com.logcollector.process.status.execute.start", 5);
        LogCollector logCollectorInternal = new LogCollector();
        // The listener forwards each status change the collector reports into this process's log
        // while triggerLogCollector runs.
        logCollectorInternal.setStatusChangeListener(new StatusChangeDuringProcessListener());
        // The returned path is the file that moveZipFileToResource later uploads.
        String filePath = logCollectorInternal.triggerLogCollector(op);
        
        updateProcessLog(8, "com.logcollector.process.status.execute.saving", 15, Arrays.asList(filePath));
        
    	return filePath;
    }
    
    private void updateProcessLog(int status, String messageKey, int percentComplete){
    	updateProcessLog(status, messageKey, percentComplete, Collections.<String>emptyList());
    }
    
    private void updateProcessLog(int status, String messageKey, int percentComplete, List<String> params){
    	try {
	        I18NService i18nSvc = _session.getI18NService();
	        I18NStringKey key = i18nSvc.getKey(messageKey);
	        
	        // The params fill the key's numbered placeholders in order; for example the runtime
	        // error key receives the process name as {0} and the failure text as {1}.
	        log(status, MessageFormat.format(key.getKeyValue(), params.toArray()), percentComplete, key.getKeyId(), params);
	    } catch (Exception e) {
	    	// A failure to log is only written to the application logger, so status reporting
	    	// never stops the process itself.
	    	LoggerFactory.getLogger().error("Failed to log logcollector process status " + messageKey, e);
	    }
    }

    /**
     * Truncates to a byte budget in the JVM encoding: a 4000-byte message with maxLength 3600
     * keeps the first 3600 bytes decoded back into text, drops its last 3 characters and appends
     * "...".
     */
    protected String getSafeDbString(String value, int maxLength) {
        if (value == null) {
            return value;
        }

        String encoding = AuroraEnv.getJvmEncoding();
        try {
            byte[] bytes = value.getBytes(encoding);
            if (bytes.length <= maxLength) {
                return value;
            }

            StringBuilder sub = new StringBuilder(new String(Arrays.copyOfRange(bytes, 0, maxLength), encoding));
            sub.delete(sub.length() - 3, sub.length());
            sub.append("...");
            return sub.toString();
        } catch (UnsupportedEncodingException e) {
            // fall back to a character-based estimate below
        }

        // Used only when the encoding is unknown, and assumes two bytes per character: 2000
        // characters count as 4000, so it keeps 1800 characters, drops 3 and appends "...", giving
        // 1800 characters in all.
        if ((value.length() * 2) <= maxLength) {
            return value;
        }

        StringBuilder sub = new StringBuilder(value.substring(0, maxLength / 2));
        sub.delete(sub.length() - 3, sub.length());
        sub.append("...");
        return sub.toString();
    }
	
	
	public static String generateZipFileName(){
		// Produces "LogCollector_" followed by a timestamp whose parts are separated by
		// underscores, then ".zip".
		return "LogCollector_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ZIP_SUFFIX;
	}
	
	public static String generateZipFileName(String serverName){
		// Same as above, but with "_" and the server name placed before ".zip".
		return "LogCollector_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + "_" + serverName + ZIP_SUFFIX;
	}
	
	/**
	 * Creates the empty zip document under the log root folder and returns its id, which is then
	 * passed to a constructor and filled in later by moveZipFileToResource.
	 */
	public static ResourceId createNewResource(OpenpagesSession session, String zipFileName) throws Exception{   
		ResourceId resourceId = null;
        
        RepositoryService repositoryService = session.getRepositoryService();
        MetaDataService metaService = session.getMetaDataService();
        
        ResourceId rootResourceId = repositoryService.getResourceId(Repository_Log_Root_Folder);
        
        ResourceOptions options = new ResourceOptions();
        options.setIncludeAcls(false);
        options.setIncludeLocks(true);
        options.setRetrieveVersions(0);
        options.setIsNavigateMode(true);
        
        ResourceSummary rootFolder = repositoryService.getResource(rootResourceId, options);
        
        ArrayList fileTypeList = metaService.getFileTypesByFileExtension(ZIP_SUFFIX);
        FileTypeSummary fileType = null;
        // Prefers the .zip file type with the octet-stream MIME type; if none matches, the loop
        // ends with the last type in the list selected.
        if ((fileTypeList != null) && (fileTypeList.size() > 0)) {
        	//Get the option : application/octet-stream
        	for (int i = 0; i < fileTypeList.size(); i++) {
        		fileType = (FileTypeSummary)fileTypeList.get(i);
        		if (fileType.getMimeType().equals("application/octet-stream")) {
        			break;
        		}
        	}
        }
        // An empty stream is uploaded while the initial version declares a length of 10;
        // moveZipFileToResource later sets the length to the zip file's size.
        InputStream inputStream = new ByteArrayInputStream(new byte[0]);
        long contentLength = 10;

        List<Version> versions = new ArrayList<Version>();
        Version version = new Version("Initial", contentLength, new ArrayList());
        versions.add(version);

        Resource resource = new Resource(zipFileName, "Upload Zip File", new ResourceTypeId(1L),
                new SubResourceTypeId(1L), rootFolder.getResourceId(), false, null,
                fileType.getFileTypeId(), metaService.getContentTypeId(Log_Zip_ContentType), null,
                new VisibilityTypeId(1L), true, (ArrayList<Version>) versions);

        try{
        	// The SAM bypass is switched on only around createResource and reset in the finally
        	// block, so it does not stay on if creation throws.
        	session.getAuroraSession().getAccessToken().setSAMBypass(true);
        	ResourceSummary resourceSummary = repositoryService.createResource(resource, inputStream);
        	Closeables.closeQuietly(inputStream);
        	resourceId = resourceSummary.getResourceId();
        }finally{
        	session.getAuroraSession().getAccessToken().setSAMBypass(false);
        }
        
        return resourceId;
	}
	
	@SuppressWarnings("unchecked")
	private void moveZipFileToResource(String filePath) throws Exception{
		updateProcessLog(8, "com.logcollector.process.status.resource.general", 2, Arrays.asList(filePath));
        updateProcessLog(8, "com.logcollector.process.status.resource.prepare", 2);
		File file = new File(filePath);
		
		updateProcessLog(8, "com.logcollector.process.status.resource.upload", 2);
		
		RepositoryService repositoryService = getSession().getRepositoryService();
		try{
			getSession().getAuroraSession().getAccessToken().setSAMBypass(true);
			// Casts the process's internal object id back to the ResourceId of the placeholder
			// document.
			ResourceId resourceId = (ResourceId) getInternalObjId();
			// The document must be checked out before updateResource and checked in afterwards;
			// the try-with-resources block keeps that order.
			Resource resource = repositoryService.checkoutFile(resourceId);
			
			long contentLength = file.length();
			String description = "Update Resource";
			Version resourceVersion = resource.getLatestVersion();
			resourceVersion.setComment(description);
			// Replaces the placeholder length with the actual size of the zip on disk.
			resourceVersion.setContentLength(contentLength);
			resourceVersion.setBundles(new ArrayList());
			
			updateProcessLog(8, "com.logcollector.process.status.resource.create", 2);
			
			try(FileInputStream inputStream = new FileInputStream(file)){
			repositoryService.updateResource(resource, inputStream);
			repositoryService.checkinFile(resourceId);
			Closeables.closeQuietly(inputStream);
			}
		}finally{
			getSession().getAuroraSession().getAccessToken().setSAMBypass(false);
		}
	}
	
	public static void createTempFolder() {
		// mkdir creates just this one level, and an existing folder is left as it is.
		if (!tempDir.exists())
			tempDir.mkdir();
	}
	
	public static void cleanTempFolder(){
		OpenpagesStartup.deleteLogCollectorTempDir(tempDir);
	}
	
	/**
	 * A non-static inner class, so each call can reach updateProcessLog of the process that
	 * created the listener; the collector's status code, key, percentage and params are passed
	 * through unchanged.
	 */
	class StatusChangeDuringProcessListener implements StatusChangeListener{
		@Override
		public void onStatusChanges(LogCollectorProcessResult logCollectorProcessResult) {
			updateProcessLog(
					logCollectorProcessResult.getStatus().getStatsCode(), 
					logCollectorProcessResult.getMessageKey(), 
					logCollectorProcessResult.getPercentageComplete(), 
					logCollectorProcessResult.getParams());
		}
	}
}
