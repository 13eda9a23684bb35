/*
 * Indexes a report's parameters by name so callers can list them, read their values and set them.
 * If two parameters share a name, the later one in the list replaces the earlier one.
 */
package com.ibm.openpages.api.service.local.application.cognos;

import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.application.IParameter;
import com.ibm.openpages.api.application.IReportParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportParameters implements IReportParameters
{

	private Map<String, IParameter> reportParameters;

	/**
	 * Creates the empty map that the public constructor fills by chaining to this one.
	 */
	ReportParameters()
	{
		reportParameters = new HashMap<String, IParameter>();
	}

	public ReportParameters(List<IParameter> parameters)
	{
		this();

		for (IParameter iParameter : parameters)
		{
			reportParameters.put(iParameter.getName(), iParameter);
		}
	}

	public Set<String> getAllParameterNames()
	{
		// The returned set is the map's live key view, not a copy.
		return reportParameters.keySet();
	}

	public void setParameterValue(String parameterName, String... values)
	{
		// An unknown name throws InvalidArgumentException. The cast means only ParameterImpl
		// entries can be set, and those are what ComputationHelperEx produces.
		ParameterImpl theParameter =  (ParameterImpl) reportParameters.get(parameterName);
		if(theParameter==null) throw new InvalidArgumentException("Invalid report parameter name");
		theParameter.setValue(values);
		reportParameters.put(parameterName, theParameter);
	}

	public IParameter getParameter(String parameterName)
	{
		return reportParameters.get(parameterName);
	}

	/**
	 * An unknown name returns null here, whereas setParameterValue throws for the same input.
	 */
	public String[] getParameterValue(String parameterName)
	{
		String[] values = null;
		if (reportParameters.containsKey(parameterName))
		{
			IParameter parameter = reportParameters.get(parameterName);
			values = parameter.getValue();
		}
		return values;
	}

}
