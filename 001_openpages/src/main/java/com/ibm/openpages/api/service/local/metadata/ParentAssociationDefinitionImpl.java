package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.metadata.ContentTypeAssociation;

/**
 * Parent Association Definition implementation
 * 
 */
public class ParentAssociationDefinitionImpl extends AssociationDefinitionImpl {

    /**
     * Construct an instance of the class.
     * 
     * @param theInitialNode the node (child Type) to apply the relation to.
     * @param ctAssociation  the "association" node.
     * @param metaDataService value to used for internal lookup purposes.
     * 
     */
    ParentAssociationDefinitionImpl(ITypeDefinition theInitialNode, ContentTypeAssociation ctAssociation, IMetaDataService metaDataService) {
        // theInitialNode is the child side; the parent is resolved only when getParent is called.
        super(theInitialNode, ctAssociation, metaDataService);
    }


    @Override
    public int getMax() {
        // Max and min count parents allowed for the child, not children.
        return this.ctAssociation.getMaxParents();
    }

    @Override
    public int getMin() {
        return this.ctAssociation.getMinParents();
    }

    @Override
    public ITypeDefinition getParent() {
        // Each call runs a full getType lookup, so it can throw ObjectNotFoundException and
        // returns a newly built definition.
        Id id = Helper.convert(this.ctAssociation.getParentId());
        return this.metaDataService.getType(id);
    }

    @Override
    public ITypeDefinition getChild() {
        // Returned as given, with no lookup.
        return this.initialNode;
    }

}
