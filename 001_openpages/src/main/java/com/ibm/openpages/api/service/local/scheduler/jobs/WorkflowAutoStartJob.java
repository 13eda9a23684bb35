package com.ibm.openpages.api.service.local.scheduler.jobs;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.AbstractScheduledProcess;
import com.ibm.openpages.api.scheduler.ISchedJobConfiguration;
import com.ibm.openpages.api.scheduler.ISchedJobConfigurationItem;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.StartProcessesOptions;
import com.ibm.openpages.api.workflow.WFException;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This scheduled Job provides the ability to automatically start any given
 * workflow:
 * <ol>
 * <li>Accepts the name of a workflow and an asset type</li>
 * <li>Performs a locate of the workflow definition using the provided
 * arguments</li>
 * <li>Uses the retrieved workflow definition to start the workflow using
 * default workflow settings</li>
 * </ol>
 * Requires the following Configuration Item values:<br>
 * <ul>
 * <li>Workflow Name</li>
 * <li>Asset Type</li>
 * </ul>
 */
public class WorkflowAutoStartJob extends AbstractScheduledProcess
{

	public WorkflowAutoStartJob()
	{
		super(80);
	}

	@SuppressWarnings("nls")
	@Override
	public void execute() throws Exception
	{
		ISchedJobConfiguration configuration = this.jobDetail.getJobConfiguration();
		if (invalidConfiguration(configuration))
		{
			// An invalid configuration fails the run rather than just being logged.
			log(12, "The associated workflow configuration is incorrect", 100); //$NON-NLS-1$
			throw new WFException(WFException.INVALID_JOB_CONFIGURATION, null, new IllegalArgumentException("Invalid Job Configuration for scheduled workflow"));
		}

		IWorkflowService wfSvc = serviceFactory.createWorkflowService();
		IMetaDataService metaDataService = serviceFactory.createMetaDataService();

		Map<String, ISchedJobConfigurationItem> configurationItemMap = configuration.getConfigurationItems()
			.stream()
			.collect(Collectors.toMap(c -> c.getFieldName(), c -> c));

		String workflowName = configurationItemMap.get("Workflow Name").getFieldValue();
		String assetTypeName = configurationItemMap.get("Asset Type").getFieldValue();

		Id assetTypeId = metaDataService.getType(assetTypeName).getId();

		IWFProcessDefinition processDefinition = null;
		try
		{
			processDefinition = wfSvc.getProcessDefinition(workflowName, assetTypeId, false);
		}
		catch (Exception e)
		{
			// A lookup failure is wrapped in a WFException, and the original exception is kept as
			// cause.
			throw new WFException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, null, e);
		}
		finally
		{
			// This runs both when the lookup threw and when it returned null.
			if (processDefinition == null)
			{
				log(12, "A runnable workflow does not exist", 100); //$NON-NLS-1$
			}
		}

		if (processDefinition == null)
		{
			throw new WFException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, null, new IllegalStateException("A runnable workflow does not exist"));
		}

		StartProcessesOptions wfOptions = new StartProcessesOptions();
		// A lookup that returned null without throwing has already failed the run
		// above, so the definition is present here.
		wfOptions.setProcessDefinitionId(processDefinition.getId());
		Id processId = wfSvc.startProcessesInBulk(wfOptions);

		IConfigurationService cfgSvc = serviceFactory.createConfigurationService();

		String messageKey = "com.openpages.job.workflow.processStarted"; //$NON-NLS-1$
		String message = MessageFormat.format(cfgSvc.getLocalizedApplicationText(messageKey), processId.toString());
		// The process id is both formatted into the text and passed as the single message argument
		// alongside the key id.
		this.getLogger().logMessage(4, message, 0, I18NApplicationStringKeyCache.getKey(messageKey).getKeyId(), Collections.singletonList(processId.toString()));
	}

	/**
	 * Performs basic validity checks on a Job Configuration for this scheduled
	 * task.
	 * 
	 * @return <code>true</code> if any of the validity checks on the
	 *         configuration fail
	 */
	private boolean invalidConfiguration(ISchedJobConfiguration configuration)
	{
		//#1 - Check #1 : Configuration is not populated, or does not contain the preconditions for the workflow
		if (configuration == null || configuration.getConfigurationItems().size() != 2)
		{
			// Exactly two items are required. A third item fails the check even when both expected
			// names are present.
			return true;
		}

		//#2 - Check #2 : Confirm that the expected names for the workflow are present
		List<ISchedJobConfigurationItem> configurationItemList = configuration.getConfigurationItems();

		// Confirm all of the naming conventions are correct
		List<String> fieldNames = configurationItemList.stream()
			.map(c -> c.getFieldName())
			.collect(Collectors.toList());
		// With exactly two items, finding both names also rules out a duplicated name.
		if (fieldNames.contains("Workflow Name") && fieldNames.contains("Asset Type"))
		{
			return false;
		}
		else
			//#3 - If any checks fail fail the entire job.
			return true;
	}

}
