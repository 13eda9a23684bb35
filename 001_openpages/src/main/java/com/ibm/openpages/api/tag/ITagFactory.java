package com.ibm.openpages.api.tag;

/**
 * <p>
 * The factory for create ITag instance.
 * 
 */
public interface ITagFactory {

	/**
	 * Creates tag.
	 * 
	 * @param name
	 *            tag name.
	 * @param description
	 *            tag description.
	 * @param color
	 *            tag color.
	 * @param isEnabled
	 *            is enabled.
	 * @return ITag.
	 */
	ITag createTag(String name, String description, String color, Boolean isEnabled);
}
