package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;

/**
 * This class represents the node in an particular asociation tree.
 * 
 */
public interface IAssociationNode {
	/**
	 * Returns the type definition of this node.
	 * 
	 * @return The type of the node
	 */
	ITypeDefinition getType();

	/**
	 * Returns the ID of this node.
	 * @return The Id of the node
	 */
	Id getId();

	/**
	 * Returns the path of this node.
	 * @return The path of the node
	 */
	String getPath();

	/**
	 * Returns the AssociationDefinition used to generate this level of association tree.
	 * @return The Association Definition
	 */
	IAssociationDefinition getAssociationDefinition();
}
