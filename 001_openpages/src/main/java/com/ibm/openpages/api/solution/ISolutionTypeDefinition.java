package com.ibm.openpages.api.solution;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * A read-only entry recording that a type definition belongs to a solution version. The type is
 * held by name, so the entry can outlive the type itself. isTypeDefinitionExists false marks such
 * a stale entry.
 */
public interface ISolutionTypeDefinition {

	/**
	 * Gets the identifier of the solution type definition
	 * 
	 * @return the identifier of the solution type definition
	 */
	Id getId();
	
	/**
	 * Gets the solution {@link Id} 
	 * 
	 * @return The {@link Id} for this solution
	 */
	Id getSolutionId();	
	
	/**
	 * Gets the solution version {@link Id} 
	 * 
	 * @return The {@link Id} for this solution version
	 */
	Id getSolutionVersionId();	
	
	/**
	 * Gets the type definition name associated with the entry
	 * 
	 * @return The type definition name
	 */
	String getTypeDefinitionName();
	
	/**
	 * Gets the exists flag associated with the entry.  If false, 
	 * the type definition name value is stale.
	 * 
	 * @return The exists flag associated with the entry
	 */
	boolean isTypeDefinitionExists();

	/**
	 * Gets the enabled state of this solution type definition
	 * 
	 * @return The enabled state of this solution type definition
	 */
	boolean isEnabled();
	
	/**
	 * Gets the supplied by vendor state of this solution type definition.  
	 * 
	 * @return The supplied by vendor state of this solution type definition
	 */
	boolean isSuppliedByVendor();	
	
	/**
	 * Gets the modified date of this solution type definition.  
	 * 
	 * @return The modified date of this solution type definition
	 */
	Date getModifiedDate();			
	
	/**
	 * Gets the modified by of this solution type definition.  
	 * 
	 * @return The modified by of this solution type definition
	 */
	String getModifiedBy();		
}
