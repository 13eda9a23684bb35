/*
 * Pairs a list of tags with a total result count, which the one-argument constructor leaves at
 * zero.
 */
package com.ibm.openpages.api.tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents list of Tag.
 * 
 */
public class TagList implements Serializable {

	private static final long serialVersionUID = -8616647557658010658L;

	private int totalResultCount = 0;

	private List<ITag> tags = new ArrayList<ITag>();

	public TagList(List<ITag> tags) {
		// The given list is stored by reference in place of the default empty list, so a null
		// argument makes getTags return null.
		this.tags = tags;
	}

	public TagList(int totalResultCount, List<ITag> tags) {
		this.totalResultCount = totalResultCount;
		this.tags = tags;
	}

	/**
	 * Gets totalResultCount.
	 * 
	 * @return totalResultCount.
	 */
	public int getTotalResultCount() {
		return totalResultCount;
	}

	/**
	 * Gets tags.
	 * 
	 * @return tags.
	 */
	public List<ITag> getTags() {
		return tags;
	}
}
