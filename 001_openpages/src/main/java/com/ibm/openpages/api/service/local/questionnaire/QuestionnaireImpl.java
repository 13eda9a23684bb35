/*
 * Builds an in-memory questionnaire in one of two ways: as a template, from a repository tree of
 * section, subsection and question template resources, or as an assessment, by overlaying response
 * subresources on a questionnaire whose template sections and questions are already loaded. The
 * template constructor loads the tree, checks its size for non-super users, then calls
 * loadSections, which calls loadSubSections, which calls loadQuestions. Along the way they fill
 * the sorted sections and questions lists and the LoadContext maps that later resolve dependencies
 * and the latest modified date. Edit methods mark children with ADD or DELETE operations and reset
 * the id caches. serializeTemplateResourcesToGRC writes those marks to the repository, while
 * serializeAssessmentToGRC saves responses and returns a fresh copy. Jackson reads and writes
 * fields directly, and any unknown properties pass through the `other` map.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.FieldDependencyType;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.questionnaire.IAttachment;
import com.ibm.openpages.api.questionnaire.IComment;
import com.ibm.openpages.api.questionnaire.IControllerQuestionMap;
import com.ibm.openpages.api.questionnaire.IControllerQuestionMap.ControllerType;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionDependency;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.IQuestionnaireBase;
import com.ibm.openpages.api.questionnaire.IQuestionnaireResponseAction;
import com.ibm.openpages.api.questionnaire.ISection;
import com.ibm.openpages.api.questionnaire.QuestionnaireStatus;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFAdvancedLogicEvaluationUtil;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.questionnaire.QuestionDependencyUtil.Controller;
import com.ibm.openpages.api.service.local.questionnaire.QuestionDependencyUtil.ControllingField;
import com.ibm.openpages.api.service.local.questionnaire.QuestionDependencyUtil.Dependency;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.resource.ResourceImpl;
import com.ibm.openpages.api.service.local.resource.ResourceServiceUtil;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionComment;
import com.ibm.openpages.api.workflow.WFTransitionCommentRequirementType;
import com.ibm.openpages.service.query.IRepositoryRow;
import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;
import com.ibm.openpages.service.query.QueryService;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.util.MiscUtil;
import com.openpages.aurora.util.ValidationUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.helper.ObjectIdMapper;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.Acl;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceComment;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.subresource.AbstractSubResource;
import com.openpages.sdk.repository.subresource.QuestionResponseSubResource;
import com.openpages.sdk.repository.subresource.SectionResponseSubResource;
import com.openpages.sdk.repository.subresource.SubResourceAttachment;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class QuestionnaireImpl extends QuestionnaireBaseImpl 
implements IQuestionnaire, IAppQuestionnaire, QuestionnaireConstants {

	/**
	 * Compares questionnaire resources based on their parent id first, followed by order.
	 */
	private static class QuestionnaireComparator implements Comparator<IQuestionnaireBase> {
		@Override
		public int compare(IQuestionnaireBase o1, IQuestionnaireBase o2) {
			// Two objects with the same parent, including two with no parent, are siblings and are
			// ranked by their order value alone, e.g. orders 3 and 1 give 2, so the second sorts
			// first.
			if (MiscUtil.safeEquals(o1.getParentId(), o2.getParentId())) {
				return o1.getOrder() - o2.getOrder();
			}
			
			// An object without a parent sorts before any object that has one, so top-level
			// sections come ahead of subsections in a list sorted with this comparator.
			if (o1.getParentId() == null) {
				return -1;
			}
			
			if (o2.getParentId() == null) {
				return 1;
			}
			
			// Parent ids are parsed as longs and compared numerically, e.g. parents 10 and 7 give
			// 3 and so 1; the long difference is reduced to -1, 0 or 1 rather than cast to int, so
			// its sign survives.
			long comparison = Long.valueOf(o1.getParentId().toString()) - Long.valueOf(o2.getParentId().toString());
			return comparison > 0 ? 1 : comparison < 0 ? -1 : 0;
		}
	}
	
	/**
	 * Scratch state gathered while the template constructor walks the resource tree; it is read
	 * afterwards by the dependency resolution, by migrateDependenciesMetadata and by
	 * serializeTemplateResourcesToGRC, and a copy made by the copy constructor starts with a
	 * fresh, empty context.
	 */
	private class LoadContext {
	
		// for dependencies
		private Map<String, QuestionImpl> nameToQuestion = new HashMap<>();
		/**
		 * Only questions whose report id is non-null are put here, while nameToQuestion takes
		 * every loaded question keyed by name, so a later question with the same name replaces an
		 * earlier one.
		 */
		private Map<UUID, QuestionImpl> reportIdToQuestion = new HashMap<>();
		
		// for calculating last modified date
		private Date latestLastModifiedDate;
		
		/**
		 * Updates the `latestLastModifiedDate` property if the given `date` is later than
		 * the current `latestLastModifiedDate`.
		 * @param date
		 */
		private void updateLastModifiedDate(Date date) {
			// The first date is taken as it is and later ones replace it only when strictly after
			// it, e.g. dates of day 5 then day 3 then day 9 leave day 9; once a date is held, the
			// argument must be non-null because after is called on it.
			if (latestLastModifiedDate == null) {
				latestLastModifiedDate = date;
			} else if (date.after(latestLastModifiedDate)) {
				latestLastModifiedDate = date;
			}
		}
	}
	// Transition property
	protected static final String TRANSITION = "action";
	
	//Work Flow: Transition comment
	protected static final String TRANSITION_COMMENT = "transitionComment";	

	// Owner property
	protected static final String PROP_OWNER = "owner";	

	// Question property holding the dependencies
	protected static final String DEPENDENCIES = "dependencies";	
	
	// Questionnaire response actions property
	protected static final String RESPONSE_ACTIONS = "responseActions";	
	
	/**
	* Action type for lifecycle transition
	*/	
	protected static final String ACTIONTYPE_LIFECYCLE = "lifecycle";
	
	/**
	* Action type for workflow transition
	*/	
	protected static final String ACTIONTYPE_WORKFLOW = "workflow";		
	
	private static Log logger = LoggerFactory.getLogger(QuestionnaireImpl.class);

	/**
	 * Content types are fixed for deserialization, so the casts to SectionImpl, QuestionImpl,
	 * CommentImpl, AttachmentImpl and QuestionnaireResponseActionImpl used throughout hold for
	 * deserialized instances too.
	 */
	@JsonDeserialize(contentAs = SectionImpl.class)
	private List<ISection> sections = new ArrayList<ISection>();

	@JsonDeserialize(contentAs = QuestionImpl.class)
	private List<IQuestion> questions = new ArrayList<IQuestion>();

	@JsonDeserialize(contentAs = CommentImpl.class)
	private List<IComment> comments = new ArrayList<IComment>();

	@JsonDeserialize(contentAs = AttachmentImpl.class)
	private List<IAttachment> attachments = new ArrayList<IAttachment>();

	@JsonDeserialize(contentAs = QuestionnaireResponseActionImpl.class)
	private List<IQuestionnaireResponseAction> responseActions = new ArrayList<IQuestionnaireResponseAction>();
	
	/**
	 * Filled by the template constructor from the resolved question dependencies;
	 * updateDependencies reads it through getDependencies to rebuild each target question's
	 * visibility dependency.
	 */
	private Collection<ControllingField> dependencies = new ArrayList<ControllingField>();
	
	@JsonInclude(Include.NON_NULL)
	private Boolean completionRequired;
	

	/**
	 * Not serialized; it is set only from the template's scoring field in the template constructor
	 * and copied by the copy constructor.
	 */
	@JsonIgnore
	private String scoringMethod;
	private String owner;
	
	/**
	 * Held as a localized label; getStatus maps it back to a QuestionnaireStatus, and
	 * initAssessment sets it from the lifecycle stage.
	 */
	private String status;
	
	@JsonInclude(Include.NON_NULL)
	private Boolean reviewMode;
	
	@JsonInclude(Include.NON_NULL)
	private Boolean readOnly;
	
	/**
	 * Epoch milliseconds, left null when the assessment has no due date so that it is omitted from
	 * JSON.
	 */
	@JsonInclude(Include.NON_NULL)
	private Long dueDate;

	/**
	 * A primitive, so it is always serialized; a value of zero reads back as the epoch through
	 * getLastModifiedDate.
	 */
	private long lastModifiedDate;
	
	/**
	 * actions and actionLabels are parallel lists, one entry per transition at the same index;
	 * they stay null, and are written as null, for users without write access.
	 */
	@JsonInclude(Include.ALWAYS)
	private List<String> actions;

	@JsonInclude(Include.ALWAYS)
	private List<String> actionLabels;
	
	/**
	 * Filled only on the lifecycle path of initAssessment, from the picklist values that depend on
	 * the current stage.
	 */
	@JsonIgnore
	private List<IEnumValue> availableTransitions;
	/**
	 * Name of the transition picked through setTransition; it must be one of the entries in
	 * actions.
	 */
	@JsonInclude(Include.NON_NULL)
	private String action;
	@JsonInclude(Include.NON_NULL)
	private String actionType;
	
	@JsonIgnore
	private String transitionComment;
	
	@JsonIgnore
	private IUser assignee;

	/**
	 * commentRequirement, textOverrideEnabled and textOverrideLabels are parallel to actions on
	 * the workflow path and reach JSON only through the app properties set in initAssessment.
	 */
	@JsonIgnore
	private List<WFTransitionCommentRequirementType> commentRequirement;

	@JsonIgnore
	private List<Boolean> textOverrideEnabled;

	@JsonIgnore
	private List<List<ILabel>> textOverrideLabels;

	/**
	 * sectionsByIdCache and questionsByIdCache are built lazily by the lookup methods and set to
	 * null whenever their list is replaced or added to, so the next lookup rebuilds them.
	 */
	@JsonIgnore
	private Map<Id, ISection> sectionsByIdCache;
	
	@JsonIgnore
	private Map<Id, IQuestion> questionsByIdCache;
	
	@JsonIgnore
	private LoadContext loadContext = new LoadContext();

	@JsonIgnore
	private boolean loadedTemplateFromCache = false;
	
	private String associatedTemplateName;
	
	@JsonInclude(Include.NON_NULL)
	private Boolean recalcScore;
	
	/**
	 * canReadResource, canUpdateResource and canProcessTransition are set only by setACL from the
	 * current workflow activity, and stay null and unwritten otherwise.
	 */
	@JsonInclude(Include.NON_NULL)
	private Boolean canReadResource;
	
	@JsonInclude(Include.NON_NULL)
	private Boolean canUpdateResource;
	
	@JsonInclude(Include.NON_NULL)
	private Boolean canProcessTransition;	
	
	/**
	 * Constructor required for deserialization.
	 */
	QuestionnaireImpl() {

	}
	
	/**
	 * Copy Constructor
	 */
	QuestionnaireImpl(QuestionnaireImpl source) {
		// The base class copies its own state; each child list below is copied element by element
		// into new Impl instances, so edits on the copy do not reach the source's children, while
		// assignee and the availableTransitions elements are shared and the id caches start empty.
		super(source);
		
		action = source.action;
		
		if (source.actionLabels != null) {
			actionLabels = new ArrayList<String>(source.actionLabels);
		}
		if (source.actions != null){
			actions = new ArrayList<String>(source.actions);
		}
		
		assignee = source.assignee;
		
		if (source.availableTransitions != null) {
			availableTransitions = new ArrayList<IEnumValue>(source.availableTransitions);
		}
		
		completionRequired = source.completionRequired;
		scoringMethod = source.scoringMethod;		
		dueDate = source.dueDate;		
		lastModifiedDate = source.lastModifiedDate;
		owner = source.owner;
		
		if (source.questions != null) {
			questions = new ArrayList<IQuestion>(source.questions.size());
			for (IQuestion question : source.questions) {
				questions.add(new QuestionImpl((QuestionImpl)question));
			}
		}
		
		readOnly = source.readOnly;
		reviewMode = source.reviewMode;
		
		if (source.sections != null) {
			sections = new ArrayList<ISection>(source.sections.size());
			for (ISection section : source.sections) {
				sections.add(new SectionImpl((SectionImpl)section));
			}
		}
		
		status = source.status;
		transitionComment = source.transitionComment;
		
		if (source.comments != null) {
			comments = new ArrayList<IComment>(source.comments.size());
			for (IComment comment : source.comments) {
				comments.add(new CommentImpl((CommentImpl)comment));
			}
		}
		
		if (source.attachments != null) {
			attachments = new ArrayList<IAttachment>(source.attachments.size());
			for (IAttachment attachment : source.attachments) {
				attachments.add(new AttachmentImpl((AttachmentImpl)attachment));
			}
		}
		
		// Each ControllingField is rebuilt through its copy constructor, so updateDependencies on
		// the copy works on separate dependency objects.
		if (source.dependencies != null) {
			dependencies = new ArrayList<ControllingField>(source.dependencies.size());
			for (ControllingField dep : source.dependencies) {
				dependencies.add(new ControllingField(dep));
			}
		}
		
		if (source.responseActions != null) {
			responseActions = new ArrayList<IQuestionnaireResponseAction>(source.responseActions.size());
			for(IQuestionnaireResponseAction responseAction : source.responseActions) {
				responseActions.add(new QuestionnaireResponseActionImpl((QuestionnaireResponseActionImpl) responseAction));
			}
		}
	}
	
	/**
	 * Initializes this questionnaire as an assessment from the given GRC object.
	 * @param grcAssessment
	 * @param session
	 */
	void initAssessment(IGRCObject grcAssessment, IGRCObject grcAsset, IServiceFactory serviceFactory, OpenpagesSession session) {
		// The GRC id is parsed from its string form as a long; the rest of this method assumes the
		// template's sections and questions are already in this object.
		setId(Long.valueOf(grcAssessment.getId().toString()));

		// The stage field must exist, but an unset stage value simply leaves status unchanged.
		IEnumField stageField = getField(grcAssessment, FIELD_LC_STAGE, IEnumField.class);
		Check.checkNotNull(stageField, "Lifecycle stage cannot be null");
		if(!stageField.isNull()) {
			QuestionnaireStatus qStatus = QuestionnaireLifecycleUtil.getStatusByLCStage(stageField.getEnumValue().getName());
			status = QuestionnaireHelper.getStatusLabel(qStatus);
		}
		IDateField dueDateField = getField(grcAssessment, FIELD_LC_DUEDATE, IDateField.class);
		Check.checkNotNull(dueDateField, "Lifecycle duedate cannot be null");
		if (!dueDateField.isNull()) {
			dueDate = dueDateField.getValue().getTime();
		}
		// Owner is set to the current session's user rather than read from the assessment.
		owner = session.getInfo().getUserName();		
		IStringField assigneeField = getField(grcAssessment, FIELD_LC_ASSIGNEE, IStringField.class);
		Check.checkNotNull(assigneeField, "Lifecycle assignee cannot be null");
		if(!assigneeField.isNull()) {
			// A failed assignee lookup is logged at debug level and leaves assignee null instead
			// of failing the whole load.
			try {
				assignee = serviceFactory.createSecurityService().getUser(assigneeField.getValue());
			}catch(OpenPagesException ope) {
				logger.debug(MessageFormat.format("Leave assignne null when the assignee field of \"{0}\" has a display type other than single user.", new Object[]{grcAssessment.getName()}), ope);
			}
		}
		
		String username = session.getInfo().getUserName();
		try {
			ActorId actorId = session.getSecurityService().getUser(username).getActorId();
			ResourceId resourceId = ((ResourceImpl)grcAssessment).getResource().getResourceId();
			
			Acl acl = session.getRepositoryService().getEffectiveResourceAcl(actorId, resourceId);
			// Only a user with an effective write right of 1 gets the review flags and the list of
			// actions; any other user sees the questionnaire as read-only, not in review, and with
			// actions left null.
			if (acl.getCanWrite().intValue() == 1) {	
				IBooleanField readOnlyField = getField(grcAssessment, FIELD_LC_READONLY, IBooleanField.class);
				Check.checkNotNull(readOnlyField, "Lifecycle readonly cannot be null");
				readOnly = readOnlyField.getValue();
				
				IBooleanField inReviewField = getField(grcAssessment, FIELD_LC_INREVIEW, IBooleanField.class);
				Check.checkNotNull(inReviewField, "Lifecycle inreview cannot be null");
				reviewMode = inReviewField.getValue();
				
				actions = new ArrayList<String>();
				actionLabels = new ArrayList<String>();
				IWorkflowService workflowService = serviceFactory.createWorkflowService();
				List<IWFProcess> activeProcesses = workflowService.getActiveProcesses(grcAssessment.getId());
				// When a workflow process is active, only the first active process is used and its
				// transitions fill the parallel lists; otherwise the lifecycle picklist path below
				// is used, provided the stage has a value.
				if (activeProcesses != null && activeProcesses.size() > 0) {
					commentRequirement = new ArrayList<WFTransitionCommentRequirementType>();
					textOverrideEnabled = new ArrayList<Boolean>();
					textOverrideLabels = new ArrayList<List<ILabel>>();
					
					IWFProcess activeProcess = activeProcesses.get(0);
					List<IWFTransition> WFTransitions = workflowService.getTransitions(activeProcess);
					
					if (WFTransitions != null) {
						for (IWFTransition WFTransition : WFTransitions) {
							actions.add(WFTransition.getName());
							actionLabels.add(WFTransition.getNameLabel());
							commentRequirement.add(WFTransition.getCommentRequirement());
							textOverrideEnabled.add(WFTransition.isTextOverrideEnabled());
							textOverrideLabels.add(WFTransition.getTextOverrideLabels());
						}
					}
					
					// Stored as app properties so that the any() getter writes them as top-level
					// JSON properties even though the fields themselves are ignored.
					setAppProperty("commentRequirement", commentRequirement);
					setAppProperty("textOverrideEnabled", textOverrideEnabled);
					setAppProperty("textOverrideLabels", textOverrideLabels);
					
					setActionType(ACTIONTYPE_WORKFLOW);
					                                   
					IWFActivityInstance currentActivityInstance = activeProcess.getCurrentActivityInstance();
					
					// Without a current activity, no ACL flags are set and transitionComment stays
					// null, so the lifecycle comment field further down becomes the fallback.
					if(currentActivityInstance!=null) {
						setACL(currentActivityInstance);
						IWFTransitionComment comment = currentActivityInstance.getProcessContext().getLastTransitionComment();
						// An empty string, not null, is stored when there is no last comment,
						// which stops the lifecycle comment fallback below from replacing it.
						transitionComment = (comment !=null)?comment.getCommentValue():"";
					}
					
				} else if(stageField.getEnumValue() != null) {
					
					IEnumField transitionField = getField(grcAssessment, FIELD_LC_TRANSITION, IEnumField.class);
					Check.checkNotNull(transitionField, "Lifecycle transition connot be null");
					// Finds the picklist dependencies on the transition field whose controller is
					// the stage field and takes the values allowed for the current stage; if
					// several controllers match, the last one wins.
					List<IFieldDependency> dependencies = transitionField.getFieldDefinition().getDependencies();
		        	for(IFieldDependency dependency : dependencies) {
						if(FieldDependencyType.PICKLIST.equals(dependency.getDependencyType())){
							for(IControllerFieldMap controller : dependency.getControllers()) {
								if(stageField.getId().equals(controller.getControllerField().getId())) {
									availableTransitions = controller.getDependentValues(stageField.getEnumValue().getName());
								}
							}
		        		}
		        	}
		        	if (availableTransitions != null && availableTransitions.size() > 0) {
		        		for (IEnumValue enumValue : availableTransitions) {
		        			actions.add(enumValue.getName());
		        			actionLabels.add(enumValue.getLocalizedLabel());
		        		}
		        	}
					setActionType(ACTIONTYPE_LIFECYCLE);
				}
			} else {
				// Non-writers get fixed flags here and never reach the workflow or lifecycle
				// lookups.
				readOnly = true;
				reviewMode = false;
			}
		}catch (ActorNotFoundException e){
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] {username}), e);
		}catch (ResourceNotFoundException e) {
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] {grcAssessment}), e);
		}catch (Exception e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[] { "QuestionnaireImpl" }), e);
		}
		
		// Reached with a null comment when there is no active workflow activity, or when the
		// workflow branch was skipped, so the lifecycle comment field fills in.
		if (transitionComment == null) {
			IStringField transCommentField = getField(grcAssessment, FIELD_LC_COMMENT, IStringField.class);
			Check.checkNotNull(transCommentField, "Lifecycle comment connot be null");
			if(!transCommentField.isNull()){
				transitionComment = transCommentField.getValue();
			}
		}
	
		// The modified date and version come from the assessment resource, not from the template
		// that was loaded earlier.
		lastModifiedDate = grcAssessment.getModifiedDate().getTime();
		setVersionId(((ResourceImpl)grcAssessment).getResource().getLatestVersion().getVersionId());
		
		// load sub objects
		Id assessmentId = grcAssessment.getId();
		// The template's title must be saved as the associated template name before the title is
		// replaced by the assessment's name, otherwise it is lost.
		setAssociatedTemplateName(this.getTitle());
		setTitle(grcAssessment.getName());
		try{
			// Each response subresource is matched to a template question or section through its
			// template resource id; responses that match nothing are skipped.
			Collection<AbstractSubResource> subResources = session.getRepositoryService().getSubResourcesFor(Helper.convert(ResourceId.class, assessmentId));
					
			for(AbstractSubResource subResource : subResources) {		
				switch(subResource.getType()) {
					case QUESTION_RESPONSE: {
						QuestionResponseSubResource qResponse = (QuestionResponseSubResource) subResource;
						QuestionImpl question = (QuestionImpl) getQuestionBy(Helper.convert(qResponse.getTemplateResourceId()));
						
						if (question != null) {
							question.initResponse(qResponse, serviceFactory);
							
							ISecurityService securitySvc = serviceFactory.createSecurityService();
							
							// Each repository comment on the response becomes a CommentImpl tied
							// to the question id, with its author looked up through the security
							// service.
							if (qResponse.getComments().size() > 0) {
								for(ResourceComment rComment : qResponse.getComments()) {
									IUser author = securitySvc.getUser(Helper.convert(rComment.getCommentOwner()));
									CommentImpl comment = new CommentImpl(question.getId(), rComment, author);
									comments.add(comment);
								}
							}
							if(qResponse.getAttachments().size() > 0) {
								for(SubResourceAttachment rAttachment: qResponse.getAttachments()) {
									try {			
										// The attachment document is read to fill in its
										// description, creation time, creator, name and size; a
										// missing document aborts the whole load with
										// ObjectNotFoundException.
										Resource attachmentDoc = session.getRepositoryService().getResource(ObjectIdMapper.getSDKResourceId(rAttachment.getObjectId()));
										
										AttachmentImpl attachment = new AttachmentImpl(question.getId(), Helper.convert(rAttachment.getObjectId()));
										attachment.setText(attachmentDoc.getDescription());
										attachment.setTimestamp(attachmentDoc.getCreationDate().getTime());										
										
										IUser creator = securitySvc.getUser(Helper.convert(attachmentDoc.getCreator()));									
										attachment.setAuthor((creator!=null) ? creator.getName() : null);
										
										attachment.setFilename(attachmentDoc.getName());
										// The content length is turned into a display string in
										// the session's locale.
										attachment.setFileSize(QuestionnaireHelper.getFileSizeAsString(attachmentDoc.getContentLength(), I18NCache.getLocale(session.getLocaleId())));
										attachments.add(attachment);
									}
									catch (ResourceNotFoundException e) {
										throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] {rAttachment.getObjectId()}), e);
									}
								}
							}
						}
						break;
					}
					// Sections and subsections share one handling, since both are SectionImpl
					// objects looked up through the same id cache.
					case SECTION_RESPONSE:
					case SUBSECTION_RESPONSE:{
						SectionResponseSubResource sResponse = (SectionResponseSubResource) subResource;
						SectionImpl section = (SectionImpl) getSectionBy(Helper.convert(sResponse.getTemplateResourceId()));
						
						if (section != null) {
							section.initResponse(sResponse);	
						}
						break;
					}
					default:
						break;
				}
			}
		} catch (AccessDeniedException ade) {
			// Repository failures are mapped to the matching API exceptions, and anything else
			// becomes a generic request failure.
			throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[] {assessmentId}), ade);
		} catch (ResourceNotFoundException e) {
			throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND, new Object[] {assessmentId}), e);
		} catch (ResourceLockedException e) {
			throw new com.ibm.openpages.api.IllegalStateException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_LOCKED, new Object[] {assessmentId}), e);
		}catch (Exception e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[] { "QuestionnaireImpl" }), e);			
		}

		// Everything set during loading is cleared from the change set, so later serialization
		// writes only the edits made after this call.
		clearPropertyChanges();
	}
	
	/**
	 * Counts section, subsection and question templates under one questionnaire template; {0} is
	 * filled in with the template id by MessageFormat in the constructor.
	 */
	private static final String[] TEMPLATE_OBJ_COUNT_QUERIES = {
		"SELECT count([SectionTemplate].[Resource ID]) FROM [SectionTemplate] JOIN [QuestionnaireTemplate] ON CHILD ([SectionTemplate]) WHERE [QuestionnaireTemplate].[Resource ID] = {0} ",
		"SELECT count([SubSectionTemplate].[Resource ID]) FROM [SubSectionTemplate] JOIN [SectionTemplate] ON CHILD ([SubSectionTemplate]) JOIN [QuestionnaireTemplate] ON CHILD ([SectionTemplate]) WHERE [QuestionnaireTemplate].[Resource ID] = {0}",
		"SELECT count([QuestionTemplate].[Resource ID]) FROM [QuestionTemplate] JOIN [SubSectionTemplate] ON CHILD ([QuestionTemplate]) JOIN [SectionTemplate] ON CHILD ([SubSectionTemplate]) JOIN [QuestionnaireTemplate] ON CHILD ([SectionTemplate]) WHERE [QuestionnaireTemplate].[Resource ID] = {0}"

	};
	/**
	 * Constructor
	 * @param grcQuestionnaire
	 * @param serviceFactory 
	 */
	QuestionnaireImpl(IGRCObject grcQuestionnaire, IServiceFactory serviceFactory, OpenpagesSession session) {
		// The base constructor takes the common template fields from the GRC object before the
		// questionnaire-specific fields are read below.
		super(grcQuestionnaire);
		
		setDescription(grcQuestionnaire.getDescription());
		// A freshly loaded template always carries the in-authoring status label.
		status = QuestionnaireHelper.getStatusLabel(QuestionnaireStatus.IN_AUTHORING);
		completionRequired = getField(grcQuestionnaire, FIELD_COMPLETION_REQUIRED, IBooleanField.class).getValue();
		IEnumValue scoringValue = getField(grcQuestionnaire, FIELD_SCORING, IEnumField.class).getEnumValue();
		scoringMethod = (scoringValue != null) ? scoringValue.getName() : null;
		owner = getField(grcQuestionnaire, FIELD_OWNER, IStringField.class).getValue();

		// The title field wins; the object name is used only when the title is null or empty.
		String title = getField(grcQuestionnaire, FIELD_TITLE, IStringField.class).getValue();
		if (title == null || title.isEmpty()) {
			title = grcQuestionnaire.getName();
		}
		setTitle(title);
		
		try {
			// Response action metadata is not loaded in system administration mode
			if (!Registry.getBooleanValue ("/OpenPages/Platform/System Administration", false)) {
				String metadataStr = getField(grcQuestionnaire, FIELD_METADATA, IStringField.class).getValue();
				if(metadataStr != null && !metadataStr.isEmpty()){
					QuestionnaireMetadataImpl metadata = new ObjectMapper().readValue(metadataStr, QuestionnaireMetadataImpl.class);
					responseActions = metadata.getResponseActions();
				}
			} else {
				responseActions = new ArrayList<>();			
			}
		} catch (IOException e) {
			// Malformed metadata JSON surfaces as an invalid argument rather than an I/O failure.
			throw new InvalidArgumentException(e);
		}
		
		// Seeds the latest date with the template's own date, so latestLastModifiedDate is set
		// before it is read at the end of this constructor.
		loadContext.updateLastModifiedDate(grcQuestionnaire.getModifiedDate());
		
		IMetaDataService ms = serviceFactory.createMetaDataService();
		
		// Content types that make up this template
		ITypeDefinition qrtType = ms.getType(OBJECT_QUESTIONNAIRE_TEMPLATE);
		ITypeDefinition stType = ms.getType(OBJECT_SECTION_TEMPLATE);
		ITypeDefinition sstType = ms.getType(OBJECT_SUBSECTION_TEMPLATE);
		ITypeDefinition qtType = ms.getType(OBJECT_QUESTION_TEMPLATE);
		
		Long beforeLoad = System.currentTimeMillis();				
		ResourceNode questionnaireNode = null;							

		try{
			// Load the above content types into resource nodes
			questionnaireNode = QuestionnaireTemplateCacheManager.findTree(session, grcQuestionnaire.getId(), Arrays.asList(qrtType, stType, sstType, qtType),true, false);
			QueryService qs = new QueryService(session);
			int total = 0;
			// For non-super users, every template object must have been loaded into the tree
			if( !session.getSecurityService().isSuperUser(new ActorId(session.getAuroraSession().getUserId().getId())) ) {
				for(String template : TEMPLATE_OBJ_COUNT_QUERIES) {	
					String queryStmt = MessageFormat.format(template, grcQuestionnaire.getId());						
					IRepositoryRowSet result = qs.query(queryStmt, 1, new QueryOptions());		
					Iterator<IRepositoryRow> it = result.iterator();		
					while(it.hasNext()) {
						total += Integer.valueOf(it.next().getColumn(0).getProperty().getValue().toString());
					}
				}
				if(questionnaireNode.getAssociationCount(true) != total) {
					throw new OpenPagesException(new ErrorCode(-3003L), Collections.singletonList(grcQuestionnaire.getName()));
				}
			}
		} catch (AccessDeniedException ad) {
			throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[] {grcQuestionnaire.getName()}), ad);
		} catch (OpenPagesException ope) {
			throw ope;
		}catch (Exception e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[] { "QuestionnaireImpl()" }), e);
		}
		
		Long afterResourceLoad = System.currentTimeMillis();
		loadSections(grcQuestionnaire, questionnaireNode, serviceFactory);
		Long afterFieldLoad = System.currentTimeMillis();
		
		logger.debug(MessageFormat.format("Template load elapsed time - load resources:{0}sec, construct template GRC objects:{1}sec", (afterResourceLoad - beforeLoad)/1000.0, (afterFieldLoad - afterResourceLoad)/1000.0));			
		// Dependencies are resolved only after every question is loaded, because resolution looks
		// controllers up in the complete name and report id maps.
		dependencies.addAll(QuestionDependencyUtil.resolveQuestionDependencies(loadContext.nameToQuestion, loadContext.reportIdToQuestion));
		
		// set last modified date to the the largest date between the questionnaire template,
		// sections, sub-sections, and questions.
		lastModifiedDate = loadContext.latestLastModifiedDate.getTime();
		
		clearPropertyChanges();
	}
	
	/*
	 * Constructs child nodes and keep them in the questionnaire object
	 */
	private void loadSections(IGRCObject grcQuestionnaire, ResourceNode questionnaireNode, IServiceFactory serviceFactory) {
		IMetaDataService ms = serviceFactory.createMetaDataService();
		ITypeDefinition stType = ms.getType(OBJECT_SECTION_TEMPLATE);
		
		Set<Id> childIds = new HashSet<Id>();
		List<SectionImpl> sectionList = new ArrayList<>();
		for(ResourceNode sectionNode : questionnaireNode.getAssociations()) {
			if(stType.getId().equals(Helper.convert(sectionNode.getResource().getContentTypeId()))) {				
				IGRCObject grcSection = ResourceServiceUtil.createGRCObjectForResource(serviceFactory, sectionNode.getResource());
				if (!childIds.contains(grcSection.getId())) {
					childIds.add(grcSection.getId());
					SectionImpl section = new SectionImpl(grcSection, null);
					sectionList.add(section);
					loadContext.updateLastModifiedDate(grcSection.getModifiedDate());
					
					// Subsections are loaded inside this loop and appended to sections before the
					// top-level sections themselves are added.
					loadSubSections(grcSection, sectionNode, serviceFactory);
				}				
			}
		}
		// because we loop on section type nodes, so sub-section nodes will not be included.
		// sort sections by order before adding to sections
		Collections.sort(sectionList, new QuestionnaireComparator());
		// Inserting at index 0 puts the sorted top-level sections ahead of the subsections already
		// appended, e.g. [sub A1, sub A2] becomes [A, B, sub A1, sub A2].
		sections.addAll(0, sectionList);
	}
	
	/**
	 * Each section's subsections are sorted among themselves and appended, so subsection groups
	 * follow the order in which their sections appear in the tree.
	 */
	private void loadSubSections(IGRCObject grcSection, ResourceNode sectionNode, IServiceFactory serviceFactory) {
		IMetaDataService ms = serviceFactory.createMetaDataService();
		ITypeDefinition sstType = ms.getType(OBJECT_SUBSECTION_TEMPLATE);
		
		Set<Id> childIds = new HashSet<Id>();
		List<SectionImpl> sectionList = new ArrayList<SectionImpl>();
		for(ResourceNode subSectionNode : sectionNode.getAssociations()) {
			if(sstType.getId().equals(Helper.convert(subSectionNode.getResource().getContentTypeId()))) {			
				IGRCObject grcSubSection = ResourceServiceUtil.createGRCObjectForResource(serviceFactory, subSectionNode.getResource());
				if (!childIds.contains(grcSubSection.getId())) {
					childIds.add(grcSubSection.getId());
					SectionImpl subSection = new SectionImpl(grcSubSection, grcSection.getId());
					sectionList.add(subSection);
					loadContext.updateLastModifiedDate(grcSubSection.getModifiedDate());
					
					// Questions are loaded only under subsections; question nodes attached
					// directly to a section node are not scanned.
					loadQuestions(grcSubSection, subSectionNode, serviceFactory);
				}				
			}
		}
		
		Collections.sort(sectionList, new QuestionnaireComparator());
		sections.addAll(sectionList);
	}
	
	/**
	 * Questions are deduplicated by id, sorted by order within their subsection, and registered in
	 * the LoadContext maps used for dependency resolution.
	 */
	private void loadQuestions(IGRCObject grcSubSection, ResourceNode subSectionNode, IServiceFactory serviceFactory) {
		IMetaDataService ms = serviceFactory.createMetaDataService();
		ITypeDefinition qtType = ms.getType(OBJECT_QUESTION_TEMPLATE);
		
		Set<Id> childIds = new HashSet<Id>();
		List<QuestionImpl> questionList = new ArrayList<QuestionImpl>();
		for(ResourceNode questionNode : subSectionNode.getAssociations()) {
			if(qtType.getId().equals(Helper.convert(questionNode.getResource().getContentTypeId()))) {						
				IGRCObject grcQuestion = ResourceServiceUtil.createGRCObjectForResource(serviceFactory, questionNode.getResource());
				if (!childIds.contains(grcQuestion.getId())) {
					childIds.add(grcQuestion.getId());
					QuestionImpl question = new QuestionImpl(grcQuestion, grcSubSection.getId());
					questionList.add(question);
					loadContext.nameToQuestion.put(grcQuestion.getName(), question);
					if (question.getReportID() != null) {
						loadContext.reportIdToQuestion.put(question.getReportID(), question);
					}
					
					loadContext.updateLastModifiedDate(grcQuestion.getModifiedDate());
				}
			}
		}		
		Collections.sort(questionList, new QuestionnaireComparator());
		questions.addAll(questionList);
	}
	
	@Override
	public List<ISection> getSections() {
		// Read-only view; changes must go through the add and remove methods, which keep operation
		// marks and the id cache consistent.
		return Collections.unmodifiableList(sections);
	}

	@Override
	public ISection getSectionBy(Id id) {
		// Built once from sections with a non-null id that are not marked DELETE; addSection and
		// serializeTemplateResourcesToGRC reset it, and removeSection removes entries directly.
		if (sectionsByIdCache == null) {
			sectionsByIdCache = new HashMap<Id, ISection>();
			
			for (ISection section : sections) {
				if( (section.getId() != null) && 
					(!OperationType.DELETE.equals(((SectionImpl)section).getOperation())) ) {
					
					sectionsByIdCache.put(section.getId(), section);
				}
			}
		}

		return sectionsByIdCache.get(id);
	}

	@Override
	public List<IQuestion> getQuestions() {
		return Collections.unmodifiableList(questions);
	}

	@Override
	public IQuestion getQuestionBy(Id id) {
		// Also rebuilt when the cache is empty, so with no matching questions every call scans the
		// list again.
		if (questionsByIdCache == null || questionsByIdCache.isEmpty()) {
			questionsByIdCache = new HashMap<Id, IQuestion>();
			for (IQuestion question : questions) {
				if ( (question.getId() != null) && 
					 (!OperationType.DELETE.equals(((QuestionImpl)question).getOperation())) ) {
					questionsByIdCache.put(question.getId(), question);
				}
			}
		}
		
		return questionsByIdCache.get(id);
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	@Override
	public QuestionnaireStatus getStatus() {
		
		// A null status label gives null; any other label is mapped back to its status.
		return (status != null) ? QuestionnaireHelper.getQuestionnaireStatusByLabel(this.status) : null;
	}

	@Override
	public Boolean getCompletionRequired() {
		return completionRequired;
	}

	public String getScoringMethod() {
		return scoringMethod;
	}

	@Override
	public Date getDueDate() {
		// A new Date is returned each time, so callers cannot change the stored milliseconds.
		return (dueDate != null) ? new Date(dueDate) : null;
	}
	
	boolean hasDependenciesUpdate() {
		boolean hasUpdate = false;
		
		// Stops at the first question whose changed properties include DEPENDENCIES.
		for (IQuestion q : questions) {
			if (((QuestionImpl)q).getChangedProperties().contains(DEPENDENCIES)) {
				hasUpdate = true;
				break;
			}
		}
		return hasUpdate;
	}
	
	/**
	 * Finds the controlling question, loading it from the repository if it is not in this questionnaire.
	 */
	IQuestion getDependencySource(Id sourceId, Id parentId, IServiceFactory serviceFactory) {
		// When the controlling question is not among the loaded ones, it is read from the
		// repository, appended to questions without an ADD mark, and the id cache is reset so
		// later lookups see it.
		IQuestion source = getQuestionBy(sourceId);
		if (source == null) {  // cannot find from the current questions
			IResourceService resourceService = serviceFactory.createResourceService();
			IGRCObject grcQuestion = resourceService.getGRCObject(sourceId);
			source = new QuestionImpl(grcQuestion, parentId);
			questions.add(source);
			questionsByIdCache = null;
		}
		// A report id is assigned when the source question has none, because dependencies refer to
		// controllers by report id.
		if(source.getReportID() == null) {    // make sure the source question has a report id
			((QuestionImpl)source).setReportID();
		}
		return source;
	}
	
	/**
	 * For each controlling field, rebuilds the target question's visibility dependency from
	 * scratch: controllers from all of its dependencies are merged into one QuestionDependencyImpl
	 * joined with AND.
	 */
	void updateDependencies(IServiceFactory serviceFactory) throws Exception {

		Collection<ControllingField> controllingFields = this.getDependencies();
		
		if (controllingFields != null) {
			for (ControllingField controllingField : controllingFields) {
				
				IQuestionDependency questionDependency = null;
				IQuestion targetQ = null;
				
				// the target question may be referenced by its report id
				if(isUUID(controllingField.questionId)) {
					for(IQuestion q : getQuestions()) {
						if(q.getReportID() != null && controllingField.questionId.equals(q.getReportID().toString())) {
							targetQ = q;
							break;
						}
					}
				}else {
					targetQ = getQuestionBy(new Id(controllingField.questionId));
				}
				
				List<Dependency> depList = controllingField.dependencies;
				
				if(depList!=null) {
					// get all controllers from all dependencies
					List<Controller> controllers = new ArrayList<Controller>();
					questionDependency = new QuestionDependencyImpl();
					Set<String> controllerValues = null;
					for(Dependency dep : depList) {
						controllers.addAll(dep.controllers);
					}		
					
					// A controller with a question id becomes a report-id controller whose
					// accepted values are the keys of its values map; a controller without one is
					// added as an object-field controller.
					for (Controller c : controllers) { 
						if (c.questionId!=null) {
				 			controllerValues = c.values.keySet();
				 			IQuestion sourceQ = getDependencySource(new Id(String.valueOf(c.questionId)), targetQ.getParentId(), serviceFactory);
				 			questionDependency.addController(ControllerType.QuestionResponseReportId, sourceQ != null ? sourceQ.getReportID().toString() : null, controllerValues);
						} else {	
				 			// simple dependency - object field and operation						 
				 			questionDependency.addObjectFieldController(c.objectFieldDependency);	
						}
					}
					questionDependency.setLogicalOperator(LogicalOperatorType.AND);
					// Advanced logic is validated against the controllers just added before it is
					// stored, so an invalid expression fails here and the dependency is not set.
					if(controllingField.getAdvancedLogic() != null) {
						List<Object> conditionList = questionDependency.getControllers().stream().collect(Collectors.toList());	
						WFAdvancedLogicEvaluationUtil.validateAdvancedLogicString(conditionList, controllingField.getAdvancedLogic());
						questionDependency.setAdvancedLogic(controllingField.getAdvancedLogic());
					}
				
				}
				// When the controlling field has no dependency list, questionDependency stays null
				// and the target's visibility dependency is cleared.
				targetQ.setVisibilityDependency(questionDependency);
			}
		}
	}
	
	/**
	 * Saves the template first, so the saved object can be passed to the children as their parent;
	 * it then applies dependency changes and writes sections and then questions, dropping deleted
	 * ones and rebuilding saved ones from the repository.
	 */
	IQuestionnaire serializeTemplateResourcesToGRC(IServiceFactory serviceFactory) throws Exception {
		
		IResourceService resourceSvc = serviceFactory.createResourceService();
		
		IGRCObject obj = resourceSvc.getGRCObject(getId());
		boolean itemDeleted = false;
		
		// serialize changes to questionnaire
		if (!getChangedProperties().isEmpty()) {
			serializeTemplateToGRC(obj);
			if (getChangedProperties().contains(RESPONSE_ACTIONS)) {
				QuestionnaireMetadataImpl metadata = new QuestionnaireMetadataImpl();
				metadata.setResponseActions(this.responseActions);
				try {
					// Empty metadata is stored as an empty string rather than as JSON.
					String val = metadata.hasValue() ? new ObjectMapper().writeValueAsString(metadata) : "";
					
					//Validate questionnaire response actions length before save
					int maxMetadataLength =  MetadataCache.getPropertyType(FIELD_METADATA.replace(':', '.')).getLengthQualifier();
					if (!ValidationUtil.isValidLargeTextSize(val, maxMetadataLength)){
						// The error reports the template name, a limit of 32768 when the length
						// qualifier is 1 and otherwise the registry's large-text maximum (default
						// 262144), and the encoded length of the value.
						throw new OpenPagesException(ERROR_CODE_RESPONSE_ACTIONS_TOO_COMPLEX, Arrays.asList(obj.getName(), 
								String.valueOf((maxMetadataLength == 1) ? new Integer(32768) : Registry.getIntValue("/OpenPages/Platform/Repository/Resource/Large Text/Maximum Size", 262144)), 
								String.valueOf(ValidationUtil.getEncodedStringLength(val))));
					}
					
					getField(obj, FIELD_METADATA, IStringField.class).setValue(val);
				} catch (IOException e) {
					throw new InvalidArgumentException(e);
				}
			}
			obj = resourceSvc.saveResource(obj);
			loadContext.updateLastModifiedDate(obj.getModifiedDate());
		}
		
		// Runs before the question loop, so that dependency changes are already on the questions
		// when they are written.
		if (hasDependenciesUpdate()) {
			updateDependencies(serviceFactory);
		}
		// serialize changes to sections
		List<ISection> newSections = new ArrayList<ISection>();
		for (ISection section : getSections()) {
			// A DELETE-marked section is removed from the repository and left out of the new list;
			// ObjectNotFoundException is ignored so that a section already gone does not fail the
			// save.
			if (OperationType.DELETE.equals(((SectionImpl)section).getOperation())) {
				try{
					resourceSvc.deleteResource(section.getId());
					itemDeleted = true;
				} catch(ObjectNotFoundException e){
					// do not re-delete a deleted resource.
				}				
			}
			else if (OperationType.ADD.equals(((SectionImpl)section).getOperation()) ||
					 !((SectionImpl)section).getChangedProperties().isEmpty()) {

				// Added or changed sections are serialized against the saved template object.
				IGRCObject grcSection = ((SectionImpl)section).serializeTemplateToGRC(obj, serviceFactory);
				
				// If primary association has changed and if the object exists, remove the previous
				// parent association before saving the object
				if( ((GRCObjectImpl)grcSection).isPrimaryParentChanged()){
					try{
						GRCObjectFilter filter = new GRCObjectFilter();
						filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.PARENT);
						IGRCObject grcObj = resourceSvc.getGRCObject(grcSection.getId(), filter);
							
						List<Id> previousParents = grcObj.getParents().stream().map(e -> e.getId()).collect(Collectors.toList());
						// dissociate from all previous parents.
						resourceSvc.dissociate(grcSection.getId(), previousParents, new ArrayList<>());
					} catch(ObjectNotFoundException e){
						// section is new; do nothing.
					}
				}
				
				grcSection = resourceSvc.saveResource(grcSection);
				loadContext.updateLastModifiedDate(grcSection.getModifiedDate());
				
				// The saved object is wrapped in a new SectionImpl, which drops the old operation
				// mark and change set; unchanged sections are kept as they are.
				newSections.add(new SectionImpl(grcSection, section.getParentId()));
			}
			else {
				newSections.add(section);
			}
		}
		
		// The new list replaces the old one, so later lookups rebuild the cache without the
		// deleted sections.
		sections = newSections;
		sectionsByIdCache = null;
		
		// serialize changes to questions
		List<IQuestion> newQuestions = new ArrayList<IQuestion>();
		for (IQuestion question : getQuestions()) {
			if (OperationType.DELETE.equals(((QuestionImpl)question).getOperation())) {
				try{
					resourceSvc.deleteResource(question.getId());
					itemDeleted = true;
				} catch(ObjectNotFoundException e){
					// do not re-delete a deleted resource.
				}				
			}
			else if (OperationType.ADD.equals(((QuestionImpl)question).getOperation()) ||
					 !((QuestionImpl)question).getChangedProperties().isEmpty()) {

				// Questions follow the same delete, dissociate, save and rebuild steps as
				// sections.
				IGRCObject grcQuestion = ((QuestionImpl)question).serializeTemplateToGRC(obj, serviceFactory);
				
				// If primary association has changed and if the object exists, remove the previous
				// parent association before saving the object
				if( ((GRCObjectImpl)grcQuestion).isPrimaryParentChanged()){
					try{
						GRCObjectFilter filter = new GRCObjectFilter();
						filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.PARENT);
						IGRCObject grcObj = resourceSvc.getGRCObject(grcQuestion.getId(), filter);
							
						List<Id> previousParents = grcObj.getParents().stream().map(e -> e.getId()).collect(Collectors.toList());
						// dissociate from all previous parents.
						resourceSvc.dissociate(grcQuestion.getId(), previousParents, new ArrayList<>());
					} catch(ObjectNotFoundException e){
						// question is new; do nothing.
					}
				}				
				
				grcQuestion = resourceSvc.saveResource(grcQuestion);
				loadContext.updateLastModifiedDate(grcQuestion.getModifiedDate());
				
				newQuestions.add(new QuestionImpl(grcQuestion, question.getParentId()));
			}
			else {
				newQuestions.add(question);
			}
		}
		questions = newQuestions;
		questionsByIdCache = null;
		
		// update the last modified date with latest date of the objects try saved.
		if (loadContext.latestLastModifiedDate != null) {
			lastModifiedDate = loadContext.latestLastModifiedDate.getTime();
		}
		
		// A delete alone may not change the saved template's date, so the stored last modified
		// date is looked up again and applied when it differs.
		if (itemDeleted) {
			// If we deleted a section or question, the savedResource object date might be same as
			// previous state if saving changes did not change fields on the template, so look up
			// modified date.
			OpenpagesSession session = (OpenpagesSession) serviceFactory.getContext().get(Context.SERVICE_SESSION);
			Date previousDate = QuestionnaireServiceImpl.getLastModifiedDate(getId(), serviceFactory, session);
			if(previousDate != null && !previousDate.equals(getLastModifiedDate())){
				setLastModifiedDate(previousDate.getTime());
			}
		 }
		
		return this;
	}

	@Override
	void serializeTemplateToGRC(IGRCObject obj) {
		super.serializeTemplateToGRC(obj);

		if (getChangedProperties().contains(PROP_OWNER)) {
			getField(obj, FIELD_OWNER, IStringField.class).setValue(getOwner());
		}
	}

	/**
	 * Order matters: the helper maps this questionnaire to the resource and saves it, runs a
	 * workflow transition when the action type is workflow, and only then rebuilds questions,
	 * comments and attachments from the resource into a copy; this instance itself is left
	 * unchanged.
	 */
	IQuestionnaire serializeAssessmentToGRC(Id qTemplateId, IServiceFactory serviceFactory, OpenpagesSession session) {
		
		QuestionnaireImpl newQuestionnaire = null;
		try{
			QuestionnaireAssessmentSerializeHelper helper = new QuestionnaireAssessmentSerializeHelper(this, qTemplateId, session, serviceFactory);
						
			helper.questionnaireToResource(this, serviceFactory);
				
			helper.serializeResource(this);
						
			// Workflow transition is done before the questions are rebuilt from the resource
			if(ACTIONTYPE_WORKFLOW.equals(this.getActionType())){
				helper.transitionWorkflow(this,serviceFactory);
			}			
			
			// Create a new deep copy of these properties from what existed previously
			// so we guarantee the new properties are loaded from the last props on the resources.
			newQuestionnaire=new QuestionnaireImpl(this);
			// Questions, comments and attachments of the copy are replaced with what the helper
			// reads back, and the copy's change set is cleared.
			newQuestionnaire.questions =  helper.qResourceToQuestion(this,serviceFactory);
			newQuestionnaire.comments = helper.resourceCommentToComment(this,serviceFactory);
			newQuestionnaire.attachments = helper.subResAttachmentToAttachment(this,serviceFactory);
			newQuestionnaire.clearPropertyChanges();
			// The copy takes its date and version from the helper's resource, so it matches what
			// was saved.
			newQuestionnaire.lastModifiedDate = helper.getResource().getModifiedDate().getTime();
			newQuestionnaire.setVersionId(helper.getResource().getVersionId());
		}catch(OpenpagesException ops) {
			// SDK exceptions become API exceptions with the same code and parameters; API
			// exceptions pass through, and anything else is wrapped as a generic request failure.
			throw new OpenPagesException(new ErrorCode(ops.getCode()), ops.getParameters(), ops);
		} catch (OpenPagesException e) {
			throw e;
		}catch (Exception e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED, new Object[] { "QuestionnaireImpl" }), e);			
		}
		
		return newQuestionnaire;
	}

	@Override
	public List<IComment> getComments() {
		return Collections.unmodifiableList(comments);
	}

	@Override
	public List<IAttachment> getAttachments() {
		return Collections.unmodifiableList(attachments);
	}

	@Override
	public Date getLastModifiedDate() {
		return new Date(lastModifiedDate);
	}

	public void setLastModifiedDate(long newDate) {
		lastModifiedDate = newDate;
	}

	public Collection<ControllingField> getDependencies() {
		// Read-only view of the resolved controlling fields.
		return Collections.unmodifiableCollection(dependencies);
	}

	@Override
	public void addComment(IComment comment) {
		// Comments are appended without any operation mark.
		Check.checkNotNull(comment, "comment cannot be null");
		comments.add(comment);
	}

	@Override
	public void addSection(ISection section) {
		Check.checkNotNull(section, "section cannot be null");
		((SectionImpl)section).setOperation(OperationType.ADD);
		
		sections.add(section);
		Collections.sort(sections, new QuestionnaireComparator());
		sectionsByIdCache = null;
	}

	@Override
	public void removeSection(Id sectionId) {
		Check.checkNotNull(sectionId, "sectionId cannot be null");
		
		List<Id> sectionsToDelete = new ArrayList<Id>(); 
		
		for (ISection section : sections) {
			if (sectionId.equals(section.getId()) ||
				sectionId.equals(section.getParentId())) {
				
				// Child section ids are collected together with the section's own id, so that
				// questions in subsections are marked in the next loop.
				sectionsToDelete.add(section.getId()); // need to add all children section ids to remove their child questions (in next for-loop)
				((SectionImpl)section).setOperation(OperationType.DELETE);
				
				if (sectionsByIdCache != null) {
					sectionsByIdCache.remove(section.getId());
				}
			}
		}
		
		for (IQuestion question : questions) {
			if (sectionsToDelete.contains(question.getParentId())) {
				((QuestionImpl)question).setOperation(OperationType.DELETE);
				
				if (questionsByIdCache != null) {
					questionsByIdCache.remove(question.getId());
				}
			}
		}
	}

	@Override
	public void addQuestion(IQuestion question) {
		Check.checkNotNull(question, "question cannot be null");
		((QuestionImpl)question).setOperation(OperationType.ADD);
		
		questions.add(question);
		Collections.sort(questions, new QuestionnaireComparator());
		questionsByIdCache = null;
	}
	
	@Override
	public void removeQuestion(Id questionId) {
		Check.checkNotNull(questionId, "questionId cannot be null");
		
		List<Id> questionsToDelete = new ArrayList<Id>(); 
		
		for (IQuestion question : questions) {
			if (questionId.equals(question.getId())) {
				questionsToDelete.add(question.getId());
				((QuestionImpl)question).setOperation(OperationType.DELETE);
				
				if (questionsByIdCache != null) {
					questionsByIdCache.remove(question.getId());
				}
			}
		}		
	}

	@Override
	public void addAttachment(IAttachment attachment) {
		// Attachments store their operation as the enum's string form.
		Check.checkNotNull(attachment, "attachment cannot be null");
		((AttachmentImpl)attachment).setOperation(OperationType.ADD.toString());
		
		attachments.add(attachment);
	}

	@Override
	public void removeAttachment(IAttachment attachment) {
		Check.checkNotNull(attachment, "attachment cannot be null");
		
		// When the attachment is already in the list, the matching element is marked DELETE;
		// otherwise the given one is marked and appended, so a deletion is still recorded for an
		// attachment that was never loaded.
		if (attachments.contains(attachment)) {
			for(IAttachment originalAttachment : getAttachments()) {
				AttachmentImpl a = (AttachmentImpl) originalAttachment;
				if (a.equals(attachment)) {
					a.setOperation(OperationType.DELETE.toString());
					break;
				}
			}
		}
		else {
			AttachmentImpl a = (AttachmentImpl)attachment;
			a.setOperation(OperationType.DELETE.toString());
			attachments.add(attachment);
		}	
	}

	@Override
	public void addResponseAction(IQuestionnaireResponseAction responseAction) {
		Check.checkNotNull(responseAction, "response action cannot be null");
		// The change is recorded before the list is changed, so the next template save rewrites
		// the metadata field.
		propertyChanged("responseActions");
		responseActions.add(responseAction);
	}

	@Override
	public void removeResponseAction(IQuestionnaireResponseAction responseAction) {
		Check.checkNotNull(responseAction, "response action cannot be null");
		propertyChanged("responseActions");
		// Removal uses equals; the change is recorded even when nothing matched.
		responseActions.remove(responseAction);
	}

	@Override
	public List<IQuestionnaireResponseAction> getResponseActions() {
		// Returns the backing list, not a read-only view; only addResponseAction and
		// removeResponseAction record the RESPONSE_ACTIONS change.
		return responseActions;
	}	
	
	@Override
	public String getTransitionComment() {
		return this.transitionComment;
	}

	@Override
	public void setTransitionComment(String comment) {
		propertyChanged(QuestionnaireImpl.TRANSITION_COMMENT);
		this.transitionComment = comment;
	}
	
	/**
	* Action type: "lifecycle" or "workflow"
	*/	
	@Override
	public String getActionType() {
		return this.actionType;
	}

	/**
	* Action type: "lifecycle" or "workflow"
	*/	
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	
	public String getAction() {
		return this.action;
	}

	@Override
	public IUser getAssignee() {
		return assignee;
	}	
	
	@Override
	public List<IEnumValue> getAvailableTransitions(){
		// Null unless initAssessment took the lifecycle path for a user with write access.
		return (availableTransitions != null) ? 
				Collections.unmodifiableList(availableTransitions) : null;
	}
	
	@Override
	public List<String> getAvailableActions(){
		// Null for users without write access, empty when no transitions were found.
		return (actions != null) ? Collections.unmodifiableList(actions) : null;
	}
	
	@Override
	public void setTransition(String transitionName){
		// Requires the action list, which exists only for users with write access; a non-null name
		// must be one of those actions, and null clears the chosen action.
		Check.checkNotNull(actions, "Available Transitions cannot be null");
		if(transitionName != null){
			boolean available = false;
			for(String transition : actions){
				if(transition.equals(transitionName)){
					available = true;
					break;
				}
			}
			Check.checkArgument(available, MessageFormat.format("Transition name {0} is unknown", transitionName));
		}
		
		// The change is recorded even when the name equals the current action.
		propertyChanged(QuestionnaireImpl.TRANSITION);
		this.action = transitionName;
	}
	
	public boolean getLoadedFromTemplateCache(){
		return this.loadedTemplateFromCache;
	}

	void setLoadedFromTemplateCache(boolean fromCache) {
		this.loadedTemplateFromCache = fromCache;
	}
	
	public boolean isRecalcScore() {
		// An unset flag counts as false.
		return this.recalcScore != null && this.recalcScore.booleanValue();
	}

	@Override
	public void recalculateScore(boolean recalcScore) {
		this.recalcScore = recalcScore;
	}	
	
	@Override
	public String getAssociatedTemplateName() {
		return associatedTemplateName;
	}
	
	public void setAssociatedTemplateName(String templateName) {
		this.associatedTemplateName = templateName;
	}
	
	/**
	 * Rewrites question-response controllers that refer to questions by name into report-id
	 * controllers, using nameToQuestion, which only the template constructor fills; names it
	 * cannot find are dropped. It also gives report ids to questions and sections that lack one,
	 * and returns whether anything changed.
	 */
	public boolean migrateDependenciesMetadata() {
		boolean changedAny = false;
		for(IQuestion tgtQ : getQuestions()) {
			if( !OperationType.DELETE.equals(((QuestionImpl)tgtQ).getOperation())) {
				if(tgtQ.getVisibilityDependency() != null ) {
					boolean changed = false;
					Collection<IControllerQuestionMap> newControllers = new ArrayList<IControllerQuestionMap>();
					for(IControllerQuestionMap controller : tgtQ.getVisibilityDependency().getControllers()) {
						if( ControllerType.QuestionResponse.equals(controller.getControllerType()) ) {
							// A controller whose name is not in the map is dropped but still
							// counts as a change, so the dependency is rebuilt without it.
							IQuestion srcQ = this.loadContext.nameToQuestion.get(controller.getControllerPath());						
							if (srcQ != null) {
								if (srcQ.getReportID()==null)	{
									((QuestionImpl)srcQ).setReportID();
								}
								newControllers.add(new ControllerQuestionMapImpl(ControllerType.QuestionResponseReportId,
										srcQ.getReportID().toString(), 
										controller.getControllerValues()));
							}
							
							changed = true;
						} else {
							newControllers.add(controller);
						}
					}
					
					if( changed ) {	
						// If every controller was dropped, the dependency is removed rather than
						// kept empty; otherwise the logical operator and advanced logic carry
						// over.
						if(newControllers.size()>0) {
							tgtQ.setVisibilityDependency(new QuestionDependencyImpl(tgtQ.getVisibilityDependency().getLogicalOperator(), newControllers, tgtQ.getVisibilityDependency().getAdvancedLogic()));
						}else {
							tgtQ.setVisibilityDependency(null);
						}
						changedAny = true;
					}
				}
				if(tgtQ.getReportID()==null) {  // set the report id of questions that have none
					((QuestionImpl)tgtQ).setReportID();
					changedAny = true;
				}
			}		
		}
		for(ISection section : getSections()) {
			if( !OperationType.DELETE.equals(((SectionImpl)section).getOperation())) {
				if(section.getReportID()==null) {  // set the report id of sections that have none
					((SectionImpl)section).setReportID();
					changedAny = true;
				}
			}
		}
		return changedAny;
	}
	
	@JsonIgnore
	protected Map<String,Object> other = new HashMap<String,Object>();

	@Override
	public Object getAppProperty(String name) {
		return other.get(name);
	}
	
	@JsonAnyGetter
	public Map<String,Object> any() {
	      return other;
	}
	
	@Override
	@JsonAnySetter
	public void setAppProperty(String name, Object value){
		other.put(name, value);
	}
	
	/**
	 * Copies the workflow activity's read, update and transition rights onto the nullable flags
	 * written to JSON.
	 */
	private void setACL(IWFActivityInstance currentActivityInstance) {
		if (currentActivityInstance != null) {
			this.canReadResource = currentActivityInstance.getCanReadResource();
			this.canUpdateResource = currentActivityInstance.getCanUpdateResource();
			this.canProcessTransition = currentActivityInstance.getCanProcessTransition();	
		}
	}
}
