/*
 * Holds the definition of one workflow action (its type, its actors, its status and labels,
 * validation and condition rules, field setters, object-creation and variable settings) as a bean
 * that can be frozen. Jackson fills it directly through its fields, and the contentAs hints supply
 * the concrete classes for interface-typed lists. The copy constructor produces a deep copy:
 * nested evaluation units, the custom action and the field setters are cloned, while strings and
 * boxed values are shared. setObjectInstanceReadOnly marks this object and its nested units; after
 * that every setter and clearAppProperties calls checkReadOnlyMode first, so a cached instance is
 * changed by cloning it and editing the clone. clearAppProperties runs down the same nested units,
 * and it resets the label lists when asked.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFDateEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Implementation of the action. This class is used to create a process step on the workflow definition.
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFActionImpl extends WFObjectBaseImpl implements IWFAction, Serializable {
	
	@JsonIgnore
	private static final long serialVersionUID = -6797064745898764661L;

	/**
	 * Jackson reads and writes this and every other instance field directly. NON_NULL leaves any
	 * unset optional field out of the JSON output.
	 */
	private String name;				// action object name in the process

	private WFActionType type;
	
	/**
	 * The field is typed as AbstractWFEvalUnit while the API exposes IWFEvalUnit.
	 * setProcessCriticality casts its argument, so an IWFEvalUnit outside that hierarchy fails
	 * with ClassCastException. The same holds for the other AbstractWFEvalUnit fields below.
	 */
	private AbstractWFEvalUnit criticality;      // optional value 
	/**
	 * Status text; getProcessStatusLabel returns null while this is null, whatever labels are
	 * present.
	 */
	private String processStatus;	// optional value 
	
	/**
	 * ILabel is an interface, so Jackson needs contentAs to know that each element it builds is a
	 * LabelImpl.
	 */
	@JsonDeserialize(contentAs=LabelImpl.class)
	List<ILabel> processStatusLabels;	// each status label can be in different locale
	
	String processStatusLabelKey;	    // optional: label key that points to a key in processStatusLabels list
	
	/**
	 * The four actor units are independent. Each is cloned, frozen and cleared on its own.
	 */
	private AbstractWFEvalUnit processOwners;    // optional value 
	private AbstractWFEvalUnit assignees;        // optional value
	private AbstractWFEvalUnit subscribers;      // optional value
	private AbstractWFEvalUnit otherActors;      // optional value	
	/**
	 * Typed as AbstractWFConditionEval; setValidator casts to it, and so does setCondition for the
	 * condition field.
	 */
	private AbstractWFConditionEval validator = null;		 // optional value
	
	/**
	 * Each element is built as WFFieldSetterImpl. clearAppProperties and the read-only and clone
	 * helpers treat every element as that class.
	 */
	@JsonDeserialize(contentAs=WFFieldSetterImpl.class)
	private List<IWFFieldSetter> fieldSetters = null;  // optional value
	/**
	 * setTargetObjects casts to WFObjectsEvalImpl, so only that implementation can be stored.
	 */
	private WFObjectsEvalImpl targetObjects;  // optional value
	
	private String processToLaunch;      // launch workflow action
	/**
	 * setDueDate casts to WFDateEvalImpl.
	 */
	private WFDateEvalImpl dueDate;              // optional value 
	private AbstractWFConditionEval condition;			// optional 
	private WFCustomActionDefImpl customAction;          // custom action to be hooked 
	private AbstractWFEvalUnit createObjectName;  // object name when creating an object
	private String createObjectType;            // object type to create
	/**
	 * Boxed so that null means not configured and the value is omitted from JSON. The setter
	 * always stores a non-null value.
	 */
	private Boolean lockObjects;  // lock related objects
	private String calculationName;  // calculation to run
	/**
	 * Null until setQuestionnaireScoreThreshold is called, and the getter passes null through
	 * unchanged.
	 */
	private Integer questionnaireScoreThreshold;
	private AbstractWFEvalUnit variableValue;
	/**
	 * Null is read as false by isExecuteAsSystem, so an action from JSON without this property
	 * does not run as the system user.
	 */
	private Boolean executeAsSystem;             // execute as system user
	private String validationErrorMessage;  // optional value. validator failure error message
	/**
	 * Same LabelImpl element hint as processStatusLabels.
	 */
	@JsonDeserialize(contentAs=LabelImpl.class)
    List<ILabel> validationErrorMessageLabels; // optional value. localizable validator failure error message
	private String validationErrorMessageLabelKey;   // optional: label key that points to a key in validationErrorMessageLabels list
	
	/**
	 * Jackson instantiates the class through this no-argument constructor before it assigns the
	 * fields.
	 */
	public WFActionImpl() {
	}

	/**
	 * Any field added to the class must also be copied here. Otherwise clone() returns it as null
	 * or default. Strings and boxed Boolean or Integer values can be shared because they are
	 * immutable.
	 */
	protected WFActionImpl(WFActionImpl from) {
		super(from);
		this.name = from.name;
		this.type = from.type;
		// cloneWFObject is used for each nested unit, so the copy does not share mutable
		// evaluation state with the source.
		this.criticality = WFCacheableImpl.cloneWFObject(from.criticality);
		this.processStatus = from.processStatus;
		// The label list is copied, so the copy's editable getter cannot reach the original's list.
		// clearAppProperties assigns a new list rather than emptying it.
		this.processStatusLabels = from.processStatusLabels != null ? new ArrayList<ILabel>(from.processStatusLabels) : null;
		this.processStatusLabelKey = from.processStatusLabelKey;
		this.processOwners = WFCacheableImpl.cloneWFObject(from.processOwners);
		this.assignees = WFCacheableImpl.cloneWFObject(from.assignees);
		this.subscribers = WFCacheableImpl.cloneWFObject(from.subscribers);
		this.otherActors = WFCacheableImpl.cloneWFObject(from.otherActors);
		this.validator = WFCacheableImpl.cloneWFObject(from.validator);
		// cloneList builds a new list of copied WFFieldSetterImpl elements, so addSetter on the
		// copy leaves the source's list alone.
		this.fieldSetters = WFCacheableImpl.cloneList(from.fieldSetters, WFFieldSetterImpl.class);
		this.targetObjects = WFCacheableImpl.cloneWFObject(from.targetObjects);
		this.processToLaunch = from.processToLaunch;
		this.dueDate = WFCacheableImpl.cloneWFObject(from.dueDate);
		this.condition = WFCacheableImpl.cloneWFObject(from.condition);
		// The custom action is cloned directly rather than through a helper, so the null check is
		// required to avoid calling clone on null.
		if (from.customAction != null) {
		    this.customAction = from.customAction.clone();
		}
		this.createObjectName = WFCacheableImpl.cloneWFObject(from.createObjectName);
		this.createObjectType = from.createObjectType;
		this.lockObjects = from.lockObjects;
		this.calculationName = from.calculationName;
		this.questionnaireScoreThreshold = from.questionnaireScoreThreshold;
		this.variableValue = WFCacheableImpl.cloneWFObject(from.variableValue);
		this.executeAsSystem = from.executeAsSystem;
		this.validationErrorMessage = from.validationErrorMessage;
		// Shared by reference; its getter always returns an unmodifiable view.
		this.validationErrorMessageLabels = from.validationErrorMessageLabels;
		this.validationErrorMessageLabelKey = from.validationErrorMessageLabelKey;
	}

	/**
	 * Typical use: clone a read-only cached action, then edit the returned copy through its
	 * setters.
	 */
	@Override
	public WFActionImpl clone() {
		return new WFActionImpl(this);
	}
	
	/**
	 * super marks this object first, then each nested unit is marked, so the whole tree rejects
	 * changes rather than just the top. A new nested field needs its own line here. The label
	 * lists are not marked; their getters wrap them instead.
	 */
	@Override
	@JsonIgnore
	public void setObjectInstanceReadOnly() {
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(criticality);
		WFCacheableImpl.setObjectInstanceReadOnly(processOwners);
		WFCacheableImpl.setObjectInstanceReadOnly(assignees);
		WFCacheableImpl.setObjectInstanceReadOnly(subscribers);
		WFCacheableImpl.setObjectInstanceReadOnly(otherActors);
		WFCacheableImpl.setObjectInstanceReadOnly(validator);
		// The list form takes the element class, because fieldSetters is declared with the
		// IWFFieldSetter interface.
		WFCacheableImpl.setObjectInstanceReadOnly(fieldSetters, WFFieldSetterImpl.class);
		WFCacheableImpl.setObjectInstanceReadOnly(targetObjects);
		WFCacheableImpl.setObjectInstanceReadOnly(dueDate);
		WFCacheableImpl.setObjectInstanceReadOnly(condition);
		WFCacheableImpl.setObjectInstanceReadOnly(customAction);
		WFCacheableImpl.setObjectInstanceReadOnly(createObjectName);
		WFCacheableImpl.setObjectInstanceReadOnly(variableValue);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getName()
	 */
	@Override
	public String getName() {return name;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {checkReadOnlyMode(); this.name = name;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getType()
	 */
	@Override
	public WFActionType getType() {return type;}

	public void setType(WFActionType type) {checkReadOnlyMode(); this.type = type;}
		
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getProcessCriticality()
	 */
	@Override
	public IWFEvalUnit getProcessCriticality() {return criticality;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setProcessCriticality(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setProcessCriticality(IWFEvalUnit criticality) {checkReadOnlyMode(); this.criticality = (AbstractWFEvalUnit) criticality;}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getProcessStatus()
	 */
	@Override
	public String getProcessStatus() {return processStatus;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setProcessStatus(java.lang.String)
	 */
	@Override
	public void setProcessStatus(String processStatus) {checkReadOnlyMode(); this.processStatus = processStatus;}

	@Override
	@JsonProperty("processStatusLabel")
	public String getProcessStatusLabel() {
		// No status means no label, even when processStatusLabels holds entries.
		if (processStatus == null) {
			return null;
		} else {
			return getUsersLabel(processStatusLabels, processStatus);
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getProcessStatusLabels()
	 */
	@Override
	public List<ILabel> getProcessStatusLabels() {
		if (processStatusLabels == null) {
			return null;
		} else {
			// While the object is editable the live list is returned, so callers can add labels in
			// place. Once it is read-only, they get an unmodifiable view of the same list.
			return isObjectInstanceReadOnly() ? Collections.unmodifiableList(processStatusLabels) : processStatusLabels;
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setProcessStatusLabels(java.util.List)
	 */
	@Override
	public void setProcessStatusLabels(List<ILabel> processStatusLabels) {checkReadOnlyMode(); this.processStatusLabels = processStatusLabels;}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getProcessOwners()
	 */
	@Override
	public IWFEvalUnit getProcessOwners() {return processOwners;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setProcessOwners(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setProcessOwners(IWFEvalUnit processOwners) {checkReadOnlyMode(); this.processOwners = (AbstractWFEvalUnit) processOwners;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getSubscribers()
	 */
	@Override
	public IWFEvalUnit getSubscribers() {return subscribers;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setSubscribers(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setSubscribers(IWFEvalUnit subscribers) { checkReadOnlyMode(); this.subscribers = (AbstractWFEvalUnit) subscribers;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getAssignees()
	 */
	@Override
	public IWFEvalUnit getAssignees() {return assignees;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setAssignees(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setAssignees(IWFEvalUnit assignees) { checkReadOnlyMode(); this.assignees = (AbstractWFEvalUnit) assignees;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getOtherActors()
	 */
	@Override
	public IWFEvalUnit getOtherActors() {return otherActors;}
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setOtherActors(com.ibm.openpages.api.workflow.IWFEvalUnit)
     */
	@Override
	public void setOtherActors(IWFEvalUnit otherActors) { checkReadOnlyMode(); this.otherActors = (AbstractWFEvalUnit) otherActors;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getProcessToLaunch()
	 */
	@Override
	public String getProcessToLaunch() {return processToLaunch;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setProcessToLaunch(java.lang.String)
	 */
	@Override
	public void setProcessToLaunch(String processToLaunch) { checkReadOnlyMode(); this.processToLaunch = processToLaunch;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getCustomAction()
	 */
	@Override
	public IWFCustomActionDef getCustomAction() {return customAction;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setCustomAction(com.ibm.openpages.api.workflow.actions.IWFCustomActionDef)
	 */
	@Override
	public void setCustomAction(IWFCustomActionDef customAction) { checkReadOnlyMode(); this.customAction = (WFCustomActionDefImpl) customAction;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getValidator()
	 */
	@Override
	public IWFConditionEval getValidator() {return validator;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setValidator(com.ibm.openpages.api.workflow.IWFConditionEval)
	 */
	@Override
	public void setValidator(IWFConditionEval validator) { checkReadOnlyMode(); this.validator = (AbstractWFConditionEval) validator;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getTargetObjects()
	 */
	@Override
	public IWFObjectsEval getTargetObjects() {return targetObjects;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setTargetObjects(com.ibm.openpages.api.workflow.IWFObjectsEval)
	 */
	@Override
	public void setTargetObjects(IWFObjectsEval targetObjects) { checkReadOnlyMode(); this.targetObjects = (WFObjectsEvalImpl) targetObjects;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getFieldSetters()
	 */
	@Override
	public List<IWFFieldSetter> getFieldSetters() {return fieldSetters != null ? Collections.unmodifiableList(fieldSetters) : null;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setFieldSetters(java.util.List)
	 */
	@Override
	public void setFieldSetters(List<IWFFieldSetter> fieldSetters) {checkReadOnlyMode(); this.fieldSetters = fieldSetters != null ? new ArrayList<IWFFieldSetter>(fieldSetters) : null;}

	/**
	 * Appends one setter, creating the list on first use. Because setFieldSetters and the copy
	 * constructor store their own lists, this never changes a list that a caller passed in.
	 */
	@JsonIgnore
	public void addSetter(IWFFieldSetter setter) {
		checkReadOnlyMode();
		// The null check runs before the list is created, so a rejected call leaves fieldSetters
		// as it was.
		Check.checkNotNull(setter);
		// A null list means no setters yet. getFieldSetters returns null in that state rather than
		// an empty list.
		if (this.fieldSetters == null) {
			this.fieldSetters = new ArrayList<IWFFieldSetter>();
		}
		this.fieldSetters.add(setter);
	}

	/**
	 * Key used to look up a label in processStatusLabels. It is stored and copied but never read
	 * by the methods here.
	 */
	public String getProcessStatusLabelKey() {
        return processStatusLabelKey;
    }

    public void setProcessStatusLabelKey(String processStatusLabelKey) {
        // Guarded like every other setter, so a frozen action cannot change its key either.
        checkReadOnlyMode();
        this.processStatusLabelKey = processStatusLabelKey;
    }

    /* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getDueDate()
	 */
	@Override
	public IWFDateEval getDueDate() {return dueDate;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setDueDate(com.ibm.openpages.api.workflow.IWFDateEval)
	 */
	@Override
	public void setDueDate(IWFDateEval dueDate) {checkReadOnlyMode(); this.dueDate = (WFDateEvalImpl) dueDate;}

	/**
	 * Optional condition, separate from the validator. Both are cloned, frozen and cleared in the
	 * same way.
	 */
	@Override
	public IWFConditionEval getCondition() {
		return condition;
	}

	@Override
	public void setCondition(IWFConditionEval condition) {
		// Checked before the cast, so on a read-only object the read-only check runs first,
		// whatever the argument type.
		checkReadOnlyMode();
		this.condition = (AbstractWFConditionEval) condition;
	}
    
    // create object related
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#getCreateObjectName()
     */
    @Override
    public IWFEvalUnit getCreateObjectName() { return createObjectName;}
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setCreateObjectName(com.ibm.openpages.api.workflow.IWFEvalUnit)
     */
    @Override
    public void setCreateObjectName(IWFEvalUnit createObjectName) {checkReadOnlyMode(); this.createObjectName = (AbstractWFEvalUnit) createObjectName;}
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#getCreateObjectType()
     */
    @Override
    public String getCreateObjectType() { return createObjectType;}
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setCreateObjectType(java.lang.String)
     */
    @Override
    public void setCreateObjectType(String createObjectType) {checkReadOnlyMode(); this.createObjectType = createObjectType;}
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#getLockObjects()
     */
    @Override
    public Boolean getLockObjects() {return lockObjects;}
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setLockObjects(boolean)
     */
    @Override
    public void setLockObjects(boolean lockObjects) {checkReadOnlyMode(); this.lockObjects = new Boolean(lockObjects);}

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#getCalculationToRun()
     */
    @Override
    public String getCalculationToRun() { return calculationName;}
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setCalculationToRun(java.lang.String)
     */
    @Override
    public void setCalculationToRun(String calculation) {checkReadOnlyMode(); this.calculationName = calculation;}
    /* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#getQuestionnaireScoreThreshold()
	 */
	@Override
	public Integer getQuestionnaireScoreThreshold() { return questionnaireScoreThreshold;}
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFAction#setQuestionnaireScoreThreshold(int)
	 */
	@Override
	public void setQuestionnaireScoreThreshold(int questionnareScoreThreshold) {checkReadOnlyMode(); this.questionnaireScoreThreshold = new Integer(questionnareScoreThreshold);}
    
    // update variable related
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#getVariableValue()
     */
    @Override
    public IWFEvalUnit getVariableValue() {return variableValue;}
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setVariableValue(com.ibm.openpages.api.workflow.IWFEvalUnit)
     */
    @Override
    public void setVariableValue(IWFEvalUnit variableValue) {checkReadOnlyMode(); this.variableValue = (AbstractWFEvalUnit) variableValue;}
    
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#isExecuteAsSystem()
     */
    @Override
    public Boolean isExecuteAsSystem() { return executeAsSystem != null ? executeAsSystem : false;} // default is false
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setExecuteAsSystem(boolean)
     */
    @Override
    public void setExecuteAsSystem(boolean executeAsSystem) {checkReadOnlyMode(); this.executeAsSystem = new Boolean(executeAsSystem);}

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#getValidationErrorMessageName()
     */
    @Override
    public String getValidationErrorMessageName() {
        // Stored under the field validationErrorMessage, so JSON uses that name and not the method
        // name.
        return validationErrorMessage;
    }
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setValidationErrorMessageName(java.lang.String)
     */
    @Override
    public void setValidationErrorMessageName(String validationErrorMessage) {
        // Assigns the message text that getValidationErrorMessageLabel checks before it looks up a
        // label.
        checkReadOnlyMode(); this.validationErrorMessage = validationErrorMessage;
    }
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#getValidationErrorMessageLabels()
     */
    @Override
    public List<ILabel> getValidationErrorMessageLabels() {
        // Unlike getProcessStatusLabels, this always returns an unmodifiable view, even while the
        // object is editable. Edits go through setValidationErrorMessageLabels.
        return validationErrorMessageLabels != null ? Collections.unmodifiableList(validationErrorMessageLabels) : null;
    }
    @Override
    @JsonProperty("validationErrorMessageLabel")
    public String getValidationErrorMessageLabel() {
        // Follows the same rule as the status label: a null message yields null without consulting
        // the labels.
        return validationErrorMessage != null? getUsersLabel(validationErrorMessageLabels, validationErrorMessage) : null;
    }
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IWFAction#setValidationErrorMessageLabels(java.util.List)
     */
    @Override
    public void setValidationErrorMessageLabels(List<ILabel> validationErrorMessageLabels) {
        // The caller's list is kept by reference, so later changes the caller makes to it show
        // through the getter's view.
        checkReadOnlyMode(); this.validationErrorMessageLabels = validationErrorMessageLabels;
    }
    /**
     * Key into validationErrorMessageLabels; stored, copied and serialized, but not read here.
     */
    public String getValidationErrorMessageLabelKey() {
        return validationErrorMessageLabelKey;
    }
    public void setValidationErrorMessageLabelKey(String validationErrorMessageLabelKey) {
        checkReadOnlyMode(); this.validationErrorMessageLabelKey = validationErrorMessageLabelKey;
    }
	
	/**
	 * Checks the read-only mode first, then lets the base class clear its own properties, then
	 * walks every non-null nested unit, passing the same flag down. Example: with clearLabels
	 * false, both label lists are kept and each nested unit is still cleared with false.
	 */
	@Override
	public void clearAppProperties(boolean clearLabels){
		checkReadOnlyMode();
		super.clearAppProperties(clearLabels);
		// Status labels are reset only when a status exists and clearLabels is true. With a null
		// status the list is left as it is.
		if (this.processStatus != null && clearLabels) {
			this.processStatusLabels = new ArrayList<>(); //clear the locale dependent labels list
		}

		if (this.assignees != null) {
			assignees.clearAppProperties(clearLabels);
		}

		if (this.criticality != null) {
			criticality.clearAppProperties(clearLabels);
		}

		// Each element is cast to WFFieldSetterImpl, so this requires every stored setter to be of
		// that class.
		if (this.fieldSetters != null){
			fieldSetters.stream().forEach(e -> ((WFFieldSetterImpl)e).clearAppProperties(clearLabels));
		}
		
		if (this.targetObjects != null) {
			targetObjects.clearAppProperties(clearLabels);
		}
		
		if (this.processOwners != null) {
			processOwners.clearAppProperties(clearLabels);
		}
		
		if (this.subscribers != null) {
			subscribers.clearAppProperties(clearLabels);
		}
		
		if (this.validator != null) {
			validator.clearAppProperties(clearLabels);
		}
		
		if (this.dueDate != null) {
			dueDate.clearAppProperties(clearLabels);
		}
		
		if (this.condition != null) {
			condition.clearAppProperties(clearLabels);
		}
		
		// customAction is cleared through its own clearAppProperties, like the evaluation units.
		if (this.customAction != null) {
			customAction.clearAppProperties(clearLabels);
		}
		
		if (this.createObjectName != null) {
			createObjectName.clearAppProperties(clearLabels);
		}
		
		if (this.variableValue != null) {
			variableValue.clearAppProperties(clearLabels);
		}
				
		if (this.otherActors != null) {
			otherActors.clearAppProperties(clearLabels);
		}
		
		// Unlike the status labels, this reset does not depend on a validation message being set.
		// It happens whenever clearLabels is true and a list exists.
		if (this.validationErrorMessageLabels != null && clearLabels) {
		    validationErrorMessageLabels = new ArrayList<ILabel>();
		}
	}
}
