package com.ibm.openpages.api.respview;

import java.util.List;

/**
 * Sections.
 */
public interface IRespViewSection {

	/**
	 * @return The fields of this section, or an empty list if there are none.
	 */
	public List<IRespViewField> getFields();

	/**
	 * @param fields The fields of this section.
	 */
	public void setFields(List<IRespViewField> fields);

	/**
	 * @return The name of the section.
	 */
	public String getName();

	/**
	 * @return The name label of the section.
	 * @see #getNameLabels()
	 */
	public String getNameLabel();


	/**
	 * @return The name labels of the section.
	 * @see #getNameLabel()
	 */
	public List<ILabel> getNameLabels();

	/**
	 * @param nameLabels The name labels of the section.
	 */
	public void setNameLabels(List<ILabel> nameLabels);

	/**
	 * @param collapsed The collapsed flag for the section.
	 */
	public void setCollapsed(Boolean collapsed);

	/**
	 * @return the collapsed value for the section.
	 */
	public Boolean getCollapsed();

}
