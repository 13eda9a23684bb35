package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;

import org.apache.commons.lang.StringUtils;

/**
 * Class to provide utility functions for identifiers in the REST API 
 */
public class IdentifierUtils 
{
	/**
	 * Private constructor to prevent instantiation
	 */
	private IdentifierUtils() {}
	
	/**
	 * Method that determines whether the incoming identifier is either a
	 * numeric UserName or a numeric OpenPages id
	 * 
	 * @param ident the identifier
	 * @return a boolean. True if the identifier is a numeric.
	 */
	public static boolean isOpenPagesId(final String ident)
	{
		boolean result = false;
		// Null, empty and whitespace-only input is rejected before the numeric test, because
		// StringUtils.isNumericSpace returns true for "" and for all-space strings.
		if (ident != null && ! "".equals(ident.trim()))
		{
			// Inner spaces still pass, so "12 34" counts as numeric, while signs and decimal
			// points do not.
			result = StringUtils.isNumericSpace(ident);
		}
		
		return result;
	}
	
	/**
	 * Method to prevent the customer from having to check for numeric ids
	 * when using every service call involving an id.
	 * This method checks the String for numeric and if so creates an Id
	 * 
	 * @param idString the id string value
	 * @return the id
	 * @throws OpenPagesException if the string does not contain an integer representation. 
	 */
	public static Id getIdForString(final String idString)
	{
		Id result = null;
		// Non-numeric input always ends in an OpenPagesException before any Id is built.
		if (! IdentifierUtils.isOpenPagesId(idString))
		{
			throw new OpenPagesException("Cannot convert a non-numeric String to an Id");
		}
		
		result = new Id(idString);
		return result;
	}

	/**
	 * Method to provide a simple way to return whether an incoming
	 * identifier string is not blank.
	 * 
	 * @param identifier the id
	 * @return <code>true</code> if the string is not null or empty
	 */
	public static boolean isNotEmpty(final String identifier)
	{
		boolean result = false;
		// Whitespace-only input counts as empty, matching isOpenPagesId.
		if (identifier != null && ! "".equals(identifier.trim()))
		{
			result = true;
		}
		
		return result;
	}

}
