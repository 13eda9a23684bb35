package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.AnswerType;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionDependency;
import com.ibm.openpages.api.questionnaire.IQuestionOption;
import com.ibm.openpages.api.questionnaire.IQuestionTableColumn;
import com.ibm.openpages.api.questionnaire.QuestionStatus;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.IEnumAnswer;
import com.ibm.openpages.api.resource.IEnumAnswersField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.repository.subresource.QuestionResponseSubResource;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implementation of questionnaire question. 
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, 
getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class QuestionImpl extends QuestionnaireBaseImpl implements IQuestion {
	
	protected static final String PROP_ANSWER 			= "answer";
	protected static final String PROP_STATUS 			= "status";
	protected static final String PROP_DISPLAYTYPE      = "displayType";
	protected static final String PROP_WEIGHT           = "weight";
	protected static final String PROP_ISMULTIVALUED    = "isMultiValued";
	protected static final String PROP_OPTIONS          = "options";
	protected static final String PROP_TABLECOLUMNS     = "tableColumns";	
	protected static final String PROP_REQUIRES 		= "requires";	
	protected static final String PROP_VISIBILITY 		= "visibility";
	protected static final String PROP_SHOWCOMMENTTAB	= "showCommentTab";
	protected static final String PROP_SHOWATTACHMENTTAB= "showAttachmentTab";
	
	protected static final String PROP_SECTIONID 	= "sectionId";
	
	private String sectionId;
	
	private String  displayType;
	
	@JsonInclude(Include.NON_NULL)
	private Boolean isMultiValued;
	
	@JsonInclude(Include.NON_NULL)
	@JsonDeserialize(contentAs=QuestionOptionImpl.class)
	private List<IQuestionOption> options;
	
	@JsonInclude(Include.NON_NULL)
	@JsonDeserialize(contentAs=QuestionTableColumnImpl.class)
	private List<IQuestionTableColumn> tableColumns;
	
 	@JsonInclude(Include.NON_NULL)
	private Integer weight;
	
 	@JsonInclude(Include.NON_NULL)
	private List<String> requires;
	
	/**
	 * This is not part of the JSON form. It is stored in the metadata field by
	 * serializeTemplateToGRC.
	 */
	@JsonIgnore
	private IQuestionDependency visibility;
	
	@JsonInclude(Include.NON_NULL)
	private String status;
	
	@JsonInclude(Include.NON_NULL)
	private Object answer;
	
	@JsonInclude(Include.NON_NULL)
	private Long answeredOn;
    
	@JsonInclude(Include.NON_NULL)
	private String answeredBy;

	@JsonIgnore
    private IUser answeredByUser;
    
	/**
	 * This is not serialized and not carried over by the copy constructor.
	 */
	@JsonIgnore
	private boolean answerCopied = false;
	
	@JsonIgnore
	private Float score;
	
	@JsonIgnore
	private Float maxScore;
	
	@JsonIgnore
	private boolean isHidden = false;
	
	@JsonIgnore
	private boolean hasRequiredEvidences = true;
	
	/**
	 * This is always serialized, even when false. The default true also applies when the metadata
	 * omits the flag.
	 */
	@JsonSerialize
	private boolean showAttachmentTab = true;
	
	@JsonSerialize
	private boolean showCommentTab = true;

	 /**
     * Sorts the question options according to their 'index' within the grc question
     */
    private static class QuestionOptionComparator implements Comparator<QuestionOptionImpl>{


	    public int compare(QuestionOptionImpl o1, QuestionOptionImpl o2) {
	    	// Orders options by ascending index. A negative result puts o1 before o2.
	    	return o1.getIndex() - o2.getIndex(); 
	    }
    	
    }
    /**
     * Default constructor
     */
    QuestionImpl() {
    	
    }
    
    /**
     * Constructor
     * @param parentId id of the parent section
     */
    QuestionImpl(Id parentId) {
    	sectionId = parentId != null ? parentId.toString() : null;
    }
	
    /**
     * Constructor
     * @param grcQuestion source grc object
     */
	QuestionImpl(IGRCObject grcQuestion, Id parentId) {
		 super(grcQuestion);
		 // Unlike the single-argument constructor, this one needs a non-null parentId.
		 sectionId = parentId.toString();
		 String metadataStr = getField(grcQuestion, FIELD_METADATA, IStringField.class).getValue();
		 QuestionMetadataImpl metadata = null;
		 if(metadataStr != null && !metadataStr.isEmpty()) {
			 try {
				 // Malformed metadata JSON is rethrown as InvalidArgumentException.
				 metadata = new ObjectMapper().readValue(metadataStr, QuestionMetadataImpl.class);
			 } catch(IOException e) {
		    		throw new InvalidArgumentException(e);
		     }
		 } 
		 List<IEnumAnswer> enumValues = getField(grcQuestion, FIELD_ENUM_ANSWERS, IEnumAnswersField.class).getEnumAnswers();
		 if(enumValues != null) {
			 List<QuestionOptionImpl> enums = new ArrayList<>(enumValues.size());
			 int i = 0;
			 for (IEnumAnswer val : enumValues) {
				 // The fourth argument is the option's position in the order the field returned
				 // the answers. It is taken before the sort, so it keeps that order after the list
				 // is re-sorted by index.
				 QuestionOptionImpl option = new QuestionOptionImpl(val.getId(), val.getLocalizedLabel(), 
						 val.getIndex(), i++, val.getDescription(), val.getScore(), val.getRequires());
				 enums.add(option);
			 }
			 // After this sort, options follow index order, not the order the field returned them
			 // in.
			 Collections.sort(enums, new QuestionOptionComparator());
			 options = new ArrayList<>();
			 options.addAll(enums); 
	     }
		 
		 isMultiValued = getField(grcQuestion, FIELD_MULTI_VALUED, IBooleanField.class).getValue();
		 		 
		 IEnumValue displayTypeValue = getField(grcQuestion, FIELD_DISPLAY_TYPE, IEnumField.class).getEnumValue();
		 if(displayTypeValue != null) {
			 displayType = displayTypeValue.getName();
		 }
		 weight = getField(grcQuestion, FIELD_WEIGHT, IIntegerField.class).getValue();
		 List<IEnumValue> requiresValues = getField(grcQuestion, FIELD_REQUIRES, IMultiEnumField.class).getEnumValues();
		 if(requiresValues != null) {
			 requires = new ArrayList<String>();
			 for(IEnumValue value : requiresValues) {
				 // Names are kept lowercase. serializeTemplateToGRC lowercases the defined names
				 // before matching, so any entry set through setRequires must also be lowercase to
				 // be written back.
				 requires.add(value.getName().toLowerCase());
			 }
		 }
		 if(metadata != null) {
			 if(metadata.getVisibilityDependency() != null) {
				 visibility = metadata.getVisibilityDependency();
			 }
			 if(metadata.getTableColumns() != null) {
				 tableColumns = metadata.getTableColumns();
			 }
			 // A flag missing from the metadata falls back to true, matching the field defaults.
			 showCommentTab = metadata.isShowCommentTab() == null ? true : metadata.isShowCommentTab();
			 showAttachmentTab = metadata.isShowAttachmentTab() == null ? true : metadata.isShowAttachmentTab();
		 }
		 // Runs last because getAnswerType reads displayType and isMultiValued, which are set
		 // above.
		 validateDisplayType(grcQuestion);
	 }
	 
	 public void validateDisplayType(IGRCObject grcQuestion) {
		 
		 // Validate the datatype and display type
		 String dataType = null;
		 IEnumValue dataTypeValue = getField(grcQuestion, FIELD_DATA_TYPE, IEnumField.class).getEnumValue();
		 if(dataTypeValue != null) {
			 dataType = dataTypeValue.getName();
		 }
		 AnswerType aType = getAnswerType();
		 // Throws when the display type maps to no answer type, or when the stored data type
		 // differs from the one the answer type implies. For example, an ENUM display type with
		 // isMultiValued true gives MULTI_CHECK, and the stored data type name must equal the name
		 // QuestionDataType gives for MULTI_CHECK.
		 if(aType == null || !QuestionDataType.getDataTypeByAnswerType(aType).getName().equals(dataType)) {
			 IEnumValue displayTypeValue = getField(grcQuestion, FIELD_DISPLAY_TYPE, IEnumField.class).getEnumValue(); 
			 throw new OpenPagesException(
					 ERROR_CODE_TYPES_MISMATCH, 
					 Arrays.asList(new Object[] {
							 grcQuestion.getName(), 
							 dataTypeValue != null ? dataTypeValue.getLocalizedLabel() : null,
							 displayTypeValue != null ? displayTypeValue.getLocalizedLabel() : null}));
		 }
	 }
     
     /**
      * Copy constructor
     * @param source source question
     */
    QuestionImpl(QuestionImpl source){
    	// Options, table columns, requires and visibility are copied element by element, and the
    	// casts need the Impl classes. The answer object and answeredByUser are shared by
    	// reference. answerCopied is not copied and stays false.
    	super(source);
    	answer = source.answer;
    	answeredBy = source.answeredBy;
    	answeredByUser = source.answeredByUser;
    	answeredOn = source.answeredOn;
    	displayType = source.displayType;
    	isMultiValued = source.isMultiValued;
    	if(source.options != null) {
        	options = new ArrayList<IQuestionOption>(source.options.size());
        	for(IQuestionOption option : source.options) {
        		options.add(new QuestionOptionImpl((QuestionOptionImpl)option));
        	}
    	}
    	if(source.tableColumns != null) {
        	tableColumns = new ArrayList<IQuestionTableColumn>(source.tableColumns.size());
        	for(IQuestionTableColumn ct : source.tableColumns) {
        		tableColumns.add(new QuestionTableColumnImpl((QuestionTableColumnImpl)ct));
        	}
    	}
    	if(source.requires != null) {
    		requires = new ArrayList<String>(source.requires);
    	}
    	score = source.score;
    	maxScore = source.maxScore;
    	isHidden = source.isHidden;
    	hasRequiredEvidences = source.hasRequiredEvidences;
    	sectionId = source.sectionId;
    	status = source.status;
    	if(source.visibility != null) {
    		visibility = new QuestionDependencyImpl((QuestionDependencyImpl)source.visibility);
    	}
    	showCommentTab = source.showCommentTab;
    	showAttachmentTab = source.showAttachmentTab;
    	weight = source.weight;
    }
        
    /**
     * Initializes the question instance from response
     * @param qResponse question response
     * @param serviceFactory service factory instance
     */
    void initResponse(QuestionResponseSubResource qResponse, IServiceFactory serviceFactory){
    	
    	ISecurityService securitySvc = serviceFactory.createSecurityService();
    	// setAnswer converts by answer type, so displayType and isMultiValued must already be set
    	// on this instance.
    	setAnswer(QuestionnaireAssessmentSerializeHelper.deserializeResponseValueToAnswer(this, qResponse.getValue()));
    	setStatus(QuestionnaireHelper.convert(qResponse.getState()));
    	setAnsweredOnDate(qResponse.getAnsweredOnDate());
  
    	if(qResponse.getAnsweredBy() != null) {
    		setAnsweredBy(securitySvc.getUser(Helper.convert(qResponse.getAnsweredBy())));
    	}
    	
    	setScore(qResponse.getScore());
    	setMaxRiskScore(qResponse.getMaxScore());
    	setHidden(qResponse.getIsHidden());
    	setHasRequiredEvidences(qResponse.getHasRequiredEvidences());
    	
    	// Loading a response is not an edit. The setters above record property changes, and this
    	// clears them again.
    	clearPropertyChanges();
    }
    
	/**
     * Returns the displayed answer type associated with the question. Question display type (UI) is mapped to 
     * a data type (API)
     * @return answer type of the question
     */	
	public AnswerType getAnswerType() {
		
        AnswerType answerType = null;
                
        QuestionDisplayType displayType = getDisplayType();
        
        if(displayType != null) {
	        // ENUM becomes MULTI_CHECK when multi-valued, otherwise RADIO. A display type with no
	        // case here leaves the answer type null.
	        switch(getDisplayType()) {
	        	case TEXT:
	        		answerType = AnswerType.TEXT;
	        		break;
	        	case ENUM:
	        		answerType = isMultiValued() ? AnswerType.MULTI_CHECK : AnswerType.RADIO;
	        		break;
	        	case TEXT_AREA:
	        		answerType = AnswerType.TEXT_AREA;
	        		break;
	        	case TABLE:
	        		answerType = AnswerType.TABLE_ANSWER;
	        		break;
	        }
        }

		return answerType;
	}
	

	/**
	 * Sets the answer type of the question
	 * @param answerType answer type
	 */
	public void setAnswerType(AnswerType answerType) {
		// Both properties are marked changed because both fields change. PROP_DISPLAYTYPE also
		// makes serializeTemplateToGRC rewrite the data type.
		propertyChanged(PROP_DISPLAYTYPE);
		propertyChanged(PROP_ISMULTIVALUED);
		// displayType is stored as the display type's label, which getDisplayType maps back.
		displayType = QuestionDisplayType.getDisplayTypeByAnswerType(answerType).getLabel();
		isMultiValued = answerType == AnswerType.MULTI_CHECK;
	}
	
	/**
	 * Returns the display type of the question
	 * @return display type of the question
	 */
	public QuestionDisplayType getDisplayType() {
		return QuestionDisplayType.getDisplayTypeByLabel(displayType);
	}
	
	/**
     * Whether multiple values can be selected as part of an answer.
     * Used for enumerated questions
     * @return true - multi-valued, otherwise false
     */
	public boolean isMultiValued() {
		// An unset flag counts as single-valued.
		return isMultiValued == null ? false : isMultiValued;
	}
	
	/**
     * Provides a list of answer options associated with the question.
     * Used for enumerated questions
     * @return list of answer options
     */
	public List<IQuestionOption> getOptions() {
		// Returns a read-only view, or null when no options were loaded or set.
		return options != null ? Collections.unmodifiableList(options) : null;
	}
	
	/**
	 * Sets the answer options of multi-choice question
	 * @param qoptions list of answer options
	 */
	public void setOptions(List<IQuestionOption> qoptions) {
		propertyChanged(PROP_OPTIONS);
		options = qoptions;
	}
	
    /**
     * Provides a list of table columns associated with the table question.
     * Used for table type questions
     * @return list of table columns
     */
	public List<IQuestionTableColumn> getTableColumns() {
		// With no answer type, the raw field is returned, which may be null and is not wrapped. A
		// table question gets a read-only list, with an empty list in place of null. Any other
		// answer type gets null even if columns are stored.
		AnswerType ansType = getAnswerType();
		if(ansType == null) {
			return tableColumns;
		}
		if(ansType.equals(AnswerType.TABLE_ANSWER)) {
			if(tableColumns == null) {
				tableColumns = Collections.emptyList();
			}
			return  Collections.unmodifiableList(tableColumns);
		}
		return null;
	}
	
	/**
	 * Sets table columns on the table type question
	 * @param columns list of table columns
	 */
	public void setTableColumns(List<IQuestionTableColumn> columns) {
		propertyChanged(PROP_TABLECOLUMNS);
		tableColumns = columns;
	}
	
	/**
	 * Returns id of the parent section
	 * @return section id
	 */
	Id getSectionId() {
		return new Id(sectionId);
	}
	
    /**
     * Sets the section id
     * @param newSectionId section id
     */
    void setSectionId(long newSectionId){
    	propertyChanged(PROP_SECTIONID);
    	sectionId = String.valueOf(newSectionId);
    }
    
	/**
	 * Returns the id of the parent section
	 * @return parent id
	 */
	public Id getParentId(){
		return getSectionId();
	}
	
	/**
     * Returns answer
     * @return answer object
     */

	public Object getAnswer() {
		// Answers are stored as strings and converted back here. For RADIO, "3" becomes 3. For
		// MULTI_CHECK, ["1", null, "4"] becomes [1, 4]. Text answers become strings, and table
		// answers are returned as stored. A non-numeric string throws NumberFormatException.
		Object ans = answer;
		AnswerType aType = getAnswerType();
		if(aType != null && ans != null) {
			switch(aType) {
				case RADIO:
					// a single selection answer may be stored as a string
					if(ans instanceof String) {
						ans = Integer.valueOf(ans.toString());
					}
					break; 
				case MULTI_CHECK:					
					ArrayList<Integer> answerList = new ArrayList<Integer>();		
					for(Object selection : (Collection<?>) ans) {
						if(selection != null) {
							answerList.add(Integer.valueOf(selection.toString()));
						}
					}	
					ans = answerList;
					break;
				case TEXT: case TEXT_AREA:
					ans = ans.toString();
					break;	
			}	
		} else if(ans instanceof Collection) {
			ans = convertCollectionToAnswer(ans);
		}
		return ans;
	}
	
	private Object convertCollectionToAnswer(Object ans) {
		Collection<?> answerCollection = (Collection<?>) ans;
		// An empty collection is returned as it is.
		if(answerCollection.size() == 0) {
			return ans;
		}
		for(Object selection : answerCollection) {
			if(selection != null) {
				// A nested collection means table rows, so the value is left unconverted.
				if(selection instanceof Collection) {
					return ans;
				}
			}
		}
		ArrayList<Integer> answerList = new ArrayList<Integer>();		
		for(Object selection : answerCollection) {
			if(selection != null) {
				answerList.add(Integer.valueOf(selection.toString()));
			}
		}	
		return answerList;
	}


	/**
	 * Uses the template's answer type and options, not this question's. Each selected option value
	 * becomes the enum value id of the template option with that value. For RADIO, if several
	 * options match, the last one wins. Answer types other than RADIO and MULTI_CHECK give null.
	 */
	public Object getEnumeratedAnswer(IQuestion questionTemplate) {
		Object ans = getAnswer();
		Object enumAns = null;
		
		AnswerType aType = questionTemplate.getAnswerType();
		if(aType != null && ans != null) {
			switch(aType) {
				case RADIO:
					for(IQuestionOption qOption : questionTemplate.getOptions()) {
						if(qOption.getValue() == Integer.valueOf(ans.toString())) {
							enumAns = Integer.valueOf(((QuestionOptionImpl)qOption).getEnumValId().toString());
						}
					}
					break; 
				case MULTI_CHECK:					
					ArrayList<Integer> enumAnswerList = new ArrayList<Integer>();		
					for(Object selection : (Collection<?>) ans) {
						if(selection != null) {
							for(IQuestionOption qOption : questionTemplate.getOptions()) {
								if(qOption.getValue() == (Integer)selection) {
									enumAnswerList.add(Integer.valueOf(((QuestionOptionImpl)qOption).getEnumValId().toString()));
								}
							}
						}
					}	
					enumAns = enumAnswerList;
					break;
			}
		}
		
		return enumAns;
	}
	
	/**
     * Sets the answer
     * @param answer answer object
     */
	public void setAnswer(Object answer) {
		// The change is recorded before the checks, so a value that is then rejected still leaves
		// the answer marked changed.
		propertyChanged(PROP_ANSWER);
		AnswerType aType = getAnswerType();
		if(aType != null && answer != null) {
			switch(aType) {
				case RADIO:
					// A single selection must be an Integer and is stored as a string, so 2
					// becomes "2".
					Check.checkArgument(answer instanceof Integer, MessageFormat.format("Unexpected answer type for single selection enumerated answer: {0}", answer ));
					answer = answer.toString();
					break; 
				case MULTI_CHECK:
					// Selections are stored as strings with nulls dropped, so [1, null, 3] becomes
					// ["1", "3"].
					Check.checkArgument(answer instanceof List<?>, MessageFormat.format("Unexpected answer type for multi selection enumerated answer: {0}", answer ));						
					ArrayList<String> answerList = new ArrayList<String>();		
					for(Object selection : (List<?>) answer) {
						if(selection != null) {
							answerList.add(selection.toString());
						}
					}	
					answer = answerList;
					break;
				case TEXT: case TEXT_AREA:
					Check.checkArgument(answer instanceof String, MessageFormat.format("Unexpected answer type for text answer: {0}", answer ));
					break;	
				// A table answer must be a list whose non-null items are themselves lists.
				case TABLE_ANSWER:
					checkTableAnswerArgument(answer);
					break;
			}		
		}
		// With no answer type, or with a null answer, the value is stored unchecked.
		this.answer = answer;
	}
	
	/**
	 * Makes sure that the table answer can be properly deserialized
	 * @param answer object being verified as a table answer
	 */

	private void checkTableAnswerArgument(Object answer){
		
		// The list is checked first because the loop below casts to it.
		Check.checkArgument(answer instanceof List<?>, MessageFormat.format("Unexpected answer type for table answer: {0}", answer ));	
		for(Object item : (List<?>)answer) {
			if(item != null) {
				Check.checkArgument(item instanceof List<?>, MessageFormat.format("Unexpected answer type for table answer: {0}", answer ));	
			}
		}		

	}
	
	/**
	 * Returns the datatype of the question
	 * @return datatype
	 */
	public QuestionDataType getDataType(){
		QuestionDisplayType displayType = getDisplayType();
		return displayType != null ? displayType.getDataType() : null;
	}
	
	/**
	 * Returns list of requirements of the question
	 * @return unmodifiable list of requirements
	 */
	public List<String> getRequires() {
		return requires != null ? Collections.unmodifiableList(requires) : Collections.<String>emptyList();
	}

	/**
	 * Sets list of requirements of the question
	 * @param requires list of requirements or null in case of none
	 */
	public void setRequires(List<String> requires) {
		propertyChanged(PROP_REQUIRES);
		// The list is always replaced by a fresh copy, so null leaves an empty list rather than
		// null.
		this.requires = new ArrayList<String>();
		if(requires != null) {
			this.requires.addAll(requires);
		}
	}
	
	/**
	 * Returns visibility dependency of the question
	 * @return visibility dependency instance 
	 */
	public IQuestionDependency getVisibilityDependency() {
		return visibility;
	}
	
	/**
	 * Sets visibility dependency of the question
	 * @param questiondependency visibility dependency instance 
	 */
	public void setVisibilityDependency(IQuestionDependency questiondependency) {
		propertyChanged(PROP_VISIBILITY);
		visibility = questiondependency;
	}	
	
	/**
	 * Returns the weight of the question within a questionnaire
	 * @return weight of the question
	 */
	public int getWeight() {
		// Returns -1 when no weight is set.
		return weight != null ? weight.intValue() : -1;
	}
	
	/**
	 * Sets the weight of the question within a questionnaire
	 * @param weight the weight of the question
	 */
	public void setWeight(int weight){
		propertyChanged(PROP_WEIGHT);		
		this.weight = weight;
	}
	
    /**
     * Returns the status of the question
     * @return question status
     */
	public QuestionStatus getStatus() {
		return status != null ? QuestionnaireHelper.getQuestionStatusByLabel(status) : null;
	}

    /**
     * Sets the status of the question
     * @param status  question status
     */
	public void setStatus(QuestionStatus status) {
		propertyChanged(PROP_STATUS);
		// Status is kept as its label and mapped back in getStatus.
		this.status = status != null ? QuestionnaireHelper.getStatusLabel(status) : null;
	}
	
    /**
	 * Indicates the date the answer has been provided
	 * @return date value
	 */
	public Date getAnsweredOnDate() {
		// The date is kept as epoch milliseconds, so it serializes as a number. Neither this
		// setter nor setAnsweredBy marks a property change.
		return answeredOn != null ? new Date(answeredOn) : null;
	}

	/**
	 * Sets the date this question has been answered on
	 * @param answeredOn date
	 */
	public void setAnsweredOnDate(Date answeredOn) {
		this.answeredOn = answeredOn != null ? answeredOn.getTime() : null;
	}
	
    /**
     * Indicates who has provided the answer
     * @return user who has provided the answer for the question
     */
	public IUser getAnsweredBy() {
		return answeredByUser != null ? answeredByUser : null;
	}
	
	/**
	 * Sets the user who has provided the answer
	 * @param user user instance
	 */
	public void setAnsweredBy(IUser user) {
		answeredByUser = user;
		// Only the user name is serialized, because the IUser object is ignored by Jackson.
		answeredBy = user != null ? user.getName() : null;
	}
	

    /**
     * Indicates whether the answer has been copied from the previous assessment
     * @return true if question's answer has been copied from the previous assessment
     */
	public boolean isAnswerCopied() {
		return answerCopied;
	}

	/**
	 * Sets answer copied flag
	 * @param answerCopied answer copied flag
	 */
	public void setAnswerCopied(boolean answerCopied) {
		this.answerCopied = answerCopied;
	}
	
    /**
     * Returns the score of the question in an assessment
     * @return score of the question or null if the assessment has not been assessed
     */
	public Float getScore() {
		return score;
	}
	
	/**
	 * Sets the score of the question in an assessment
	 * @param score score of the question
	 */
	void setScore(Float score) {	    	
		this.score = score;
	}
	
    /**
     * Returns the maximum score of the question
     * @return maxScore maximum score of the question 
     */
	public Float getMaxRiskScore() {
		return maxScore;
	}
	
	/**
	 * Sets the maximum score of the question
	 * @param maxScore maximum score of the question
	 */
	void setMaxRiskScore(Float maxScore) {
		this.maxScore = maxScore;
	}

    /**
     * Indicates if the question is currently hidden
     * @return true or false
     */
	public boolean isHidden() {
		return isHidden;
	}
	
	/**
	 * Sets the isHidden flag 
	 * @param isHidden true or false
	 */
	void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	
   /**
    * Indicates if the question has required evidences.
    * @return true or false
    */
	public boolean hasRequiredEvidences() {
		return hasRequiredEvidences;
	}

	/**
	 * Sets the hasRequiredEvidences flag 
	 * @param hasRequiredEvidences true or false
	 */
	void setHasRequiredEvidences(boolean hasRequiredEvidences) {
		this.hasRequiredEvidences = hasRequiredEvidences;
	}	
	
    /**
     * Indicates whether comment tab should be displayed for this question in the UI
     * @return true if the comment tab should be displayed, else false
     */
	public boolean isShowCommentTab() {
		return showCommentTab;
	}
	
	
	public void setShowCommentTab(boolean showCommentTab) {
		propertyChanged(PROP_SHOWCOMMENTTAB);
		this.showCommentTab = showCommentTab;
	}
	
    /**
     * Indicates whether attachment tab should be displayed for this question in the UI
     * @return true if the attachment tab should be displayed, else false
     */
	public boolean isShowAttachmentTab() {
		return showAttachmentTab;
	}

	public void setShowAttachmentTab(boolean showAttachmentTab) {
		propertyChanged(PROP_SHOWATTACHMENTTAB);
		this.showAttachmentTab = showAttachmentTab;
	}
	
	/**
     * @see QuestionnaireBaseImpl
     */
	IGRCObject serializeTemplateToGRC(IGRCObject grcQuestionnaire, IServiceFactory serviceFactory) {
		
		IResourceService resourceSvc = serviceFactory.createResourceService();
		
		IGRCObject grcQuestion = null;
		
		// With an id, the stored object is loaded. Otherwise a new auto-named QuestionTemplate is
		// created under the parent section.
		if(getId() != null) {
			grcQuestion = resourceSvc.getGRCObject(getId());
		} else {
			ITypeDefinition questionType = serviceFactory.createMetaDataService().getType("QuestionTemplate");
			
			grcQuestion = resourceSvc.getResourceFactory().createAutoNamedGRCObject(questionType);
			
			grcQuestion.setPrimaryParent(getParentId());			
		}

		// Only properties marked changed are written back. Unchanged fields keep their stored
		// values.
		if(getChangedProperties().contains(PROP_DISPLAYTYPE)) {
			IEnumField displayTypeField = getField(grcQuestion, FIELD_DISPLAY_TYPE, IEnumField.class);	
			IEnumValue val = displayType != null ? displayTypeField.getFieldDefinition().getEnumValue(displayType) : null;
			displayTypeField.setEnumValue(val);
		}
				
		if(getChangedProperties().contains(PROP_WEIGHT)) {
		    getField(grcQuestion, FIELD_WEIGHT, IIntegerField.class).setValue(weight);			
		}
 		
		// The metadata is read at most once and shared by the four branches below. Each change is
		// merged into the stored JSON, so parts that were not edited are kept.
		QuestionMetadataImpl metadata = null;
		boolean isMetadataChanged = false;
		if(getChangedProperties().contains(PROP_VISIBILITY)) {
			isMetadataChanged = true;
			metadata = getMetadataObject(grcQuestion, metadata);
			metadata.setVisibilityDependency(visibility);
		}
		
		if(getChangedProperties().contains(PROP_SHOWCOMMENTTAB)) {
			isMetadataChanged = true;
			metadata = getMetadataObject(grcQuestion, metadata);
			metadata.setShowCommentTab(isShowCommentTab());
		}
		
		if(getChangedProperties().contains(PROP_SHOWATTACHMENTTAB)) {
			isMetadataChanged = true;
			metadata = getMetadataObject(grcQuestion, metadata);
			metadata.setShowAttachmentTab(isShowAttachmentTab());
		}
		
		if(getChangedProperties().contains(PROP_TABLECOLUMNS)) {
			isMetadataChanged = true;
			metadata = getMetadataObject(grcQuestion, metadata);
			// For a question whose answer type is neither null nor table, getTableColumns gives
			// null, so null is written here.
			metadata.setTableColumns(getTableColumns());
		}
		if(isMetadataChanged) {
			try {
				// Metadata with no value is stored as an empty string instead of JSON.
				String val = (metadata.hasValue() ? new ObjectMapper().writeValueAsString(metadata) : "");
				getField(grcQuestion, FIELD_METADATA, IStringField.class).setValue(val);
			} catch (IOException e) {
				throw new InvalidArgumentException(e);
			} 
		}
		
		// The data type is rewritten together with the display type. This keeps the pair
		// consistent for validateDisplayType when the question is read back.
		if(getChangedProperties().contains(PROP_DISPLAYTYPE)) {
			IEnumField dataTypeField = getField(grcQuestion, FIELD_DATA_TYPE, IEnumField.class);
			IEnumValue val = getDataType() != null ? dataTypeField.getFieldDefinition().getEnumValue(getDataType().getName()) : null;
			dataTypeField.setEnumValue(val);
		}
		
		if(getChangedProperties().contains(PROP_OPTIONS)) {
			IEnumAnswersField field = getField(grcQuestion, FIELD_ENUM_ANSWERS, IEnumAnswersField.class);
			// All answers are replaced. The stored order becomes the current order of options.
			field.clearEnumAnswers();
			if(options != null) {
				for(IQuestionOption option: options) {
					field.appendEnumAnswer(
							option.getLabel(), 
							Integer.valueOf(option.getValue()),
							false,
							option.getDescription(), 
							option.getScore(), 
							option.getRequires());
				}
			}
		}

		if(getChangedProperties().contains(PROP_REQUIRES)) {
			IMultiEnumField field = getField(grcQuestion, FIELD_REQUIRES, IMultiEnumField.class);
			List<IEnumValue> values = new ArrayList<IEnumValue>();			
			// Only values defined on the field are kept. Names in requires that match no
			// definition are dropped without error.
			for(IEnumValue definedValue : field.getFieldDefinition().getEnumValues()) {
				if(requires != null && requires.contains(definedValue.getName().toLowerCase())) {
					values.add(definedValue);
				}
			}			
			field.setEnumValues(values);			
		}
		
		if(getChangedProperties().contains(PROP_ISMULTIVALUED)) {
			getField(grcQuestion, FIELD_MULTI_VALUED, IBooleanField.class).setValue(isMultiValued);
		}
		
		if(getChangedProperties().contains(PROP_SECTIONID)) {
			grcQuestion.setPrimaryParent(getSectionId());
		}
		
		// The base class fields are written after the question's own fields.
		serializeTemplateToGRC(grcQuestion);
		
		return grcQuestion;
	}
	
	/**
	 * Reuses metadata when it is already loaded. Otherwise it parses the stored JSON, or starts
	 * empty when the field is null or empty. Malformed JSON is rethrown as
	 * InvalidArgumentException.
	 */
	private QuestionMetadataImpl getMetadataObject(IGRCObject grcQuestion, QuestionMetadataImpl metadata) {
		if(metadata != null) {
			return metadata;
		}
		metadata = new QuestionMetadataImpl();
		String metadataStr = getField(grcQuestion, FIELD_METADATA, IStringField.class).getValue();
		if(metadataStr != null && !metadataStr.isEmpty()) {
			 try {
				 metadata = new ObjectMapper().readValue(metadataStr, QuestionMetadataImpl.class);
			 } catch(IOException e) {
		    		throw new InvalidArgumentException(e);
		     } 
		 }
		return metadata;
	}
}
