/*
 * Abstract base for questionnaire items that loads shared properties such as title, order, report
 * ID and display flags from a GRC object, and writes them back. Each setter records a property
 * name through propertyChanged. serializeTemplateToGRC then copies only those recorded properties
 * onto the target object, so untouched fields are never overwritten. The Boolean and Integer
 * wrapper fields stay null when the stored field is empty, and their getters supply defaults.
 * Jackson's NON_NULL inclusion leaves those unset properties, the operation and the change set out
 * of serialized JSON.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestionnaireBase;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.local.resource.ResourceImpl;
import com.openpages.sdk.repository.VersionId;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class QuestionnaireBaseImpl implements IQuestionnaireBase, QuestionnaireConstants {

	protected static final String PROP_ID = "ID";
	protected static final String PROP_TITLE = "title";
	protected static final String PROP_DESC = "description";
	protected static final String PROP_RATIONALE = "rationale";
	protected static final String PROP_ORDER = "order";
	protected static final String PROP_REFERENCE = "reference";
	protected static final String PROP_REPORTID = "reportID";
	protected static final String PROP_ENABLE_TITLES = "enableTitles";
	protected static final String PROP_ENABLE_AUTO_NUMBERING = "enableAutoNumbering";
	protected static final String PROP_ENABLE_WEIGHT_SCORE = "enableWeightScore";
	protected static final String PROP_REQUIRED = "required";
	protected static final String PROP_QUESTIONNAIRE_DEPTH = "questionnaireDepth";

	/**
	 * Kept as a string and turned into an Id only in getId, which returns null while it is unset.
	 */
	private String id;

  /**
   * Stays -1 unless the stored order field holds a value or setOrder is called.
   */
  private int order = -1;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String title;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String description;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String rationale;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String reference;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String reportID;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Boolean enableTitles;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Boolean enableAutoNumbering;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Boolean enableWeightScore;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Boolean required;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Integer questionnaireDepth;
  
  /**
   * Operation name stored in lower case, for example "add"; getOperation maps it back to the enum.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String operation;
  
  /**
   * Names of properties changed by setters; it is created lazily and stays null until the first
   * change.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Set<String> changedNames;
  
  /**
   * Decimal form of the resource's latest version id; getVersionId parses it back.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String version;
	
	protected enum OperationType
	{
	  ADD, UPDATE, DELETE
	}
	
  QuestionnaireBaseImpl() {}
  
  /** 
   * Constructor to take IGRCObject
   * @param grcQuestionnaire
   */
	@SuppressWarnings("deprecation")
  QuestionnaireBaseImpl(IGRCObject grcQuestionnaire)
  {
    this.id = grcQuestionnaire.getId().toString();
    this.description = grcQuestionnaire.getDescription();
    // getField throws OpenPagesException when the field exists but cannot be read, so loading
    // stops at the first unreadable field.
    this.title =  getField(grcQuestionnaire, QuestionnaireConstants.FIELD_TITLE, IStringField.class).getValue();
    this.rationale = getField(grcQuestionnaire, QuestionnaireConstants.FIELD_RATIONALE, IStringField.class).getValue();
    this.reference = getField(grcQuestionnaire, QuestionnaireConstants.FIELD_REFERENCE, IStringField.class).getValue();
    
    this.reportID = getField(grcQuestionnaire, QuestionnaireConstants.FIELD_REPORTID, IStringField.class).getValue();
    // A stored value that does not parse as a UUID is dropped, so getReportID never hands
    // UUID.fromString a malformed string; for example "abc" becomes null.
    if(this.reportID != null && !isUUID(this.reportID)) {
      this.reportID = null;
    }
    
    IBooleanField enableTitles = this.getField(grcQuestionnaire, QuestionnaireConstants.FIELD_ENABLE_TITLES, IBooleanField.class);
	  // Empty boolean and integer fields leave the wrapper null, so the getters fall back to their
	  // defaults rather than reading false or 0.
	  if ( !enableTitles.isNull() )
		{
	    this.enableTitles = enableTitles.getValue();
		}
	  IBooleanField enableAutoNumbering = this.getField(grcQuestionnaire, QuestionnaireConstants.FIELD_ENABLE_AUTO_NUMBERING, IBooleanField.class);
	  if ( !enableAutoNumbering.isNull() )
    {
      this.enableAutoNumbering = enableAutoNumbering.getValue();
    }
	  IBooleanField enableWeightScore = this.getField(grcQuestionnaire, QuestionnaireConstants.FIELD_ENABLE_WEIGHT_SCORE, IBooleanField.class);
    if ( !enableWeightScore.isNull() )
    {
      this.enableWeightScore = enableWeightScore.getValue();
    }
    IBooleanField requiredField = this.getField(grcQuestionnaire, QuestionnaireConstants.FIELD_REQUIRED, IBooleanField.class);
    if ( !requiredField.isNull() )
    {
      this.required = requiredField.getValue();
    }
    IIntegerField qDepth = this.getField(grcQuestionnaire, QuestionnaireConstants.FIELD_QUESTIONNAIRE_DEPTH, IIntegerField.class);
    if ( !qDepth.isNull() )
    {
      this.questionnaireDepth = qDepth.getValue();
    }
    IIntegerField orderField = this.getField(grcQuestionnaire, QuestionnaireConstants.FIELD_ORDER, IIntegerField.class);
    if ( !orderField.isNull() )
    {
      this.order = orderField.getValue();
    }
    // Casts to ResourceImpl to reach the underlying resource, so the passed object must be that
    // implementation.
    this.version = ((ResourceImpl)grcQuestionnaire).getResource().getLatestVersion().getVersionId().toString();
  }

  /**
   * Copy Constructor
   * 
   * @param source
   */
  QuestionnaireBaseImpl(QuestionnaireBaseImpl source)
  {
    this.id = source.id;
    this.description = source.description;
    this.title = source.title;
    this.rationale = source.rationale;
    this.reference = source.reference;
    this.reportID = source.reportID;
    this.order = source.order;
    this.version = source.version;
    this.enableTitles = source.enableTitles;
    this.enableAutoNumbering = source.enableAutoNumbering;
    this.enableWeightScore = source.enableWeightScore;
    this.required = source.required;
    this.questionnaireDepth = source.questionnaireDepth;
  }
  
  @Override
  public Id getId() {
    return  this.id != null ? new Id(id):null;
  }
  
  public void setId(long id)
  {
    // Every setter records its property before assigning, which is what makes
    // serializeTemplateToGRC write the value back.
    propertyChanged(PROP_ID);
    this.id = String.valueOf(id);
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public void setTitle(String newTitle) {
    propertyChanged(PROP_TITLE);
    this.title = newTitle;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String newDescription) {
    propertyChanged(PROP_DESC);
    this.description = newDescription;
  }
  
  @Override
  public String getRationale() {
    return rationale;
  }

  @Override
  public void setRationale(String newRational) {
    propertyChanged(PROP_RATIONALE);
    this.rationale = newRational;
  }

  OperationType getOperation() {
    // Upper-cases the stored name so "update" maps to UPDATE; it returns null when no operation
    // was set.
    return operation != null ? OperationType.valueOf(operation.toUpperCase()) : null;
  }

  void setOperation(OperationType operation) {
    this.operation = operation.toString().toLowerCase();
  }

  @Override
  @JsonIgnore
  public Id getParentId() {
    return null;
  }
  
  @Override
  public int getOrder() {
    return order;
  }

  @Override
  public void setOrder(int order) {
    propertyChanged(PROP_ORDER);
    this.order = order;
  }

  @Override
  public String getReference() {
    return reference;
  }

  @Override
  public void setReference(String reference) {
    propertyChanged(PROP_REFERENCE);
    this.reference = reference;
  }
  
  @Override
  public UUID getReportID() {
    return reportID!= null ? UUID.fromString(reportID): null;
  }
  
  /**
   * Generates a fresh random UUID and records the change, so the next serialization writes it.
   */
  public void setReportID() {
    propertyChanged(PROP_REPORTID);
    this.reportID =  UUID.randomUUID().toString();
  }
  
  public void setReportID(UUID reportId) {
    propertyChanged(PROP_REPORTID);
    this.reportID =  reportId.toString();
  }
  
  public void clearReportID() {
    propertyChanged(PROP_REPORTID);
    this.reportID =  null;
  }

  /**
   * Defaults to false when the stored field was empty or never set.
   */
  public boolean getEnableTitles()
  {
	  return this.enableTitles != null ? this.enableTitles.booleanValue() : false;
  }

  public void setEnableTitles(boolean enableTitles)
  {
    propertyChanged(PROP_ENABLE_TITLES);
    this.enableTitles = enableTitles;
  }

  public boolean getEnableAutoNumbering()
  {
    // Unlike titles, auto numbering defaults to true when unset.
    return this.enableAutoNumbering != null ? this.enableAutoNumbering.booleanValue() : true;
  }

  public void setEnableAutoNumbering(boolean enableAutoNumbering)
  {
    propertyChanged(PROP_ENABLE_AUTO_NUMBERING);
    this.enableAutoNumbering = enableAutoNumbering;
  }
  
  public boolean getEnableWeightScore()
  {
    // Weight scoring also defaults to true when unset.
    return this.enableWeightScore != null ? this.enableWeightScore.booleanValue() : true;
  }

  public void setEnableWeightScore(boolean enableWeightScore)
  {
    propertyChanged(PROP_ENABLE_WEIGHT_SCORE);
    this.enableWeightScore = enableWeightScore;
  }
  
  public boolean getRequired()
  {
    return this.required != null ? this.required.booleanValue() : false;
  }

  public void setRequired(boolean required)
  {
    propertyChanged(PROP_REQUIRED);
    this.required = required;
  }
  
  public int getQuestionnaireDepth()
  {
    // Depth defaults to 0 when unset.
    return this.questionnaireDepth != null ? this.questionnaireDepth.intValue() : 0;
  }

  public void setQuestionnaireDepth(int questionnaireDepth)
  {
    propertyChanged(PROP_QUESTIONNAIRE_DEPTH);
    this.questionnaireDepth = questionnaireDepth;
  }
  
  /**
   * Writes only the properties named in changedNames onto obj; a property never set through a
   * setter keeps its stored value. The change set is not cleared here, and callers use
   * clearPropertyChanges for that.
   */
  @SuppressWarnings("deprecation")
  void serializeTemplateToGRC(IGRCObject obj)
  {
    if ( getChangedProperties().contains(PROP_DESC) )
    {
      obj.setDescription(getDescription());
    }
    if ( getChangedProperties().contains(PROP_TITLE) )
    {
      getField(obj, QuestionnaireConstants.FIELD_TITLE, IStringField.class).setValue(getTitle());
    }
    if ( getChangedProperties().contains(PROP_RATIONALE) )
    {
      getField(obj, QuestionnaireConstants.FIELD_RATIONALE, IStringField.class).setValue(getRationale());
    }
    if ( getChangedProperties().contains(PROP_ORDER) )
    {
      getField(obj, QuestionnaireConstants.FIELD_ORDER, IIntegerField.class).setValue(getOrder());
    }
    if ( getChangedProperties().contains(PROP_REFERENCE) )
    {
      getField(obj, QuestionnaireConstants.FIELD_REFERENCE, IStringField.class).setValue(getReference());
    }
    // Must run before the report ID check below: for an ADD with no report ID, setReportID both
    // assigns a UUID and records PROP_REPORTID, so the new ID is written in the same pass.
    if ( OperationType.ADD.equals(getOperation()) && reportID == null ) {
      setReportID();
    }
    if ( getChangedProperties().contains(PROP_REPORTID) ){
      getField(obj, QuestionnaireConstants.FIELD_REPORTID, IStringField.class).setValue(reportID);
    }
    if ( getChangedProperties().contains(PROP_ENABLE_TITLES) )
    {
      // These wrappers are non-null here because only the setters record these names, and they
      // always assign a value.
      getField(obj, QuestionnaireConstants.FIELD_ENABLE_TITLES, IBooleanField.class).setValue(this.enableTitles);
    }
    if ( getChangedProperties().contains(PROP_ENABLE_AUTO_NUMBERING) )
    {
      getField(obj, QuestionnaireConstants.FIELD_ENABLE_AUTO_NUMBERING, IBooleanField.class).setValue(this.enableAutoNumbering);
    }
    if ( getChangedProperties().contains(PROP_ENABLE_WEIGHT_SCORE) )
    {
      getField(obj, QuestionnaireConstants.FIELD_ENABLE_WEIGHT_SCORE, IBooleanField.class).setValue(this.enableWeightScore);
    }
    if ( getChangedProperties().contains(PROP_REQUIRED) )
    {
      getField(obj, QuestionnaireConstants.FIELD_REQUIRED, IBooleanField.class).setValue(this.required);
    }
    if ( getChangedProperties().contains(PROP_QUESTIONNAIRE_DEPTH) )
    {
      getField(obj, QuestionnaireConstants.FIELD_QUESTIONNAIRE_DEPTH, IIntegerField.class).setValue(this.questionnaireDepth);
    }
  }

  protected Set<String> getChangedProperties()
  {
    // Returns a read-only view, or an empty set when nothing has changed, so callers can test
    // membership without a null check.
    return changedNames != null ? Collections.unmodifiableSet(changedNames) : Collections.<String>emptySet();
  }
  
  protected void propertyChanged(String propertyName)
  {
    if ( changedNames == null )
    {
      changedNames = new HashSet<String>();
    }
    changedNames.add(propertyName);
  }
  
  protected void clearPropertyChanges()
  {
    // Resets to null rather than emptying the set; propertyChanged recreates it on demand.
    changedNames = null;
  }
  
  <T extends IField> T getField(IGRCObject grcObject, String systemName, Class<T> fieldClass)
  {
    T field = null;
    IField grcField = grcObject.getField(systemName);
    if ( grcField != null )
    {
      if ( !grcField.canRead() )
      {
        throw new OpenPagesException(ERROR_CODE_FIELD_ACCESS_DENIED, 
                                     Arrays.asList( new Object[] { grcObject.getName(),
                                                    grcObject.getType().getLocalizedLabel(),
                                                    grcField.getFieldDefinition().getLocalizedLabel() }));
      }
      @SuppressWarnings("unchecked")
      T typeField = (T) grcField;
      field = typeField;
    }
    return field;
  }
  public VersionId getVersionId()
  {
    // Long.valueOf throws NumberFormatException if the stored string is not a decimal long.
    return  this.version != null ? new VersionId(Long.valueOf(this.version).longValue()):null;
  }
  
  void setVersionId(VersionId versionId) {
    this.version = versionId != null ? versionId.toString(): null;
  }
  
  /**
   * Catches any Throwable, so a null argument, which makes UUID.fromString throw
   * NullPointerException, also yields false.
   */
  public static boolean isUUID(String uuid) {
    boolean isUUID = false;
    try {
      UUID.fromString(uuid);
      isUUID = true;
    } catch (Throwable e) {
      //it is false
    }
    return isUUID;
  }
}
