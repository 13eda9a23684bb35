/*
 * Holds the criteria for a query over deleted resources: a list of field, operator and value
 * conditions plus a row window that starts at rows 1 to 1000. Each condition built through
 * FilterCondition is checked against fixed lists of field names and operators, while its value is
 * stored unchecked.
 */
package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeletedResourceFilter {
	
	public static final String FIELD_CREATED_BY = "Created By";
	public static final String FIELD_CREATED_DATE = "Creation Date";
	public static final String FIELD_DESCRIPTION = "Description";
	public static final String FIELD_LAST_MODIFICATION_DATE = "Last Modification Date";
	public static final String FIELD_LAST_MODIFIED_BY = "Last Modified By";
	public static final String FIELD_LOCATION = "Location";
	public static final String FIELD_RESOURCE_ID = "Resource Id";
	public static final String FIELD_CONTENT_TYPE_ID = "Content Type Id";
	public static final String FIELD_RESOURCE_TYPE = "Resource Type";
	public static final String FIELD_PURGEABLE_RESOURCE = "Purgeable Resource";
	
	public static final String OPERATOR_EQUAL_TO = "=";
	public static final String OPERATOR_NOT_EQUAL_TO = "!=";
	public static final String OPERATOR_LESS_THAN = "<";
	public static final String OPERATOR_LESS_THAN_OR_EQUAL = "<=";
	public static final String OPERATOR_GREATER_THAN = ">";
	public static final String OPERATOR_GREATER_THAN_OR_EQUAL = ">=";
	public static final String OPERATOR_LIKE = "LIKE";
	public static final String OPERATOR_NOT_LIKE = "NOT LIKE";
	
	public static final int RESOURCE_TYPE_ASSET = 1;
	
	public static final String LOG_COLLECTOR_FULLPATH = "/LogCollector Documents/%";
	public static final String OP_SOX_FULLPATH = "/_op_sox/Project/Default/%";
	public static final String OP_SOX_DOCUMENTS_FULLPATH = "/_op_sox_documents/Files and Forms/%";
	
	/**
	 * Checked with List.contains, so a field must match one of these strings exactly. For example,
	 * "Creation Date" passes but "creation date" or null throws IllegalArgumentException.
	 */
	private static final List<String> allowedFields = Arrays.asList(FIELD_CREATED_BY, FIELD_CREATED_DATE, FIELD_DESCRIPTION, FIELD_LAST_MODIFICATION_DATE, FIELD_LAST_MODIFIED_BY,
			FIELD_LOCATION, FIELD_RESOURCE_ID, FIELD_CONTENT_TYPE_ID, FIELD_RESOURCE_TYPE, FIELD_PURGEABLE_RESOURCE);
	
	private static final List<String> allowedOperators = Arrays.asList(OPERATOR_EQUAL_TO, OPERATOR_NOT_EQUAL_TO, OPERATOR_LESS_THAN, OPERATOR_LESS_THAN_OR_EQUAL, OPERATOR_GREATER_THAN, OPERATOR_GREATER_THAN_OR_EQUAL,
			OPERATOR_LIKE, OPERATOR_NOT_LIKE);
	
	public static class FilterCondition {
		private String field;
		private String operator;
		private Object value;
		
		/**
		 * The field is checked before the operator, so when both are invalid the exception reports
		 * the field. The value may be any object, including null.
		 */
		public FilterCondition(String field, String operator, Object value) {
			
			if(!allowedFields.contains(field)) {
				throw new IllegalArgumentException("argument field is invalid.");
			}
			
			if(!allowedOperators.contains(operator)) {
				throw new IllegalArgumentException("argument operator is invalid.");
			}
					
			this.field = field;
			this.operator = operator;
			this.value = value;
		}

		public String getField() {
			return field;
		}

		public String getOperator() {
			return operator;
		}
		
		public Object getValue() {
			return this.value;
		}
	}
	
	private List<FilterCondition> conditions;
	private int startRow;
	private int endRow;
	
	/**
	 * Starts with an empty, mutable condition list, so addCondition works without a prior
	 * setConditions call.
	 */
	public DeletedResourceFilter() {
		
		conditions = new ArrayList<FilterCondition>();
		startRow = 1;
		endRow = 1000;
		
	}
	
	/**
	 * No range check here or in setEndRow: a start above the end, or zero or negative rows, is
	 * stored as given.
	 */
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	
	public int getStartRow() {
		return this.startRow;
	}
	
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}
	
	public int getEndRow() {
		return this.endRow;
	}
	
	/**
	 * Appends to whichever list is current, including one passed to setConditions; a null
	 * condition is not rejected.
	 */
	public void addCondition(FilterCondition condition) {
		this.conditions.add(condition);
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list, or calls
	 * to addCondition, show up on both sides.
	 */
	public void setConditions(List<FilterCondition> conditions) {
		Check.checkNotNull(conditions, "conditions cannot be null.");
		this.conditions = conditions;
	}
	
	public List<FilterCondition> getConditions() {
		return this.conditions;
	}
}
