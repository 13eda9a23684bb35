/*
 * Child-side association where the initial node is the parent and the child type is looked up by
 * id on each call.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.metadata.ContentTypeAssociation;

/**
 * Extends {@link AssociationDefinitionImpl} and provides the implementation for child association definitions.
 */
public class ChildAssociationDefinitionImpl extends AssociationDefinitionImpl
{
	ChildAssociationDefinitionImpl(ITypeDefinition initialNode, ContentTypeAssociation ctAssociation, IMetaDataService metaDataService)
	{
		super(initialNode, ctAssociation, metaDataService);
	}

	public int getMax()
	{
		// The bounds come straight from the SDK record with no checks or defaults.
		return this.ctAssociation.getMaxChildren();
	}

	public int getMin()
	{
		return this.ctAssociation.getMinChildren();
	}

	public ITypeDefinition getChild()
	{
		// No caching: every call converts the child id and asks the metadata service again, so the
		// result follows the service's current state.
		Id id = Helper.convert(ctAssociation.getChildId());
		return metaDataService.getType(id);
	}

	public ITypeDefinition getParent()
	{
		return initialNode;
	}
}
