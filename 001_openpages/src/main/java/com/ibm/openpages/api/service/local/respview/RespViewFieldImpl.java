/*
 * Models one field node of a response view: an object field, a relationship, or a layout item such
 * as a group, tab group, help text or chart. Jackson reads and writes the node straight from its
 * fields, since field visibility is ANY, getters and setters are switched off, and nulls are left
 * out. The field kind is stored as two strings: `type`, which is "relationship" for every
 * relationship kind, and `relationshipType`. getFieldType turns them back into a
 * RespViewFieldType, and most other getters branch on its result. Display flags such as readonly,
 * columns or subDisplayType are kept in the inherited app properties rather than in fields. accept
 * walks child fields, then actions, then this node, for the visitor that the full constructor also
 * runs.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IDisplayTypeAttributes;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IRespViewAction;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewFieldRule;
import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.respview.SortDirection;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.metadata.DisplayTypeAttributesImpl;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NQueryDefinitionString;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.search.definition.QueryDefinitionCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class implementing naming hierarcy - fields and guidance
 * 
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY,getterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE,isGetterVisibility=JsonAutoDetect.Visibility.NONE)
public class RespViewFieldImpl extends RespViewGuidanceImpl implements IRespViewField {
	
	private static final long serialVersionUID = -5426410620718450081L;

    /**
     * Keys handed to propertyChanged by the setters below, before the matching field is assigned;
     * for example setName passes "name" and setRelationFilterId passes "relationFilterId".
     */
    private static final String PROP_FILTER_ID = "filterId";
    
    private static final String PROP_SORT_FIELD_NAME = "sortFieldName";
    
    private static final String PROP_BUNDLE = "bundle";
    
    private static final String PROP_NAME = "name";
    
    private static final String PROP_ENUM_VALUE_COLORS = "enumValueColors";
    
    private static final String PROP_NUMBER_RANGE_COLORS = "numberRangeColors";
    
    private static final String PROP_TYPE = "type";

	protected static final String PROP_RELATION_FILTER_ID = "relationFilterId";
	
	protected static final String PROP_RELATION_PATHS = "relationPaths";

	protected static final String PROP_PARENT_OBJECT_TYPE = "parentObjectTypeName";

        
    protected static final String PROP_SORT_FIELD = "sortField";
    
	protected static final String PROP_SORT_DIRECTION = "sortDirection";
    
	protected static final String PROP_RULES = "rules";

	protected static final String PROP_ML_MODELS = "mlModels";
	
	public static final String PROP_ACTIONS = "actions";
    
    /**
     * Values compared with the "subDisplayType" app property; in this class only "Tree" changes
     * behaviour, making both relation type lookups return null.
     */
    public static final String SUB_DISPLAY_TYPE_GRID = "Grid";

    public static final String SUB_DISPLAY_TYPE_TREE = "Tree";

    public static final String SUB_DISPLAY_TYPE_CHART = "Chart";

    public static final String SUB_DISPLAY_TYPE_COUNT = "Count";

    public static final String SUB_DISPLAY_TYPE_CARD = "Card";

    
    /**
     * App property keys checked by hasAppPropertiesToPersistToView, which returns true as soon as
     * any one of them is present on the field.
     */
    static final String[] APP_PROPS_TO_PERSIST_TO_VIEW = new String[] { "readonly", "required", 
    																	"hidden", "important",    
    																	"columns", "subDisplayType", 
                                                                        "chartType", "chartAttrs", 
                                                                        "palette", "summaryType", 
                                                                        "aggregationFieldName",
                                                                        "apiString",
                                                                        "bulkUpdateOnly",
                                                                        "bulkUpdateEnabled",
                                                                        "useMoreLess"
                                                                       };


    public static final int MAX_AI_MODELS_PER_FIELD = 5;

	
	/**
	 * Meaning depends on the field kind: the relationship name for relationships, the property
	 * part of the system name for object fields, and the caller's fieldName for help, group, tags
	 * and the other layout kinds.
	 */
	String name;

	/**
	 * Bundle part of an object field's system name; getFieldDefinition and getSystemName join it
	 * with name, and the constructor falls back to "System Fields" when the definition has no
	 * bundle.
	 */
	private String bundle;
	
	/**
	 * Serialized kind discriminator; null means an object field, because getFieldType falls
	 * through to object for null or unrecognised values.
	 */
	private String type;
	    
	/**
	 * Declared as the interface type but deserialized as RespViewActionImpl, which accept relies
	 * on when it casts each action.
	 */
	@JsonDeserialize(contentAs=RespViewActionImpl.class)
	private List<IRespViewAction> actions;

	/**
	 * Name of the related object type, resolved by getRelationTypeDefinition; set only for
	 * relationship kinds.
	 */
	String objectTypeName;

	String parentObjectTypeName;

	// id of the relation filter, stored as a string
	String filterId;

	// name of the relation filter
	String filterName;

	/**
	 * Label of the relation filter in the session's locale, filled in together with filterName by
	 * setRelationFilterId.
	 */
	String filterLabel;

	/**
	 * Name of the RespViewFieldType constant, read only when type is "relationship"; a name that
	 * is not a constant decodes to other.
	 */
	private String relationshipType;

	/**
	 * Held as a private copy and handed out only as an unmodifiable view.
	 */
	private List<String> relationshipPaths;

	/**
	 * getSortField uses this name only when sortFieldId is null, so a field whose sort was set
	 * through setSortFieldName alone is still resolved.
	 */
	String sortFieldName;

	String sortFieldId;

	/**
	 * Enum constant name of the SortDirection; getSortDirection calls valueOf on it, so a string
	 * that is not a constant name throws IllegalArgumentException.
	 */
	String sortDirection;
	
	String palette;
	
	Map<String, String> enumValueColors;
	
	/**
	 * Elements are deserialized as DisplayTypeAttributesImpl.NumberRangeItem, the same class
	 * createNumberRangeColor returns.
	 */
	@JsonDeserialize(contentAs=DisplayTypeAttributesImpl.NumberRangeItem.class)
	List<IDisplayTypeAttributes.INumberRangeColor> numberRangeColors;

	/**
	 * Deserialized as RespViewFieldRuleImpl elements; copied on set and exposed read-only.
	 */
	@JsonDeserialize(contentAs=RespViewFieldRuleImpl.class)
	private List<IRespViewFieldRule> rules;

	// names of the AI models assigned to the field
	@JsonDeserialize(contentAs=String.class)
	private List<String> mlModels;

	/**
	 * Used by Jackson, which needs a no-argument constructor; it then fills the fields directly
	 * through their ANY visibility.
	 */
	public RespViewFieldImpl() {}

	/**
	 * Builds a node from a field kind plus either a field definition (object fields) or a related
	 * type definition (relationships), then runs an InitializeVisitor over it. Kinds not named in
	 * the branches below that arrive without objectFieldDef keep a null name.
	 */
	public RespViewFieldImpl(IServiceFactory factory, OpenpagesSession session, RespViewFieldType type, IFieldDefinition objectFieldDef, ITypeDefinition relationObjectDef, String fieldName) throws Exception {
		if ( type.isRelationship() ) {
			// Relationship types are serialized with a `type` equal to `relationship`. We therefore
			// need to persist the relation type name in a separate field - `relationshipType`
			relationshipType = type.toString();
			// For example, type siblings stores relationshipType "siblings" and type
			// "relationship", and getFieldType later decodes that pair back to siblings.
			this.type = "relationship";
		}
		else if ( !RespViewFieldType.object.equals(type) ) {
			// The object kind leaves type null, which getFieldType reads as object, so object
			// fields carry no type in the JSON.
			this.type = type.toString();
		}			
		
		// Branches on the decoded kind instead of the parameter, so the choice follows exactly
		// what was stored; a relationship kind always decodes back through valueOf.
		if ( this.getFieldType().isRelationship() ) {			
			this.name = fieldName;
			if (relationObjectDef != null) {
				this.objectTypeName = relationObjectDef.getName();
			}
			// Sibling relationships carry no parent object type.
			if(RespViewFieldType.siblings == type) {
				this.parentObjectTypeName = null;
			}
		} else 
		{ 
			if (objectFieldDef != null){				
				// Helper splits the definition's system name into its property and bundle parts;
				// only the property part goes into name.
				this.name = Helper.getPropertyName(objectFieldDef.getName());
				this.bundle = Helper.getBundleName(objectFieldDef.getName());
				if (bundle == null) {
					this.bundle = "System Fields";
				}
			}else if ( this.getFieldType().equals(RespViewFieldType.help) ||
			        this.getFieldType().equals(RespViewFieldType.group) ||
			        this.getFieldType().equals(RespViewFieldType.comboField) ||
			        this.getFieldType().equals(RespViewFieldType.versions) ||
                    this.getFieldType().equals(RespViewFieldType.fileUploader) ||
                    this.getFieldType().equals(RespViewFieldType.referencedContent) ||
                    this.getFieldType().equals(RespViewFieldType.tabGroup)) {                
                // Layout kinds have no field definition, so the caller's fieldName becomes their
                // name.
                this.name = fieldName;				
			} else if (this.getFieldType().equals(RespViewFieldType.trendChartField)) {
			    this.name = fieldName;
			} else if(this.getFieldType().equals(RespViewFieldType.tags)) {
			    this.name = fieldName;
			}
		}
		// Runs last so that the visitor sees the final type and name; accept calls preVisitField
		// and visitField on this node in that order.
		accept(new InitializeVisitor(factory, session));		
	}
	
	/**
	 * Copy constructor: each list and map gets a new container, but the elements themselves, such
	 * as actions and rules, are shared with the source. Inherited state is copied by the super
	 * constructor.
	 */
	public RespViewFieldImpl(RespViewFieldImpl other) {
		super(other);
		this.name = other.name;
		this.bundle = other.bundle;
		if ( other.actions != null )
		this.actions = new ArrayList<IRespViewAction>(other.actions);
		this.filterId = other.filterId;
		this.filterLabel = other.filterLabel;
		this.filterName = other.filterName;
		this.objectTypeName = other.objectTypeName;
		this.parentObjectTypeName = other.parentObjectTypeName;
		if ( other.relationshipPaths != null )
			this.relationshipPaths = new ArrayList<String>(other.relationshipPaths);
		this.relationshipType = other.relationshipType;
		this.sortDirection = other.sortDirection;
		this.sortFieldId = other.sortFieldId;
		this.sortFieldName = other.sortFieldName;
		this.type = other.type;	
		this.palette = other.palette;
		if ( other.enumValueColors != null ){
			this.enumValueColors = new HashMap<String,String>(other.enumValueColors);
		}
		if ( other.numberRangeColors != null ){
			this.numberRangeColors = new ArrayList<IDisplayTypeAttributes.INumberRangeColor>(other.numberRangeColors);
		}
		if ( other.rules != null ){
			this.rules = new ArrayList<IRespViewFieldRule>(other.rules);
		}
	    if ( other.mlModels != null ){
	        this.mlModels = new ArrayList<String>(other.mlModels);
	    }

	}

	/**
	 * Decodes the stored type strings. For example, type "relationship" with relationshipType null
	 * makes valueOf throw, and the catch turns that into other. Only "tabGroup" is matched
	 * ignoring case; any other unknown string, or null, gives object.
	 */
	@Override
	public RespViewFieldType getFieldType() {
		RespViewFieldType fieldType = RespViewFieldType.object;		
		if ( "relationship".equals(this.type) ) {			
			try {
				fieldType = RespViewFieldType.valueOf(this.relationshipType);
			}catch ( Exception e) {
				fieldType = RespViewFieldType.other;
			}		
		}
		else if ( "group".equals(this.type) ) {
			fieldType = RespViewFieldType.group;
		}
		else if ( "comboField".equals(this.type) ) {
			fieldType = RespViewFieldType.comboField;
		}
		 else if ( "tabGroup".equalsIgnoreCase(this.type) ) {
	            fieldType = RespViewFieldType.tabGroup;
	        }
		else if ( "help".equals( this.type)) {
			fieldType = RespViewFieldType.help;
		}
		else if ( "versions".equals( this.type)) {
			fieldType = RespViewFieldType.versions;
		}
		else if ( "fileUploader".equals( this.type)) {
			fieldType = RespViewFieldType.fileUploader;
		}
		else if ( "referencedContent".equals( this.type)) {
			fieldType = RespViewFieldType.referencedContent;
		}
		else if ( "trendChartField".equals( this.type)) {
			fieldType = RespViewFieldType.trendChartField;
		}		
		else if ( "tags".equals( this.type)) {
			fieldType = RespViewFieldType.tags;
		}
		return fieldType;
	}
		
	/**
	 * Only object fields resolve to a definition; the name passed to ms.getField is the bundle and
	 * name joined by Helper, or the bare name when bundle is null.
	 */
	@Override
	public IFieldDefinition getFieldDefinition() {					
		return  RespViewFieldType.object.equals(this.getFieldType()) ? 
				ms.getField( this.bundle != null ? Helper.makeSystemName(this.bundle, this.name) : this.name) : null ;		
	}

	@Override
	public String getRelationshipName() {
		return this.getFieldType().isRelationship() ? this.name : null;
	}

	@Override
	public ITypeDefinition getRelationTypeDefinition() {
		RespViewFieldType fieldType = this.getFieldType();
		// Returns null for non-relationship kinds and for Tree sub display types, even when
		// objectTypeName is set.
		return fieldType.isRelationship() && !SUB_DISPLAY_TYPE_TREE.equals(this.getSubDisplayType()) ?  ms.getType(this.objectTypeName) : null;
	}

	@Override
	public ITypeDefinition getParentRelationTypeDefinition() {
		RespViewFieldType fieldType = this.getFieldType();
		return fieldType.isRelationship() && !SUB_DISPLAY_TYPE_TREE.equals(this.getSubDisplayType()) ?  ms.getType(this.parentObjectTypeName) : null;
	}

	/**
	 * The argument must be non-null, since its getName is called unchecked; propertyChanged runs
	 * first, so it is reached even if that call throws.
	 */
	@Override
	public void setParentRelationTypeDefinition(ITypeDefinition parentRelationTypeDefinition) {
		this.propertyChanged(PROP_PARENT_OBJECT_TYPE);
		this.parentObjectTypeName = parentRelationTypeDefinition.getName();
	}
	
	public String getParentObjectTypeName() {
		return this.parentObjectTypeName;
	}

	@Override
	public Id getRelationFilterId() {
		// Builds a new Id from the stored string on every call.
		return this.filterId != null ? new Id(this.filterId) : null;
	}

	/**
	 * A non-null id stores its string form, then fetches the query definition's name and its label
	 * in the session locale, or the default locale when the session has none. A failure in the
	 * label lookup is wrapped in OpenPagesException after filterId and filterName are already
	 * replaced, so filterLabel keeps its old value. A null id clears all three fields.
	 */
	@Override
	public void setRelationFilterId(Id filterId) {
		this.propertyChanged(PROP_RELATION_FILTER_ID);
		if ( filterId != null ) {
			this.filterId = filterId.toString();
			QueryDefinition qDef = QueryDefinitionCache.getQueryDefinition(Helper.convert(QueryDefinitionId.class, filterId));
			this.filterName = qDef.getName();
			try {
				OpenpagesLocale opUserLocale = session.getLocaleId() != null ? session.getI18NService().getLocale(session.getLocaleId()) : session.getI18NService().getDefaultLocale();			
				this.filterLabel = ((I18NQueryDefinitionString) I18NCache.getObjectString(qDef.getObjectId(), opUserLocale.getLocaleId())).getName();											
			}
			catch ( Exception e ) {
				throw new OpenPagesException(e);
			}
		}else {
		this.filterId = null;
		this.filterName = null;
		this.filterLabel = null;
		}
	}

	@Override
	public List<String> getRelationshipPaths() {
		// Returns a read-only view of the internal list, so later setRelationshipPaths calls
		// replace the list instead of changing what earlier callers hold.
		return this.relationshipPaths != null ? Collections.unmodifiableList(this.relationshipPaths) : null;
	}

	@Override
	public void setRelationshipPaths(List<String> relationPaths) {
		this.propertyChanged(PROP_RELATION_PATHS);
		// Copies the argument, so later changes to the caller's list do not reach this node.
		this.relationshipPaths = relationPaths != null ? new ArrayList<String>(relationPaths) : null;
	}



	
	/**
	 * Prefers the id over the name when both are stored; returns null only when neither is set.
	 */
	@Override
	public IFieldDefinition getSortField() {
		if ( this.sortFieldId == null && this.sortFieldName == null ) {
			return null;
		}
		else {
			if ( this.sortFieldId != null ) {
				return ms.getField(new Id(this.sortFieldId));
			}
			else {
				return ms.getField(this.sortFieldName);	
			}
		}
	}

	@Override
	public void setSortField(IFieldDefinition sortField) {
		this.propertyChanged(PROP_SORT_FIELD);
		if ( sortField != null ) {
			// Stores both id and name, so the field can be resolved through either one.
			this.sortFieldId = sortField.getId().toString();
			this.sortFieldName = sortField.getName();
		}else {
			this.sortFieldId = null;
			this.sortFieldName = null;
		}
	}

	@Override
	public SortDirection getSortDirection() {
		// Converts the stored name back with valueOf each time it is read.
		return this.sortDirection != null ? SortDirection.valueOf(this.sortDirection) : null;
	}

	@Override
	public void setSortDirection(SortDirection direction) {
		this.propertyChanged(PROP_SORT_DIRECTION);
		if ( direction != null ) {
			this.sortDirection = direction.toString();
		}else {
			this.sortDirection = null;
		}
	}

	@Override
	public List<IRespViewAction> getActions() {
		return this.actions != null ? Collections.unmodifiableList(this.actions) : null;
	}

	@Override
	public void setActions(List<IRespViewAction> actions) {
		this.propertyChanged(PROP_ACTIONS);
		// Stores a copy; accept walks this list and casts each element to RespViewActionImpl.
		this.actions = actions != null ? new ArrayList<IRespViewAction>(actions) : null;
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.propertyChanged(PROP_NAME);
		this.name = name;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.propertyChanged(PROP_BUNDLE);
		this.bundle = bundle;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public String getObjectTypeName() {
		return this.objectTypeName;
	}

	public String getFilterName() {
		return filterName;
	}

	/**
	 * @return the sortFieldName
	 */
	public String getSortFieldName() {
		return sortFieldName;
	}

	/**
	 * @param sortFieldName the sortFieldName to set
	 */
	public void setSortFieldName(String sortFieldName) {
		this.propertyChanged(PROP_SORT_FIELD_NAME);
		this.sortFieldName = sortFieldName;
	}

	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.propertyChanged(PROP_FILTER_ID);
		this.filterId = filterId;
	}
	
    /**
     * Kept in the inherited app properties under "id" rather than in a field of this class, as are
     * the label, type id and display flags that follow.
     */
    public String getId(){
        return this.getAndCastAppProperty("id", String.class);
    }
    public void setId(String id){
        this.setAppProperty("id", id);
    }
    
    public String getLabel() {
        return this.getAndCastAppProperty("label", String.class);
    }
    
    public void setLabel(String label){
        this.setAppProperty("label", label);
    }
        
    public void setPropertyTypeId(Long id){
        this.setAppProperty("propertyTypeId", id);    
    }
    public Long getPropertyTypeId(){
        return this.getAndCastAppProperty("propertyTypeId", Long.class);
    }
    
    public void setColumns(Integer nColumns){
        this.setAppProperty("columns", nColumns);
    }
    
    public Integer getColumns(){
        return this.getAndCastAppProperty("columns", Integer.class);
    }
    
    public Boolean isReadonly() {
        return this.getAndCastAppProperty("readonly", Boolean.class);
    }
    
    public void setReadonly(Boolean readonly){
    	this.setAppProperty("readonly", readonly);
    }
    
    public Boolean isRequired() {
        return this.getAndCastAppProperty("required", Boolean.class);
    }
    
    public void setRequired(Boolean required){
    	this.setAppProperty("required", required);
    }
    
    public Boolean isHidden() {
        return this.getAndCastAppProperty("hidden", Boolean.class);
    }
    
    /**
     * Takes a primitive boolean, so this setter can store true or false but never null, while the
     * getter may still return null when nothing was set.
     */
    public void setIsHidden(boolean isHidden){
        this.setAppProperty("hidden", isHidden);
    }
    public Boolean isImportant() {
        return this.getAndCastAppProperty("important", Boolean.class);
    }
    
    public void setIsImportant(boolean isImportant){
        this.setAppProperty("important", isImportant);
    }
    
    public String getDisplayType(){
        return this.getAndCastAppProperty("displayType", String.class);
    }
    
    public void setDisplayType(String displayType) {
        this.setAppProperty("displayType", displayType);
    }
    
    public String getSubDisplayType(){
        return this.getAndCastAppProperty("subDisplayType", String.class);
    }
    
    public void setSubDisplayType(String subDisplayType){
        this.setAppProperty("subDisplayType", subDisplayType);
    }
    
    /**
     * Nulls become empty strings before the join, so Helper.makeSystemName always receives two
     * non-null parts.
     */
    public String getSystemName(){
		return Helper.makeSystemName(this.getBundle() != null ? this.getBundle() : "",
				this.getName() != null ? this.getName() : "");
    }
    
    public void setProfileObjectTypeId(String profileObjectTypeId){
    	this.setAppProperty("profileObjectTypeId",profileObjectTypeId);
    }
    
    public void setProfileFieldId(String profileFieldId){
    	this.setAppProperty("profileFieldId", profileFieldId);
    }
    
    @Override
	public List<IRespViewFieldRule> getRules() {
		return this.rules != null ? Collections.unmodifiableList(this.rules) : null;
	}

	@Override
	public void setRules(List<IRespViewFieldRule> rules) {
		this.propertyChanged(PROP_RULES);
		this.rules = rules != null ? new ArrayList<IRespViewFieldRule>(rules) : null;
	}
	/**
	 * Stores the raw discriminator without checking it; for example, setFieldType("relationship")
	 * with no relationshipType makes getFieldType return other.
	 */
	public void setFieldType(String type) {
		this.propertyChanged(PROP_TYPE);
		this.type = type;
	}
	
   /**
     *  If the visitor chooses to continue all child fields and actions (if applicable) are passed to the visitor followed 
     *  by this instance
     *   
     * @param visitor
     */
	@Override
	public void accept(AbstractRespViewNodeVisitor visitor) {
		// The segments stack holds the path from the root to the node being visited; the finally
		// block pops it even if a visit throws, keeping pushes and pops balanced.
		visitor.segments.push(this);
		try {			
			visitor.preVisitField(this);
			if ( this.getFields() != null )
			for (IRespViewField field : this.getFields() ) {
				if ( visitor.isDone() ) {
					break;
				}
				((RespViewFieldImpl) field).accept(visitor);
			}
			// Actions are skipped once the visitor reports done, yet visitField below still runs
			// for this node.
			if ( this.actions != null && !visitor.isDone() ) {
				for (IRespViewAction action : this.actions ) {
					if ( visitor.isDone() ) {
						break;
					}
					((RespViewActionImpl)action).accept(visitor);
				}
			}
			visitor.visitField(this);
		}finally {
			visitor.segments.pop();
		}
	}

	
	/**
	 * Stops at the first listed key that is present.
	 */
	public boolean hasAppPropertiesToPersistToView() { 
        boolean ret = false;
		for ( String key : APP_PROPS_TO_PERSIST_TO_VIEW ) {
			if ( this.hasAppProperty(key) ) {
				ret = true;
				break;
			}
		}	
		return ret;
	}

	@Override
	public String getPalette(){
		return this.palette;
	}
	
	@Override
	public void setPalette(String palette){		
		this.palette = palette;
	}
	
	@Override
	public Map<String, String> getEnumValueColors() {
		return this.enumValueColors != null ? Collections.unmodifiableMap(this.enumValueColors) : null;
	}

	@Override
	public void setEnumValueColors(Map<String, String> enumValueColors) {
		// propertyChanged runs before the copy, and a null argument clears the map.
		this.propertyChanged(PROP_ENUM_VALUE_COLORS);		
	    if (enumValueColors != null) {
			this.enumValueColors = new HashMap<String,String>(enumValueColors);
		} else {
			this.enumValueColors = null;
		}
	}

	@Override
	public List<IDisplayTypeAttributes.INumberRangeColor> getNumberRangeColors() {
		return this.numberRangeColors != null ? Collections.unmodifiableList(this.numberRangeColors) : null;
	}

	@Override
	public void setNumberRangeColors(List<IDisplayTypeAttributes.INumberRangeColor> numberRangeColors) {
		this.propertyChanged(PROP_NUMBER_RANGE_COLORS);		
	    if (numberRangeColors != null) {
			this.numberRangeColors = new ArrayList<IDisplayTypeAttributes.INumberRangeColor>(numberRangeColors);
	    } else {
			this.numberRangeColors = null;
		}
	}

	/**
	 * Bounds are compared only when both are given, so open ranges with a null bound pass. Equal
	 * bounds are allowed; bottom 10 with top 5 fails the check. The item is returned and not added
	 * to numberRangeColors.
	 */
	@Override
	public IDisplayTypeAttributes.INumberRangeColor createNumberRangeColor(final Double bottom, final Double top, final String color) {
		if (bottom != null && top != null){
			Check.checkArgument(bottom <= top, "The top value has to be equal or higher than bottom.");
		}
		return new DisplayTypeAttributesImpl.NumberRangeItem(bottom, top, color);
	}

	/**
	 * Widens to Double through Double.valueOf, so longs beyond 2^53 lose precision before the
	 * check.
	 */
	@Override
	public IDisplayTypeAttributes.INumberRangeColor createNumberRangeColor(Long bottom, Long top, String color) {
		// delegate to the Double variant
		return createNumberRangeColor(bottom != null ? Double.valueOf(bottom) : null,
				top != null ? Double.valueOf(top) : null, color);
	}

	@Override
	public Boolean isBulkUpdateOnly() {
		// Read from the "bulkUpdateOnly" app property, one of the keys
		// hasAppPropertiesToPersistToView looks for.
		return this.getAndCastAppProperty("bulkUpdateOnly", Boolean.class);
	}

	@Override	
	public void setIsBulkUpdateOnly(boolean isBulkUpdateOnly) {
		this.setAppProperty("bulkUpdateOnly", isBulkUpdateOnly);
	}

	/**
	 * @return whether a more/less view should be used for long values
	 */
	public Boolean isUseMoreLess() {
		return this.getAndCastAppProperty("useMoreLess", Boolean.class);
	}

	/**
	 * @param useMoreLess 
	 * 			set if more/less view should be used for long text
	 *
	 */
	public void setIsUseMoreLess(boolean useMoreLess) {
		this.setAppProperty("useMoreLess", useMoreLess);
	}
	
	@Override
	public Boolean isBulkUpdateEnabled() {
		return this.getAndCastAppProperty("bulkUpdateEnabled", Boolean.class);
	}

	@Override	
	public void setIsBulkUpdateEnabled(boolean isEnabled) {
		this.setAppProperty("bulkUpdateEnabled", isEnabled);
	}
	
	@Override
	public List<String> getMlModels() {
		// Returns a read-only view of the internal list, or null when no models are assigned.
		return this.mlModels != null ? Collections.unmodifiableList(this.mlModels) : null;
	}

	@Override
	public void setMlModels(List<String> mlModels) {
        this.propertyChanged(PROP_ML_MODELS);	    
	    // Stores a copy of the model names; a null argument clears them.
	    this.mlModels = mlModels != null ? new ArrayList<String>(mlModels) : null;
	}


}
