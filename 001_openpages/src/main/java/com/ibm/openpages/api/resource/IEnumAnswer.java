package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.IEnumValue;

import java.util.List;

public interface IEnumAnswer extends IEnumValue {
	
	/**
	 * These are the values that may appear in the list returned by getRequires.
	 */
	public static final String COMMENT = "comment";
	public static final String ATTACHMENT = "attachment";
	
	/**
	 * Get score
	 * @return integer
	 **/
	public Integer getScore();
	
	/**
	 * Get the answer requirements
	 * @return List of Strings representing allowable answer types
	 * Those values are stored in COMMENT and ATTACHMENT public constants
	 **/
	public List<String> getRequires();
}
