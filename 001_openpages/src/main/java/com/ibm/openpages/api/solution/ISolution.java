package com.ibm.openpages.api.solution;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;
import java.util.UUID;

/**
 * A solution made through ISolutionFactory.createSolution exists only in memory until it is
 * stored; the factory gives it a new UUID and its type. Until then, the identifier, version string,
 * build info and dates are reported as null, and the four numeric version parts as -1, so callers
 * must check for these before use. Only the name, description and enabled state have setters;
 * everything else comes from the factory or the repository.
 * The version is split into major, minor, mod (patch) and fix pack numbers. getVersion gives the
 * full version string and getBuildInfo the build number. A solution is enabled by default, and
 * isSuppliedByVendor false means the user supplied it.
 */
public interface ISolution {

	/**
	 * Returns the internal {@link Id} for this solution 
	 *  
	 * @return The {@link Id} for this solution or null if it does not exist in the repository
	 */
	Id getId();

	/**
	 * Returns the uuid for this solution 
	 *  
	 * @return The {@link UUID} for this solution. <code>null</code> if no value exists
	 */
	UUID getUUID();	
	/**
	 * Gets the name of this solution
	 * 
	 * @return The name of this solution or null if it does not exist in the repository
	 */
	String getName();

	/**
	 * Sets the name of this solution
	 * 
	 * @param name The name of this solution 
	 */	
	void setName(String name);

	/**
	 * Gets the description of this solution
	 * 
	 * @return The description of this solution or null if no description is set
	 */
	String getDescription();

	/**
	 * Sets the description of this solution
	 * 
	 * @param description The description of this solution 
	 */		
	void setDescription(String description);

	/**
	 * Gets the latest version identifier of this solution
	 * 
	 * @return The {@link Id} of the latest version of this solution or null if it does not exist in the repository
	 */
	Id getLatestVersionId();

	/**
	 * Gets the type of this solution
	 * 
	 * @return The type of this solution or null if it does not exist in the repository
	 */
	SolutionType getType();	
	
	/**
	 * Gets the major version number for this solution
	 * 
	 * @return The major version number for this solution or -1 if it does not exist in the repository
	 */
	int getMajorVersion();
	
	/**
	 * Gets the minor version number for this solution
	 * 
	 * @return The minor version number for this solution or -1 if it does not exist in the repository
	 */	
	int getMinorVersion();	
	
	/**
	 * Gets the patch version number for this solution
	 * 
	 * @return The patch version number for this solution or -1 if it does not exist in the repository
	 */	
	int getModVersion();	
	
	/**
	 * Gets the fix pack version number for this solution
	 * 
	 * @return The fix pack version number for this solution or -1 if it does not exist in the repository
	 */
	int getFixPackVersion();

	/**
	 * Gets the full version number for this solution
	 * 
	 * @return The version number for this solution or null if it does not exist in the repository
	 */
	String getVersion();	
	
	/**
	 * Gets the build number for this solution
	 * 
	 * @return The build number for this solution or null if it does not exist in the repository
	 */
	String getBuildInfo();	
	
	/**
	 * Gets the registered date for this solution
	 * 
	 * @return The registered date for this solution or null if it does not exist in the repository
	 */
	Date getRegisteredDate();	
	
	/**
	 * Gets the modified date for this solution
	 * 
	 * @return The modified date for this solution or null if it does not exist in the repository
	 */
	Date getModifiedDate();
	
	/**
	 * Gets the latest version installed for this solution
	 * 
	 * @return The date the latest version of this solution was installed for this solution or null if it does not exist in the repository
	 */
	Date getLatestVersionInstalledDate();
	
	/**
	 * Gets the enabled state of this solution
	 * 
	 * @return The enabled state of this solution
	 */
	boolean isEnabled();
	
	/**
	 * Enables this solution. By default, a solution is enabled.
	 * 
	 * @param enabled Enable or disable solution
	 */
	void setEnabled(boolean enabled);
	
	/**
	 * Gets the supplied by vendor state of this solution. 
	 * If false, the solution was supplied by the user.   
	 * 
	 * @return The supplied by vendor state of this solution
	 */
	boolean isSuppliedByVendor();
}
