/*
 * Runs a Cognos report, or reads its declared parameters, for the OpenPages session given to the
 * constructor. executeCognosReport gets the report and content manager service ports from
 * CognosReportsUtil and builds execution options with the requested format and file output. It
 * turns the name-to-values map into Cognos ParameterValue entries, passes all of it to
 * CognosComputationHelper.executeReport and returns the output path that call gives back.
 * getReportParameters needs only the report port and hands the work to ComputationHelperEx. The
 * private helpers are one-line wrappers around those static utility calls.
 */
package com.ibm.openpages.api.service.local.application.cognos;

import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.application.CognosOutputFormat;
import com.ibm.openpages.api.application.IParameter;
import com.openpages.aurora.cognos.CognosComputationHelper;
import com.openpages.aurora.cognos.CognosReportExecOptions;
import com.openpages.aurora.cognos.CognosReportsUtil;
import com.openpages.sdk.OpenpagesSession;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CognosReportRunner {

	private static Logger logger = LogManager.getLogger(CognosReportRunner.class.getName());
	/**
	 * Set once in the constructor and reused on every call to obtain fresh service ports, so each
	 * call runs under that session.
	 */
	private OpenpagesSession session;

	public CognosReportRunner(OpenpagesSession openpagesSession) {
		this.session = openpagesSession;
	}

	/**
	 * Execute a Cognos Report.
	 *
	 * @param reportPath Full path to the report.
	 * @param format Report output format.
	 * @param parameters Map of report parameter names to their values.
	 *
	 * @return Full path to the report execution output.
	 *
	 * @throws Exception
	 */
	public String executeCognosReport(String reportPath, CognosOutputFormat format, Map<String, String[]> parameters) throws Exception {
		// All three arguments are checked before any port is requested, so a missing argument is
		// reported without contacting Cognos.
		Check.checkNotNull(reportPath);
		Check.checkNotNull(format);
		Check.checkNotNull(parameters);

		String reportOutputPath = null;

		ReportService_PortType repPort = getReportPort(session);
		// get the content manager service
		ContentManagerService_PortType cognosPort = getCognosPort(session);
		// create cognos report execution options
		CognosReportExecOptions execOptions = new CognosReportExecOptions();
		// The format name comes from the enum's toString, and file output is switched on because
		// the caller gets back the path of the saved output rather than its content.
		execOptions.setOutputFormat(format.toString());
		execOptions.setSaveOutputToFile(true);
		ParameterValue[] reportParams = createCognosParameters(parameters);

		logTrace("Running report " + reportPath);
		// The timing covers only the executeReport call, not the port lookups or the parameter
		// conversion above it.
		long begin = System.currentTimeMillis();

		// Execute the report
		reportOutputPath = executeReport(reportPath, execOptions, reportParams, repPort, cognosPort);

		long end = System.currentTimeMillis();
		// Dividing by 1000.0 keeps fractions: a run of 2500 ms is logged as 2.5 seconds.
		double durationInSec = (end - begin) / 1000.0;
		logTrace("Report execution in " + durationInSec + " seconds."); //$NON-NLS-1$ //$NON-NLS-2$

		return reportOutputPath;
	}



	private ContentManagerService_PortType getCognosPort(OpenpagesSession openpagesSession) throws Exception {
		ContentManagerService_PortType cognosPort=CognosReportsUtil.getCognosPort(openpagesSession);
		return cognosPort;
	}

	/**
	 * @param openpagesSession
	 * @return
	 * @throws Exception
	 */
	private ReportService_PortType getReportPort(OpenpagesSession openpagesSession) throws Exception {
		ReportService_PortType repPort=CognosReportsUtil.getReportPort(openpagesSession);
		return repPort;
	}

	/**
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	private ParameterValue[] createCognosParameters(Map<String, String[]> paramMap) throws Exception {
		ParameterValue[] reportParams=CognosComputationHelper.createCognosParameters(paramMap);
		return reportParams;
	}


	private String executeReport(String reportObj, CognosReportExecOptions execOptions,
			ParameterValue[] reportParams, ReportService_PortType repPort, ContentManagerService_PortType cognosPort)
					throws Exception {
		String reportOutputPath=CognosComputationHelper.executeReport(reportObj,execOptions,reportParams, repPort, cognosPort);
		return reportOutputPath;
	}


	/**
	 * Progress and timing messages go out at debug level only, so they appear just when debug
	 * logging is enabled for this class's logger.
	 */
	private void logTrace(String message)
	{
		logger.debug(message);
	}

	/**
	 * Unlike report execution, this needs no content manager port. The result is the list built by
	 * ComputationHelperEx, with each Cognos parameter wrapped in a ParameterImpl.
	 */
	public List<IParameter> getReportParameters(String reportPath) throws Exception
	{
		Check.checkNotNull(reportPath);
		ReportService_PortType cognosPort = getReportPort(session);
		List<IParameter> parameters = ComputationHelperEx.getReportParameters(reportPath,cognosPort);
		return parameters;
	}

}
