package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.query.ParameterValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ParamBinder is used to bind parameter markers in an SQL statement to corresponding values 
 * before executing the statement.  It will replace all unescaped parameter markers with its corresponding
 * ParameterValue.  For example, given the following SQL statement:
 * <pre>{@code 
 *    SELECT Name FROM Research.SOXRisk WHERE Attribute1 = ?;
 * }</pre>
 * The binder will replace all &quot;?&quot; with the ParameterValue instance's content, that is, the value
 * you want to actually pass to the server for execution. Escaped parameter markers are not substituted.  Namely, they will
 * appear as-is inside the final SQL command.
 */
public class ParamBinder {
	
	/* The sqlQuery to be executed. */
	private final String sqlQuery;
	
	private List<Integer> params;
	
    private Map<Integer, ParameterValue> replacements;
    
    public ParamBinder(String sqlQuery) {
        this.replacements = new HashMap<Integer, ParameterValue>();
    	this.sqlQuery = sqlQuery;
    	this.params = getParamPos();
    }
    
    public int getParameterCount() {
    	return params.size();
    }
    
    /**
     * Performs literal bindings of the specified ParameterValue objects to the SQL Statement.
     * 
     * @return the SQL statement with parameter markers substituted by their corresponding
     *         ParameterValue instance.
     * @throws IllegalArgumentException  if any parameter is unbound.
     */
    public String bind() {
    	Check.checkArgument( params.size() == replacements.size(), "Invalid binding." );
    	StringBuilder builder = new StringBuilder();
    	int start = 0;
    	for ( int i=0; i < params.size(); i++ ) {
    		Integer pos = params.get(i);
    		String sub = sqlQuery.substring(start, pos);
    		builder.append(sub);
    		ParameterValue value = replacements.get(i + 1);  // replacement index is one based
    		Check.checkNotNull(value, "Missing binding for parameter marker " + (i + 1));
    		builder.append(value.toString());
    		start = pos + "?".length();
    	}
    	if ( start != sqlQuery.length() ) {
    		String sub = sqlQuery.substring(start, sqlQuery.length());
    		builder.append(sub);
    	}
    	return builder.toString();
    }
    
    private List<Integer> getParamPos() {
    	List<Integer> parameters = new ArrayList<Integer>();
    	int pos= sqlQuery.toLowerCase().indexOf("where");
    	if ( pos == -1) {
    		return parameters;
    	}
    	
    	String whereClause = sqlQuery.substring(pos);
    	
    	// a "?" not preceded by a backslash
    	Pattern pattern = Pattern.compile("[^\\\\]\\?");
        Matcher matcher = pattern.matcher(whereClause);
        while (matcher.find()) {
        	int start = matcher.start() + 1;
        	parameters.add(start + pos);
        }
    		
    	return parameters;
    }

	public void setParameter(int parameterIndex, ParameterValue value) {
		replacements.put(parameterIndex, value);
	}

}
