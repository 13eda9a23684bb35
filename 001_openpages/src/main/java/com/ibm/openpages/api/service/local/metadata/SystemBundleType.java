/*
 * Builds a fresh BundleType with the name, description, vendor flag and type of the session's
 * "System Fields" bundle. It keeps only the properties other than three excluded names. The
 * fetched bundle is read but its property list is not changed. MetaDataServiceImpl puts this
 * filtered copy ahead of a content type's own bundles. Each call fetches and copies again.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.OpenPagesException;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.PropertyType;

import java.util.ArrayList;

/**
 * System fields bundle type class.
 * This class gives a copy of the System Fields bundle type without the
 * hidden system fields.
 *
 */
public class SystemBundleType 
{

	/**
	 * The session is kept for the life of the instance and read on every getBundleType call.
	 */
	private final OpenpagesSession session;
	
	public SystemBundleType(OpenpagesSession session)
	{
		this.session = session;
	}
	
	public BundleType getBundleType() throws CacheException, OpenpagesSessionException, OpenpagesServiceException, BundleTypeNotFoundException
	{
		BundleType bundleType = session.getMetaDataService().getBundleType("System Fields"); //$NON-NLS-1$
		if (bundleType == null)
		{
			// A missing bundle is reported as an unchecked OpenPagesException rather than a
			// BundleTypeNotFoundException.
			throw new OpenPagesException("Missing fields."); //$NON-NLS-1$
		}
		
		// Copy the bundle type attributes; the properties are filtered below
		BundleType systemBundleType = new BundleType();
		systemBundleType.setName(bundleType.getName());
		systemBundleType.setDescription(bundleType.getDescription());
		systemBundleType.setIsSuppliedByVendor(bundleType.getIsSuppliedByVendor());
		systemBundleType.setType(bundleType.getType());
		
		// The original list is only iterated; the survivors go into a new list, so the fetched
		// bundle keeps all of its properties.
		ArrayList<PropertyType> properties = bundleType.getPropertyTypes();		
		ArrayList<PropertyType> propertyTypes = new ArrayList<PropertyType>();
		for (PropertyType propertyType : properties)
		{
			String propertyName = propertyType.getName();
			// Names are compared exactly and case-sensitively, so "Is System" is dropped but "is
			// system" would be kept.
			if (propertyName.equals("Business Entity Structure") //$NON-NLS-1$
					|| propertyName.equals("Primary Association Path")  //$NON-NLS-1$
					|| propertyName.equals("Is System")) //$NON-NLS-1$
				continue;
			
			propertyTypes.add(propertyType);
		}
		
		// The copy gets the new list, but the PropertyType objects in it are the same instances
		// the fetched bundle holds.
		systemBundleType.setPropertyTypes(propertyTypes);
		
		return systemBundleType;
	}
	
}
