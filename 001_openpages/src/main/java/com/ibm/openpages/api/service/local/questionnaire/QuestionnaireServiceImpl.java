/*
 * Serves questionnaire templates and assessments over an OpenPages session and service factory.
 * Reads go through getQuestionnaire, which wraps a template directly. For an assessment it finds
 * the linked template, loads it through QuestionnaireTemplateCacheManager, validates it and binds
 * the assessment and its primary-parent asset to it. Saves compare the caller's copy with the
 * stored one (latest tree modify date for templates, version id for assessments) before running an
 * update action in a QuestionnaireSerializeCommand through TransactionWrapper. The remaining
 * methods copy answers, launch and validate programs, delete assessment comments and list
 * unanswered choice questions, mostly rewrapping SDK failures as OpenPagesException.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.InvalidArgumentException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.AnswerType;
import com.ibm.openpages.api.questionnaire.CopyAssessmentOptions;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.IQuestionnaireFactory;
import com.ibm.openpages.api.questionnaire.IQuestionnaireResponseAction;
import com.ibm.openpages.api.questionnaire.LaunchProgramOptions;
import com.ibm.openpages.api.questionnaire.ProgramValidationResult;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.questionnaire.program.LaunchProgramProcess;
import com.ibm.openpages.api.service.local.questionnaire.program.LaunchProgramValidator;
import com.ibm.openpages.api.service.local.resource.actions.IServiceAction;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.common.NotUpToDateException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetNotFoundException;
import com.openpages.sdk.repository.VersionId;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.security.SecurityCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QuestionnaireServiceImpl extends BaseService implements IQuestionnaireService, QuestionnaireConstants {

	private final IServiceFactory serviceFactory;
	/**
	 * Built on the first call to getQuestionnaireFactory and reused by later calls on this service
	 * instance.
	 */
	private IQuestionnaireFactory questionnaireFactory;
	/**
	 * Besides serving as the null-id check message, this text is matched in
	 * copyAnswersFromAssessment to recognise a missing template, so changing it affects both
	 * places.
	 */
	private final String ID_CANT_BE_NULL_MSG = "id cannot be null.";

	public QuestionnaireServiceImpl( OpenpagesSession session, IServiceFactory serviceFactory )	{
		super(session);
		this.serviceFactory = serviceFactory;
	}


	/** {@inheritDoc} */
	@Override
	public IQuestionnaire getQuestionnaire(Id id){
		Check.checkNotNull(id, ID_CANT_BE_NULL_MSG);

		IResourceService resourceSvc = serviceFactory.createResourceService();
		IConfigurationService cs = serviceFactory.createConfigurationService();
		// Associations are loaded for the current reporting period in both directions, so the
		// assessment's children include its linked template for getAssociatedTemplateId below.
		GRCObjectFilter assocFilter = new GRCObjectFilter(cs.getCurrentReportingPeriod());
		assocFilter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.BOTH);

		IGRCObject grcQuestionnaire = resourceSvc.getGRCObject(id, assocFilter);
		String typeDefinitionName = grcQuestionnaire.getType().getName();
		QuestionnaireImpl questionnaire = null;

		// A template is wrapped as is, an assessment is rendered through its template, and any
		// other object type is rejected.
		if (OBJECT_QUESTIONNAIRE_TEMPLATE.equals(typeDefinitionName))	{
			questionnaire = new QuestionnaireImpl (grcQuestionnaire, serviceFactory, session);
		}
		else
			if (OBJECT_QUESTIONNAIRE_ASSESSMENT.equals(typeDefinitionName)) {
				Id templateId = getAssociatedTemplateId(grcQuestionnaire);
				if ( templateId == null) {
					throw new OpenPagesException(ERROR_CODE_NO_TEMPLATE, Collections.singletonList(grcQuestionnaire.getName()) );
				}
				// The template comes from QuestionnaireTemplateCacheManager and is validated
				// before use, so an assessment whose template breaks the rules of
				// validateQuestionnaireTemplate cannot be read.
				questionnaire = QuestionnaireTemplateCacheManager.getInstance().load(templateId, serviceFactory, session);
				validateQuestionnaireTemplate( questionnaire );

				//get the asset associated with the assessment
				if ( grcQuestionnaire.getPrimaryParent() == null) {
					// An assessment with no primary parent has no reachable asset, so reading
					// stops with the no-asset-access error carrying the assessment id.
					throw new OpenPagesException(ERROR_CODE_PROGRAM_NO_ASSET_ACCESS, Collections.singletonList(id)	);
				}
				IGRCObject grcAsset = resourceSvc.getGRCObject(grcQuestionnaire.getPrimaryParent());
				// Binds the assessment and its asset to the template object returned by load
				// before it is handed back.
				questionnaire.initAssessment(grcQuestionnaire, grcAsset, serviceFactory, session);
			}
			else{
				throw new IllegalArgumentException (
						Messages.getMessage("The {0} is not legal object type for the questionnaire service.", new Object[]{typeDefinitionName}));
		}
		return questionnaire;
	}

	/**
	 * @param grcAssessment assessment
	 * @return the template Id associated with the assessment or null in case they are not associated
	 */
	private Id getAssociatedTemplateId(IGRCObject grcAssessment) {
		//get the associated template
		Id grcTemplateId = null;
		// Scans every child association and keeps the last one whose type name contains the
		// template type name, so with several matches the last wins and null means none matched.
		for(IAssociationNode node : grcAssessment.getChildren()) {
			if (node.getType().getName().contains(OBJECT_QUESTIONNAIRE_TEMPLATE)){
				grcTemplateId = node.getId();
			}
		}
		return grcTemplateId;
	}


    /**
     * Get the template associated with the assessment Id
     * @param assessmentId assessment resource Id
     * @return Id template ID or null if associated template not found
     * @throws OpenpagesSessionException, OpenpagesServiceException, SetNotFoundException, AccessDeniedException, ContentTypeNotFoundException 
     */
    private Id getAssociatedTemplateId(Id assessmentId) throws OpenpagesSessionException, OpenpagesServiceException, SetNotFoundException, AccessDeniedException, ContentTypeNotFoundException{
   	 // Searches the repository one level below the assessment, top down, for objects of exactly
   	 // the template content type (subtypes excluded), skipping custom properties, versions, locks
   	 // and large text; the first hit's id is returned, or null if nothing is found.
   	 RepositoryService rs = session.getRepositoryService();
   	 
   	//create child type id
		ContentTypeId childTypeId = session.getMetaDataService().getContentTypeId(OBJECT_QUESTIONNAIRE_TEMPLATE);
   	 
   	 HierFindResourceOptions options = new HierFindResourceOptions();
   	 options.setScopeResourceId(Helper.convert(ResourceId.class, assessmentId));
   	 options.setReturnType(childTypeId);
   	 options.setIncludeCustomProperties(false);
   	 options.setIncludeVersion(false);
   	 options.setLabelId(new LabelId((long) -1));
   	 options.setIncludeLocks(false);
   	 options.setIsTopDown(true);
   	 options.setIsMaterializeLargeText(false);
   	 options.setHonorPrimaryAssociation(false);
   	 options.setLevel(1);
   	 ContentTypeCriteria ctTypeCriteria = new ContentTypeCriteria(childTypeId);
   	 ctTypeCriteria.setRecurseContentType(false);
   	 options.addCriteria(ctTypeCriteria);
   	 
   	 List<ResourceSummary> resultSet = rs.findResources(options);
   	 return resultSet.size() > 0 ? Helper.convert(resultSet.get(0).getResourceId()) : null;
   	 
    }
    
    /**
     * Gets the questionnaire template for the assessment,
     * looked up through the repository service.
     * @param assessmentId
     * @return questionnaire template associated with the assessment
     * @throws Exception 
     */
    public IQuestionnaire getAssociatedTemplate(Id assessmentId) throws Exception{
   	 // If no template is linked, templateId is null and getQuestionnaire's null check rejects it
   	 // with ID_CANT_BE_NULL_MSG.
   	 Id  templateId = getAssociatedTemplateId(assessmentId);
   	 return getQuestionnaire(templateId);
    }

	@Override
	/** {@inheritDoc} */
	public IQuestionnaireFactory getQuestionnaireFactory() {
		if (questionnaireFactory == null)   {
			questionnaireFactory = new QuestionnaireFactoryImpl(session);
		}
		return questionnaireFactory;
	}

	@Override
	/** {@inheritDoc} */
	public IQuestionnaire saveQuestionnaire(IQuestionnaire questionnaire) {
		Check.checkNotNull(questionnaire, "questionnaire cannot be null.");
		// The type is taken from the stored resource summary, not from the caller's object, and
		// the summary also supplies the name, version and last modifier for any conflict error.
		try	{
			//get the latest version of the resource
			ResourceSummary summary = session.getRepositoryService()
				.getResourceSummary(Helper.convert(ResourceId.class, questionnaire.getId()));

			String typeDefinitionName = session.getMetaDataService().getContentType(summary.getContentTypeId()).getName();
			IServiceAction action = null;

			//serialize the object to the server
			if (OBJECT_QUESTIONNAIRE_TEMPLATE.equals(typeDefinitionName)) {
				Date existingDate = getLastModifiedDate(questionnaire.getId(), serviceFactory, session);
				Date date = questionnaire.getLastModifiedDate();
				// For templates the stored tree's latest modify date, truncated to seconds by
				// getLastModifiedDate, must equal the caller's date; a caller date of the epoch
				// (new Date(0)) skips the check, as does a template tree that cannot be found.
				if (existingDate!=null && !date.equals(new Date(0)) && !existingDate.equals(date)){
					// The conflict error names the resource, the user who last modified it and its
					// resource id.
					ArgumentList params = new ArgumentList(new Object[] {summary.getName(false),SecurityCache.getUser(summary.getModifiedById()).getName(), summary.getResourceId()});
					throw new NotUpToDateException(-20, params);
				}
				action = new UpdateQuestionnaireTemplateAction (questionnaire, serviceFactory, session);
			}
			else
				if (OBJECT_QUESTIONNAIRE_ASSESSMENT.equals(typeDefinitionName)) {
					// Assessments need a linked template both for the update action and to fail
					// early with the no-template error.
					Id templateId = getAssociatedTemplateId(questionnaire.getId());
					if ( templateId == null) { //throw an exception
						throw new OpenPagesException(ERROR_CODE_NO_TEMPLATE, Collections.singletonList(summary.getName(false)) );
					}
					// The cast expects the assessment to be a QuestionnaireImpl, such as one
					// returned by getQuestionnaire; a null version id skips the conflict check,
					// otherwise it must match the stored version.
					VersionId lastModifiedVer = ((QuestionnaireImpl)questionnaire).getVersionId();
					if(lastModifiedVer != null && !lastModifiedVer.equals(summary.getVersionId())){
						ArgumentList params = new ArgumentList(new Object[] {summary.getName(false),SecurityCache.getUser(summary.getModifiedById()).getName(), summary.getResourceId()});
						throw new NotUpToDateException(-20, params);
					}
					action = new UpdateQuestionnaireAssessmentAction (questionnaire, templateId,  serviceFactory, session);
				}
			// The chosen action runs inside TransactionWrapper through the command, and the
			// questionnaire the action returns is what the caller gets back.
			QuestionnaireSerializeCommand command = new QuestionnaireSerializeCommand(action);
			TransactionWrapper.execute(command, session);
			return command.getUpdatedQuestionnaire();
		}  catch (OpenpagesException e)   {
			// SDK exceptions keep their numeric code and parameters in the new API exception; API
			// exceptions, including those thrown above, pass through unchanged; anything else
			// becomes a generic request-failed error.
			throw new OpenPagesException(new ErrorCode(e.getCode()), e.getParameters(), e);
		}   catch (OpenPagesException e)   {   //just re-throw
			throw e;
		} catch (Exception e) {
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,new Object[]{"QuestionnaireServiceImpl"}), e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void validateQuestionnaire(Id id) {
		// Validates the template with the given id as loaded through the template cache, using the
		// same rules applied when an assessment is read.
		IQuestionnaire qTemplate = QuestionnaireTemplateCacheManager.getInstance().load( id, serviceFactory, session);
		validateQuestionnaireTemplate(qTemplate);
	}

	/**
	 * Throws on the first broken rule: a multivalued question must be a multi-check question,
	 * multi-check and radio questions need at least one option, and a response action that creates
	 * an object needs both an object name and an object type.
	 */
	private void validateQuestionnaireTemplate( IQuestionnaire questionnaire ) {
		//run through questions and check the If multivalue flag is != multiple selection (multi check)
		//then throw an exception
		for (IQuestion question :questionnaire.getQuestions()) {
			// The cast requires the questions to be QuestionImpl instances, which carry the
			// multivalued flag.
			QuestionImpl q = (QuestionImpl)question;
			if (q.isMultiValued() && !q.getAnswerType().equals(AnswerType.MULTI_CHECK))	{
				throw new OpenPagesException(ERROR_CODE_INCORRECT_MULTIVALUED_FLAG, Collections.singletonList(q.getTitle() ) );
			}
			if (( q.getAnswerType().equals(AnswerType.MULTI_CHECK) ||
					q.getAnswerType().equals(AnswerType.RADIO)) &&
					(q.getOptions() == null || q.getOptions().isEmpty())) {
				throw new OpenPagesException(ERROR_CODE_EMPTY_QUESTIONOPTIONS, Collections.singletonList(q.getTitle() ));
			}
		}

		if(questionnaire.getResponseActions() != null) {
			for (IQuestionnaireResponseAction action :questionnaire.getResponseActions()) {
				if( action.getIsCreateObject() &&
						(action.getObjectName() == null ||
						action.getObjectType() == null) ) {
					throw new OpenPagesException(ERROR_CODE_RESPONSE_ACTION_MISSING_INFO, Collections.singletonList(action.getName()));
				}
			}
		}

	}


	/** {@inheritDoc} */
	@Override
	public IQuestionnaire copyAnswersFromAssessment( IQuestionnaire targetAssessment, Id sourceId, CopyAssessmentOptions options ) throws Exception, InvalidArgumentException	{
		try {
			// Either template id may be null here when no template is linked; the copy helpers
			// then receive a context holding that null.
			QuestionnaireAssessmentContext context = new QuestionnaireAssessmentContext( session, options );
		    context.setTemplateId( getAssociatedTemplateId( targetAssessment.getId() ) );
		    context.setCopyFromTemplateId( getAssociatedTemplateId( sourceId ) );

		    // Question matching is checked before copyAssessmentAnswers is called, and the target
		    // is re-read afterwards so the caller gets its stored state after the copy.
		    QuestionnaireAssessmentCopyHelper.validateMatchingQuestions(this, context);

			QuestionnaireAssessmentCopyHelper.copyAssessmentAnswers(serviceFactory,
										context,
										sourceId,
										targetAssessment);
			return getQuestionnaire(targetAssessment.getId());
		}   catch (InvalidArgumentException e)    {
			// An InvalidArgumentException whose message equals ID_CANT_BE_NULL_MSG, ignoring case,
			// is read as a missing template and reported with the copy-from-no-template error; any
			// other one is rethrown.
			if (e.getMessage().equalsIgnoreCase(ID_CANT_BE_NULL_MSG))	{
				throw new OpenPagesException(ERROR_CODE_ASSESSMENT_COPY_FROM_NO_TEMPLATE, null);
			}	else	{
				throw e;
			}
		}   catch (Exception e) {
			throw e;
		}
	}


	@Override
	public Id launchProgram(Id programId, LaunchProgramOptions options)	{

		try
		{
			IGRCObject program = serviceFactory.createResourceService().getGRCObject(programId);
			// The program's name is written into the caller's options object before the launch
			// process is built from them.
			options.setProgramName(program.getName());

			//create the custom launch process
			LaunchProgramProcess process = new LaunchProgramProcess(session,
				Helper.convert(ResourceId.class, programId), options);
			// The process id returned by the admin service becomes the result, converted through
			// its string form; any failure is wrapped in OpenPagesException.
			ProcessId processId = session.getAdminService().launchProcess(process);
			return new Id(processId.toString());
		} catch (Exception e) {
			throw new OpenPagesException(e);
		}
	}


	/** {@inheritDoc} */
	@Override
	public ProgramValidationResult validateProgram(Id programId, LaunchProgramOptions options)		{
		return LaunchProgramValidator.validate(programId, session, options);
	}


	/** {@inheritDoc} */
	@Override
	public void deleteAssessmentComments(Id assessmentId, Id questionTemplateId, String newComment) {
	    
		// Checks run before any repository access: the assessment id and comment are required and
		// the comment is limited to 252 characters, so 252 passes and 253 fails.
		final int MAX_COMMENT_LENGTH = 252;
		Check.checkNotNull(assessmentId, "assessmentId cannot be null");
		Check.checkNotNull(newComment, "newComment cannot be null");
		Check.checkArgument(!newComment.isEmpty(), "newComment cannot be empty");
		Check.checkArgument(newComment.length() <= MAX_COMMENT_LENGTH, "Maximum length " + MAX_COMMENT_LENGTH + " exceeded by newComment.");
		
		// The assessment must exist, have a type and be of the assessment type; a question
		// template id is optional but must name a question template when given.
		IResourceService resourceSvc = serviceFactory.createResourceService();	
		
		// ensure that assessmentId identifies a QuestionnaireAssessment object
	    IGRCObject grcAssessment = resourceSvc.getGRCObject(assessmentId);
	    
	    // ensure that assessment is for an assessment type of object.
	    if (grcAssessment == null || grcAssessment.getType() == null){
			throw new InvalidArgumentException(Messages.getMessage("The type of assessment {0} is not correct.", new Object[]{assessmentId}));
	    }
	    String typeDefinitionName = grcAssessment.getType().getName();
	    if (!OBJECT_QUESTIONNAIRE_ASSESSMENT.equals(typeDefinitionName)){
			throw new InvalidArgumentException(Messages.getMessage("The type of assessment {0} is not correct.", new Object[]{assessmentId}));
	    }
	    // if a question template id is given, ensure it identifies a QuestionTemplate object
	    if (questionTemplateId != null){
		    IGRCObject grcQuestionTemplate = resourceSvc.getGRCObject(questionTemplateId);
		    if (grcQuestionTemplate == null || grcQuestionTemplate.getType() == null){
				throw new InvalidArgumentException(Messages.getMessage("The type of question template {0} is not correct.", new Object[]{questionTemplateId}));
		    }
		    typeDefinitionName = grcQuestionTemplate.getType().getName();
		    if (!OBJECT_QUESTION_TEMPLATE.equals(typeDefinitionName)){
				throw new InvalidArgumentException(Messages.getMessage("The type of question template {0} is not correct.", new Object[]{questionTemplateId}));
		    }
	    }

	    // delegate the api processing to the sdk api
		try {
			// SDK errors are mapped by kind: an illegal operation becomes an access-denied error,
			// a bad argument an InvalidArgumentException with the same message, and anything else
			// a request-failed error.
			session.getRepositoryService().deleteAssessmentComments(
			        Helper.convert(ResourceId.class, assessmentId), // assessmentId
                    questionTemplateId == null ? null : Helper.convert(ResourceId.class, questionTemplateId), // questionId 
                            newComment); // newComment
		} catch (IllegalOperationException e) {
		    // if this operation is not allowed. The user may not have permission.
		    throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, new Object[]{"deleteAssessmentComments"}), e);
		} catch (IllegalArgumentException e) {
		    // if there is a problem with the parameters
		    throw new InvalidArgumentException(e.getMessage(), e);
		} catch (Exception e) {
		    // otherwise a system error state has occurred.
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,new Object[]{"deleteAssessmentComments"}), e);
		}
	}

    /**
     * Returns the latest modify date found in the template tree, or null when findTree finds no
     * tree for the id.
     */
    public static Date getLastModifiedDate(Id id, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception{
		IMetaDataService ms = serviceFactory.createMetaDataService();
		ITypeDefinition qrtType = ms.getType(OBJECT_QUESTIONNAIRE_TEMPLATE);
		ITypeDefinition stType = ms.getType(OBJECT_SECTION_TEMPLATE);
		ITypeDefinition sstType = ms.getType(OBJECT_SUBSECTION_TEMPLATE);
		ITypeDefinition qtType = ms.getType(OBJECT_QUESTION_TEMPLATE);

		ResourceNode nodes = QuestionnaireTemplateCacheManager.findTree(session, id, Arrays.asList(qrtType, stType, sstType, qtType), false, false);
		if (nodes == null)
			return null;
		Date lastModifiedDate = nodes.getResource().getModifyDate();
		List<ResourceNode> sections = nodes.getAssociations();
		// Associations of the template are treated as sections, theirs as subsections and theirs
		// as questions; nothing below that depth is read.
		for(ResourceNode section : sections){
			Date sectionDate = section.getResource().getModifyDate();
			if(sectionDate.after(lastModifiedDate))
				lastModifiedDate = sectionDate;
			List<ResourceNode> subSections = section.getAssociations();
			for(ResourceNode subSection : subSections){

				Date subSectionDate = subSection.getResource().getModifyDate();
				if(subSectionDate.after(lastModifiedDate))
					lastModifiedDate = subSectionDate;
				List<ResourceNode> questions = subSection.getAssociations();
				for(ResourceNode question : questions){
					Date questionDate = question.getResource().getModifyDate();
					if(questionDate.after(lastModifiedDate))
						lastModifiedDate = questionDate;
				}
			}
		}
		// Milliseconds are zeroed, which matters because saveQuestionnaire compares this value
		// with the caller's date using equals; for example a newest node modified at 10:07:12.500
		// gives 10:07:12.000.
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastModifiedDate);
		cal.set(Calendar.MILLISECOND, 0);
		lastModifiedDate = new Date(cal.getTimeInMillis());

		return lastModifiedDate;
	}

	/**
	 * Returns the ids of radio and multi-check questions that would be unanswered after applying
	 * updatedQs to the stored assessment, or null when there are none.
	 */
	public String[] getUnansweredQuestions(Id assessmentId, List<IQuestion> updatedQs){
		List<String> ids = new ArrayList<String>();
		//map used to track questions cleared out
		HashMap<String, Boolean> clearedQs = new HashMap<String, Boolean>();
		//map used to track update answers
		HashMap<String, Object> qMap = new HashMap<String, Object>();

		IQuestionnaire assessment = getQuestionnaire(assessmentId);

		// Updated answers are indexed by question id; a null answer marks the question as cleared
		// so it overrides the stored answer.
		for(IQuestion q : updatedQs){
			Object answer = q.getAnswer();
			String qId = q.getId().toString();
			qMap.put(qId, answer);
			if(answer == null){
				clearedQs.put(qId, true);
			}
		}



		// Example: stored q1 (radio) answered, q2 (multi-check) unanswered, q3 (text) unanswered,
		// and the updates clear q1. Then q1 takes the cleared null, q2 keeps its stored null and
		// q3 is skipped by type, giving q1 and q2.
		for(IQuestion q: assessment.getQuestions()){
			AnswerType qType = q.getAnswerType();
			Object answer = q.getAnswer();
			String qId = q.getId().toString();
			boolean qCleared = clearedQs.containsKey(qId);
			//if the question is not updated with an answer, use the answer from returned assessment
			//if is updated with an answer, use that
			//if the answer for a question is cleared, the existing answer is cleared too
			if(qMap.get(qId) != null || (qCleared == true && clearedQs.get(qId) == true)){
				answer = qMap.get(q.getId().toString());
			}

			if((qType == AnswerType.RADIO || qType == AnswerType.MULTI_CHECK) && answer == null){
				ids.add(q.getId().toString());
			}
		}
		// if there are no unanswered questions, return null
		if (ids.isEmpty()){
			// Null rather than an empty array signals that every radio and multi-check question
			// has an answer.
			return null;
		}
		return ids.toArray(new String[ids.size()]);
	}

}
