/*
 * Asks the Cognos report service which parameters a report declares and wraps each one as an
 * IParameter. The constructor is private, so the class is used only through its static method.
 */
package com.ibm.openpages.api.service.local.application.cognos;

import com.cognos.developer.schemas.bibus._3.AsynchDetailParameters;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.Parameter;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.ibm.openpages.api.application.IParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for managing Cognos report paramaters.
 */
public final class ComputationHelperEx {
	private ComputationHelperEx()
	{

	}

	public static List<IParameter> getReportParameters(String searchPath, ReportService_PortType cognosPort) throws Exception
	{
		List<IParameter> results = new ArrayList<IParameter>();
		// passing the search path to the report

		SearchPathSingleObject reportPath = new SearchPathSingleObject();
		// The search path is passed to Cognos exactly as given, with no checking here.
		reportPath.set_value(searchPath);

		// Starting from an empty array means a reply with no parameter detail gives an empty
		// result list rather than an error.
		BaseParameter[] os = new Parameter[0];
		// The request carries no parameter values and no options.
		AsynchReply response =  cognosPort.getParameters(reportPath, new ParameterValue[]{}, new Option[]{});

		// take the parameters from the parameter details of the reply
		for (int i = 0; i < response.getDetails().length; i++) {
			// Every detail is scanned, so if the reply holds more than one parameters detail, the
			// last one wins.
			if (response.getDetails()[i] instanceof AsynchDetailParameters) {
				os = ((AsynchDetailParameters) response.getDetails()[i]).getParameters();
			}
		}

		// A parameters detail may hold a null array, and this guard then leaves the result empty.
		if (os != null) {
			for(BaseParameter baseParameter:os){
				IParameter parameter = new ParameterImpl(baseParameter);
				results.add(parameter);
			}
		}

		return results;
	}
}
