/*
 * Copies each child object in a list under one parent object, as a command that a
 * TransactionWrapper runs, and keeps the loaded copies. execute looks up the default resource set
 * and the parent, and converts the API copy options to SDK CopyOptions once. For each child it
 * then picks a name, copies the child under the parent and reloads the copy through the resource
 * service, filtered to the current reporting period. getCopies holds results only after execute
 * has run.
 */
package com.ibm.openpages.api.service.local.application;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.CopyConflictBehavior;
import com.ibm.openpages.api.application.CopyObjectOptions;
import com.ibm.openpages.api.application.TypeAssociationToHonor;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.CopyOptions;
import com.openpages.sdk.repository.RelatedContentTypes;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSet;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CopyGRCObjectCommand implements TransactionWrapper.Command {
    private final Id parentObjectId;
    private final List<Id> childrenToCopy;
    private final OpenpagesSession session;
    private final IResourceService resourceService;
    private final IConfigurationService configService;
    private final CopyObjectOptions copyObjectOptions;
    /**
     * Grows by one entry for each child copied in execute, in the same order as childrenToCopy.
     */
    private List<IGRCObject> copies;
    
    public CopyGRCObjectCommand(Id parentObjectId, List<Id> childrenToCopy, CopyObjectOptions copyObjectOptions, OpenpagesSession session, IResourceService resourceService, IConfigurationService configService) {
        this.parentObjectId = parentObjectId;
        this.copyObjectOptions = copyObjectOptions;
        this.childrenToCopy = childrenToCopy;
        this.session = session;
        this.resourceService = resourceService;
        this.configService = configService;
        
        // The initial capacity matches the number of children, so childrenToCopy must not be null
        // or the constructor fails with a NullPointerException.
        this.copies = new ArrayList<IGRCObject>(this.childrenToCopy.size());
    }

    public void execute() throws Exception {
        final RepositoryService rs = session.getRepositoryService();
        final MetaDataService ms = session.getMetaDataService();
        
        final ResourceSet defaultSet = ApplicationUtils.getDefaultResourceSet(rs);
        final SetId defaultSetId = defaultSet.getSetId();

        // Every child is copied under this same parent, inside the default resource set.
        final ResourceId parentObjectResourceId = Helper.convert(ResourceId.class, parentObjectId); 
        final ResourceSummary parentResourceSummary = rs.getResourceSummary(parentObjectResourceId);
        
        // Built once before the loop and shared by every child's copy call.
        final CopyOptions options = convertToSDKCopyOptions();
        
        // May be null; keys are the API Ids from childrenToCopy, not SDK ResourceIds.
        Map<Id, String> nameOverrides = this.copyObjectOptions.getNameOverrides();
        
        for(Id childObjectId: this.childrenToCopy) {
            final ResourceId childObjectResourceId = Helper.convert(ResourceId.class, childObjectId);
            final ResourceSummary childResourceSummary = rs.getResourceSummary(childObjectResourceId);
            // Without an override or auto-naming, the copy keeps the child's current name,
            // extension included.
            String newName = childResourceSummary.getName();
            
            // first check the overrides
            boolean nameOverriden = false;
            if(nameOverrides != null) {
                String overrideName = nameOverrides.get(childObjectId);
                // A null value in the map counts as no override, so the auto-name step below can
                // still apply.
                if(overrideName != null) {
                    newName = overrideName;
                    nameOverriden = true;
                }
            }
            
            // not overriding from the map of overrides, so try auto-named fields
            if(!nameOverriden) {
                final ContentTypeId childTypeId = childResourceSummary.getContentTypeId();
                String contentTypeName = ms.getContentTypeNameForId(childTypeId);
                // For auto-named types the base is the parent's name without its extension, and
                // ".txt" is added to the generated name. For example, a parent named "Risk-01.txt"
                // gives the base "Risk-01".
                if(ObjectNameUtil.isAutoNamed(contentTypeName, 2)) {
                    // if the object type is auto named, then we need to generate the
                    // new name from the parent which will be in the default resource set
                    newName = ObjectNameUtil.generateAutoName(contentTypeName, StringUtil.removeExtension(parentResourceSummary.getName()), 2, session) + ".txt";
                }
            }
            
            // If the name already exists under the parent, the conflict resolution set in options
            // decides the outcome.
            ResourceId rId = rs.copyAssociatedResource(defaultSetId, childObjectResourceId, parentObjectResourceId, newName, options);
    
            if(rId != null) {
                // The API Id is built from the decimal string of the SDK resource id.
                Id copiedObjectId = new Id(Long.toString(rId.getId()));
                
                // load the copy with a filter for the current reporting period
                IReportingPeriod currentReportingPeriod = configService.getCurrentReportingPeriod();
                // The reporting period is fetched again for each child, and only association
                // inclusion is set from the caller's options.
                GRCObjectFilter filter = new GRCObjectFilter(currentReportingPeriod);
                filter.getAssociationFilter().setIncludeAssociations(this.copyObjectOptions.getInclAssociationForReturnObjs());
                IGRCObject foundCopyGRCObject = resourceService.getGRCObject(copiedObjectId, filter);
                
                this.copies.add(foundCopyGRCObject);
            } else {
                // Throwing stops the loop, so later children are not copied, while copies made
                // earlier stay in the copies list.
                throw new OpenPagesException("Copy of " + childResourceSummary.getName() + " not found");
            }
        }
    }
    
    /**
     * Returns the list the command fills, not a snapshot of it; it is empty until execute runs.
     */
    public List<IGRCObject> getCopies() {
        return this.copies;
    }

    private CopyOptions convertToSDKCopyOptions() {
        final CopyOptions sdkCopyOptions = new CopyOptions();

        // conflictResolution
        int sdkConflictResolution;
        // Maps the API enum to SDK codes. A null or unmatched behavior fails all four equals
        // checks and falls to 3, the same code as CREATECOPYOF.
        if (CopyConflictBehavior.CREATECOPYOF.equals(copyObjectOptions.getConflictBehavior())) {
            sdkConflictResolution = 3;
        } else if (CopyConflictBehavior.ERROR.equals(copyObjectOptions.getConflictBehavior())) {
            sdkConflictResolution = 4;
        } else if (CopyConflictBehavior.OVERWRITE.equals(copyObjectOptions.getConflictBehavior())) {
            sdkConflictResolution = 1;
        } else if (CopyConflictBehavior.USEEXISTING.equals(copyObjectOptions.getConflictBehavior())) {
            sdkConflictResolution = 2;
        } else { // default
            sdkConflictResolution = 3;
        }
        
        sdkCopyOptions.setConflictResolution(sdkConflictResolution);
        
        // includeContentTypes
        if(copyObjectOptions.isIncludeChildren()) {
            // When children are included and no types are listed, no includeContentType call is
            // made at all. This differs from the else branch, which passes an explicit empty list.
            if(!copyObjectOptions.getChildrenTypesToCopy().isEmpty()) {
                for(ITypeDefinition objectType : copyObjectOptions.getChildrenTypesToCopy()) {
                    ContentTypeId sdkContentTypeId = Helper.convert(ContentTypeId.class, objectType.getId());
                    
                    sdkCopyOptions.includeContentType(sdkContentTypeId);
                }
            }
        } else {
            // an explicitly empty list excludes all content types from the copy
            ArrayList<ContentTypeId> emptyList = new ArrayList<ContentTypeId>(0);
            sdkCopyOptions.includeContentTypes(emptyList);
        }
        
        // TypeAssociationToHonor
        if(!copyObjectOptions.getTypeAssociationsToHonor().isEmpty()) {
            // Each parent and child type pair becomes one RelatedContentTypes entry in the SDK
            // options.
            for(TypeAssociationToHonor typeAssociationToHonor: copyObjectOptions.getTypeAssociationsToHonor()) {
                ContentTypeId sdkParentId = Helper.convert(ContentTypeId.class, typeAssociationToHonor.getParentTypeId());
                ContentTypeId sdkChildId = Helper.convert(ContentTypeId.class, typeAssociationToHonor.getChildTypeId());
                RelatedContentTypes relatedTypes = new RelatedContentTypes(sdkParentId, sdkChildId);
                
                sdkCopyOptions.addRelatedContentType(relatedTypes);
            }
        }
        
        // autoNameChildren
        sdkCopyOptions.setAutonameChildren(copyObjectOptions.isAutoNameChildren());

        // Each call builds a new CopyOptions object, and execute calls it once per run.
        return sdkCopyOptions;
    }    
}
