/*
 * Builds one report row by pairing each raw string value with the column name and data type at the
 * same position, and wrapping each triple in an XMLReportColumnValue. The constructor keeps the
 * parallel name and type lists and builds the value list once, so later lookups by position or by
 * name only read that list.
 */
package com.ibm.openpages.api.service.local.application.cognos;

import com.ibm.openpages.api.application.ICognosReportColumnValue;
import com.ibm.openpages.api.application.ICognosReportRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a row of data from a Cognos Report.
 * 
 */
public class XMLReportRow implements ICognosReportRow {
	
	private List<ICognosReportColumnValue> columnVals;
	private List<String> columnNames;
	private List<String> dataTypes;
	
	public XMLReportRow(List<String> columnNames, List<String> dataTypes, List<String> columnVals)
	{
		this.columnNames = columnNames;
		this.dataTypes = dataTypes;
		initColumnValues(columnVals);
	}
	
	private void initColumnValues(List<String> columnVals){
		
		this.columnVals = new ArrayList< ICognosReportColumnValue>();
		// The loop runs over the values, so a row with more values than names or types throws
		// IndexOutOfBoundsException, and a shorter row simply has fewer entries.
		for(int i=0;i< columnVals.size(); i++)
		{
			String colName = columnNames.get(i);
			String dataType = dataTypes.get(i);
			XMLReportColumnValue colValue = new XMLReportColumnValue(colName, dataType, columnVals.get(i));
			this.columnVals.add(colValue);
		}
	}
	
	
	
	@Override
	public Iterator<ICognosReportColumnValue> iterator() {
		return columnVals.iterator();
	}
	

	@Override
	public ICognosReportColumnValue getColumnValueByName(String columnName) {
		
		// An unknown name gives index -1, which makes the get below throw
		// IndexOutOfBoundsException rather than return null.
		int index = columnNames.indexOf(columnName);
		return columnVals.get(index);
	}
	
	@Override
	public ICognosReportColumnValue getColumnValue(int columnIndex) {
		
		return columnVals.get(columnIndex);
	}

	

}
