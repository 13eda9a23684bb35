package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;

import java.util.List;
import java.util.Map;

/**
 * A GRC Object is a resource with a type, fields and parent/child associations. The primary parent
 * can be set from either an object or its Id.
 */
public interface IGRCObject extends IResource {
	
	/**
	 * Gets the primary parent for the resource.
	 * @return The Id of the primary parent
	 **/
	Id getPrimaryParent();
	
	/**
	 * Sets the primary parent for the resource.
	 * @param parent the IGRCObject primary parent for the resource. 
	 * 
	 */
	void setPrimaryParent(IGRCObject parent);
	
	/**
	 * Sets the primary parent for the resource.
	 * @param parent the {@link Id} of the primary parent for the resource. 
	 */
	void setPrimaryParent(Id parent);

	/**
	 * Gets the Type definition for this GRCObject
	 * @return type Type definition
	 */
	ITypeDefinition getType();

	/**
	 * Gets the Field for this GRCObject based on name
	 * @param fieldName field name
	 * @return the corresponding {@link IField} object
	 */
	IField getField(String fieldName);

	/**
	 * Gets the Field for this GRCObject based on Id
	 * @param fieldId field id
	 * @return the corresponding {@link IField} object
	 */
	IField getField(Id fieldId);
	
	/**
	 * Gets all the Fields for this GRCObject
	 * @return a list of {@link IField}s
	 */
	List<IField> getFields();

	/**
	 * Gets the parents for this GRCObject based on all associations
	 * @return List of {@link IAssociationNode}s
	 */
	List<IAssociationNode> getParents();

	/**
	 * Adds the list of parents (specified with their Ids) as parents for this GRCObject
	 * @param parentsIds List of parent {@link Id}s
	 */
	void addParents(List<Id> parentsIds);

	/**
	 * Gets the children for this GRCObject based on all associations
	 * @return List of {@link IAssociationNode}s
	 */
	List<IAssociationNode> getChildren();

	/**
	 * Adds the list of children (specified with their Ids) as children for this GRCObject
	 * @param childrenIds List of children {@link Id}s
	 */
	void addChildren(List<Id> childrenIds);
	
	/**
	 * Gets the ids of active workflows for this GRC object
	 * @return List of Id of active workflows
	 */
	List<Id> getActiveWorkflowIds();
	
	/**
	 * Indicates if this object is checked out
	 * @return true if checked out false otherwise
	 */
	boolean isCheckedOut();
	
	boolean isLocked();
	/**
	 * The return type is Boolean, not boolean. Unboxing a null result throws NullPointerException,
	 * so test for null first.
	 */
	Boolean hasCalcInQueue();
	
	/**
	 * Indicates whether there are logs for the current user's calcs.
	 * @return true if found, false otherwise
	 */
	Boolean hasCalcLogs();
	
	/**
	 * Gets the calculation logs, keyed by Id, each with the list of calculation exceptions.
	 * @return map of Id to calculation exceptions
	 */
	Map<Id, List<OpenPagesException>> getCalcLogs();
	
}
