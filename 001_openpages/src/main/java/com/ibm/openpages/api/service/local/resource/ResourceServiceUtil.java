/*
 * Builds an IGRCObject around an existing repository Resource. The type definition is looked up
 * from the resource's content type id, and the object is tied to the current reporting period and
 * the local resource service. The resource factory then fills its fields. Any failure is rethrown
 * as an OpenPagesException.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;
import com.openpages.sdk.repository.Resource;

/**
 * Utility methods for working with IResourceService objects.
 *
 */
public class ResourceServiceUtil 
{	
	public static IGRCObject createGRCObjectForResource( final IServiceFactory serviceFactory, 
														 final Resource resource )
	{
		Check.checkNotNull( resource, "resource cannot be null." );
		
		IMetaDataService ms = serviceFactory.createMetaDataService();
		IResourceService rs = serviceFactory.createResourceService();
		
		try
		{
			ITypeDefinition typeDefinition = ms.getType( Helper.convert( resource.getContentTypeId() ) );
			// The casts assume the factory returns the local service implementations; a failed
			// cast is caught and wrapped below.
			GRCObjectImpl grcObject = new GRCObjectImpl( resource, 
														 typeDefinition,
														 new CurrentReportingPeriodImpl(),
														 (ResourceServiceImpl) rs );
			( (ResourceFactoryImpl) rs.getResourceFactory() ).setFields( grcObject, resource );
			return grcObject;
		}
		catch ( Exception e )
		{
			// Checked and unchecked failures alike are rethrown with the original exception kept
			// as the cause.
			throw new OpenPagesException( "Failed to create IGRCObject instance.", e );
		}
	}
}
