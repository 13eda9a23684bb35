package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IResourcePermission;
import com.ibm.openpages.api.security.ISecurityPrincipal;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.repository.Acl;

/**
 * Implementation of {@link IResourcePermission}.
 * 
 */
public class ResourcePermissionImpl implements IResourcePermission
{
	/**
	 * The wrapped permission.
	 */
	private Acl acl;
	
	/**
	 * The principal whose permissions this object stores.
	 */
	private ISecurityPrincipal actor;
	
	/**
	 * Constructor.
	 * 
	 * @param sdkAcl an sdk Acl object.
	 * @param convertedActor the Acl object's actor as an instance of ISecurityPrincipal.
	 */
	public ResourcePermissionImpl( final Acl sdkAcl,
								   final ISecurityPrincipal convertedActor )
	{
		// Both arguments are required, so getSecurityPrincipal never returns null.
		Check.checkNotNull( sdkAcl, "sdkAcl cannot be null" );
		Check.checkNotNull( convertedActor, "convertedActor cannot be null" );
		
		acl = sdkAcl;
		actor = convertedActor;
	}
	
	@Override
	public Id getResourceId()
	{
		final Id resourceId = Helper.convert( acl.getResourceId() );
		return resourceId;
	}
	
	@Override
	public ISecurityPrincipal getSecurityPrincipal()
	{
		return actor;
	}
	
	@Override
	public boolean getCanRead()
	{
		final boolean isGranted = isPermissionGranted( acl.getCanRead() );
		return isGranted;
	}
	
	@Override
	public boolean getCanWrite()
	{
		final boolean bIsGranted = isPermissionGranted( acl.getCanWrite() );
		return bIsGranted;
	}
	
	@Override
	public boolean getCanDelete()
	{
		final boolean bIsGranted = isPermissionGranted( acl.getCanDelete() );
		return bIsGranted;
	}
	
	@Override
	public boolean getCanAssociate()
	{
		final boolean bIsGranted = isPermissionGranted( acl.getCanAssociate() );
		return bIsGranted;
	}
	
	/**
	 * Returns permission granted status of a given sdk permission.
	 * 
	 * @param permission an sdk permission value.
	 * @return true if the permission is granted.
	 */
	private boolean isPermissionGranted( final Integer permission )
	{
		// Only the exact value 1 counts as granted. Null, 0, 2 or any other value means not
		// granted.
		boolean isGranted = false;
		if ( permission != null )
			isGranted = permission.intValue() == 1;
		
		return isGranted;
	}
}
