/*
 * Ordered list of result rows; its column metadata is copied from the first row added.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.service.query.IRepositoryColumn;
import com.ibm.openpages.service.query.IRepositoryRow;
import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.openpages.sdk.common.AbstractObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RepositoryRowSet extends AbstractObject implements IRepositoryRowSet{
		
	private static final long serialVersionUID = 7908639443194710443L;
	
	private List<IRepositoryRow> rows = new ArrayList<IRepositoryRow>();
	private List<IRepositoryColumn> columnInfo = null;
	
	RepositoryRowSet(){}
	
	public Iterator<IRepositoryRow> iterator(){
		return rows.iterator();
	}
	
	void add(IRepositoryRow row){
		setColumnNames(row);
		rows.add(row);
	}
	
	/**
	 * Copies only while columnInfo is null, so only the first row fills it and later rows are
	 * never checked against it.
	 */
	private void setColumnNames(IRepositoryRow row){
		if (columnInfo == null){
			columnInfo = new ArrayList<IRepositoryColumn>();
			Iterator<IRepositoryColumn> iter = row.iterator();
			while(iter.hasNext()){
				IRepositoryColumn column = iter.next();
				columnInfo.add(column);
			}			
		}

	}
	
	/**
	 * Null until a row has been added, which includes an empty result.
	 */
	public List<IRepositoryColumn> getColumnInfo(){
		return columnInfo;
	}

	public int size(){
		return rows.size();
	}

}
