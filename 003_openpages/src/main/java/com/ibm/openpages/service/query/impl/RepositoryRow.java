/*
 * One result row holding its columns in insertion order. add keeps a parallel list of names
 * aligned with the columns, so a name's index also locates its column.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.service.query.IRepositoryColumn;
import com.ibm.openpages.service.query.IRepositoryRow;
import com.openpages.sdk.common.AbstractObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RepositoryRow extends AbstractObject implements IRepositoryRow{
	private static final long serialVersionUID = 6552300760728905982L;
	
	private List<IRepositoryColumn> columns = new ArrayList<IRepositoryColumn>();
	private List<String> columnNames = new ArrayList<String>();
	
	RepositoryRow(){
	}
	
	public Iterator<IRepositoryColumn> iterator(){
		return columns.iterator();
	}
	
	void add(IRepositoryColumn column){
		columns.add(column);
		columnNames.add(column.getName());
	}
	
	/**
	 * Returns the first column with that name; an unknown name gives index -1, and List.get then
	 * throws IndexOutOfBoundsException.
	 */
	public IRepositoryColumn getColumnByName(String columnName){ 
		int index = columnNames.indexOf(columnName);
		return columns.get(index);
	}
	
	public IRepositoryColumn getColumn(int columnIndex){
		return columns.get(columnIndex);
	}
}
