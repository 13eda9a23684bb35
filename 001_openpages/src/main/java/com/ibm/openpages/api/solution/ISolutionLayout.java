package com.ibm.openpages.api.solution;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * A named layout tied to one solution version. getType returns a raw int. Map it with
 * SolutionLayoutType.getValue, which returns null for an unknown id; only 1 (standard) is defined.
 * The identifiers and modified date are null until the layout is stored. Only the name, default
 * flag and enabled state can be set, and a layout is enabled by default.
 */
public interface ISolutionLayout {

	/**
	 * Gets the identifier for this solution layout
	 * 
	 * @return The identifier for this solution layout or null if it does not exist in the repository
	 */
	Id getId();

	/**
	 * Gets the solution version identifier for this solution layout
	 * 
	 * @return The solution version identifier for this solution layout 
	 * or null if it does not exist in the repository
	 */
	Id getSolutionVersionId();
	
	/**
	 * Gets the solution identifier for this solution layout
	 * 
	 * @return The solution identifier for this solution layout 
	 * or null if it does not exist in the repository
	 */
	Id getSolutionId();
	
	/**
	 * Gets the name of this solution layout
	 * 
	 * @return The name of this solution layout or null if it does not exist in the repository
	 */
	String getName();

	/**
	 * Sets the name of this solution layout
	 * 
	 * @param name The name of this solution layout 
	 */	
	void setName(String name);

	/**
	 * Gets the type of this solution layout. Reference {@link SolutionLayoutType}
	 * for a list of supported types.
	 * 
	 * @return The type of this solution layout. Reference 
	 * {@link SolutionLayoutType} for a list of supported types.
	 */
	int getType();

	/**
	 * Gets a flag indicating whether this layout is the default layout
	 * 
	 * @return A flag indicating whether this solution layout is the 
	 * default for this solution
	 */
	boolean isDefault();
	
	/**
	 * Sets a flag indicating whether this layout is the default layout
	 * 
	 * @param flag A flag indicating whether this solution layout 
	 * is the default for this solution
	 */
	void setDefault(boolean flag);
	
	/**
	 * Gets the modified date for this solution layout
	 * 
	 * @return The modified date for this solution layout or null if it 
	 * does not exist in the repository
	 */
	Date getModifiedDate();
	
	/**
	 * Gets the enabled state of this solution layout
	 * 
	 * @return The enabled state of this solution layout
	 */
	boolean isEnabled();
	
	/**
	 * Enables this solution layout. By default, a solution layout is enabled.
	 * 
	 * @param enabled The flag to enable or disable this solution layout
	 */
	void setEnabled(boolean enabled);
	
	/**
	 * Gets the supplied by vendor state of this solution layout.
	 * 
	 * @return The supplied by vendor state of this solution layout
	 */
	boolean isSuppliedByVendor();
}
