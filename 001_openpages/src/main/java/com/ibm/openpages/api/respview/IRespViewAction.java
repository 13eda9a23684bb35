package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.application.CopyObjectOptions;

import java.util.List;

/**
 * Defines a custom action with a RespView UI.
 *
 */
public interface IRespViewAction {

	/**
	 * Get a short string that identifies the type that this action is used for.
	 *
	 * @return String
	 */
	public String getName();

	/**
	 * Get the display string for display on a button control, link or menu entry in a UI.<br>
	 * The value may change, depending on the locale used.
	 *
	 * @return String
	 */
	public String getNameLabel();

	/**
	 * Get the action type.
	 *
	 * @return {@link RespViewActionType}
	 */
	public RespViewActionType getActionType();

	/**
	 * Get the folder name that can receive the new object.
	 *
	 * @return folder name
	 */
	public String getFolder();

	/**
	 * Get the folder depth setting. It controls a property of the Masked Folder System property on caRespType.
	 * <p>
	 * The valid values are
	 * <ul>
	 * <li>"0" (Folders may be at any level beneath the root folder).</li>
	 * <li>"1" (All folders are at the same level beneath the root folder).</li>
	 * <ul>
	 *
	 * @return folder depth
	 */
	public Integer getFolderDepth();

	/**
	 * Get the {@link CopyObjectOptions}.
	 *
	 * @return CopyObjectOptions
	 */
	public CopyObjectOptions getCopyObjectOptions();

	/**
	 * Get the multiselect setting. It controls a property of the multiselect attribute when building a custom action.
	 *
	 * @return true if the CRUD action supports multiselect
	 */
	public Boolean isMultiSelect();

	/**
	 * Get the primaryParent setting. It controls a property of the multiselect attribute when building a custom action.
	 *
	 * @return true if the associate relationship defines a primary parent
	 */
	public Boolean isPrimaryParent();

	/**
	 * Controls a property of the Masked Folder System property on caRespType. This should be null for a custom action
	 * that is not intended to create a folder.
	 *
	 * @param folder
	 */
	public void setFolder(String folder);

	/**
	 * Controls a property of the Masked Folder System property on caRespType. This should be null for a custom action
	 * that is not intended to create a folder.
	 *
	 * @param folderDepth
	 *            Masked Folder System property on caRespType.
	 */
	public void setFolderDepth(Integer folderDepth);

	/**
	 * If you are performing a copy property must be set with copy object options..
	 *
	 * @param copyObjectOptions
	 *            Copy object options to be set.
	 */
	public void setCopyObjectOptions(CopyObjectOptions copyObjectOptions);

	/**
	 * Controls a property of the associate relationship. The associate relationship must be a single value if this
	 * setting is true.
	 *
	 * @param primaryParent
	 *            primary parent set in associate relationship.
	 */
	public void setPrimaryParent(Boolean primaryParent);

	/**
	 *
	 * @param multiSelect
	 *            multi select property set in associate relationship.
	 */
	public void setMultiSelect(Boolean multiSelect);

	/**
	 * @return The action nameLabels.
	 */
	public List<ILabel> getNameLabels();

	/**
	 * @param nameLabels
	 *            The nameLabels.
	 */
	public void setNameLabels(List<ILabel> nameLabels);

	/**
	 * Get the field name of the classifier attribute in the type. If the copy operation is using a copy and classify
	 * filter approach, the field name of the classifier attribute in the type must be set.
	 *
	 * @return classifierFieldName
	 */
	public String getClassifierFieldName();

	/**
	 * Set the field name of the classifier attribute as mentioned in the Type definition. If the copy operation is
	 * using a copy and classify filter approach the field name of the classifier attribute in the type must be set.
	 *
	 * @param classifierFieldName
	 */
	public void setClassifierFieldName(String classifierFieldName);

	/**
	 * @return The {@link IRespViewFilterRules}
	 */
	public IRespViewFilterRules getFilterRules();

	/**
	 * Filter rule specifying criteria for an action that conditionally appears on the UI based on field value. For
	 * e.g., the 'Archive Now' action should only appear for Users if Incident Status is 'Open'.Hide the action button"
	 * should not be the value of filterRules. That value will be a setting used in a conditional rule on the form.
	 *
	 * @param filterRules
	 *            Filter rules.
	 */
	public void setFilterRules(IRespViewFilterRules filterRules);

	/**
	 * @return The launch type: sidebar or tab.
	 */

	public RespViewActionLaunchType getLaunchType();

	/**
	 * @param launchType
	 */
	public void setLaunchType(RespViewActionLaunchType launchType);

	/**
	 * @return the sharedRelationshipFilters
	 */
	public IRespViewSharedRelationshipFilter getSharedRelationshipPaths();

	/**
	 * @param sharedRelationshipFilter
	 *            the sharedRelationshipFilters to set
	 */
	public void setSharedRelationshipFilter(IRespViewSharedRelationshipFilter sharedRelationshipFilter);

	/**
	 * @return the filterName
	 */
	public String getFilterName();
}
