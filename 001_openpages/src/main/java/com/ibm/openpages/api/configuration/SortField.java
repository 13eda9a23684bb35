package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.Check;

import java.io.Serializable;

/**
 * Sorting label and direction
 *
 */
public class SortField implements Serializable {
	/**
	 * Fixed explicitly so that instances serialized earlier still deserialize; changing it makes
	 * them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 50546261598195874L;
	/**
	 * Sort direction
	 */
	public static enum SortDirection {
		/**
		 * Sort ascending
		 */
		Asc,
		/**
		 * Sort descending
		 */
		Desc;
	}

	private String name;

	private SortDirection direction = SortDirection.Asc;

	/**
	 * no-arg constructor
	 */
	public SortField() {
		// Leaves name null and direction Asc; only the two-argument constructor rejects nulls.
		super();
	}

	/**
	 * SortField constructor
	 * 
	 * @param name name of field to sort by
	 * @param direction sort direction
	 */
	public SortField(String name, SortDirection direction)
	{
		Check.checkNotNull(name);
		Check.checkNotNull(direction);
		this.name = name;
		this.direction = direction;
	}

	/**
	 * Get field name
	 * 
	 * @return name of field to sort by
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get sort direction
	 * 
	 * @return sort direction
	 */
	public SortDirection getDirection() {
		return direction;
	}

}
