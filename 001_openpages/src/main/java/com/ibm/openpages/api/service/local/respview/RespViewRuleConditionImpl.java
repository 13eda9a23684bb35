/*
 * Holds one node of a tree of rule conditions, keeping its type and logical operator as strings so
 * that Jackson reads and writes it through its fields. A "conditions" node combines child nodes
 * under a logical operator, and the other types test a field, object profiles or parent types
 * against a list of values. accept walks the tree depth first, calling preVisit on a node before
 * its children and visit after them. validate and getFieldDefinition use the transient service
 * handles, so those must be set first, and the copy constructor shares them with the source node.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.respview.IRespViewRuleCondition;
import com.ibm.openpages.api.respview.RespViewRuleConditionType;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.DisplayType;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonInclude(value = Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility= Visibility.NONE, isGetterVisibility=Visibility.NONE)
public class RespViewRuleConditionImpl
	implements IRespViewRuleCondition, Serializable, AbstractRespViewNodeVisitor.IRespViewNode
{
	private static final long serialVersionUID = 8351410427201317259L;
	
	/**
	 * A value in a "users" condition that validate skips instead of looking it up as a user.
	 */
	public static final String END_USER = "END_USER";
	
	/**
	 * Enum name of the condition type; getType parses it and yields null for an unknown name.
	 */
	private String conditionType;
	/**
	 * Written in lower case by setLogicalOperator and upper-cased again when getLogicalOperator
	 * parses it.
	 */
	private String logicalOp;
	private String field;
	private List<String> values;
	private Boolean invertMatch;
	/**
	 * Makes Jackson build each child as this class, which accept, validate and the copy
	 * constructor rely on when they cast.
	 */
	@JsonDeserialize(contentAs=RespViewRuleConditionImpl.class)
	private List<IRespViewRuleCondition> conditions;

	/**
	 * These handles are transient and ignored by Jackson, so they are null after either Java or
	 * JSON deserialization.
	 */
	@JsonIgnore
	transient IMetaDataService ms;
	@JsonIgnore
	transient ISecurityService ss;
	@JsonIgnore
	transient IConfigurationService cs;
	@JsonIgnore
	transient OpenpagesSession session;
	@JsonIgnore
	transient ITypeDefinition typeDef;
	
	
	public RespViewRuleConditionImpl() { }
	
	
	/**
	 * Stores the type name and then runs an InitializeVisitor over this node. At that point the
	 * node has no children, so only this node is visited, and field is still unset.
	 * Field-condition types must name a field, and only its name is kept; every other type must
	 * pass null.
	 */
	public RespViewRuleConditionImpl( RespViewRuleConditionType type, IServiceFactory serviceFactory, OpenpagesSession session, ITypeDefinition typeDefinition, IFieldDefinition fieldDefinition )
	{
		Check.checkNotNull( type, "Input RespViewRuleConditionType cannot be null." );
		conditionType = type.toString();
		accept( new InitializeVisitor( serviceFactory, session, typeDefinition) );
		if ( type.isFieldCondition() ) {
			Check.checkNotNull( fieldDefinition, "Input field definition cannot be null." );
			this.field = fieldDefinition.getName();
		} else {
			Check.checkArgument( fieldDefinition == null, "Field definition is only available to the condition type : \"enumerated\", \"users\", \"groups\" or \"inGroup\"" );
		}
	}

	/**
	 * Copies the values list and, recursively, every child condition, so the copy can be edited
	 * apart from the source. The service handles are shared between the two.
	 */
	public RespViewRuleConditionImpl( RespViewRuleConditionImpl other )
	{
		conditionType = other.conditionType;
		logicalOp = other.logicalOp;
		field = other.field;
		values = other.values != null ? new ArrayList<>( other.values ) : null;
		invertMatch = other.invertMatch;
		// Setup facilities
		ms = other.ms;
		ss = other.ss;
		cs = other.cs;
		session = other.session;
		typeDef = other.typeDef;
		// Now the conditions
		if ( other.conditions != null ) {
			conditions = new ArrayList<IRespViewRuleCondition>();
			for ( IRespViewRuleCondition cond : other.conditions ) {
				// The cast requires every child to be a RespViewRuleConditionImpl.
				conditions.add( new RespViewRuleConditionImpl( (RespViewRuleConditionImpl) cond ) );
			}
		}
	}
	
	@Override
	public IRespViewRuleCondition cloneCondition()
	{
		return new RespViewRuleConditionImpl( this );
	}
	
	// Package level getters
	
	OpenpagesSession getSession() {
		return session;
	}

	ITypeDefinition getTypeDefinition() {
		return typeDef;
	}

	ISecurityService getSecurityService() {
		return ss;
	}
	
	protected void accept( AbstractRespViewNodeVisitor visitor )
	{
		// Pushed before any visit and popped in finally, so the visitor's segment stack stays
		// balanced even when a visit throws.
		visitor.segments.push( this );
		try {
			visitor.preVisitRuleCondition( this );
			if ( conditions != null ) {
				for ( IRespViewRuleCondition cond : conditions ) {
					((RespViewRuleConditionImpl) cond).accept( visitor );
				}
			}
			visitor.visitRuleCondition( this );
		} finally {
			visitor.segments.pop();
		}
	}
	
	@Override
	public String getName()
	{
		// For example, type users gives "rule.users", and an unparsable type gives "rule.null".
		return "rule." + getType();
	}
	
	
	/**
	 * Throws at the first broken rule. session is dereferenced before the switch, so it must be
	 * set even for types that make no service call.
	 */
	public void validate() throws OpenpagesSessionException, OpenpagesServiceException
	{
		RespViewRuleConditionType type = getType();
		Check.checkNotNull( type, "Type cannot be null");
		// Resolved before the switch; it is null when no field is stored or the type is not a
		// field condition.
		IFieldDefinition fieldDef = getFieldDefinition();
		DisplayType dt = null;
		AdminService as = session.getAdminService();
		switch (type) {
		// The raw field, values and invertMatch must all be unset, the operator must parse, and
		// each child is validated in turn, depth first.
		case conditions:
			Check.checkArgument( field == null, "Field definition has to be null for \"conditions\" type" );
			Check.checkArgument( values == null, "Values have to be null for \"conditions\" type" );
			Check.checkArgument( invertMatch == null, "Invert-Match have to be null for \"conditions\" type" );
			Check.checkNotNull( getLogicalOperator(), "Logical operatoner cannot be null for \"conditions\" type" );
			Check.checkNotNull( conditions, "Conditions cannot be null for \"conditions\" type" );
			for ( IRespViewRuleCondition c : conditions ) {
				((RespViewRuleConditionImpl) c).validate();
			}
			break;
		case enumerated:
			validateFieldCondition();
			DataType dataType = fieldDef.getDataType();
			Check.checkArgument( DataType.ENUM_TYPE.equals(dataType) || DataType.MULTI_VALUE_ENUM.equals(dataType),
					"The data type of specified field \"" + fieldDef.getName() + "\" is not enumerated string" );
			// Null values skip the check; otherwise each value must exist as an enum value of the
			// field.
			if ( values != null ) {
				for ( String value : values ) {
					Check.checkNotNull(fieldDef.getEnumValue(value), "The enumerated string value does not exist : " + value);
				}
			}
			break;
		case users:
			validateFieldCondition();
			Check.checkArgument( fieldDef.getDataType().equals( DataType.STRING_TYPE ),
					"The data type of specified field \"" + fieldDef.getName() + "\" is not simple string" );
			// Looks up the field's display type in the object profile cache by the type id and
			// field id, converted to SDK ids. Its name must be one of the user-capable selectors.
			dt = as.getDisplayType( ObjectProfileCache.getDisplayType( Helper.convert( ContentTypeId.class, typeDef.getId() ),
					Helper.convert( PropertyTypeId.class, fieldDef.getId() )).getDisplayTypeId() );
			Check.checkArgument( "User Dropdown".equals(dt.getName()) || "User/Group Selector".equals(dt.getName()) || "User Selector".equals(dt.getName()) || "Multi Valued User/Group Selector".equals(dt.getName()) || "Multi Valued User Selector".equals(dt.getName()),
					"The display type of specified field \"" + fieldDef.getName() + "\" does not support users" );
			if ( values != null ) {
				for ( String value : values ) {
					// END_USER is not a real user name, so it is not looked up.
					if ( value.equals(RespViewRuleConditionImpl.END_USER) ) {
						continue;
					}
					// A missing user is reported as an IllegalStateException that names the value.
					try {
						ss.getUser(value);
					} catch ( ObjectNotFoundException onfe ) {
						throw new com.ibm.openpages.api.IllegalStateException( "Cannot find the user :" + value );
					}
				}
			}
			break;
		case groups:
			validateFieldCondition();
			Check.checkArgument( fieldDef.getDataType().equals( DataType.STRING_TYPE ), 
					"The data type of specified field \"" + fieldDef.getName() + "\" is not simple string" );
			// Only group-capable display types are accepted here.
			dt = as.getDisplayType( ObjectProfileCache.getDisplayType( Helper.convert( ContentTypeId.class, typeDef.getId() ),
					Helper.convert( PropertyTypeId.class, fieldDef.getId() )).getDisplayTypeId() );
			Check.checkArgument( "Group Selector".equals(dt.getName()) || "User/Group Selector".equals(dt.getName()) || "Multi Valued Group Selector".equals(dt.getName()) || "Multi Valued User/Group Selector".equals(dt.getName()),
					"The display type of specified field \"" + fieldDef.getName() + "\" does not support groups" );
			if ( values != null ) {
				for ( String value : values ) {
					try {
						ss.getGroup(value);
					} catch ( ObjectNotFoundException onfe ) {
						throw new com.ibm.openpages.api.IllegalStateException( "Cannot find the group :" + value );
					}
				}
			}
			break;
		// The field must have a user-capable display type, yet each value is looked up as a group.
		case inGroups:
			validateFieldCondition();
			Check.checkArgument( fieldDef.getDataType().equals( DataType.STRING_TYPE ),
					"The data type of specified field \"" + fieldDef.getName() + "\" is not simple string" );
			dt = as.getDisplayType( ObjectProfileCache.getDisplayType( Helper.convert( ContentTypeId.class, typeDef.getId() ),
					Helper.convert( PropertyTypeId.class, fieldDef.getId() )).getDisplayTypeId() );
			Check.checkArgument( "User Dropdown".equals(dt.getName()) || "User/Group Selector".equals(dt.getName()) || "User Selector".equals(dt.getName()) || "Multi Valued User/Group Selector".equals(dt.getName()) || "Multi Valued User Selector".equals(dt.getName()),
					"The display type of specified field \"" + fieldDef.getName() + "\" does not support users" );
			if ( values != null ) {
				for ( String value : values ) {
					try {
						ss.getGroup(value);
					} catch ( ObjectNotFoundException onfe ) {
						throw new com.ibm.openpages.api.IllegalStateException( "Cannot find the group :" + value );
					}
				}
			}
			break;
		// Takes no values. The field may have any user or group selector display type.
		case currentUser:
			validateFieldCondition();
			Check.checkArgument( fieldDef.getDataType().equals( DataType.STRING_TYPE ),
					"The data type of specified field \"" + fieldDef.getName() + "\" is not simple string" );
			Check.checkArgument( values == null, "Values have to be null for \"" + type + "\" type" );
			dt = as.getDisplayType( ObjectProfileCache.getDisplayType( Helper.convert(ContentTypeId.class, typeDef.getId()), 
					Helper.convert(PropertyTypeId.class, fieldDef.getId())).getDisplayTypeId() );
			Check.checkArgument( "User Dropdown".equals(dt.getName()) || "User/Group Selector".equals(dt.getName()) || "Group Selector".equals(dt.getName()) || "User Selector".equals(dt.getName()) || "Multi Valued User/Group Selector".equals(dt.getName()) || "Multi Valued Group Selector".equals(dt.getName()) || "Multi Valued User Selector".equals(dt.getName()),
					"The display type of specified field \"" + fieldDef.getName() + "\" does not support users" );
			break;
		// No field is checked here; each value must name an object profile known to the
		// configuration service.
		case profiles:
			Check.checkArgument( conditions == null, "Conditions have to be null for \"" + type + "\" type" );
			Check.checkArgument( logicalOp == null, "Logical operator has to be null for \"" + type + "\" type" );
			Check.checkArgument( field == null, "Field definition has to be null for \"" + type + "\" type" );
			if ( values != null ) {
				for ( String value : values ) {
					Check.checkNotNull( cs.getProfile(value), "Cannot find the object profile : " + value );
				}
			}
			break;
		// Any other type, such as parentTypes, passes without checks.
		default:
			break;
		}
	}

	/**
	 * Shared by the field-condition cases. The field must resolve and must also belong to typeDef
	 * by id, checked after the null check so getId is never called on null.
	 */
	private void validateFieldCondition()
	{
		RespViewRuleConditionType type = getType();
		Check.checkArgument( conditions == null, "Conditions have to be null for \"" + type + "\" type" );
		Check.checkArgument( logicalOp == null, "Logical operator has to be null for \"" + type + "\" type" );
		IFieldDefinition fieldDef = getFieldDefinition();
		Check.checkNotNull( fieldDef, "Field definition cannot be null for \"" + type + "\" type" );
		Check.checkNotNull(typeDef.getField(fieldDef.getId()),
				"Specified field \"" + fieldDef.getName() + "\" has to be part of the object type :" + typeDef.getName() );
	}

	@Override
	public RespViewRuleConditionType getType()
	{
		RespViewRuleConditionType type;
		try {
			// valueOf throws for an unknown name; that is caught here, so a bad type read from
			// JSON appears as null.
			type = conditionType != null ? RespViewRuleConditionType.valueOf( conditionType ) : null;
		} catch ( Exception e ) {
			type = null;
		}
		return type;
	}

	@Override
	public LogicalOperatorType getLogicalOperator()
	{
		LogicalOperatorType op = null;
		// Only the conditions type exposes an operator, and a string that does not parse gives
		// null; for example, "and" is parsed as AND.
		if ( RespViewRuleConditionType.conditions.equals( getType() ) ) {
			try {
				op = logicalOp != null ? LogicalOperatorType.valueOf(logicalOp.toUpperCase()) : null;
			} catch ( Exception e ) {
			}
		}
		return op;
	}

	@Override
	public void setLogicalOperator( LogicalOperatorType op )
	{
		Check.checkNotNull(op, "Input LogicalOperatorType cannot be null.");
		Check.checkArgument(RespViewRuleConditionType.conditions.equals(getType()),
				"LogicalOperator is only available to the condition type : \"conditions\"");
		// Stored in lower case, so AND becomes "and".
		this.logicalOp = op.toString().toLowerCase();
	}

	@Override
	public IFieldDefinition getFieldDefinition()
	{
		// Resolves the stored name through the metadata service on each call.
		return field != null && getType().isFieldCondition() ? ms.getField(field) : null;
	}

	@Override
	public List<String> getValues()
	{
		RespViewRuleConditionType type = getType();
		// Values are shown only for profiles, parentTypes and the field-condition types other than
		// currentUser, as a read-only view of the stored list.
		return values != null &&
				(RespViewRuleConditionType.profiles.equals( type ) || 
				 RespViewRuleConditionType.parentTypes.equals( type ) ||
				 (type != null && type.isFieldCondition() && !RespViewRuleConditionType.currentUser.equals(type))
				) 
				? Collections.unmodifiableList( values ) : null;
	}

	@Override
	public void setValues( List<String> values )
	{
		Check.checkNotNull( values , "Input values cannot be null." );
		Check.checkArgument( !RespViewRuleConditionType.conditions.equals(getType()), "Values are not available to the conditions type" );
		Check.checkArgument( !RespViewRuleConditionType.currentUser.equals(getType()), "Values are not available to the currentUser type" );
		// Keeps a copy so later changes to the caller's list do not reach this node.
		this.values = new ArrayList<String>( values );
	}

	@Override
	public Boolean isInvertMatch() {
		// Every type except conditions treats an unset flag as false; conditions always returns
		// null.
		return !RespViewRuleConditionType.conditions.equals(getType()) ? Boolean.valueOf(invertMatch != null ? invertMatch.booleanValue() : false) : null;
	}

	@Override
	public void setInvertMatch( Boolean invertMatch )
	{
		Check.checkArgument( !RespViewRuleConditionType.conditions.equals(getType()), "Invert-match is not available to the conditions type" );
		this.invertMatch = invertMatch;
	}

	@Override
	public List<IRespViewRuleCondition> getConditions() {
		// Returns a read-only view, and only for the conditions type.
		return conditions != null && RespViewRuleConditionType.conditions.equals(getType()) ? Collections.unmodifiableList( conditions ) : null;
	}

	@Override
	public void setConditions( List<IRespViewRuleCondition> conditions )
	{
		Check.checkNotNull(conditions, "Input conditions cannot be null.");
		Check.checkArgument(RespViewRuleConditionType.conditions.equals(getType()),
				"Conditions are only available to the \"conditions\" type");
		// A shallow copy of the list. accept and validate cast each element, so the items must be
		// RespViewRuleConditionImpl.
		this.conditions = new ArrayList<IRespViewRuleCondition>( conditions );
	}
}
