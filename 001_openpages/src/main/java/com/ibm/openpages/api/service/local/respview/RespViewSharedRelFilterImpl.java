/*
 * Holds the settings of a shared relationship filter: the relationship type, the shared object
 * type and filter names, and two lists of paths, each with a flag for honoring the primary path.
 * Each setter reports its property constant through propertyChanged before writing the field, and
 * the list setters store a copy of the list. The copy constructor copies both lists and shares the
 * other values, which are strings, Booleans or an enum. This class has no JsonAutoDetect, unlike
 * its siblings, so Jackson uses its default visibility here; unknown JSON properties are ignored
 * and null values are left out.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.ibm.openpages.api.respview.IRespViewSharedRelationshipFilter;
import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.sdk.OpenpagesSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class RespViewSharedRelFilterImpl
	extends RespViewBaseImpl
	implements IRespViewSharedRelationshipFilter, Serializable
{
	private static final long serialVersionUID = 4787953759132128364L;
	
	protected static final String PROP_SHARED_REL_TYPE = "sharedRelationshipType";
	protected static final String PROP_SHARED_REL_OBJECT_TYPE_NAME = "sharedRelObjectTypeName";
	protected static final String PROP_SHARED_REL_OBJECT_TYPE_FILTER = "sharedRelObjectFilterName";
	protected static final String PROP_VIEW_OT_TO_SHARED_OT_PATHS = "viewObjectToSharedRelObjectPaths";
	protected static final String PROP_VIEW_OT_TO_SHARED_OT_PRIMARY_PATH = "viewObjectToSharedRelObjectHonorPrimaryPath";
	protected static final String PROP_SHARED_OT_TO_REL_FIELD_OT_PATHS = "sharedRelObjectToRelFieldObjectPaths";
	protected static final String PROP_SHARED_OT_TO_REL_FIELD_OT_PRIMARY_PATH = "sharedRelObjectToRelFieldObjectHonorPrimaryPath";

	/**
	 * Package-visible, so other classes in this package can read or set these fields without going
	 * through propertyChanged.
	 */
	RespViewFieldType sharedRelationshipType;
	String sharedRelObjectTypeName;
	String sharedRelObjectFilterName;
	List<String> viewObjectToSharedRelObjectPaths;
	Boolean viewObjectToSharedRelObjectHonorPrimaryPath;
	List<String> sharedRelObjectToRelFieldObjectPaths;
	Boolean sharedRelObjectToRelFieldObjectHonorPrimaryPath;
	
	public RespViewSharedRelFilterImpl()
	{
		
	}

	public RespViewSharedRelFilterImpl( IServiceFactory factory, OpenpagesSession session ) throws Exception 
	{
		
	}
	public RespViewSharedRelFilterImpl( RespViewSharedRelFilterImpl other )
	{
		// Copies the base state first. The lists are copied so each object can change its own
		// paths; the remaining values are shared.
		super( other );
		this.sharedRelationshipType = other.sharedRelationshipType;
		this.sharedRelObjectTypeName = other.sharedRelObjectTypeName;
		this.sharedRelObjectFilterName = other.sharedRelObjectFilterName;
		this.viewObjectToSharedRelObjectPaths = other.viewObjectToSharedRelObjectPaths != null ? new ArrayList<String>( other.viewObjectToSharedRelObjectPaths ) : null;
		this.viewObjectToSharedRelObjectHonorPrimaryPath = other.viewObjectToSharedRelObjectHonorPrimaryPath;
		this.sharedRelObjectToRelFieldObjectPaths = other.sharedRelObjectToRelFieldObjectPaths != null ? new ArrayList<String>( other.sharedRelObjectToRelFieldObjectPaths ) : null;
		this.sharedRelObjectToRelFieldObjectHonorPrimaryPath = other.sharedRelObjectToRelFieldObjectHonorPrimaryPath;
	}
	
	@Override
	public String getName() {
		// This filter has no name of its own.
		return null;
	}

	@Override
	public RespViewFieldType getSharedRelationshipType()
	{
		return sharedRelationshipType;
	}

	@Override
	public void setSharedRelationshipType( RespViewFieldType sharedPathRelationshipType )
	{
		// propertyChanged is called before the field is written.
		propertyChanged( PROP_SHARED_REL_TYPE );
		this.sharedRelationshipType = sharedPathRelationshipType;
	}

	@Override
	public String getSharedRelObjectTypeName()
	{
		return sharedRelObjectTypeName;
	}

	@Override
	public void setSharedRelObjectTypeName( String sharedPathObjectTypeName )
	{
		propertyChanged( PROP_SHARED_REL_OBJECT_TYPE_NAME );
		this.sharedRelObjectTypeName = sharedPathObjectTypeName;
	}

	@Override
	public String getSharedRelObjectFilterName()
	{
		return sharedRelObjectFilterName;
	}

	@Override
	public void setSharedRelObjectFilterName( String sharedPathObjectFilterName )
	{
		propertyChanged( PROP_SHARED_REL_OBJECT_TYPE_FILTER );
		this.sharedRelObjectFilterName = sharedPathObjectFilterName;
	}

	@Override
	public List<String> getViewObjectToSharedRelObjectPaths()
	{
		return viewObjectToSharedRelObjectPaths;
	}

	@Override
	public void setViewObjectToSharedRelObjectPaths( List<String> viewOTtoSharedOTPaths )
	{
		propertyChanged( PROP_VIEW_OT_TO_SHARED_OT_PATHS );
		// propertyChanged runs before the copy is made, so a null list is reported as changed and
		// then throws NullPointerException while the old list stays in place.
		this.viewObjectToSharedRelObjectPaths = new ArrayList<String>( viewOTtoSharedOTPaths );
	}

	@Override
	public Boolean getViewObjectToSharedRelObjectHonorPrimaryPath()
	{
		return viewObjectToSharedRelObjectHonorPrimaryPath;
	}

	@Override
	public void setViewObjectToSharedRelObjectHonorPrimaryPath( Boolean viewOTtoSharedOTHonorPrimaryPath )
	{
		propertyChanged( PROP_VIEW_OT_TO_SHARED_OT_PRIMARY_PATH );
		this.viewObjectToSharedRelObjectHonorPrimaryPath = viewOTtoSharedOTHonorPrimaryPath;
	}

	@Override
	public List<String> getSharedRelObjectToRelFieldObjectPaths()
	{
		return sharedRelObjectToRelFieldObjectPaths;
	}

	@Override
	public void setSharedRelObjectToRelFieldObjectPaths( List<String> sharedOTtoRelFieldOTPaths )
	{
		propertyChanged( PROP_SHARED_OT_TO_REL_FIELD_OT_PATHS );
		// Behaves the same as the other path setter: the list is copied, and a null argument
		// throws after the change has been reported.
		this.sharedRelObjectToRelFieldObjectPaths = new ArrayList<String>( sharedOTtoRelFieldOTPaths );
	}

	@Override
	public Boolean getSharedRelObjectToRelFieldObjectHonorPrimaryPath()
	{
		return sharedRelObjectToRelFieldObjectHonorPrimaryPath;
	}

	@Override
	public void setSharedRelObjectToRelFieldObjectHonorPrimaryPath( Boolean sharedOTtoRelFieldOTHonorPrimaryPath )
	{
		propertyChanged( PROP_SHARED_OT_TO_REL_FIELD_OT_PRIMARY_PATH );
		this.sharedRelObjectToRelFieldObjectHonorPrimaryPath = sharedOTtoRelFieldOTHonorPrimaryPath;
	}

}
