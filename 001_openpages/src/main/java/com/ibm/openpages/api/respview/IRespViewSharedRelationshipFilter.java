package com.ibm.openpages.api.respview;

import java.util.List;

/**
 * Represents a filter representing shared relationships for view action.
 */
public interface IRespViewSharedRelationshipFilter {

	/**
	 * @return the shared relationship type
	 */
	public RespViewFieldType getSharedRelationshipType();

	/**
	 * @param sharedRelationshipType the sharedRelationshipType to set
	 */
	public void setSharedRelationshipType(RespViewFieldType sharedRelationshipType);

	/**
	 * @return the name of the shared relationship object type
	 */
	public String getSharedRelObjectTypeName();

	/**
	 * @param sharedRelObjectTypeName
	 */
	public void setSharedRelObjectTypeName(String sharedRelObjectTypeName);

	/**
	 * @return the name of the filter applied on the objects of the selected object type
	 */
	public String getSharedRelObjectFilterName();

	/**
	 * @param sharedRelObjectFilterName
	 */
	public void setSharedRelObjectFilterName(String sharedRelObjectFilterName);

	/**
	 * @return a list of relationship paths that link the shared relationship object type and the
	 * view's target object type.
	 */
	public List<String> getViewObjectToSharedRelObjectPaths();
	
	/**
	 * @param viewObjectToSharedRelObjectPaths
	 */
	public void setViewObjectToSharedRelObjectPaths(List<String> viewObjectToSharedRelObjectPaths);

	/**
	 * @return the honor primary path flag for the relationship path between the view's target object
	 * and the shared relationship object type.
	 */
	public Boolean getViewObjectToSharedRelObjectHonorPrimaryPath();
	
	/**
	 * @param viewObjectToSharedRelObjectHonorPrimaryPath
	 */
	public void setViewObjectToSharedRelObjectHonorPrimaryPath(Boolean viewObjectToSharedRelObjectHonorPrimaryPath);
	
	/**
	 * @return a list of relationship paths that link the shared relationship object type
	 * and the target relationship field object type.
	 */
	public List<String> getSharedRelObjectToRelFieldObjectPaths();
	
	/**
	 * @param sharedRelObjectToRelFieldObjectPaths
	 */
	public void setSharedRelObjectToRelFieldObjectPaths(List<String> sharedRelObjectToRelFieldObjectPaths);

	/**
	 * @return the honor primary path flag for the relationship path between the shared relationship object type
	 * and the field relationship object type
	 */
	public Boolean getSharedRelObjectToRelFieldObjectHonorPrimaryPath();
	
	/**
	 * @param sharedRelObjectToRelFieldObjectHonorPrimaryPath
	 */
	public void setSharedRelObjectToRelFieldObjectHonorPrimaryPath(Boolean sharedRelObjectToRelFieldObjectHonorPrimaryPath);
}
