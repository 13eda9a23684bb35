// Stand-in for the platform's type association cache: every parent/child type association of the metadata seed.
package com.openpages.sdk.metadata;

public class ContentTypeAssociationCache {

    private ContentTypeAssociationCache() {
    }

    public static ContentTypeAssociationMap getAllRelations() {
        return MetadataCache.store().getAssociations();
    }
}
