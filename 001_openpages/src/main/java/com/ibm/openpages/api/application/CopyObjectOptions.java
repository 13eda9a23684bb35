/*
 * Holds the settings a duplicate-object call reads: whether and which child types are copied, how
 * name conflicts are resolved, which associations the returned objects carry, which type
 * associations to honor, and how children are named. A new instance starts with children included,
 * CREATECOPYOF conflict handling, IncludeAssociations.NONE and empty type lists, and
 * getDefaultOptions simply builds a fresh one. The lists and map are held by reference. A caller
 * who passes in a collection and later changes it therefore changes these options too, and the
 * getters hand back the live collections for in-place edits.
 */
package com.ibm.openpages.api.application;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IncludeAssociations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Options for the duplicateObject operation.
 * <p>
 * You can optionally pass a CopyObjectOptions object as the third argument to the duplicateObject method.
 * This CopyObjectOptions object defines the options to be used when the object is duplicated. If no
 * CopyObjectOptions object is provided, the following defaults will be used:
 *
 * <ul>
 *   <li> {@link #getInclAssociationForReturnObjs} returns IncludeAssociations.NONE
 *
 * </ul>
 *
 */
public class CopyObjectOptions
{
    private boolean includeChildren;
    
    /**
     * Initialized at its declaration rather than in the constructor, so it is already an empty
     * list when the constructor body runs.
     */
    private List<ITypeDefinition> childrenTypesToCopy = new ArrayList<ITypeDefinition>();

    private CopyConflictBehavior conflictBehavior;
    
    private IncludeAssociations inclAssociationForReturnObjs;

    private List<TypeAssociationToHonor> typeAssociationsToHonor;
    
    private boolean autoNameChildren;
    private Map<Id, String> nameOverrides;
    
    public CopyObjectOptions()
    {
        this.includeChildren = true;
        this.conflictBehavior = CopyConflictBehavior.CREATECOPYOF;
        this.inclAssociationForReturnObjs = IncludeAssociations.NONE;
        this.typeAssociationsToHonor = new ArrayList<TypeAssociationToHonor>();
        this.autoNameChildren = false;
        // Left null here; getNameOverrides creates an empty map on its first call, so callers
        // reading through the getter never see null.
        this.nameOverrides = null;
    }

    public List<ITypeDefinition> getChildrenTypesToCopy() {
        return childrenTypesToCopy;
    }

    public void setChildrenTypesToCopy(List<ITypeDefinition> childrenTypesToCopy) {
        // Null is rejected with InvalidArgumentException; an empty list is accepted and stored as
        // given, not copied.
        Check.checkNotNull(childrenTypesToCopy);
        this.childrenTypesToCopy = childrenTypesToCopy;
    }

    public boolean isIncludeChildren() {
        return this.includeChildren;
    }
    
    public void setIncludeChildren(boolean includeChildren) {
        this.includeChildren = includeChildren;
    }
    
    public void addChildrenType(ITypeDefinition objectType) {
        Check.checkNotNull(objectType, "objectType cannot be null");
        
        // This guard only matters if the field became null some other way, since both the
        // initializer and the setter keep it non-null.
        if (this.childrenTypesToCopy == null) {
            this.childrenTypesToCopy = new ArrayList<ITypeDefinition>();
        }
        
        this.childrenTypesToCopy.add(objectType);
        // Adding a child type switches includeChildren back on, so a type added after
        // setIncludeChildren(false) re-enables child copying.
        this.includeChildren = true;
    }

    public IncludeAssociations getInclAssociationForReturnObjs() {
        return inclAssociationForReturnObjs;
    }

    public void setInclAssociationForReturnObjs(IncludeAssociations inclAssociationForReturnObjs) {
        // There is no null check here, unlike the other setters, so null can be stored and later
        // returned by the getter.
        this.inclAssociationForReturnObjs = inclAssociationForReturnObjs;
    }

    public CopyConflictBehavior getConflictBehavior() {
        return this.conflictBehavior;
    }
    
    public void setConflictBehavior(CopyConflictBehavior conflictBehavior) {
        Check.checkNotNull(conflictBehavior, "conflictBehavior cannot be null");
        
        this.conflictBehavior = conflictBehavior;
    }

    public static CopyObjectOptions getDefaultOptions() {
        return new CopyObjectOptions();
    }
    
    public List<TypeAssociationToHonor> getTypeAssociationsToHonor() {
        return this.typeAssociationsToHonor;
    }
    
    public void setTypeAssociationsToHonor(List<TypeAssociationToHonor> typeAssociationsToHonor) {
        // Null is rejected; the supplied list is kept by reference.
        Check.checkNotNull(typeAssociationsToHonor);
        
        this.typeAssociationsToHonor = typeAssociationsToHonor;
    }
    
    public void addTypeAssociationToHonor(TypeAssociationToHonor typeAssociationToHonor) {
        Check.checkNotNull(typeAssociationToHonor, "typeAssociationToHonor cannot be null");
        
        if (this.typeAssociationsToHonor == null) {
            this.typeAssociationsToHonor = new ArrayList<TypeAssociationToHonor>();
        }
        
        this.typeAssociationsToHonor.add(typeAssociationToHonor);
    }
    
    public boolean isAutoNameChildren() {
        return this.autoNameChildren;
    }
    
    public void setAutoNameChildren(boolean autoNameChildren) {
        this.autoNameChildren = autoNameChildren;
    }
    
    public Map<Id, String> getNameOverrides() {
        if (this.nameOverrides == null) {
            // Replaces a null map with a new empty HashMap, including one stored by
            // setNameOverrides(null), and later calls keep returning that same map.
            this.nameOverrides = new HashMap<Id,String>();
        }
        return this.nameOverrides;        
    }
    
    public void setNameOverrides(Map<Id, String> nameOverrides) {
        this.nameOverrides = nameOverrides;
    }
}
