/*
 * Runs a configured report program as a scheduled job and can keep its output, either as an HTML
 * file on the server or as a document attached to a repository object. On each run execute first
 * calls validConfiguration, which reads the job configuration and fills the jspReport, parent and
 * saveOutput fields that execute then relies on. The publish service generates the report, and
 * every configuration item that is not one of the three control items is passed as a report
 * parameter. Output goes to a file stream when saving without a parent; otherwise it goes to an
 * in-memory buffer, which is attached to the parent when saving is on.
 */
package com.ibm.openpages.api.service.local.scheduler.jobs;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IDocument;
import com.ibm.openpages.api.scheduler.AbstractScheduledProcess;
import com.ibm.openpages.api.scheduler.ISchedJobConfiguration;
import com.ibm.openpages.api.scheduler.ISchedJobConfigurationItem;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.publisher.PublishService;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceSummary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class JSPReportJob extends AbstractScheduledProcess
{
	private static final long serialVersionUID = 5232374537928256035L;

	/**
	 * The names of the three control items; getReportParameters removes them so that they are not
	 * passed to the report.
	 */
	private static final String JSP_REPORT = "JSPReport";
	private static final String SAVE_OUTPUT = "SaveOutput";
	private static final String PARENT_OBJECT = "OutputEntity";

	/**
	 * The report path is built from this folder, the item value and the extension: for example, a
	 * value of "Sales/Monthly" resolves to "/_cw_channels/Sales/Monthly.pagespec".
	 */
	private static final String channelRootFolder = "/_cw_channels/";
	private static final String programExtension = "pagespec";


	/**
	 * Set by validConfiguration only when a lookup succeeds; no path clears these fields, so a
	 * later validation with a missing item leaves the previous value in place.
	 */
	private ResourceSummary jspReport = null;
	private ResourceSummary parent = null;
	private boolean saveOutput = false;

	public JSPReportJob()
	{
		super(4);
	}

	@Override
	public void execute() throws Exception
	{
		OutputStream os = null;
		// Validation runs again on every execution, so the fields reflect the configuration at the
		// time of this run.
		if (validConfiguration() && jspReport != null)
		{
			OpenpagesSession session = (OpenpagesSession) serviceFactory.getContext().get(Context.SERVICE_SESSION);
			PublishService pubSvc = session.getPublishService();

			try
			{
				// Saving without a parent object means writing to a file on the local server
				// instead of attaching to a repository object.
				if (saveOutput && parent == null)
				{
					File outputDir = new File(AuroraEnv.getOpenpagesHomeDir() + "/aurora/output/jspreport");
					outputDir.mkdirs();
					File outputFile = new File(outputDir.getAbsolutePath() + "/" + jspReport.getName(false) + ".html");
					if (outputFile.exists())
					{
						// An existing output file is archived by adding its last-modified millis,
						// so Monthly.html modified at 12345 becomes Monthly_12345.html and the
						// fresh file takes the plain name.
						String archiveOutputFileName = outputDir.getAbsolutePath() + "/" + jspReport.getName(false) + "_" + outputFile.lastModified() + ".html";
						File archiveOutputFile = new File(archiveOutputFileName);
						outputFile.renameTo(archiveOutputFile);
					}
					outputFile.createNewFile();
					log(8, "Output will be saved to server " + InetAddress.getLocalHost().getHostName() + ". " + outputFile.getAbsolutePath(), 1);
					os = new FileOutputStream(outputFile);
				}
				else
				{
					if (parent == null)
					{
						log(8, "No output will be saved to server.", 1);
					}
					else
					{
						log(8, "Output will be attached to " + parent.getName(false), 1);
					}
					// A buffer is used both for attaching and for not saving at all; in the second
					// case its content is simply dropped when it is closed.
					os = new ByteArrayOutputStream();
				}
				log(8, "Launching JSP Report.", 1);
				try
				{
					// The cast holds because getReportParameters always builds a HashMap.
					pubSvc.generateReport(jspReport.getResourceId(), (HashMap<String, String>) getReportParameters(), os);
				}
				catch (Throwable e)
				{
					// Catches Throwable only to record the failure, then rethrows the same object
					// so that the job still fails.
					log(12, "The JSP Report failed to run.", 100);
					throw e;
				}
				log(8, "JSP Report completed execution.", 1);

				// The parent being non-null means the buffer branch was taken above, so the cast
				// to ByteArrayOutputStream below is sound.
				if (saveOutput && parent != null)
				{
					try
					{
						IResourceService resSvc = serviceFactory.createResourceService();
						IMetaDataService mdSvc = serviceFactory.createMetaDataService();
						ITypeDefinition docType = mdSvc.getType("SOXDocument");
						IFileTypeDefinition fileType = mdSvc.getFileType("html", "text/html");
						// The current millis are added to the document name so that repeated runs
						// attached to the same parent get distinct names.
						IDocument doc = resSvc.getResourceFactory().createDocument(jspReport.getName(false) + "_" + System.currentTimeMillis(), docType, fileType);
						doc.setPrimaryParent(new Id(parent.getResourceId().toString()));
						doc.setContent(((ByteArrayOutputStream) os).toByteArray());
						resSvc.saveResource(doc);
						log(8, "Output file " + doc.getName() + " successfully attached to " + parent.getName(false), 1);
					}
					catch (Exception e)
					{
						log(8, "Exception occurred trying to save output to " + parent.getName(false), 1);
						throw e;
					}
				}
			}
			finally
			{
				// The stream is closed on every path, including when report generation or the
				// attachment fails.
				if (os != null)
				{
					os.close();
				}
			}
		}
		else
		{
			// An invalid configuration is only logged, and the job returns normally without
			// throwing.
			log(12, "Configuration is invalid.", 100);
		}
	}


	@Override
	public boolean validConfiguration()
	{
		log(8, "Validating configuration parameters.", 1);

		boolean isValid = true;
		// Absent items come back as null, and each check below treats null as "not configured".
		ISchedJobConfiguration configuration = this.jobDetail.getJobConfiguration();
		ISchedJobConfigurationItem jspReportPath = configuration.getConfigurationItem(JSP_REPORT);
		ISchedJobConfigurationItem save = configuration.getConfigurationItem(SAVE_OUTPUT);
		ISchedJobConfigurationItem parentPath = configuration.getConfigurationItem(PARENT_OBJECT);

		OpenpagesSession session = (OpenpagesSession) serviceFactory.getContext().get(Context.SERVICE_SESSION);

		// JSPReport Path - MANDATORY
		if (jspReportPath != null && jspReportPath.getFieldValue() != null)
		{
			try
			{
				RepositoryService rs = session.getRepositoryService();
				this.jspReport = rs.getResourceSummary(channelRootFolder + jspReportPath.getFieldValue() + "." + programExtension);
				log(8, JSP_REPORT + " parameter is valid.", 1);
			}
			catch (Exception e)
			{
				// A report that cannot be found makes the whole configuration invalid; the failure
				// is logged with the exception message and no exception is thrown.
				log(8, JSP_REPORT + " parameter '" + jspReportPath.getFieldValue() + "' is not valid. Exception retrieving report. " + e.getMessage(), 1);
				isValid = false;
			}
		}
		else
		{
			isValid = false;
		}
		// Save output flag - OPTIONAL
		if (save != null)
		{
			try
			{
				// Boolean.valueOf yields true only for "true", ignoring case; any other value,
				// including null, turns saving off.
				this.saveOutput = Boolean.valueOf(save.getFieldValue()).booleanValue();
				log(8, SAVE_OUTPUT + " parameter is valid.", 1);
			}
			catch (Exception e)
			{
				log(8, SAVE_OUTPUT + " parameter is not valid. " + e.getMessage(), 1);
				isValid = false;
			}
		}
		// Parent object where output will be attached - DEPENDS ON SAVE OUTPUT FLAG
		if (parentPath != null && parentPath.getFieldValue() != null)
		{
			try
			{
				String path = parentPath.getFieldValue();
				// a bare entity name is expanded to a business entity path
				if (!path.toLowerCase().startsWith("/_op_sox/project/default"))
				{
					path = "/_op_sox/Project/Default/BusinessEntity/" + path;
					// For a bare value of "Acme" the path becomes
					// "/_op_sox/Project/Default/BusinessEntity/Acme", the last segment is "/Acme",
					// and the final path is ".../BusinessEntity/Acme/Acme.txt"; for "Region/Acme"
					// it becomes ".../BusinessEntity/Region/Acme/Acme.txt".
					String entityName = path.substring(path.lastIndexOf('/'));
					path = path + entityName + ".txt";
				}
				else if (!path.toLowerCase().endsWith(".txt"))
				{
					// The prefix check ignores case, so an already full path is kept as given and
					// only gets ".txt" added when that suffix is missing.
					path = path + ".txt";
				}
				RepositoryService rs = session.getRepositoryService();
				this.parent = rs.getResourceSummary(path);
				log(8, PARENT_OBJECT + " parameter is valid.", 1);
			}
			catch (Exception e)
			{
				log(8, PARENT_OBJECT + " parameter is not valid. " + e.getMessage(), 1);
				isValid = false;
			}
		}
		// A missing parent does not fail validation even when saving is on; in that case execute
		// writes the output to a server file instead.
		return isValid;
	}

	/*
	 * This method generates the report parameters
	 */
	private Map<String, String> getReportParameters()
	{
		ISchedJobConfiguration configuration = this.jobDetail.getJobConfiguration();

		// A later item replaces an earlier one with the same field name, and null field
		// values are kept.
		Map<String, String> params = configuration.getConfigurationItems().stream()
			.collect(HashMap<String, String>::new, (m, i) -> m.put(i.getFieldName(), i.getFieldValue()), HashMap::putAll);
		// Removing the control items leaves only user-defined parameters, so a report never
		// receives its own path or the save settings.
		params.remove(JSP_REPORT);
		params.remove(SAVE_OUTPUT);
		params.remove(PARENT_OBJECT);
		return params;
	}

}
