/*
 * Wraps one SDK content type association as seen from a single type, the initial node, and exposes
 * whether it is enabled and its id. Subclasses add the accessors for a given direction and use the
 * metadata service to turn the SDK record's ids into type definitions.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.metadata.ContentTypeAssociation;

/**
 * An abstract class that partially implements the {@link IAssociationDefinition} interface and provides the general implementation of association definitions.
 */
public abstract class AssociationDefinitionImpl implements IAssociationDefinition
{
	/**
	 * The type from whose side this association was looked up; subclasses return it as one end of
	 * the association.
	 */
	protected ITypeDefinition initialNode;
	protected ContentTypeAssociation ctAssociation;
	protected IMetaDataService metaDataService;

	/**
	 * Package-private, so only classes in this package create association definitions.
	 */
	AssociationDefinitionImpl(ITypeDefinition initialNode, ContentTypeAssociation ctAssociation, IMetaDataService metaDataService)
	{
		// All three arguments are required, because every accessor reads ctAssociation and
		// subclasses use the others.
		if (initialNode == null || ctAssociation == null || metaDataService == null)
		{
			throw new OpenPagesException("Arguments cannot be null.");
		}

		this.initialNode = initialNode;
		this.ctAssociation = ctAssociation;
		this.metaDataService = metaDataService;
	}

	public boolean isEnabled()
	{
		// Enabled only when the SDK flag is exactly 1; any other value, such as 0, counts as
		// disabled.
		return ctAssociation.getIsSupported() == 1;
	}

	public Id getId()
	{
		return Helper.convert(ctAssociation.getAssociationId());
	}
}
