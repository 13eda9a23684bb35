/*
 * Runs as a queued background process that re-encrypts stored secrets in one of two directions
 * chosen by the process type: 350 moves values into the "[EXAES]" form and 360 moves them back to
 * the "[AES]" form or the system key. execute runs four stages in a fixed order: uploaded
 * resources (skipped on SaaS), user passwords, encrypted registry entries and scheduler job
 * configurations. Each stage reports through log, whose percent argument steps through 2, 25, 50,
 * 75 and 99. initialize must run before execute so that the shared _session is rebound with the
 * process access token. Any failure leaves execute as an ExternalProcessException.
 */
package com.ibm.openpages.api.service.local.resource.process;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.scheduler.ISchedJobConfigurationItem;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.scheduler.SchedulerJobList;
import com.ibm.openpages.api.service.ISchedulerService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.valueobject.EncryptionModuleVO;
import com.openpages.aurora.common.valueobject.UserVO;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.service.registry.AuroraRegistry;
import com.openpages.aurora.service.security.EncryptionModuleCache;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.aurora.service.security.helper.ActorOptions;
import com.openpages.aurora.service.security.helper.PasswordDecryptionException;
import com.openpages.aurora.service.security.helper.PasswordDecryptor;
import com.openpages.aurora.service.security.helper.PasswordEncryptionException;
import com.openpages.aurora.service.security.helper.PasswordEncryptor;
import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.aurora.service.util.Base64Util;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.process.ProcessTypeId;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryCache;
import com.openpages.sdk.admin.registry.RegistryEntry;
import com.openpages.sdk.admin.registry.RegistryEntryOptions;
import com.openpages.sdk.admin.registry.RegistryEntrySummary;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.FolderListOptions;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.SearchPagingOptions;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.tool.encrypt.EncryptionUtil;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

/**
 * Holds one session for its whole run; every stage reaches the repository, admin, i18n and
 * scheduler services through it.
 */
public class CryptWithExternalKeyProcess extends AbstractExternalProcess {

	private static final long serialVersionUID = -7734945633603444962L;

	/**
	 * Every instance reports this same queue, so they share one concurrency limit.
	 */
	private static final String QUEUE_NAME = "CryptWithExternalKeyProcess.queue";
	
	/**
	 * Used when the registry entry is absent or is not a valid number.
	 */
	private static final int DEFAULT_CONCURRENCY = 1;
	
	/**
	 * Registry path that getTransactionTimeout reads the timeout from.
	 */
	private static final String REGISTRY_CRYPT_RESOURCES = "/OpenPages/Platform/Processes/Crypt With External Key";
	private static final String REGISTRY_CONCURRENT_JOBS = "/OpenPages/Platform/Processes/Crypt With External Key/Concurrent Crypt Jobs";	
	
	/**
	 * Message keys are picked per run by the getXxxMessageKey helpers: 350 selects the ENCRYPT
	 * keys and any other type selects the DECRYPT keys.
	 */
	public static final String ENCRYPT_STATUS_QUEUED = "com.external.key.encrypt.status.queued"; //$NON-NLS-1$
	public static final String ENCRYPT_ERROR_INTERNAL = "com.external.key.encrypt.internal.error";
	public static final String ENCRYPT_INFO_PROCESSED = "com.external.key.encrypt.status.processed";
	public static final String ENCRYPT_INFO_STARTING = "com.external.key.encrypt.start";
	
	public static final String DECRYPT_STATUS_QUEUED = "com.external.key.decrypt.status.queued"; //$NON-NLS-1$
	public static final String DECRYPT_ERROR_INTERNAL = "com.external.key.decrypt.internal.error";
	public static final String DECRYPT_INFO_PROCESSED = "com.external.key.decrypt.status.processed";
	public static final String DECRYPT_INFO_STARTING = "com.external.key.decrypt.start";	
	
	private final OpenpagesSession _session;
	/**
	 * Highest percent logged so far; log reports only the increase over it to the framework.
	 */
	private int _percentCompleted = 0;

	/**
	 * Stored passwords begin with one of these markers; cryptUserPasswords picks users by them and
	 * swaps one for the other.
	 */
	static final String AESEncryptionPrefix = "[AES]";
	static final String EXAESEncryptionPrefix = "[EXAES]";
	
	public CryptWithExternalKeyProcess(int processType, OpenpagesSession session) {
		super(processType);
		setName(getProcessName(processType));
		setDescription(getProcessName(processType));
		_session = session;
		// Kept alive so the session does not lapse during a long run over many resources.
		_session.setKeepAlive(true);
	}

	@Override
	public int getTransactionTimeout() {
		return ProcessUtil.getTransactionTimeout(REGISTRY_CRYPT_RESOURCES);
	}

	@Override
	public void initialize() throws Exception {
		Map params = new HashMap();
		params.put("access.token", getAccessToken());
		params.put("use.local.service", new Boolean(true));
		_session.reInit(params);
	}

	protected OpenpagesSession getSession() {
		return _session;
	}

	@SuppressWarnings("unchecked")
	private void log(int status, String messageKey, int percent, List<String> params) throws Exception {
		I18NService i18nSvc = _session.getI18NService();

		log(status, MessageFormat.format(getKeyValue(messageKey, i18nSvc), params.toArray()), Math.max(percent - _percentCompleted, 0),
				getKeyId(messageKey, i18nSvc), params);

		if (percent > _percentCompleted) {
			_percentCompleted = percent;
		}
	}

	@SuppressWarnings("unchecked")
	private void error(String messageKey, List<String> params, Throwable cause, ErrorMessageId errorId) throws Exception {
		I18NService i18nSvc = _session.getI18NService();
		String message = MessageFormat.format(getKeyValue(messageKey, i18nSvc), params.toArray());
		throw new ExternalProcessException(message, getKeyId(messageKey, i18nSvc), params, cause, errorId);
	}

	@Override
	public String getQueueName() {
		return QUEUE_NAME;
	}

	@Override
	public int getMaxConcurrency() {
		int max = DEFAULT_CONCURRENCY;
		try {
			max = Registry.getIntValue(REGISTRY_CONCURRENT_JOBS, DEFAULT_CONCURRENCY);
		} catch (NumberFormatException nfe) {
			// Do nothing. If the entry is invalid, the default will be used.
		}

		return max;
	}

	@Override
	public void logQueueMessage(int status, String msg) {
		// 200004: the process has been queued; logged as a progress (2) message
		if (status == 200004) {
			try {
				I18NService i18nSvc = _session.getI18NService();
				log(2, getKeyValue(getStatusQueuedMessageKey(), i18nSvc),
						0, getKeyId(getStatusQueuedMessageKey(), i18nSvc), null);
			} catch (Exception e) {}
		}
	}

	private String getStatusQueuedMessageKey() {
		return getProcessType() == 350 ? ENCRYPT_STATUS_QUEUED : DECRYPT_STATUS_QUEUED;
	}

	private String getInternalErrorMessageKey() {
		return getProcessType() == 350 ? ENCRYPT_ERROR_INTERNAL : DECRYPT_ERROR_INTERNAL;
	}

	private String getInfoProcessedMessageKey() {
		return getProcessType() == 350 ? ENCRYPT_INFO_PROCESSED : DECRYPT_INFO_PROCESSED;
	}	

	private String getInfoStartingMessageKey() {
		return getProcessType() == 350 ? ENCRYPT_INFO_STARTING : DECRYPT_INFO_STARTING;
	}	
	
	private static String getProcessName(int type) {
		String name = ProcessUtil.getType(new ProcessTypeId(type)).getName();
		return name;
	}

	@Override
	public void execute() throws Exception {
		try {
			
			// Crypt uploaded resources
			if (!AuroraEnv.isSaaS()) {
				cryptUploadedResources();
			}
			
			// Crypt user passwords
			cryptUserPasswords();

			// Crypt registry entries
			cryptRegistryEntries();
			
			// Crypt encrypted scheduled job configuration values.
			cryptSchedulerConfigurations();
			
		} catch (ExternalProcessException epe) {
			throw epe;
		} catch (Exception e) {
			ErrorMessageId errorId = null;
			// An OpenPagesException code of -2 is treated as having no usable id, so errorId stays
			// null.
			if (e instanceof OpenPagesException && ((OpenPagesException)e).getCode() != null && ((OpenPagesException)e).getCode().getCode() != -2L) {
				errorId = new ErrorMessageId(((OpenPagesException)e).getCode().getCode());
			} else if (e instanceof IOpenpagesException && ((IOpenpagesException)e).getErrorMessage() != null) {
				errorId = ((IOpenpagesException)e).getErrorMessage().getErrorId();
			}
			error(getInternalErrorMessageKey(), Collections.singletonList(e.getMessage()), e, errorId);
		}
	}	
	
	/**
	 * Processes every content type with getType() == 1: first its live resources in pages of 100,
	 * then its deleted resources in pages of 1000, and finally the files under the reporting
	 * folder. Types other than 350 and 360 change nothing but still log progress.
	 */
	private void cryptUploadedResources() throws Exception{
		RepositoryService rs = _session.getRepositoryService();
		
		List<ContentTypeSummary> uploadResourceContentTypes = new ArrayList<ContentTypeSummary>();
		for (ContentTypeSummary contentType : MetadataCache.getContentTypes()) {
			if(contentType.getType() == 1) {//detecting upload resources	
				uploadResourceContentTypes.add(contentType);
			}
		}

		// The message parameter is the number of matching content types, not the number of
		// resources.
		String[] startingParams = {String.valueOf(uploadResourceContentTypes.size())};
		// 8: info message status
		log(8, getInfoStartingMessageKey(), 2, Arrays.asList(startingParams));

		
		// live content types resources
		for (ContentTypeSummary contentType : uploadResourceContentTypes) {
			
			
			HierFindResourceOptions options = new HierFindResourceOptions();
			
			ContentTypeCriteria criteria = new ContentTypeCriteria(contentType.getContentTypeId());

			ConditionGroup condGroup = new ConditionGroup();
			condGroup.setAndOr(1);
			criteria.addCondition(condGroup);
			
			options.addCriteria(criteria);
			options.setScopeType(contentType.getContentTypeId());
			options.setLabelId(new LabelId(-1L));
			
			// The total count is asked for on page 1 only and read from that page's
			// FindResourceList.
			options.setPagingOn(true);
			options.setResultsPerPage(100);
			
			int page = 1;
			options.setIncludeTotalCount(true);
			
			int totalCount = 0;
			int returnedCount = 0;
			do{
				options.setPageNum(page);
				List<ResourceSummary> resourcePage = rs.findResources(options);

				for (ResourceSummary resource : resourcePage) {
					if(getProcessType() == 350){
						rs.encryptUploadedResources(resource);	
					}
					else if(getProcessType() == 360){
						rs.decryptUploadedResources(resource);	
					}
				}
				
				if(page == 1){
					totalCount = ((FindResourceList) resourcePage).getTotalResultCount();
					options.setIncludeTotalCount(false);	
				}

				returnedCount += resourcePage.size();

				// Example: with 250 results, returnedCount goes 100, 200, 250, so pages 1 to 3 are
				// fetched and the loop ends once 250 is not less than 250. An empty page also ends
				// it, so the loop cannot spin if the total was overstated.
				if(returnedCount < totalCount && resourcePage.size() > 0){
					page++;			
				} else {
					page = 0;
				}

				String[] processedParams = {String.valueOf(returnedCount), String.valueOf(totalCount), "Content Type : " + contentType.getName()};
				log(8, getInfoProcessedMessageKey(), 25, Arrays.asList(processedParams));
			}while(page > 0);			
			
			// deleted live content types
			List<Condition> conditions = new ArrayList<Condition>();
			SearchPagingOptions pagingOptions = new SearchPagingOptions();
			SimpleCondition condition = new SimpleCondition("contentTypeId", 1, contentType.getContentTypeId());
			conditions.add(condition);
			// Rows are asked for as ranges of 1000, such as 1..1000 and then 1001..2000. The loop
			// stops on the first page holding fewer than 1000, so an exact multiple costs one
			// more, shorter query.
			int pageSize = 1000;
			int startRow = 1;
			int index = 1;
			String totalRegEntries  = StringUtils.EMPTY;
			List<ResourceSummary> resources;
			do {
				pagingOptions.setStartRow(startRow);
				pagingOptions.setEndRow(startRow + pageSize - 1);
				resources = rs.findDeletedResources(conditions, pagingOptions);	
				if (resources != null) {
					int totalEntriesInPage = resources.size();
					// A full page is reported as "1000+" because the real total is not known.
					totalRegEntries = totalEntriesInPage < pageSize ? String.valueOf(totalEntriesInPage) : "1000+";
				}
				
				for (ResourceSummary resource : resources) {
					if (getProcessType()==350) {
						rs.encryptUploadedResources(resource);
					} else if (getProcessType()==360) {
						rs.decryptUploadedResources(resource);
					}
					String[] processedParams = {String.valueOf(index), totalRegEntries, "Content Type : " + contentType.getName() + " (Deleted)"};
					log(8, getInfoProcessedMessageKey(), 25, Arrays.asList(processedParams));
					index++;
				}
				startRow += pageSize;
			} while (resources.size() == pageSize);
			
		}

		
		// Reporting files are handled once, after all content types.
		List<ResourceSummary> folderResources = 	getReportingFiles();
		
		int totalCount = folderResources.size();
		int index = 1;
		for (ResourceSummary summary : folderResources) {
			if(getProcessType()==350){
				rs.encryptUploadedResources(summary);
			}else if(getProcessType()==360){
				rs.decryptUploadedResources(summary);				
			}
			String[] processedParams = {String.valueOf(index), String.valueOf(totalCount), "Reporting Files"};
			log(8, getInfoProcessedMessageKey(), 25, Arrays.asList(processedParams));
			index++;
		}
	}
	
	/**
	 * Lists the reporting folder recursively with the row-level security check off and empty
	 * folders excluded, then drops the folder entries so that only files are returned.
	 */
	private List<ResourceSummary>  getReportingFiles() throws Exception
	{	
		_session.getMetaDataService();
		RepositoryService rs = _session.getRepositoryService();
		
		List<ResourceSummary> reportingResources = new ArrayList<ResourceSummary>();
		ResourceId resourceId = rs.getResourceId("/_cw_channels/Reporting");
		FolderListOptions folderOptions = new FolderListOptions();
		
		folderOptions.setCheckAclFor(1);
		folderOptions.setUseRLSCheck(false);
		folderOptions.setExcludeEmptyFolders(true);
		folderOptions.setIncludeAll();
		folderOptions.setIsRecursive(true);	
		List<ResourceSummary> folderResources = rs.listFolder(resourceId, folderOptions);
		
		for(ResourceSummary summary : folderResources){
			if(!summary.getIsFolder()){
				reportingResources.add( summary );
			}
		}
		
		return reportingResources;
	}
	
	/**
	 * Enumerates all users, hidden ones included, and converts only those whose password carries
	 * the source prefix. The password module must exist; otherwise the exception type thrown
	 * matches the direction. The module key is used with AES/CBC/PKCS5Padding on the "[AES]" side.
	 */
	private void cryptUserPasswords() throws Exception{
		ActorOptions options = new ActorOptions();
		options.setIncludeUsersOnly(true);
		options.setIncludeHiddenUsers(true);
		options.setIncludeMemberships(false);

		SecurityHelper helper = new SecurityHelper(getAccessToken(), 1);
		List<UserVO> currentUsers = helper.enumerateActors(options);
		EncryptionModuleVO encryptionModule = EncryptionModuleCache.getModule("PASSWORD_ENCRYPTION_MODULE");
		if (encryptionModule == null) {
			if(getProcessType() == 350){
				throw new PasswordEncryptionException("No active password encryption module found.");
			}
			throw new PasswordDecryptionException("No active password encryption module found.");	
		}
		EncryptionUtil encryptUtil = new EncryptionUtil(encryptionModule.getProviderClass());
		encryptUtil.setAlgorithm("AES");
		encryptUtil.setTransformationParams("AES/CBC/PKCS5Padding");
		encryptUtil.setProvider(encryptionModule.getProviderName());
		Key key = new SecretKeySpec(SecurityUtil.getEncryptionKey(encryptionModule.getEncryptionKeyId()), "AES");
		// An AtomicInteger is used because the lambdas below cannot assign to a plain local
		// counter.
		AtomicInteger counter = new AtomicInteger();
		if (getProcessType() == 360) {
			currentUsers.stream()
					.filter(u -> StringUtils.startsWith(u.getPassword(), EXAESEncryptionPrefix)).forEach(u -> {
						try {
							String decryptedPw = PasswordDecryptor.decrypt(u.getPassword());
							String encryptedPw = Base64Util.encode(encryptUtil.encrypt(decryptedPw, key));
							u.setPassword(AESEncryptionPrefix + encryptedPw);
							helper.updateActor(getAccessToken(), u, false);
							counter.incrementAndGet();
						} catch (Exception e) {
							// The checked exception is wrapped so that it can leave the lambda. It
							// stops the stream at the first failure, and users updated before that
							// keep their new value.
							throw new RuntimeException(e);
						}
					});

		} else if (getProcessType() == 350) {
			// For 350, the "[AES]" prefix is stripped and the rest decoded and decrypted with the
			// module key. The value is then passed to PasswordEncryptor, and the first "[AES]" in
			// its output is renamed to "[EXAES]".
			currentUsers.stream().filter(u -> StringUtils.startsWith(u.getPassword(), AESEncryptionPrefix)).forEach(u -> {
				try {
					String decryptedPw = new String(encryptUtil.decrypt(Base64Util.decode(
							StringUtils.removeStart(u.getPassword(), AESEncryptionPrefix)), key),
							StandardCharsets.UTF_8);
					String encryptedPw = StringUtils.replaceOnce(PasswordEncryptor.encrypt(decryptedPw),
							AESEncryptionPrefix, EXAESEncryptionPrefix);
					u.setPassword(encryptedPw);
					helper.updateActor(getAccessToken(), u, false);
					counter.incrementAndGet();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} 
		// The same count is given as both the processed and the total figure.
		String[] processedParams = {String.valueOf(counter), String.valueOf(counter), "User Passwords"};
		log(8, getInfoProcessedMessageKey(), 50, Arrays.asList(processedParams));
	}
	
	
	/**
	 * Reads only encrypted, non-null entries, app entries included, in pages of 1000. Each value
	 * is decrypted and re-encrypted; forceSystemKey is true only for 360. An entry is written back
	 * through RegistryCache only when its value changes. Paging and the "1000+" label follow the
	 * same pattern as the deleted resources.
	 */
	private void cryptRegistryEntries() throws Exception {
		int registryPercent = 75;
		String registryEntryName = "Registry Entries";
		boolean forceSystemKey = false;
		if(getProcessType() == 350){
			forceSystemKey = false;
		}
		else if(getProcessType() == 360){
			forceSystemKey = true;
		}

		AdminService registryService = _session.getAdminService();

		RegistryEntryOptions options = new RegistryEntryOptions();
		options.setExcludeNullValue(true);
		options.setIncludeAppEntries(true);
		options.setOnlyEncrypted(true);
		int pageSize = 1000;
		int startItem = 1;
		options.setStartItem(startItem);
		options.setEndItem(startItem + pageSize - 1);

		int index = 1;
		String totalRegEntries  = StringUtils.EMPTY;
		List<RegistryEntry> entries = null;
		do {
			entries = registryService.getEntries(options);
			if (entries != null) {
				int totalEntriesInPage = entries.size();
				totalRegEntries = totalEntriesInPage < pageSize ? String.valueOf(totalEntriesInPage) : "1000+";
			}
			for (RegistryEntry entry : entries) {
				
				String value = entry.getValue(null);
				
				// getDecryptedValue accepts the entry's current form, and getEncryptedValue then
				// chooses the target form from forceSystemKey.
				String newValue = AuroraRegistry.getEncryptedValue(AuroraRegistry.getDecryptedValue(value), forceSystemKey);
				
				if (!value.equals(newValue)) {
					RegistryEntrySummary newEntry = entry.getSummary();
					newEntry.setValue(newValue);
					RegistryCache.getCache().setRegistryEntry(newEntry);	
				}
				
				String[] processedParams = {String.valueOf(index), totalRegEntries, registryEntryName};
				log(8, getInfoProcessedMessageKey(), registryPercent, Arrays.asList(processedParams));
				index++;
			}
			startItem += pageSize;
			options.setStartItem(startItem);
			options.setEndItem(startItem + pageSize - 1);
		} while (entries.size() == pageSize);
	

	}
	
	/**
	 * Goes through every scheduled job and sends updateJob any job that has at least one encrypted
	 * configuration item. Only 360 changes the values first; with 350 the items are left as they
	 * are and the job is still updated.
	 */
	private void cryptSchedulerConfigurations() throws Exception{

		Context context = new Context();
		context.put(Context.SERVICE_SESSION, _session);
		IServiceFactory _factory = new com.ibm.openpages.api.service.local.LocalServiceFactory(context);
		ISchedulerService schedulerService = _factory.createSchedulerService();
		SchedulerJobList schedulerJobs = schedulerService.getJobs();
		
		int index = 1;
		int totalJobs = schedulerJobs.getJobs().size();
		for (ISchedJobDetail schedulerJob : schedulerJobs.getJobs()) {
			boolean updateJob = false;
			if (schedulerJob.getJobConfiguration() != null) {
				for (ISchedJobConfigurationItem jobConfigurationItem : schedulerJob.getJobConfiguration().getConfigurationItems()) {
					if (jobConfigurationItem.isEncrypted()) {		
						if (getProcessType() == 360) {
							// The marker is prefixed to the stored value as it stands, without
							// decrypting it here.
							jobConfigurationItem.setFieldValue("[#DEFAULT#]" + jobConfigurationItem.getFieldValue());
						}
						updateJob = true;
					}
				}
			}
			if (updateJob) {
				schedulerService.updateJob(schedulerJob);

			}
			String[] processedParams = {String.valueOf(index), String.valueOf(totalJobs), "Scheduler Job. Job name : " + schedulerJob.getName()};															
			log(8, getInfoProcessedMessageKey(), 99, Arrays.asList(processedParams));
			index++;
		}
	}

	
}
