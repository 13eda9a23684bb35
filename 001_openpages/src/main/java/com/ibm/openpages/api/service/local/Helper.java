package com.ibm.openpages.api.service.local;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.repository.Property;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class Helper {
	/**
	 * Default file extension.
	 */
	public static String fileExtension = "txt";
    
    
/**
* 
* Make System name using Bundle type name and property name.
* 
* @param bundleType
* @param prop
* @return system name for field
*/
    public static String makeSystemName(BundleType bundleType, Property prop) {
		Check.checkNotNull(bundleType, "bundleType cannot be null.");
		Check.checkNotNull(prop, "property cannot be null.");
		return makeSystemName(bundleType.getName(), prop.getName());
	} //end makeSystemName

    /**
    * 
    * Make System name using bundle Name and property name from field.
    * 
    * @param fieldName
    * @return system name for field
    */
    public static String makeSystemName(String fieldName) {
    	// Only a name with exactly one colon is rebuilt. "Bundle:Prop" becomes a system name,
    	// while "a:b:c", "Bundle:" and names without a colon come back unchanged.
    	String[] names = fieldName.split(":");
    	if (names.length == 2) {
    		return makeSystemName(names[0], names[1]);
    	} else {
    		return fieldName;
    	}    			
    }

	/**
	* 
	* Make System name using bundle Name and property name.
	* 
	* @param bundleTypeName
	* @param propertyName
	* @return system name for field
	*/
	public static String makeSystemName(String bundleTypeName, String propertyName) {
		Check.checkNotNull(bundleTypeName, "bundleTypeName cannot be null.");
		Check.checkNotNull(propertyName, "propertyName cannot be null.");
	
		String systemField = bundleTypeName + ":" + propertyName;
		
		// Properties of the "System Fields" and "Core Attributes" bundles are addressed by the
		// bare property name. Every other bundle gives "Bundle:Property".
		if (bundleTypeName.equals("System Fields")) {
			systemField = propertyName;
		} else if (bundleTypeName.equals("Core Attributes")) {
			systemField = propertyName;
			
		}
		
		return systemField;
	} //end makeSystemName


	/*
	 * Accepts systemfieldnames and returns bundleName
	 * 
	 * @param name
	 * @return bundleName
	 * 
	 */
	public static String getBundleName(String name) {
		Check.checkNotNull(name);
		String parentName = null;
		// Splits at the first colon, so "A:B:C" gives "A". A name without a colon gives null.
		int pos = name.indexOf(":");
		if (pos != -1) {
			parentName = name.substring(0, pos);
		}
		return parentName;
	}

	/*
	 * Accepts systemfieldnames and returns propertyName
	 * @param name
	 * @return propertyName
	 */
	public static String getPropertyName(String name) {
		Check.checkNotNull(name);
		String propertyName = name;

		int pos = name.indexOf(":");
		if (pos != -1) {
			// Takes everything after the first colon, so "A:B:C" gives "B:C". Without a colon, the
			// whole name is returned.
			propertyName = name.substring(pos + ":".length());
		}
		return propertyName;
	}

	public static Id convert(ObjectId objId) {
		Check.checkNotNull(objId, "id cannot be null.");

		return new Id(objId.toString());
	}

	public static <T extends ObjectId> T convert(Class<T> cls, Id id) {
		Check.checkNotNull(cls);
		Check.checkNotNull(id);

		try {
			// The target type needs a public constructor taking a primitive long, and the Id text
			// must parse as a long. Any failure, including NumberFormatException, is wrapped in
			// OpenPagesException.
			Constructor<T> ctor = cls.getConstructor(long.class);
			return ctor.newInstance(Long.valueOf(id.toString())); 
		}
		catch (Exception e) {
			throw new OpenPagesException("failed to convert ids.", e);
		}
	}

	public static <T extends ObjectId> List<T> convertList(Class<T> cls, List<Id> ids) {
		Check.checkNotNull(cls);
		Check.checkNotNull(ids);

		List<T> result = new ArrayList<T>();
		// The first id that fails to convert aborts the whole call; no partial list is returned.
		for (Id id : ids) {
			result.add(convert(cls, id));
		}
		return result;
	}
    
    /**
    * Removes a filename's extension (if present).
    * <p>Examples:</p>
    * <ul>
    * <li>removeExtension(null) returns an empty String
    * <li>removeExtension("test") returns "test"
    * <li>removeExtension(".test") returns ".test"
    * <li>removeExtension("test.txt") returns "test"
    * </ul>
    * @param filename to remove extension from (possibly null).
    * @return String filename without extension.
    */
    public static String removeExtension(final String filename) {
    	if (filename == null) {
	       	  return "";
        }
       	String returnFilename = filename;
        int name_pos = filename.lastIndexOf(".");
       	// Using > 0 rather than >= 0 keeps a leading dot, so ".test" counts as having no
       	// extension.
       	if (name_pos > 0) {
	   		returnFilename = filename.substring(0, name_pos);
       	}
       	return returnFilename;
	}
	
	
    /**
    * Get the extension of a filename. 
    * This can be the empty string if no extension exists.
    * @param filename to parse.
    * @return String file extension
    */
    public static String getFileExtension(final String filename) {
    	if (filename == null) {
	       	  return "";
        }
        String extension = "";
        int name_pos = filename.lastIndexOf(".");
       	// ".test" gives "", "a.b.txt" gives "txt" and "name." gives "".
       	if (name_pos > 0) {
	   		extension = filename.substring(name_pos+1, filename.length());
		}
		return extension;
	}
    
	/**
	 * Produces the decimal form of the number, so 42 becomes Id "42".
	 */
	public static Id convert(long ospid) {
		Check.checkNotNull(ospid, "id cannot be null.");

		return new Id(String.valueOf(ospid));
	}

}
