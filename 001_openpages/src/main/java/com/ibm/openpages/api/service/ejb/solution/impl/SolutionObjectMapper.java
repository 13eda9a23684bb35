/*
 * Converts stored solution, solution-version, solution-asset-type and solution-layout records into
 * the API implementation objects handed back to callers. Each of the three static convertToApi
 * overloads creates a new implementation object and copies fields across one by one, turning
 * stored ids into API ids with Helper.convert. The solution overload can merge in details from a
 * separate version record. The type-definition overload also looks up the metadata and user/group
 * caches. The layout overload parses the stored layout JSON through SolutionUtil, which can fail
 * with SolutionServiceException.
 */
package com.ibm.openpages.api.service.ejb.solution.impl;

import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.solution.SolutionImpl;
import com.ibm.openpages.api.service.local.solution.SolutionLayoutImpl;
import com.ibm.openpages.api.service.local.solution.SolutionTypeDefinitionImpl;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.ISolutionTypeDefinition;
import com.ibm.openpages.api.solution.SolutionType;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.service.persistence.store.SolutionAssetType_;
import com.openpages.aurora.service.persistence.store.SolutionLayout_;
import com.openpages.aurora.service.persistence.store.SolutionVer_;
import com.openpages.aurora.service.persistence.store.Solution_;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.UUID;

/**
 * This is used to convert persistent objects to API objects
 */
public class SolutionObjectMapper {
    
    /**
     * Builds an ISolution from the solution record and, when one is given, its version record.
     * solutionVerPO may be null; then the major, minor, mod and fix-pack numbers, build info,
     * install date and modified date are not set on the result.
     */
    public static ISolution convertToApi(Solution_ solutionPO, SolutionVer_ solutionVerPO ) throws Exception
    {
        SolutionImpl solution = new SolutionImpl();
        solution.setId( Helper.convert(solutionPO.getSolutionId()) );
        // UUID.fromString throws IllegalArgumentException when the stored text is not a standard
        // UUID, and fails on null, so a bad UUID aborts the whole conversion.
        solution.setUUID( UUID.fromString( solutionPO.getSolutionUUID() ) );
        solution.setName( solutionPO.getName() );
        solution.setDescription( solutionPO.getDescription() );
        solution.setType( SolutionType.getValue(solutionPO.getType()) );
        solution.setEnabled( solutionPO.isEnabled() );
        solution.setLatestVersionId( Helper.convert(solutionPO.getLatestVersionId()) );
        solution.setSuppliedByVendor(solutionPO.isSuppliedByVendor() );
        solution.setRegisteredDate( solutionPO.getRegisteredOn() ); 
        // Version fields come only from the version record, so with a null record the solution
        // still carries its latestVersionId but no version details.
        if( solutionVerPO != null )
        {
            solution.setMajorVersion( solutionVerPO.getMajor() );
            solution.setMinorVersion( solutionVerPO.getMinor() );
            solution.setModVersion( solutionVerPO.getMod() );
            solution.setFixPackVersion( solutionVerPO.getFixPack() );
            solution.setLatestVersionInstalledDate( solutionVerPO.getInstalledOn() );
            solution.setModifiedDate( solutionVerPO.getLastModifiedOn() );
            solution.setBuildInfo( solutionVerPO.getBuildInfo() );
            solution.setLatestVersionInstalledDate( solutionVerPO.getInstalledOn() );
        }
        return solution;
    }
    
    /**
     * Builds the API view of one asset type that a solution registers.
     */
    public static ISolutionTypeDefinition convertToApi(SolutionAssetType_ solutionAssetTypePO)
    {
        SolutionTypeDefinitionImpl solutionTD = new SolutionTypeDefinitionImpl();
        solutionTD.setId(Helper.convert(solutionAssetTypePO.getSolutionAssetTypeId()));
        solutionTD.setSolutionId(Helper.convert(solutionAssetTypePO.getSolutionId()));
        solutionTD.setSolutionVersionId(Helper.convert(solutionAssetTypePO.getSolutionVersionId()));
        solutionTD.setTypeDefinitionName(solutionAssetTypePO.getAssetTypeName());
        solutionTD.setEnabled(solutionAssetTypePO.isEnabled());
        solutionTD.setSuppliedByVendor(solutionAssetTypePO.isSuppliedByVendor());
        // Whether the type definition exists is not stored. It is true only when the metadata
        // cache currently holds a content type with the asset type's name, so a registered type
        // can report that it is missing.
        solutionTD.setTypeDefinitionExists( MetadataCache.getContentType(solutionAssetTypePO.getAssetTypeName()) != null );
        // The stored modifiedBy value is resolved through the user/group cache, and the result
        // carries the actor's name rather than the stored value.
        solutionTD.setModifiedBy( UserGroupCache.getActor(solutionAssetTypePO.getModifiedBy()).getName());
        solutionTD.setModifiedDate( solutionAssetTypePO.getModifiedDate() );
        return solutionTD;
    }
    
    /**
     * Builds the API view of a solution layout, including its parsed content.
     */
    public static ISolutionLayout convertToApi(SolutionLayout_ solutionLayoutPO) throws Exception
    {
        SolutionLayoutImpl solutionLayout = new SolutionLayoutImpl();
        solutionLayout.setId(Helper.convert(solutionLayoutPO.getSolutionLayoutId()));
        solutionLayout.setSolutionVersionId(Helper.convert(solutionLayoutPO.getSolutionVerId()));
        solutionLayout.setSolutionId(Helper.convert(solutionLayoutPO.getSolutionId()));
        solutionLayout.setName(solutionLayoutPO.getName());
        solutionLayout.setType(solutionLayoutPO.getType());
        solutionLayout.setDefault(solutionLayoutPO.isNotDefault());
        // Stored layout text is parsed from JSON into generic Java structures. A null text gives
        // null content, and malformed JSON throws SolutionServiceException.
        solutionLayout.setLayoutContent(SolutionUtil.parseSolutionLayoutContent(solutionLayoutPO.getLayoutContent()) );
        solutionLayout.setEnabled(solutionLayoutPO.isEnabled());
        solutionLayout.setSuppliedByVendor(solutionLayoutPO.isSuppliedByVendor());
        solutionLayout.setModifiedDate(solutionLayoutPO.getLastModifiedOn());
        return solutionLayout;
    }
   
}
