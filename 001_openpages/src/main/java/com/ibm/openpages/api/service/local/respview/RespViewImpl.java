package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IRespView;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewFilterRules;
import com.ibm.openpages.api.respview.IRespViewGuidance;
import com.ibm.openpages.api.respview.IRespViewHeader;
import com.ibm.openpages.api.respview.IRespViewRuleCondition;
import com.ibm.openpages.api.respview.IRespViewSection;
import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.aurora.service.persistence.store.RespView_;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.IObjectOrder;
import com.openpages.sdk.metadata.MetadataCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Implementation for {@link IRespView}
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RespViewImpl extends RespViewContainerImpl implements IRespView, IObjectOrder  {
	private static final long serialVersionUID = 4259187272403263990L;
	// Constants
	public static final String PROP_SECTIONS = "sections";
	public static final String PROP_RULE_ORDER = "ruleOrder";
	public static final String PROP_RULE_CONDITION = "ruleCondition";
	public static final String PROP_DEFAULT_FILTER_RULES = "defaultFilterRules";
	static final String VIEW_I18N_KEY_PREFIX = "respview.label.";
	
	// Properties
	String objectTypeName;
	String objectTypeLabel;
	String objectTypePluralLabel;
	Integer ruleOrder; //note: using an Integer wrapper class so that null is valid
	Boolean isStrippedRespView = null; //note: using Boolean wrapper so that null is valid
	@JsonDeserialize(as=RespViewRuleConditionImpl.class)
	IRespViewRuleCondition ruleCondition;
	
	@JsonDeserialize(as=RespViewHeaderImpl.class)
	private IRespViewHeader header;
	@JsonDeserialize(contentAs=RespViewSectionImpl.class)
	private List<IRespViewSection> sections;
	@JsonDeserialize(as=RespViewGuidanceImpl.class)
	private IRespViewGuidance guidance;
	@JsonDeserialize(as=RespViewFilterRulesImpl.class)
	private IRespViewFilterRules defaultFilterRules;
	
	//
	// Constructors
	//
	public RespViewImpl() {
		//Initializing header/guidance here to ensure they're not null
		this.header = new RespViewHeaderImpl();
		this.guidance = new RespViewGuidanceImpl();
	}

	public RespViewImpl(Id respViewId) {
		this();
		// respViewId must not be null.
		id = respViewId.toString();
	}

	/**
	 * Creates an initialized instance of this API resource.
	 * 
	 * @param factory the service factory
	 * @param session the implementation session
	 * @param type the {@link ITypeDefinition} this RespView is for, must not be null
	 * @param viewType the {@link RespViewType} of this view
	 * @param name the name of this RespView, must not be null
	 * @throws Exception if this resource cannot be initialized
	 */
	public RespViewImpl(IServiceFactory factory, OpenpagesSession session,
				ITypeDefinition type, RespViewType viewType, String name )
		  	throws Exception {
		this();
		this.objectTypeName = type.getName();
		this.viewType = viewType.toString();
		this.name = name;
		// This runs last so the visitor sees the type name, view type and name already set. A null
		// type or view type throws NullPointerException before it runs.
		this.accept(new InitializeVisitor(factory, session));
	}

	/**copy constructor*/
	public RespViewImpl(RespViewImpl src) {
		super(src);
		initializeSubClassMembers(src);
	}
	
	/**copy constructor with data from 2 views. Used to create a full view based on a stripped (baseView) and another
	 * with the content (contentView)*/
	public RespViewImpl(IServiceFactory factory, OpenpagesSession session, RespViewImpl baseView, RespViewImpl contentView) {
		super(baseView);
		initializeSubClassMembers(contentView);
		//and take in some info from the base view
		this.isStrippedRespView = baseView.isStrippedRespView;
		this.ruleOrder = baseView.ruleOrder;
		// The base view's stripped flag, rule order and rule condition replace the ones just
		// copied from the content view. This must stay after initializeSubClassMembers, or the
		// content view's values would win.
		this.ruleCondition = baseView.ruleCondition!=null ? new RespViewRuleConditionImpl((RespViewRuleConditionImpl)baseView.ruleCondition) :null;
		//now call initialize to have this new RespView have fields/sections added when necessary
		this.accept(new InitializeVisitor(factory, session));
	}

	//
	// Methods
	//
	private void initializeSubClassMembers(RespViewImpl src) {
		//copy from src
		this.objectTypeName = src.objectTypeName;
		this.objectTypeLabel = src.objectTypeLabel;
		this.objectTypePluralLabel = src.objectTypePluralLabel;
		this.ruleOrder = src.ruleOrder;
		this.isStrippedRespView = src.isStrippedRespView;
		// Parts are deep-copied through their copy constructors, so each must be the matching Impl
		// class.
		this.ruleCondition = src.ruleCondition!=null ? new RespViewRuleConditionImpl((RespViewRuleConditionImpl)src.ruleCondition) :null;
		this.defaultFilterRules = src.defaultFilterRules!=null ? new RespViewFilterRulesImpl((RespViewFilterRulesImpl)src.defaultFilterRules): null;
		// Note: ensure that header/guidance are not null
		this.header = src.header!=null ?new RespViewHeaderImpl((RespViewHeaderImpl) src.header): new RespViewHeaderImpl();
		this.guidance = src.guidance!=null ? new RespViewGuidanceImpl((RespViewGuidanceImpl)src.guidance): new RespViewGuidanceImpl();
		// Null sections stay null in the copy; an empty list stays an empty list.
		if(src.sections!=null){
			this.sections = new ArrayList<IRespViewSection>(src.sections.size());
			for(IRespViewSection sec: src.sections)
				this.sections.add(new RespViewSectionImpl((RespViewSectionImpl)sec));
		}
	}

	@Override
	public ITypeDefinition getTypeDefinition(){
		return ms.getType(objectTypeName);
	}
	
	@Override
	public IRespViewHeader getHeader() {
		return this.header;
	}

	@Override
	public List<IRespViewSection> getSections() {
		// This is a read-only view of the live list. It is null when the view is stripped or has
		// no sections.
		return sections!=null ?Collections.unmodifiableList(sections): null;
	}

	@Override
	public IRespViewGuidance getGuidance() {
		return this.guidance;	
	}

	public void stripNonTopLevelContent(){
		// Stripping nulls the content that the constructors keep non-null. accept,
		// getFieldsBySystemName and getSections all allow for the null, but getHeader and
		// getGuidance then return null.
		guidance = null;
		sections = null;
		header = null;
		isStrippedRespView = true;
	}
	

	/**simply pulls in the 3 main content propertied: guidance, sections and header from the provided RespView*/
	public void unstripTopLevelContent(RespViewImpl unstrippedView) {
		// These are shared references, not copies. Later edits to the sections list or header
		// through either view show up in both.
		guidance = unstrippedView.guidance;
		sections = unstrippedView.sections;
		header = unstrippedView.header;
		isStrippedRespView = false;
	}
	
	@Override
	public void setSections(List<IRespViewSection> sections) {
		this.propertyChanged(PROP_SECTIONS);
		// The list is copied, so the caller's later changes do not affect the view. A null list
		// throws NullPointerException.
		this.sections = new ArrayList<>(sections);
	}

	@Override
	public int getRuleOrder() {
		// -1 stands for "no rule order", the same default getObjectOrder uses.
		int order = -1;
		if (ruleOrder!=null) order = ruleOrder;
		return order;
	}

	@Override
	public void setRuleOrder(int ruleOrder) {
		this.propertyChanged(PROP_RULE_ORDER);
		this.ruleOrder = ruleOrder;
	}

	@Override
	public IRespViewRuleCondition getRuleCondition() {
		return ruleCondition;
	}

	@Override
	public void setRuleCondition(IRespViewRuleCondition ruleCondition) {
		this.propertyChanged(PROP_RULE_CONDITION);
		this.ruleCondition = ruleCondition;
	}

	@Override
	public void accept(AbstractRespViewNodeVisitor visitor) {
		
		// Parts are visited in a fixed order: header, sections, guidance, rule condition, default
		// filter rules. isDone is checked before each part and between sections.
		visitor.preVisitView(this);
		
		if (this.header != null && !visitor.isDone()) {
			((RespViewHeaderImpl)this.header).accept(visitor);
		}

		if (this.sections != null && !visitor.isDone()) {
			for (IRespViewSection section : this.sections) {
				if (visitor.isDone()) {
					break;
				}
				((RespViewSectionImpl)section).accept(visitor);
			}
		}

		if (this.guidance != null && !visitor.isDone()) {
			((RespViewGuidanceImpl)this.guidance).accept(visitor);
		}
		
		if (this.ruleCondition != null && !visitor.isDone()) {
			((RespViewRuleConditionImpl)this.ruleCondition).accept(visitor);
		}
		if (this.defaultFilterRules != null && !visitor.isDone()) {
			((RespViewFilterRulesImpl)this.defaultFilterRules).accept(visitor);
		}
		
		// visitView is always called, even when the visitor reported done part way through. Only
		// the child parts are skipped.
		visitor.visitView(this);		
	}
	
	//
	// Overrides
	//
	@Override	
	public boolean isChanged(String propertyName) {
		boolean changed = false;
		//Some properties that were modified in the ON might NOT have been modified in the API layer, so
		//  let's check some hints in the change map:
		// -- propertyChangeMap key: "viewAttributes" indicates that attributes on the ON view improperties have been changed
		// -- propertyChangeMap key: "sysViewAttributes" indicates that attributes on the ON view sys improperties have been changed
		final boolean attrChanged = getChangedProperties().contains("viewAttributes");
		final boolean sysAttrChanged = getChangedProperties().contains("sysViewAttributes");
		switch(propertyName){
		case PROP_SECTIONS:
			//check if any of the views sections have changed
			final PropertyChangeVisitor visitor = new PropertyChangeVisitor(PropertyChangeVisitor.VisitorType.HAS_VIEWCONTENT_CHANGES);
			this.accept(visitor);
			changed = visitor.hasChanges();
			break;
		case PROP_RULE_ORDER:
			// Rule order counts as changed on either hint, but rule condition only on
			// viewAttributes.
			changed = attrChanged || sysAttrChanged;
			break;
		case PROP_RULE_CONDITION:
			changed = attrChanged;
			break;
		default:
			break;
		}
		
		// The superclass is still consulted, so a setter-recorded change is reported even when no
		// hint is set.
		return changed || super.isChanged(propertyName);
	} 
	
	/**
	 * Getter for the ObjectName
	 * @return the object type name
	 */
	public String getObjectTypeName() {
		return objectTypeName;
	}
	
	/**
	 * Getter
	 * @return Object type label
	 */
	public String getObjectTypeLabel() {
		return this.objectTypeLabel;
	}

	
	/**
	 * Initializes the superclass properties and the following properties with values from src:
	 * 		ruleOrder
	 * 	    objectTypeName
	 * 	    isStrippedRespView
	 * 
	 * @param src the view to copy from
	 */
	public void initialize( RespViewImpl src ) {
		super.initialize(src);
		// The setter is used, so the copied order is marked changed. A null source order leaves
		// this view's order untouched.
		if (src.ruleOrder!=null)
			this.setRuleOrder(src.ruleOrder);
		this.objectTypeName = src.objectTypeName;
		this.isStrippedRespView = src.isStrippedRespView;
	}

	@Override
	public void initialize(RespView_ viewPO, RespViewState viewState) throws JsonParseException, JsonMappingException, IOException {
		super.initialize(viewPO, viewState);
		this.ruleOrder = viewPO.getViewRuleOrder();
		this.ruleCondition = RespViewUtil.po2Api(viewPO.getViewRuleContent(), viewPO.getAssetTypeId(), null, null);
		this.objectTypeName = MetadataCache.getContentType(viewPO.getAssetTypeId()).getName();
		// The fields above are set directly, but super.initialize may record changes. Clearing
		// them keeps a freshly loaded view from reporting edits.
		this.clearPropertyChanges();
	}
	
	public void initializeWithWFOverrides(IServiceFactory factory, OpenpagesSession session, IRespViewGuidance guidanceOverride,
											List<IRespViewSection> sectionOverrides, List<IRespViewField> fieldOverrides 
										) throws Exception {
		this.accept( new WFViewOverrideVisitor(factory, session, guidanceOverride, sectionOverrides, fieldOverrides) );		
	}

	public List<String> getRelatedObjectTypes(){
		CollectObjectTypesVisitor visitor = new CollectObjectTypesVisitor();
		this.accept(visitor);
		return visitor.getObjectTypes();
	}

	public int compareTo(Object o) {
		RespViewImpl other = (RespViewImpl)o;
		// Views with no rule order compare as -1, so they sort before any view with order 0 or
		// more. A non-RespViewImpl argument throws ClassCastException.
		return Integer.compare(this.getObjectOrder(), other.getObjectOrder());
	}

	public int getObjectOrder() {
		return this.ruleOrder!=null ? this.ruleOrder: -1;
	}

	public void setObjectOrder(int order) {
		// Unlike setRuleOrder, this does not call propertyChanged, so the new order is not
		// reported by isChanged.
		ruleOrder = order;
	}


	public Boolean getIsStrippedRespView() {
		// A null flag is treated as not stripped.
		return isStrippedRespView != null && isStrippedRespView;
	}
	
	/**retrieves a list of main view fields indexed by their system names. guidance, header and section fields are included in the list
	 *  (direct child fields of section groups, tab groups and combo fields are included as well)*/
	public Map<String,RespViewFieldImpl> getFieldsBySystemName(){
		// Later puts overwrite earlier ones with the same system name. Guidance fields win over
		// section fields, and section fields win over the header. Only one level of group, tab
		// group or combo children is included.
		Map<String,RespViewFieldImpl> map = new HashMap<String, RespViewFieldImpl>();
		RespViewFieldImpl field = null;
		if( this.header!=null && this.header.getFields()!=null) {
			for( IRespViewField f: this.header.getFields()){
				field = (RespViewFieldImpl)f;
				map.put(field.getSystemName(), field);
			}
		}
		if(this.sections!=null){
			for(IRespViewSection section : this.sections){
				if(section.getFields()!=null)
					for(IRespViewField f: section.getFields()){	
						field = (RespViewFieldImpl)f;
						map.put(field.getSystemName(), field);
						if( RespViewFieldType.group.equals( field.getFieldType()) || 
								RespViewFieldType.tabGroup.equals( field.getFieldType()) ||
									RespViewFieldType.comboField.equals( field.getFieldType()) ) {
							List<IRespViewField> childFields = field.getFields();
							if(childFields!=null)
								for(IRespViewField childField: childFields){
									RespViewFieldImpl childFieldImpl = (RespViewFieldImpl) childField;
									map.put(childFieldImpl.getSystemName(), childFieldImpl);
								} 
						}

					}
			}
		}
		if(this.guidance!=null&& this.guidance.getFields()!=null) {
			for( IRespViewField f: this.guidance.getFields()){
				field = (RespViewFieldImpl)f;
				map.put(field.getSystemName(), field);
			}
		}
		return map;
	}
	
	/**recursively finds all object fields (of type fieldType.object) found in the section fields of the view<p>
	 * It does _not_ return object fields that are contained in other objects. 
	*/
	public List<RespViewFieldImpl> getObjectFields(){
		List<RespViewFieldImpl> objectFields = new ArrayList<RespViewFieldImpl>();
		if( this.sections!=null)
			for(IRespViewSection section: this.sections)
				objectFields.addAll( getObjectFields(section.getFields()) );
		return objectFields;
	}
	
	/**recursively finds all object fields (of type fieldType.object) found in the given list of fields  */
	private List<RespViewFieldImpl> getObjectFields(List<IRespViewField> fields){
		List<RespViewFieldImpl> objectFields = new ArrayList<RespViewFieldImpl>();

		// An empty or null list yields an empty list, never null.
		if(fields==null || fields.size()==0) 
			return objectFields;
		for(IRespViewField field: fields){
			final RespViewFieldType fieldType = field.getFieldType();
			// Object fields are not descended into, so objects nested inside objects are never
			// returned. Only containers are searched recursively.
			if( RespViewFieldType.object.equals(fieldType) ) 
				objectFields.add((RespViewFieldImpl)field);
			else if( fieldType.isObjectFieldContainer() )
				objectFields.addAll( getObjectFields(field.getFields() ) );
		}
		return	objectFields;
	}
	
	/**Searches for RespViewFields matching the provided field id or string*/
	static class FindFieldsByIdVisitor extends AbstractRespViewNodeVisitor  {
		/**if not null, search by the "id" app property*/
		String appId;
		/**if not null, search by Id*/
		Id Id;
		List<IRespViewField> fields;
		FindFieldsByIdVisitor(String appId){
			this.appId = appId;
		}
		FindFieldsByIdVisitor(Id Id){
			this.Id = Id;
		}
		/**
		 * Returning false means the walk visits every field, so every match is collected.
		 */
		@Override
		public boolean isDone() {
			//visit all fields, no matter what
			return false;
		}
		@Override
		public void visitField(RespViewFieldImpl field) {
			try{
			boolean match = false;
			// Only one criterion is set per visitor. The Id comparison needs a resolvable field
			// definition.
			if( this.Id!=null && field.getFieldDefinition()!=null && this.Id.equals(field.getFieldDefinition().getId())) match = true;
			else if( this.appId!=null && this.appId.equals(field.getAppProperty("id"))) match = true;
			if(match){
				if( this.fields==null) this.fields = new ArrayList<IRespViewField>();
				this.fields.add(field);
			}
			}catch(ObjectNotFoundException e){
				// fields whose definition cannot be found are skipped
			}
			
		}				
	}
	/**For the provided field id, retrieves all fields matching it (null if none match)*/
	public List<IRespViewField> getFieldsById( Id fieldId){
		FindFieldsByIdVisitor visitor = new FindFieldsByIdVisitor(fieldId);
		this.accept(visitor);
		// This is null, not an empty list, when no field matches.
		return visitor.fields;
	}

	@Override
	public IRespViewFilterRules getDefaultFilterRules() {
		return defaultFilterRules;
	}

	@Override
	public void setDefaultFilterRules(IRespViewFilterRules defaultFilterRules) {
		propertyChanged(PROP_DEFAULT_FILTER_RULES);
		// The argument is copied, so later changes to it do not reach this view. It must be a
		// RespViewFilterRulesImpl.
		this.defaultFilterRules = new RespViewFilterRulesImpl((RespViewFilterRulesImpl)defaultFilterRules);		
	}

	/**Finds and returns a matching section with the provided section name
	 * */
	public IRespViewSection getSectionByName(String name){
		IRespViewSection section = null;
		if( this.sections != null){
			// With duplicate section names, findAny gives no promise which one is returned. A null
			// name throws NullPointerException.
			Optional<IRespViewSection> result = this.sections.stream().filter(s-> name.equals(s.getName())).findAny();
			if( result.isPresent() ) section = result.get();
		}
		return section;
	}

}
