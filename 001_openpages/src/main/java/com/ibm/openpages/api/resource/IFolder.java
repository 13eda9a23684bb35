package com.ibm.openpages.api.resource;

import java.util.List;

/**
 * This interface represents a Folder in the Folder Hierarchy.
 * 
 */
public interface IFolder extends IResource {
	
	/**
	 * Gets the resources contained by this Folder.
	 * @param containeeFilter A ContaineeFilter to filter the set of containees
	 * @return List of the Objects contained in this folder
	 */
	List<IResource> getContainees(ContaineeFilter containeeFilter);
	
	/**
	 * Gets the resources contained by this Folder using the default ContaineeFilter.
	 * @return List of the Objects contained in this folder
	 */
	List<IResource> getContainees();
}
