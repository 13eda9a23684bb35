/*
 * Holds the settings of one action in a response view: its type, launch mode, folder scope,
 * selection flags, filter rules and copy-recursive configuration. Every setter first records its
 * property name through propertyChanged, which throws on a read-only instance, so the change set
 * reflects what callers altered. accept walks the action and its filter rules with a visitor and
 * keeps the visitor's segment stack balanced. getCopyObjectOptions and setCopyObjectOptions
 * translate between two forms of the copy settings. The stored copy-recursive form names types and
 * uses short conflict strings, while the API CopyObjectOptions holds type definitions and ids.
 * Each type is resolved through the metadata service ms.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.application.CopyConflictBehavior;
import com.ibm.openpages.api.application.CopyObjectOptions;
import com.ibm.openpages.api.application.TypeAssociationToHonor;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.respview.IRespViewAction;
import com.ibm.openpages.api.respview.IRespViewFilterRules;
import com.ibm.openpages.api.respview.IRespViewSharedRelationshipFilter;
import com.ibm.openpages.api.respview.RespViewActionLaunchType;
import com.ibm.openpages.api.respview.RespViewActionType;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.sdk.OpenpagesSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class RespViewActionImpl extends RespViewBaseImpl implements IRespViewAction,Serializable {
    private static final long serialVersionUID = 4787953759132128364L;

    /**
     * Property names passed to propertyChanged; each setter records one so later code can tell
     * which settings were touched.
     */
    protected static final String PROP_ACTION_TYPE="actionType";
    
    protected static final String PROP_LAUNCH_TYPE="launchType";

    protected static final String PROP_FOLDER="folder";
    
    protected static final String PROP_FOLDER_DEPTH="folderDepth";
    
    protected static final String PROP_MULTI_SELECT="multiSelect";
    
    protected static final String PROP_PRIMARY_PARENT="primaryParent";
    
    protected static final String PROP_COPY_RECURSIVE="copyRecursive";

    protected static final String PROP_CLASSIFIER_FIELD_NAME="classifierFieldName";
    
    protected static final String PROP_FILTER_RULES="filterRules";

    protected static final String PROP_FILTER_NAME="filterName";
	
    protected static final String PROP_SHARED_RELATIONSHIP_PATHS="sharedRelationshipPaths";

    protected static final String PROP_ALLOW_END_USER_TO_MOD_FILTERS="allowEndUserToModFilters";
    /**
     * Package-visible and set only by the constructors shown here; there is no setter, so it never
     * enters the change set.
     */
    String name;
    
    /**
     * Stored as the raw string; getActionType converts it to the enum and yields null for a name
     * the enum lacks.
     */
    private String actionType;
    private RespViewActionLaunchType launchType;
    private String folder; 
    private Integer folderDepth;
    private Boolean multiSelect;
    private Boolean primaryParent;
    private String filterName;
    private RespViewFilterRulesImpl filterRules;
    private RespViewSharedRelFilterImpl sharedRelationshipFilter;
    /**
     * Starts as true on every new instance; getAllowEndUserToModFilters reads null as false.
     */
    private Boolean allowEndUserToModFilters = true;
    private RespViewCopyRecursiveImpl copyRecursive;
    private String classifierFieldName;

    /**
     * Stored string forms of the copy conflict behavior; the trailing comments name the enum each
     * one maps to in the two CopyObjectOptions conversions.
     */
    public static final String VIEW_CONFLICT_BEHAVIOR_CREATECOPYOF   = "copyof";	// CopyConflictBehavior.CREATECOPYOF	
    public static final String VIEW_CONFLICT_BEHAVIOR_USEEXISTING    = "existing";	// CopyConflictBehavior.USEEXISTING
    public static final String VIEW_CONFLICT_BEHAVIOR_ERROR          = "exception";	// CopyConflictBehavior.ERROR
    public static final String VIEW_CONFLICT_BEHAVIOR_OVERWRITE      = "overwrite";	// CopyConflictBehavior.OVERWRITE

    public RespViewActionImpl() {    		
    }

    public RespViewActionImpl(IServiceFactory factory, OpenpagesSession session, String name, RespViewActionType actionType) throws Exception {
    	this.name = name;
    	this.actionType = actionType.toString();
        // Name and action type are set before the InitializeVisitor runs so it sees them.
        // actionType must be non-null, or toString throws.
        accept(new InitializeVisitor(factory, session));    	
    }

    public RespViewActionImpl(RespViewActionImpl other) {
        super(other);
        this.name = other.name;
        this.actionType = other.actionType;
        this.launchType = other.launchType;
        this.folder = other.folder;
        this.folderDepth = other.folderDepth;
        this.multiSelect = other.multiSelect;
        this.primaryParent = other.primaryParent;
        // copyRecursive and the scalar values are shared with the source, while filterRules and
        // sharedRelationshipFilter are built as new copies.
        this.copyRecursive = other.copyRecursive;
        this.classifierFieldName = other.classifierFieldName;
        this.filterRules = new RespViewFilterRulesImpl(other.filterRules);
        this.filterName = other.filterName;
        this.sharedRelationshipFilter = new RespViewSharedRelFilterImpl(other.sharedRelationshipFilter);
        this.allowEndUserToModFilters = other.allowEndUserToModFilters;
    }

    protected void accept(AbstractRespViewNodeVisitor visitor) {
        // The push and the pop in finally keep visitor.segments balanced even when a visit method
        // throws, so the visitor's path stays correct for sibling nodes.
        visitor.segments.push(this);
        try {
            visitor.preVisitAction(this);
            // Filter rules are visited between the pre and post hooks, and are skipped once the
            // visitor reports it is done.
            if (filterRules != null && !visitor.isDone())
                 filterRules.accept(visitor);
            visitor.visitAction(this);
        } finally {
            visitor.segments.pop();
        }
    }    

    public RespViewActionType getActionType() {
        RespViewActionType type;
        try {
            type = (actionType != null) ? RespViewActionType.valueOf(actionType) : null;
        } catch (Exception ignore) {
            type = null;
        }
        return type;
    }
    
    public String getName() {
    	return this.name;
    }

    public String getFolder() {
    	return this.folder;
    }

    public Integer getFolderDepth() {
    	return this.folderDepth;
    }

    /**
     * @return the {@link RespViewCopyRecursiveImpl} that captures configuration of copy recursive objects.
     */
    public RespViewCopyRecursiveImpl getCopyRecursive() {
        return copyRecursive;
    }

    /**
     * @param copyRecursive is the {@link RespViewCopyRecursiveImpl}.
     */
    public void setCopyRecursive(RespViewCopyRecursiveImpl copyRecursive) {
        // The change is recorded before assigning, so on a read-only instance the exception leaves
        // the field untouched; the other setters follow the same order.
        propertyChanged(PROP_COPY_RECURSIVE);
        this.copyRecursive = copyRecursive;     
    }
    
    /**
     * This method derives a CopyObjectOptions object from this RespViewActionImpl object.
     * 
     * Note- the copyRecursive may be null, in which case null is returned.
     * 
     * @return the {@link CopyObjectOptions} derived from this action object
     */
    public CopyObjectOptions getCopyObjectOptions () {
        if (copyRecursive == null) {
            return null;
        }
        
        CopyObjectOptions options = new CopyObjectOptions();
        options.setAutoNameChildren(copyRecursive.isAutoNameChildren());
       
        String conflictValue = copyRecursive.getConflictBehavior();
        if (conflictValue == null) {
            // No stored behavior means OVERWRITE, as does any unrecognized string. Matching is
            // case sensitive, so "Existing" also gives OVERWRITE.
            options.setConflictBehavior(CopyConflictBehavior.OVERWRITE);
        }
	   	else if (conflictValue.equals(VIEW_CONFLICT_BEHAVIOR_CREATECOPYOF)) {
           options.setConflictBehavior(CopyConflictBehavior.CREATECOPYOF);
	   	}
	   	else if (conflictValue.equals(VIEW_CONFLICT_BEHAVIOR_USEEXISTING)) {
           options.setConflictBehavior(CopyConflictBehavior.USEEXISTING);
	   	}
	   	else if (conflictValue.equals(VIEW_CONFLICT_BEHAVIOR_ERROR)) {
           options.setConflictBehavior(CopyConflictBehavior.ERROR);
	   	}
        else {
           options.setConflictBehavior(CopyConflictBehavior.OVERWRITE);
        }

        List<String> types = copyRecursive.getTypes();
        if (types != null && types.size() > 0) {
            // Drops names the metadata service cannot resolve, whether it returns null or throws.
            // Each kept name is looked up a second time to get its definition. Example: types
            // ["A", "missing"] with only A defined yield a one-element list.
            options.setChildrenTypesToCopy(types.stream()
                .filter(name -> { 
                    try {
                        return ms.getType(name) != null;
                    } catch (Exception e) {
                        return false;
                    }
                })
                .map(name -> ms.getType(name))
                .collect(Collectors.toList()));
        }

     // Convert from view definition Association to API Association
        List<RespViewParentChildAssociation> associations = copyRecursive.getAssociations();
        // Each stored parent/child pair of type names is resolved to type ids and handed over as
        // associations the copy must honor.
        if (!associations.isEmpty()) {
            List<TypeAssociationToHonor> typeAssociationsToHonor = new ArrayList<>(associations.size());
            for (RespViewParentChildAssociation association : associations) {
                ITypeDefinition parentType = ms.getType(association.getParentTypeName());
                ITypeDefinition childType = ms.getType(association.getChildTypeName());
                typeAssociationsToHonor.add(new TypeAssociationToHonor(parentType.getId(), childType.getId()));    
            }
            options.setTypeAssociationsToHonor(typeAssociationsToHonor);
        }

        return options;
    }

    /**
     * This method sets data thats part of a CopyObjectOptions object onto this RespViewActionImpl object.
     * 
     * @param options is the CopyObjectOptions bean that is having it's data set onto this RespViewActionImpl
     * 
     */
    public void setCopyObjectOptions(CopyObjectOptions options) {
        
        CopyConflictBehavior conflictBehavior = options.getConflictBehavior();
        String conflictValue = null;
        // Reverse of the mapping in getCopyObjectOptions: a null or unmatched behavior is stored
        // as "overwrite", so OVERWRITE and null both round-trip to that string.
        if (conflictBehavior == null) {
        	conflictValue = VIEW_CONFLICT_BEHAVIOR_OVERWRITE;
        }
        else if (conflictBehavior == CopyConflictBehavior.CREATECOPYOF) {
        	conflictValue = VIEW_CONFLICT_BEHAVIOR_CREATECOPYOF;
        }
        else if (conflictBehavior == CopyConflictBehavior.USEEXISTING) {
        	conflictValue = VIEW_CONFLICT_BEHAVIOR_USEEXISTING;
        }
        else if (conflictBehavior == CopyConflictBehavior.ERROR) {
        	conflictValue = VIEW_CONFLICT_BEHAVIOR_ERROR;
        }
        else {
        	conflictValue = VIEW_CONFLICT_BEHAVIOR_OVERWRITE;
        }

        // Stays null when the options name no child types, instead of becoming an empty list.
        List<String> typeNames = null;
        List<ITypeDefinition> children = options.getChildrenTypesToCopy();
        if (children != null && children.size() > 0) {
            typeNames = children.stream()
               .map(typeDef -> typeDef.getName())
               .collect(Collectors.toList());
        }
        
        List<TypeAssociationToHonor> associations = options.getTypeAssociationsToHonor();
        // Type ids are mapped back to names through ms, because the stored form refers to types by
        // name.
        List<RespViewParentChildAssociation> parentChildAssociations = new ArrayList<>(associations.size());
        for (TypeAssociationToHonor association : associations) {
            ITypeDefinition parentType = ms.getType(association.getParentTypeId());
            ITypeDefinition childType = ms.getType(association.getChildTypeId());
            parentChildAssociations.add(new RespViewParentChildAssociation(parentType.getName(), childType.getName()));
        }

        // Goes through setCopyRecursive, so the change is recorded and the read-only check
        // applies.
        setCopyRecursive(new RespViewCopyRecursiveImpl(options.isAutoNameChildren(), conflictValue, typeNames, parentChildAssociations));
    }
    
    public Boolean isMultiSelect() {
        // A null flag reads as false, so callers never see null.
        return (this.multiSelect != null) && (this.multiSelect);
    }

    @Deprecated
    public Boolean isPrimaryParent() {
        return (this.primaryParent != null) && (this.primaryParent);
    }

    public Boolean getAllowEndUserToModFilters() {
        // Null reads as false even though a new instance starts as true.
        return (this.allowEndUserToModFilters != null) && allowEndUserToModFilters;
    }

    /**
     * @param allowEndUserToModFilters is the new flag.
     */
    public void setAllowEndUserToModFilters(Boolean allowEndUserToModFilters) {
        propertyChanged(PROP_ALLOW_END_USER_TO_MOD_FILTERS);
        this.allowEndUserToModFilters = allowEndUserToModFilters;
    }

    public void setFolder(String folder) {
       propertyChanged(PROP_FOLDER);
    	this.folder = folder;
    }

    public void setFolderDepth(Integer folderDepth) {
        propertyChanged(PROP_FOLDER_DEPTH);
    	this.folderDepth = folderDepth;
    }

    public void setMultiSelect(Boolean multiSelect) {
        propertyChanged(PROP_MULTI_SELECT);
    	this.multiSelect = multiSelect;
    }
    
    public String getClassifierFieldName() {
        return this.classifierFieldName;
    }

    public void setClassifierFieldName(String classifierFieldName) {
        propertyChanged(PROP_CLASSIFIER_FIELD_NAME);
        this.classifierFieldName = classifierFieldName;
    }
     
    public IRespViewFilterRules getFilterRules() {
    	return this.filterRules;
    }
    
    public void setFilterRules(IRespViewFilterRules filterRules) {
        propertyChanged(PROP_FILTER_RULES);
    	// Copies the given rules, so later edits to the caller's object do not reach this action.
    	// The argument must be a RespViewFilterRulesImpl, or the cast throws ClassCastException.
    	this.filterRules = new RespViewFilterRulesImpl((RespViewFilterRulesImpl)filterRules); // clone
    }

    /**
     * Returns the shared relationship filter; the getter's name matches the
     * PROP_SHARED_RELATIONSHIP_PATHS key that the setter records.
     */
    public IRespViewSharedRelationshipFilter getSharedRelationshipPaths() {
        return this.sharedRelationshipFilter;
    }
    
    public void setSharedRelationshipFilter(IRespViewSharedRelationshipFilter sharedRelationshipFilter) {
       propertyChanged(PROP_SHARED_RELATIONSHIP_PATHS);
       // Same copy-on-set rule as setFilterRules: the argument must be a
       // RespViewSharedRelFilterImpl, and a fresh copy is stored.
       this.sharedRelationshipFilter = new RespViewSharedRelFilterImpl((RespViewSharedRelFilterImpl)sharedRelationshipFilter);
    }

    @Deprecated
    public void setPrimaryParent(Boolean primaryParent) {
        propertyChanged(PROP_PRIMARY_PARENT);
    	this.primaryParent = primaryParent;
    }
    
    /**
     * Accepts any string without checking it against RespViewActionType, so getActionType may
     * later return null for it.
     */
    public void setActionType(String actionType) {
    	propertyChanged(PROP_ACTION_TYPE);
    	this.actionType = actionType;
    }

    public RespViewActionLaunchType getLaunchType() {
    	return this.launchType;
    }
    
    public void setLaunchType(RespViewActionLaunchType launchType) {
       	propertyChanged(PROP_LAUNCH_TYPE);
    	this.launchType = launchType;
    }

    public String getFilterName() {
      	return this.filterName;
    }
    
    public void setFilterName(String filterName) {
       	propertyChanged(PROP_FILTER_NAME);
       	this.filterName = filterName;
    }

}
