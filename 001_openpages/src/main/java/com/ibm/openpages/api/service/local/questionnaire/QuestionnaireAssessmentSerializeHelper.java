/*
 * Writes an edited questionnaire assessment into a checked-out repository resource, then reads the
 * saved state back as question, comment and attachment lists. The constructor first indexes the
 * template: subsections per section, questions per subsection, two-way links between controlling
 * and dependent questions, and object-field conditions evaluated up front. It then checks out the
 * resource, loading only the question responses this edit can affect unless every score is being
 * recalculated. questionnaireToResource writes answers, comments, attachments and hidden flags,
 * and rolls scores up from questions to subsections, sections and assessment properties;
 * serializeResource then checks the resource in and reloads it. All steps share the
 * response-by-template-id map and the hidden-question cache, so the read-back methods belong after
 * serializeResource.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.AnswerType;
import com.ibm.openpages.api.questionnaire.CommentType;
import com.ibm.openpages.api.questionnaire.IAttachment;
import com.ibm.openpages.api.questionnaire.IComment;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionOption;
import com.ibm.openpages.api.questionnaire.IQuestionTableColumn;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.ISection;
import com.ibm.openpages.api.questionnaire.QuestionStatus;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.ejb.workflow.impl.EvaluationContext;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFAdvancedLogicEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.workflow.WFTransitionOptionsImpl;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.WFConditionReport;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.helper.ObjectIdMapper;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.CheckOutException;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceCheckoutOptions;
import com.openpages.sdk.repository.ResourceComment;
import com.openpages.sdk.repository.ResourceCommentType;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.subresource.AbstractSubResource;
import com.openpages.sdk.repository.subresource.QuestionResponseFilterByTemplateId;
import com.openpages.sdk.repository.subresource.QuestionResponseState;
import com.openpages.sdk.repository.subresource.QuestionResponseSubResource;
import com.openpages.sdk.repository.subresource.SectionResponseSubResource;
import com.openpages.sdk.repository.subresource.SubResourceAttachment;
import com.openpages.sdk.repository.subresource.SubResourceOptions;
import com.openpages.sdk.repository.subresource.SubResourceType;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;

/**
 * This class serves as a bridge for serializing to and deserializing from a Questionnaire Assessment.  
 * The managed resource can be kept open for the duration of this helper.
 * 
 * 
 */
public class QuestionnaireAssessmentSerializeHelper implements QuestionnaireConstants {
    /**
     * The checked-out resource that every write goes to; serializeResource replaces it with a
     * freshly loaded copy after check-in.
     */
    private Resource res;
    private OpenpagesSession session;
    private IServiceFactory serviceFactory;
    /**
     * Sub-responses keyed by template id (section, subsection or question), built lazily by
     * loadMap; null means the next lookup rebuilds it from res.
     */
    private Map<Id, AbstractSubResource> idToSubResource = null;
    /**
     * Attachments already on the loaded question responses, keyed as
     * "questionTemplateId-attachmentObjectId"; used to find attachments to delete and to tell
     * which attachments survived a save.
     */
    private Map<String, SubResourceAttachment> idToPersistedSubResourceAttachment = null;
    /**
     * Comment object ids per question as they were at checkout, before new comments are added, so
     * resourceCommentToComment can pick out the comments this save created.
     */
    private Map<Id, Set<ObjectId>> originalQuestionToCommentIds = null;
    /**
     * When true, checkout loads every question response unfiltered, and every existing response is
     * rescored in questionToQResoponse.
     */
    private final boolean recalculateAllScores;
    /**
     * Decides at checkout whether to avoid a new version; it stays true unless the transition
     * comment or the action changed.
     */
    private boolean suppressVersion = true;
    private IQuestionnaire qTemplate;
    /**
     * Dependency definition for each dependent (target) question, keyed by the target's id.
     */
    private Map<Id, QuestionDependencyUtil.ControllingField> idToDependency = null;
    /**
     * Forward links from a controlling question to the questions whose visibility it drives;
     * walked to load and refresh dependents.
     */
    private Map<Id, Set<Id>> controllerToTargets = null;
    /**
     * Reverse links from a dependent question to its controlling questions; walked to load every
     * response isHidden will read.
     */
    private Map<Id, Set<Id>> targetToControllers = null;
    /**
     * Results of object-field conditions per target question, evaluated once at construction in
     * the order the controllers appear; isHidden reads them back with a running index in that same
     * order.
     */
    private Map<Id, List<Boolean>> idToAssetFieldResults = null;
    private Map<Id, List<ISection>> sectionToSubSections = null;
    private Map<Id, List<IQuestion>> subSectionToQuestions = null;
    /**
     * Memo of isHidden results for the life of this helper; nothing clears it, so each question's
     * hidden state is computed at most once.
     */
    private Map<Id, Boolean> hiddenQuestionCache = null;
    private static final Log logger = LoggerFactory.getLogger(QuestionnaireAssessmentSerializeHelper.class);

	/**
     * Initializes the helper and opens (checkout)
     * the managed resource
     * 
     * @param qr the questionnaire being saved
     * @param qTemplateId the id of the questionnaire template
     * @param session The OP session
     */
    QuestionnaireAssessmentSerializeHelper(QuestionnaireImpl qr, Id qTemplateId, OpenpagesSession session, IServiceFactory serviceFactory) throws OpenpagesSessionException,
            OpenpagesServiceException, ResourceNotFoundException, ResourceLockedException, AccessDeniedException,
            CheckOutException, ActorNotFoundException {

        // The order here matters: the template cache and both flags must be set before
        // checkoutResource, because the response filter is built from the dependency maps and the
        // flags choose the filter and checkout mode.
        this.session = session;
        this.serviceFactory = serviceFactory;
        // The template comes from a shared cache, not from the assessment, so all structure,
        // weights and options below are the template's.
        qTemplate = QuestionnaireTemplateCacheManager.getInstance().get(qTemplateId);
        // The assessment id is passed so object-field conditions are evaluated against this
        // assessment's own fields.
        initTemplateCache(qr.getId());

        hiddenQuestionCache = new HashMap<Id, Boolean>();
        recalculateAllScores = qr.isRecalcScore();
        // Example: if only answers changed, neither property is in the change set and the checkout
        // avoids a new version; changing "action" forces a normal versioned checkout.
        suppressVersion = !(qr.getChangedProperties().contains("transitionComment")
                || qr.getChangedProperties().contains("action"));
        res = checkoutResource(qr);
        // Taken straight after checkout, so it holds only comments that were already saved.
        originalQuestionToCommentIds = QuestionnaireAssessmentSerializeHelper.getQuestionToCommentIdsMap(res);

    }

    /**
     * Maps each loaded question response's template id to the object ids of its comments;
     * responses excluded by the checkout filter do not appear, and other sub-resource types are
     * skipped.
     */
    private static Map<Id, Set<ObjectId>> getQuestionToCommentIdsMap(final Resource res) {
        final Map<Id, Set<ObjectId>> map = new HashMap<Id, Set<ObjectId>>();
        for (final AbstractSubResource subRes : res.getSubResources()) {
            if (SubResourceType.QUESTION_RESPONSE.equals(subRes.getType())) {
                final QuestionResponseSubResource qResponse = (QuestionResponseSubResource) subRes;
                final Set<ObjectId> commentIds = new HashSet<ObjectId>();
                for (final ResourceComment comment : qResponse.getComments()) {
                    commentIds.add(comment.getObjectId());
                }
                map.put(new Id(qResponse.getTemplateResourceId().toString()), commentIds);
            }
        }
        return map;
    }

    /**
     * Builds parent-to-children indexes over the template and pre-evaluates object-field
     * conditions; top-level sections have a null parent and are never added as children.
     */
    private void initTemplateCache(Id assessId) {
        sectionToSubSections = new HashMap<Id, List<ISection>>();
        for (ISection section : qTemplate.getSections()) {
            Id parentId = section.getParentId();
            if (parentId != null) {
                List<ISection> subSections = sectionToSubSections.get(parentId);
                if (subSections == null) {
                    subSections = new ArrayList<ISection>();
                    sectionToSubSections.put(parentId, subSections);
                }
                subSections.add(section);
            }
        }

        // Questions are grouped by their parent id, which for scoring purposes is a subsection id.
        subSectionToQuestions = new HashMap<Id, List<IQuestion>>();
        for (IQuestion question : qTemplate.getQuestions()) {
            Id parentId = question.getParentId();
            List<IQuestion> questions = subSectionToQuestions.get(parentId);
            if (questions == null) {
                questions = new ArrayList<IQuestion>();
                subSectionToQuestions.put(parentId, questions);
            }
            questions.add(question);
        }

        idToDependency = new HashMap<Id, QuestionDependencyUtil.ControllingField>();
        controllerToTargets = new HashMap<Id, Set<Id>>();
        targetToControllers = new HashMap<Id, Set<Id>>();
        idToAssetFieldResults = new HashMap<Id, List<Boolean>>();
        EvaluationContext context = new EvaluationContext(serviceFactory, assessId, null);

        // Each controlling field describes one target question; every controller inside its
        // dependencies is either another question or an object-field condition.
        for (QuestionDependencyUtil.ControllingField c : ((QuestionnaireImpl) qTemplate).getDependencies()) {
            Id cId = new Id(String.valueOf(c.questionId));
            idToDependency.put(cId, c);
            if (c.dependencies != null) {
                for (QuestionDependencyUtil.Dependency d : c.dependencies) {
                    for (QuestionDependencyUtil.Controller cr : d.controllers) {
                        // A question controller is recorded in both directions so visibility
                        // changes can be pushed to targets and controllers can be pulled in for
                        // evaluation.
                        if (cr.questionId != null) {
                            Id controllerId = new Id(String.valueOf(cr.questionId));
                            if (!targetToControllers.containsKey(cId)) {
                                targetToControllers.put(cId, new HashSet<Id>());
                            }
                            targetToControllers.get(cId).add(controllerId);
                            Set<Id> targets = controllerToTargets.get(controllerId);
                            if (targets == null) {
                                targets = new HashSet<Id>();
                                controllerToTargets.put(controllerId, targets);
                            }
                            targets.add(cId);
                        } else if (cr.objectFieldDependency != null) {
                            Boolean result = true;
                            try {
                                result = WFEvaluationUtil.evaluateCondition(context, cr.objectFieldDependency,
                                        new WFConditionReport());
                            } catch (Exception e) {
                                result = false;
                            }
                            if (!idToAssetFieldResults.containsKey(cId)) {
                                idToAssetFieldResults.put(cId, new ArrayList<Boolean>());
                            }
                            idToAssetFieldResults.get(cId).add(result);
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects the template ids whose responses must be loaded: changed questions, questions with
     * new comments, questions with any attachment, targets of object-field conditions, their
     * controllers and dependents transitively, and every question of each touched subsection,
     * because subsection totals are summed over all of its questions.
     */
    private Set<ResourceId> findTemplateIdsToLoadResponsesFor(QuestionnaireImpl qr) {
        Set<Id> updatedQIds = new HashSet<Id>();
        Set<ResourceId> templateIds = new HashSet<ResourceId>();
        Set<Id> subSectionTemplateIds = new HashSet<Id>();
        for (IQuestion question : qr.getQuestions()) {
            QuestionImpl q = (QuestionImpl) question;
            if (!q.getChangedProperties().isEmpty()) {
                updatedQIds.add(q.getId());
                // The template lookup assumes every changed question exists in the template; its
                // parent id names the subsection to rescore.
                subSectionTemplateIds.add(qTemplate.getQuestionBy(q.getId()).getParentId());
            }
        }
        for (IComment comment : qr.getComments()) {
            CommentImpl c = (CommentImpl) comment;
            if (c.isNewComment()) {
                updatedQIds.add(c.getQuestionId());
                subSectionTemplateIds.add(qTemplate.getQuestionBy(c.getQuestionId()).getParentId());
            }
        }
        for (IAttachment attachment : qr.getAttachments()) {
            AttachmentImpl a = (AttachmentImpl) attachment;
            updatedQIds.add(a.getQuestionId());
            subSectionTemplateIds.add(qTemplate.getQuestionBy(a.getQuestionId()).getParentId());
        }

        // Targets with object-field conditions are always loaded, because questionToQResoponse
        // rescores them and refreshes their visibility on every save.
        for (Id target : idToAssetFieldResults.keySet()) {
            templateIds.add(Helper.convert(ResourceId.class, target));
            subSectionTemplateIds.add(qTemplate.getQuestionBy(target).getParentId());
            if (controllerToTargets.containsKey(target)) {
                subSectionTemplateIds.addAll(collectDependentQuestions(templateIds, target));
            }
            // Controllers must be present because isHidden reads their stored answers.
            collectControllingQuestions(templateIds, target);
        }

        for (Id updatedQId : updatedQIds) {
            templateIds.add(Helper.convert(ResourceId.class, updatedQId));
            collectControllingQuestions(templateIds, updatedQId);
            subSectionTemplateIds.addAll(collectDependentQuestions(templateIds, updatedQId));
        }

        // Loading whole subsections lets updateSubSections count answered and total questions from
        // the full set rather than only the changed ones.
        for (Id subSectionTemplateId : subSectionTemplateIds) {
            List<IQuestion> questions = subSectionToQuestions.get(subSectionTemplateId);
            for (IQuestion q : (questions != null ? questions : Collections.<IQuestion> emptyList())) {
                templateIds.add(Helper.convert(ResourceId.class, q.getId()));
            }
        }
        return templateIds;

    }

    /**
     * Walks controllers upward recursively; the contains check stops repeats and cycles, since an
     * id already collected is not walked again.
     */
    private void collectControllingQuestions(Set<ResourceId> templateIds, Id dependent) {
        Set<Id> controllers = targetToControllers.get(dependent);
        for (Id controller : (controllers != null ? controllers : Collections.<Id> emptySet())) {
            ResourceId id = Helper.convert(ResourceId.class, controller);
            if (!templateIds.contains(id)) {
                templateIds.add(id);
                if (targetToControllers.containsKey(controller)) {
                    collectControllingQuestions(templateIds, controller);
                }
            }
        }
    }

    /**
     * Walks dependents downward recursively, adding each newly found target and returning the
     * parent subsection ids of the targets found, so those subsections are loaded whole.
     */
    private List<Id> collectDependentQuestions(Set<ResourceId> templateIds, Id controller) {
        Set<Id> targets = controllerToTargets.get(controller);
        List<Id> changedSubSections = new ArrayList<Id>();
        for (Id target : (targets != null ? targets : Collections.<Id> emptySet())) {
            ResourceId id = Helper.convert(ResourceId.class, target);
            if (!templateIds.contains(id)) {
                templateIds.add(id);
                changedSubSections.add(getQuestionTemplate(target).getParentId());
                if (controllerToTargets.containsKey(target)) {
                    changedSubSections.addAll(collectDependentQuestions(templateIds, target));
                }
            }
        }
        return changedSubSections;
    }

    /**
     * Checks out the assessment with a response filter built from this edit; with
     * recalculateAllScores no filter is set, and an empty id set falls back to FILTER_NONE.
     */
    private Resource checkoutResource(QuestionnaireImpl qr) throws OpenpagesSessionException, OpenpagesServiceException,
            ResourceNotFoundException, ResourceLockedException, AccessDeniedException, CheckOutException,
            ActorNotFoundException {

        ResourceCheckoutOptions resOptions = new ResourceCheckoutOptions();
        SubResourceOptions subResOptions = new SubResourceOptions();
        // Skipped under full recalculation because scoring then needs every stored response.
        if (!recalculateAllScores) {
            Set<ResourceId> templateIds = findTemplateIdsToLoadResponsesFor(qr);
            subResOptions.setFilter(SubResourceType.QUESTION_RESPONSE,
                    templateIds.size() > 0 ? new QuestionResponseFilterByTemplateId(templateIds)
                            : SubResourceOptions.FILTER_NONE);
        }
        resOptions.setSubResourceOptions(subResOptions);
        RepositoryService rs = session.getRepositoryService();
        ResourceId resourceId = Helper.convert(ResourceId.class, qr.getId());
        ResourceSummary summary = rs.getResourceSummary(resourceId);

        Resource checkedOutResource = null;
        // reuse the existing checkout when the current user already holds it
        if (summary.getCheckedOut()
                && summary.getCheckedOutBy().equals(
                        session.getSecurityService().getActor(session.getInfo().getUserName()).getActorId())) {
            // Reuses the current user's own checkout instead of checking out again.
            checkedOutResource = rs.getCheckedoutResource(resourceId, resOptions);
        } else {
            // suppressVersion was fixed in the constructor from the change set, before any
            // transition property is written.
            if (suppressVersion) {
                checkedOutResource = rs.checkoutFileWithoutNewVersion(resourceId, resOptions);
            } else {
                checkedOutResource = rs.checkoutFile(Helper.convert(ResourceId.class, qr.getId()), resOptions);
            }

        }
        return checkedOutResource;
    }

    private IQuestion getQuestionTemplate(Id id) {
        return qTemplate.getQuestionBy(id);
    }

    private ISection getSectionTemplate(Id id) {
        return qTemplate.getSectionBy(id);
    }

    /**
     * Serializes the specified questionnaire to the underlying resource.
     * 
     */
    void questionnaireToResource(QuestionnaireImpl qr, IServiceFactory serviceFactory)
            throws AccessDeniedException, OpenpagesServiceException, OpenpagesSessionException {

        // Order matters: answers first so scores and hidden flags see the new values; then
        // comments and attachments; then the evidence check again, since a new comment or
        // attachment can satisfy it; and finally the bottom-up roll-up, where each level reads the
        // scores stored by the level below.
        Set<Id> updatedSubSectionIds = questionToQResoponse(qr);
        Map<Id, QuestionResponseSubResource> updatedQuestions = commentToResourceComment(qr, serviceFactory);
        updatedQuestions.putAll(attachmentToSubResAttachment(qr, serviceFactory));
        for (Id id : updatedQuestions.keySet()) {
            QuestionResponseSubResource qResponse = updatedQuestions.get(id);
            IQuestion template = getQuestionTemplate(id);
            // Rechecked here because comments and attachments were added after
            // questionToQResoponse first set this flag; the question's subsection is marked for
            // rescoring.
            qResponse.setHasRequiredEvidences(isRequirementsMet(template, qResponse));
            updatedSubSectionIds.add(template.getParentId());
        }

        // Only lifecycle actions are written to resource properties; workflow actions go through
        // transitionWorkflow.
        if ("lifecycle".equals(qr.getActionType())) {
            transitionCommentToProperty(qr);
            transitionToProperty(qr);
        }

        Set<Id> updatedSectionIds = updateSubSections(updatedSubSectionIds);
        updateSections(updatedSectionIds, updatedSubSectionIds);
        updateAssessmentScore(updatedSectionIds, qr, serviceFactory);

    }

    /**
     * The kind is chosen from the template: a parent id means subsection, none means top-level
     * section. The new response is registered in the map so later lookups in the same save find
     * it.
     */
    private SectionResponseSubResource createNewSResponse(ISection template) {
        UUID uuid = template.getReportID();
        ResourceId templateId = Helper.convert(ResourceId.class, template.getId());
        SectionResponseSubResource sResponse = new SectionResponseSubResource(
                (template.getParentId() != null ? SubResourceType.SUBSECTION_RESPONSE
                        : SubResourceType.SECTION_RESPONSE), templateId, uuid);
        res.addSubResource(sResponse);
        this.getIdToSubResource().put(template.getId(), sResponse);
        return sResponse;
    }

    /**
     * A new question response starts as unanswered and is registered in the map so both passes of
     * questionToQResoponse reuse it.
     */
    private QuestionResponseSubResource createNewQResponse(IQuestion template) {
        UUID uuid = template.getReportID();
        ResourceId templateId = Helper.convert(ResourceId.class, template.getId());
        QuestionResponseSubResource qResponse = new QuestionResponseSubResource(templateId, uuid);
        qResponse.setState(QuestionnaireHelper.convert(QuestionStatus.UNANSWERED));
        res.addSubResource(qResponse);
        this.getIdToSubResource().put(template.getId(), qResponse);
        return qResponse;
    }

    /**
     * Runs two passes over the template questions: the first stores every changed answer and
     * state, the second scores and sets visibility. The split ensures isHidden sees all new
     * controller answers before any target is evaluated. Returns the subsection ids to rescore.
     */
    private Set<Id> questionToQResoponse(QuestionnaireImpl qr) {
        Set<Id> visitedQuestions = new HashSet<Id>();
        Set<Id> subSectionTemplateIds = new HashSet<Id>();
        for (IQuestion template : qTemplate.getQuestions()) {

            // A question missing from the edited assessment falls back to the template question
            // itself.
            QuestionImpl q = (QuestionImpl) qr.getQuestionBy(template.getId());
            if (q == null) {
                q = (QuestionImpl) template;
            }
            QuestionResponseSubResource qResponse = (QuestionResponseSubResource) getIdToSubResource().get(q.getId());
            // A response is created only when something changed, so an untouched question with no
            // stored response stays null here.
            if (!q.getChangedProperties().isEmpty() && qResponse == null) {
                qResponse = createNewQResponse(template);
            }

            if (q.getChangedProperties().contains("answer")) {
                qResponse.setValue(QuestionnaireAssessmentSerializeHelper.serializeAnswerToResponseValue(q));
                qResponse.setEnumValue(q.getEnumeratedAnswer(template));
                // A Rejected state survives an answer change; otherwise state follows whether the
                // new value counts as answered.
                if (!qResponse.getState().equals(QuestionResponseState.Rejected)) {
                    if (isAnswered(template, qResponse)) {
                        qResponse.setState(QuestionResponseState.Answered);
                    } else {
                        qResponse.setState(QuestionResponseState.Unanswered);
                    }
                }
                // A copied answer keeps its original answerer and date instead of the current
                // save's.
                if (q.isAnswerCopied()) {
                    qResponse.setAnsweredBy(Helper.convert(ActorId.class, q.getAnsweredBy().getId()));
                    qResponse.setAnsweredOnDate(q.getAnsweredOnDate());
                    qResponse.setAnswerCopied(true);
                }
            }

        }
        for (IQuestion template : qTemplate.getQuestions()) {
            QuestionImpl q = (QuestionImpl) qr.getQuestionBy(template.getId());
            if (q == null) {
                q = (QuestionImpl) template;
            }
            QuestionResponseSubResource qResponse = (QuestionResponseSubResource) getIdToSubResource().get(q.getId());
            // Rescored when the answer changed, when all scores are recalculated and a response
            // exists, or when object-field conditions may have changed the question's visibility.
            if (q.getChangedProperties().contains("answer")
                    || (recalculateAllScores && qResponse != null) || idToAssetFieldResults.keySet().contains(q.getId())) {
                if (qResponse == null) {
                    // The question object is used as the template here; only its id and report id
                    // are needed.
                    qResponse = createNewQResponse(q);
                }
                // Scored from the stored value, so a radio answer saved as text is parsed in
                // getQuestionScore.
                float[] scores = getQuestionScore(template, qResponse.getValue());
                qResponse.setScore(scores[0]);
                qResponse.setMaxScore(scores[1]);
                // Hidden state comes from isHidden, which may reuse a cached result from earlier
                // in this save.
                qResponse.setIsHidden(isHidden(q.getId()));
                qResponse.setHasRequiredEvidences(isRequirementsMet(template, qResponse));
                subSectionTemplateIds.add(template.getParentId());
                visitedQuestions.add(q.getId());

                // A new answer can show or hide dependents, so their flags are refreshed and their
                // subsections marked; visitedQuestions keeps each question from being processed
                // twice.
                subSectionTemplateIds.addAll(updateDependentQuestionVisibility(visitedQuestions, q.getId()));
            }
            // A status change overrides the state from the first pass; a null status is stored as
            // unanswered. A status-only change still has a response, because the first pass
            // creates one for any change.
            if (q.getChangedProperties().contains("status")) {
                QuestionStatus status = q.getStatus();
                qResponse.setState(QuestionnaireHelper.convert(status != null ? status : QuestionStatus.UNANSWERED));
            }
        }

        return subSectionTemplateIds;
    }

    /**
     * Recursively refreshes the hidden flag of every target of controller, creating a response
     * where none exists so the flag can be stored, and returns the parent subsections of every
     * target touched.
     */
    private List<Id> updateDependentQuestionVisibility(Set<Id> visitedQuestions, Id controller) {
        Set<Id> targets = controllerToTargets.get(controller);
        List<Id> changedSubSections = new ArrayList<Id>();
        for (Id target : (targets != null ? targets : Collections.<Id> emptySet())) {
            if (!visitedQuestions.contains(target)) {
                QuestionResponseSubResource targetResponse = (QuestionResponseSubResource) getIdToSubResource().get(
                        target);
                if (targetResponse == null) {
                    targetResponse = createNewQResponse(qTemplate.getQuestionBy(target));
                }
                targetResponse.setIsHidden(isHidden(target));
                visitedQuestions.add(target);
                changedSubSections.add(getQuestionTemplate(target).getParentId());
                if (controllerToTargets.containsKey(target)) {
                    changedSubSections.addAll(updateDependentQuestionVisibility(visitedQuestions, target));
                }
            }
        }
        return changedSubSections;
    }

    /**
     * Recomputes score, max score, answered count and total count for each subsection, creating
     * missing responses; returns the parent section ids for the next level.
     */
    private Set<Id> updateSubSections(Set<Id> subSectionTemplateIds) {

        Set<Id> sectionTemplateIds = new HashSet<Id>();
        for (Id subSectionTemplateId : subSectionTemplateIds) {
            ISection subSectionTemplate = getSectionTemplate(subSectionTemplateId);
            sectionTemplateIds.add(subSectionTemplate.getParentId());
            int weight = subSectionTemplate.getWeight();

            SectionResponseSubResource sResponse = (SectionResponseSubResource) getIdToSubResource().get(
                    subSectionTemplateId);
            if (sResponse == null) {
                sResponse = createNewSResponse(subSectionTemplate);
            }
            float score = 0;
            float maxScore = 0;
            int answerCount = 0;
            int totalCount = 0;
            List<IQuestion> questions = subSectionToQuestions.get(subSectionTemplateId);
            // Hidden questions are left out of both counts. Only answered questions that meet
            // their evidence requirements add score. A question without a stored response still
            // counts toward the total unless hidden.
            for (IQuestion question : (questions != null ? questions : Collections.<IQuestion> emptyList())) {
                QuestionResponseSubResource qResponse = (QuestionResponseSubResource) getIdToSubResource().get(
                        question.getId());
                if (qResponse != null) {
                    if (!qResponse.getIsHidden()) {
                        if (isAnswered(question, qResponse) && qResponse.getHasRequiredEvidences()) {
                            score += qResponse.getScore();
                            maxScore += qResponse.getMaxScore();
                            answerCount++;
                        }
                        totalCount++;
                    }
                } else {
                    if (!isHidden(question.getId())) {
                        totalCount++;
                    }
                }
            }
            // if "Weight Average" selected, need to calculate the score based on weighted average
            if (FIELD_VALUE_WEIGHT_AVERAGE.equals(((QuestionnaireImpl) qTemplate).getScoringMethod())) {
                // Weighted average with a zero max leaves both values at zero, avoiding a division
                // by zero.
                if (maxScore == 0) {
                    maxScore = 0;
                    score = 0;
                } else {
                    // Example: raw 15 of 20 with weight 2 gives 15·10·2/20 = 15 out of 20; a
                    // negative weight is clamped to zero.
                    score = (score * 10 * Math.max(weight, 0)) / maxScore;
                    maxScore = 10 * Math.max(weight, 0);
                }
            } else {
                // Example: raw 15 of 20 with weight 2 gives 30 out of 40.
                score = score * Math.max(weight, 0);
                maxScore = maxScore * Math.max(weight, 0);
            }
            sResponse.setScore(score);
            sResponse.setMaxScore(maxScore);
            sResponse.setAnswerCount(answerCount);
            sResponse.setTotalCount(totalCount);
        }

        return sectionTemplateIds;
    }

    /**
     * Sums every subsection of each section and multiplies by the section weight, clamped at zero,
     * with no weighted averaging at this level.
     */
    private void updateSections(Set<Id> sectionTemplateIds, Set<Id> subSectionTemplateIds) {
        for (Id sectionTemplateId : sectionTemplateIds) {
            ISection sectionTemplate = getSectionTemplate(sectionTemplateId);
            int weight = sectionTemplate.getWeight();
            SectionResponseSubResource sResponse = (SectionResponseSubResource) getIdToSubResource().get(
                    sectionTemplateId);
            if (sResponse == null) {
                sResponse = createNewSResponse(sectionTemplate);
            }
            float score = 0;
            float maxScore = 0;
            int answerCount = 0;
            int totalCount = 0;
            List<ISection> subSections = sectionToSubSections.get(sectionTemplateId);
            for (ISection subSection : (subSections != null ? subSections : Collections.<ISection> emptyList())) {
                SectionResponseSubResource ssResponse = (SectionResponseSubResource) getIdToSubResource().get(
                        subSection.getId());
                // A subsection never saved gets zero score and a total equal to its visible
                // question count, so section totals still count unanswered questions.
                if (ssResponse == null) {
                    ssResponse = createNewSResponse(subSection);
                    ssResponse.setScore(0);
                    ssResponse.setMaxScore(0);
                    ssResponse.setAnswerCount(0);
                    ssResponse.setTotalCount(countUnansweredSubSection(subSection.getId()));
                } else if (recalculateAllScores && !subSectionTemplateIds.contains(subSection.getId())) {
                    ssResponse.setTotalCount(countUnansweredSubSection(subSection.getId()));
                }
                score += ssResponse.getScore();
                maxScore += ssResponse.getMaxScore();
                answerCount += ssResponse.getAnswerCount();
                totalCount += ssResponse.getTotalCount();
            }
            score = score * Math.max(weight, 0);
            maxScore = maxScore * Math.max(weight, 0);
            sResponse.setScore(score);
            sResponse.setMaxScore(maxScore);
            sResponse.setAnswerCount(answerCount);
            sResponse.setTotalCount(totalCount);
        }
    }

    /**
     * Sums every top-level section, not only those updated, and writes score, max, risk,
     * compliance and progress to the assessment. It then rejects an action while completion is
     * required and questions remain unanswered.
     */
    private void updateAssessmentScore(final Set<Id> sectionTemplateIds, QuestionnaireImpl qr,
            IServiceFactory serviceFactory) {

        float score = 0;
        float maxScore = 0;
        int answerCount = 0;
        int totalCount = 0;
        for (ISection section : qTemplate.getSections()) {

            if (section.getParentId() == null) {
                SectionResponseSubResource sResponse = (SectionResponseSubResource) getIdToSubResource().get(
                        section.getId());
                // As with subsections, a missing section response is created with zero score and
                // its visible question count as total.
                if (sResponse == null) {
                    sResponse = createNewSResponse(section);
                    sResponse.setScore(0);
                    sResponse.setMaxScore(0);
                    sResponse.setAnswerCount(0);
                    sResponse.setTotalCount(countUnansweredSection(section.getId()));
                } else if (recalculateAllScores && !sectionTemplateIds.contains(section.getId())) {
                    sResponse.setTotalCount(countUnansweredSection(section.getId()));
                }
                score += sResponse.getScore();
                maxScore += sResponse.getMaxScore();
                answerCount += sResponse.getAnswerCount();
                totalCount += sResponse.getTotalCount();
            }
        }
        Property pScore = res.getProperty(QuestionnaireConstants.FIELD_GROUP_QASSESS,
                Helper.getPropertyName(QuestionnaireConstants.FIELD_ASSESS_SCORE));
        // Values are rounded when written. Example: score 30, max 40 gives risk 10 and compliance
        // 75.
        pScore.setValue(Math.round(score));
        Property pMaxScore = res.getProperty(QuestionnaireConstants.FIELD_GROUP_QASSESS,
                Helper.getPropertyName(QuestionnaireConstants.FIELD_ASSESS_MAX_SCORE));
        pMaxScore.setValue(Math.round(maxScore));
        Property pRiskScore = res.getProperty(QuestionnaireConstants.FIELD_GROUP_QASSESS,
                Helper.getPropertyName(QuestionnaireConstants.FIELD_ASSESS_RISK_SCORE));
        pRiskScore.setValue(Math.round(maxScore - score));
        Property pCompScore = res.getProperty(QuestionnaireConstants.FIELD_GROUP_QASSESS,
                Helper.getPropertyName(QuestionnaireConstants.FIELD_ASSESS_COMPLIANCE_SCORE));
        if (maxScore > 0) {
            pCompScore.setValue(Math.round((100 * score) / maxScore));
        } else {
            // With no maximum, compliance is left empty rather than computed.
            pCompScore.setValue(null);
        }

        Property pProgress = res.getProperty(QuestionnaireConstants.FIELD_GROUP_QASSESS,
                Helper.getPropertyName(QuestionnaireConstants.FIELD_ASSESS_PROGRESS));
        // Example: 3 of 8 answered gives floor(37.5) = 37.
        pProgress.setValue((int) Math.floor((100 * answerCount / (float) totalCount)));
        QuestionnaireServiceImpl qService = new QuestionnaireServiceImpl(session, serviceFactory);
        // The unanswered ids come from the questionnaire service and are only used for the
        // completion check and its log message.
        String[] incompleteQuestions = qService.getUnansweredQuestions(qr.getId(), qr.getQuestions());
        if (qTemplate.getCompletionRequired() && incompleteQuestions != null) {
            if (qr.getAction() != null && !qr.getAction().isEmpty()) {
                String idList = String.join(", ", incompleteQuestions);
                logger.error("Unable to submit the questionnaire because completion is required.\n" +
                    "Completed " + answerCount + "/" + totalCount + " questions (" + pProgress.getValue() + "%)\n" +
                    "Here is a list of question ids that need to be answered: " + idList);
                if (qr.getAction() != null || !qr.getAction().isEmpty()) {
                    logger.error("updateAssessmentScore: completed assessments should no longer have any actions left.  Action(s) remaining: " + qr.getAction());
                }
                // The error carries the count of unanswered questions, totalCount minus
                // answerCount, as text.
                throw new OpenPagesException(ERROR_CODE_NOT_COMPLETED, Collections.singletonList(
                    String.valueOf(totalCount - answerCount)));
            }
        }
    }

    /**
     * Shared "not applicable" result of zero score and zero max; it is returned as is, so callers
     * must only read returned arrays.
     */
    private static final float[] NA_SCORE = new float[] { 0, 0 };

    /**
     * Returns {score, maxScore} scaled to the question weight, so maxScore is weight·10.
     * Non-positive weight, no answer, table and other types, a selected option with negative
     * score, or no positive option score all give NA_SCORE.
     */
    private static float[] getQuestionScore(IQuestion template, Object qAnswer) {
        float[] score = new float[] { 0, 10 };

        // without a positive weight or an answer the question does not contribute to the score
        if (template.getWeight() <= 0 || qAnswer == null) {
            return NA_SCORE;
        }
        float maxScore = 0;

        switch (template.getAnswerType()) {
        case RADIO:
            // A radio answer may arrive as text from the stored value and is parsed to an integer.
            Integer answer = null;
            if (qAnswer != null && !(qAnswer instanceof Integer)) {
                answer = Integer.valueOf(qAnswer.toString());
            } else {
                answer = (Integer) qAnswer;
            }

            // Max is the highest non-negative option score. Example: options scoring 0, 3 and 5
            // with the answer on 3 and weight 2 give 2·3·10/5 = 12 out of 20.
            for (IQuestionOption qOption : template.getOptions()) {
                int optionScore = qOption.getScore();
                if (optionScore >= 0) {
                    maxScore = Math.max(maxScore, optionScore);
                }
                if (qOption.getValue() == answer.intValue()) {
                    if (optionScore >= 0) {
                        score[0] = optionScore;
                    } else {
                        return NA_SCORE;
                    }
                }
            }
            break;
        case MULTI_CHECK:
            List<Integer> answers = (List<Integer>) qAnswer;
            // Max is the sum of non-negative option scores. Example: options 1, 2 and 3 with the
            // first and last checked and weight 1 give 4·10/6 ≈ 6.67 out of 10.
            for (IQuestionOption qOption : template.getOptions()) {
                int optionScore = qOption.getScore();
                if (optionScore >= 0) {
                    maxScore = maxScore + optionScore;
                }
                if (answers.contains(qOption.getValue())) {
                    if (optionScore >= 0) {
                        score[0] += optionScore;
                    } else {
                        return NA_SCORE;
                    }
                }
            }
            break;
        default: // Including TABLE_ANSWER type, the score is set to NA_SCORE
            return NA_SCORE;
        }

        if (maxScore > 0) {
            score[0] = (Math.max(template.getWeight(), 0) * score[0] * 10.f) / maxScore;
            score[1] = Math.max(template.getWeight(), 0) * 10;
        } else {
            score = NA_SCORE;
        }

        return score;
    }

    /**
     * A multi-check answer needs a non-empty list. A table answer needs a newline, because its
     * stored form starts with a header line and a header alone means no rows. Any other type needs
     * a non-empty text form.
     */
    private static boolean isAnswered(IQuestion qTemplate, QuestionResponseSubResource qSubResource) {
        boolean answered = false;
        Object value = (qSubResource != null ? qSubResource.getValue() : null);
        switch (qTemplate.getAnswerType()) {
        case MULTI_CHECK:
            answered = (value instanceof List && !((List) value).isEmpty());
            break;
        case TABLE_ANSWER:
            answered = (value != null && value.toString().contains("\n"));
            break;
        default:
            answered = (value != null && !value.toString().isEmpty());
            break;
        }

        return answered;
    }

    /**
     * Returns the first option whose value matches, or null when none does.
     */
    private static IQuestionOption getOption(List<IQuestionOption> options, Integer value) {
        IQuestionOption selected = null;
        for (IQuestionOption option : options) {
            if (option.getValue() == value.intValue()) {
                selected = option;
                break;
            }
        }
        return selected;
    }

    /**
     * Requirements come from the selected option or options for radio and multi-check, and from
     * the question for other types. With no value nothing is required, so the result is true.
     * Otherwise each requirement needs at least one comment or attachment on the response.
     */
    private static boolean isRequirementsMet(IQuestion qTemplate, QuestionResponseSubResource qSubResource) {
        boolean commentRequired = false;
        boolean attachmentRequired = false;
        Object value = (qSubResource != null ? qSubResource.getValue() : null);

        AnswerType aType = qTemplate.getAnswerType();
        if (aType != null && value != null) {

            switch (aType) {
            case RADIO:
                IQuestionOption option = QuestionnaireAssessmentSerializeHelper.getOption(qTemplate.getOptions(),
                        Integer.valueOf(value.toString()));
                if (option != null) {
                    commentRequired = option.getRequires().contains("comment");
                    attachmentRequired = option.getRequires().contains("attachment");
                }
                break;
            case MULTI_CHECK:
                for (Object val : ((List) value)) {
                    option = QuestionnaireAssessmentSerializeHelper.getOption(qTemplate.getOptions(),
                            Integer.valueOf(val.toString()));
                    if (option != null) {
                        commentRequired |= option.getRequires().contains("comment");
                        attachmentRequired |= option.getRequires().contains("attachment");
                    }
                }
                break;
            default:
                commentRequired = qTemplate.getRequires().contains("comment");
                attachmentRequired = qTemplate.getRequires().contains("attachment");
            }
        }

        // The response is dereferenced only when something is required, which needs a non-null
        // value and so a non-null response.
        return (!commentRequired || !qSubResource.getComments().isEmpty())
                && (!attachmentRequired || !qSubResource.getAttachments().isEmpty());
    }

    /**
     * A question is hidden according to its controllers: a question controller counts as met only
     * when it is visible, answered and holds one of the configured values. An object-field
     * controller uses its precomputed result. Results are keyed by a 1-based position i across all
     * dependencies and combined by the advanced logic if present, otherwise any unmet controller
     * hides the question.
     */
    private boolean isHidden(Id questionId) {
        if (hiddenQuestionCache.containsKey(questionId)) {
            return hiddenQuestionCache.get(questionId);
        } else {
            int i = 1;
            int n = 0;
            boolean hidden = false;
            QuestionDependencyUtil.ControllingField c = idToDependency.get(questionId);
            if (c != null && c.dependencies != null) {
                Map<Integer, Boolean> advResults = new HashMap<Integer, Boolean>();
                for (QuestionDependencyUtil.Dependency d : c.dependencies) {
                    for (QuestionDependencyUtil.Controller cr : d.controllers) {
                        if (cr.questionId != null) {
                            Id controllerId = new Id(String.valueOf(cr.questionId));
                            QuestionResponseSubResource qRes = (QuestionResponseSubResource) idToSubResource.get(controllerId);
                            IQuestion controllerQuestion = qTemplate.getQuestionBy(controllerId);
                            // Each question controller starts as unmet and is cleared only on a
                            // matching value.
                            hidden = true;
                            // Recursion makes a hidden controller hide its targets as well, and
                            // the cache keeps repeated checks cheap.
                            if (!isHidden(controllerQuestion.getId()) && isAnswered(controllerQuestion, qRes)) {
                                List<String> controllerAnswers = null;
                                if (controllerQuestion.getAnswerType().equals(AnswerType.MULTI_CHECK)) {
                                    controllerAnswers = new ArrayList<String>();
                                    for (Object val : ((List) qRes.getValue())) {
                                        controllerAnswers.add(val.toString());
                                    }
                                } else {
                                    controllerAnswers = Collections.singletonList(qRes.getValue().toString());
                                }
                                for (String key : cr.values.keySet()) {
                                    if (controllerAnswers.contains(key)) {
                                        // A met result is recorded only under advanced logic or
                                        // when the dependency has several controllers. For a lone
                                        // controller the position stays absent, which the fallback
                                        // does not treat as unmet.
                                        if (c.advancedLogic != null || d.controllers.size() > 1) {
                                            advResults.put(i, true);
                                        }
                                        hidden = false;
                                        break;
                                    }
                                }
                            }
                            if (hidden) {
                                advResults.put(i, false);
                            }
                        } else if (cr.objectFieldDependency != null) {
                            // n walks the precomputed results in the same order initTemplateCache
                            // added them for this target.
                            advResults.put(i, idToAssetFieldResults.get(questionId).get(n));
                            n++;
                        }
                        i++;
                    }
                }
                if (c.advancedLogic != null) {
                    final String[] logicParts = WFAdvancedLogicEvaluationUtil.parseLogic(c.advancedLogic,
                            advResults.size());
                    // The logic expression yields whether the question is shown, so the result is
                    // negated.
                    hidden = !WFAdvancedLogicEvaluationUtil.evaluateAdvancedLogic(advResults, logicParts);
                } else if (!advResults.isEmpty()) {
                    // Without advanced logic, one false entry hides the question. With no entries,
                    // the last controller's own outcome stands.
                    hidden = advResults.values().stream().anyMatch(e -> {
                        return !e;
                    });
                }
            }
            hiddenQuestionCache.put(questionId, hidden);
            return hidden;
        }
    }

    /**
     * Counts the subsection's questions that are not hidden; used as the total for a subsection
     * with no stored response.
     */
    private int countUnansweredSubSection(Id subSectionId) {
        int count = 0;
        List<IQuestion> questions = subSectionToQuestions.get(subSectionId);
        for (IQuestion question : (questions != null ? questions : Collections.<IQuestion> emptyList())) {
            if (!isHidden(question.getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the non-hidden questions across all subsections of a section; used as the total for a
     * section with no stored response.
     */
    private int countUnansweredSection(Id sectionId) {
        int count = 0;
        List<ISection> subSections = sectionToSubSections.get(sectionId);
        for (ISection subSection : (subSections != null ? subSections : Collections.<ISection> emptyList())) {
            List<IQuestion> questions = subSectionToQuestions.get(subSection.getId());
            for (IQuestion question : (questions != null ? questions : Collections.<IQuestion> emptyList())) {
                if (!isHidden(question.getId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Adds each new comment to its question response, creating the response if needed, and returns
     * the touched responses so their evidence requirement is rechecked. The comment type maps to
     * the matching resource type, and any other type is stored as a plain response comment.
     */
    private Map<Id, QuestionResponseSubResource> commentToResourceComment(QuestionnaireImpl qr,
            IServiceFactory serviceFactory) {
        Map<Id, QuestionResponseSubResource> updatedQuestions = new HashMap<Id, QuestionResponseSubResource>();
        ISecurityService securitySvc = serviceFactory.createSecurityService();

        for (IComment comment : qr.getComments()) {
            CommentImpl c = (CommentImpl) comment;
            if (c.isNewComment()) {
                QuestionResponseSubResource qResponse = (QuestionResponseSubResource) getIdToSubResource().get(
                        c.getQuestionId());
                if (qResponse == null) {
                    qResponse = createNewQResponse(getQuestionTemplate(c.getQuestionId()));
                }
                ResourceCommentType resourceCommentType = ResourceCommentType.QUESTION_RESPONSE_COMMENT;
                if (c.getCommentType() == CommentType.REJECT_COMMENT) {
                    resourceCommentType = ResourceCommentType.QUESTION_RESPONSE_REJECT_COMMENT;
                } else if (c.getCommentType() == CommentType.ACCEPT_COMMENT) {
                    resourceCommentType = ResourceCommentType.QUESTION_RESPONSE_ACCEPT_COMMENT;
                } else if (c.getCommentType() == CommentType.COPIED_FROM_COMMENT) {
                    resourceCommentType = ResourceCommentType.QUESTION_RESPONSE_COPIED_FROM_COMMENT;
                }

                // if author is null use the session user's actorId
                ActorId actorId = null;
                // Without an author the comment is owned by the session user; otherwise the author
                // name is resolved to a user through the security service.
                if (c.getAuthor() == null) {
                    actorId = new ActorId(session.getAuroraSession().getUserId().getId());
                } else {
                    IUser user = securitySvc.getUser(c.getAuthor());
                    actorId = Helper.convert(ActorId.class, user.getId());
                }

                ResourceComment rComment = new ResourceComment(
                        actorId, c.getText(), resourceCommentType, c.getTimestamp());
                qResponse.addComment(rComment);
                updatedQuestions.put(comment.getQuestionId(), qResponse);
            }
        }

        return updatedQuestions;
    }

    /**
     * Applies pending add and delete operations to question responses and returns the response for
     * every attachment's question, whatever its operation. It walks a copy of the attachment list
     * while updating each attachment in place.
     */
    private Map<Id, QuestionResponseSubResource> attachmentToSubResAttachment(QuestionnaireImpl qr,
            IServiceFactory serviceFactory) throws AccessDeniedException, OpenpagesServiceException,
            OpenpagesSessionException {

        Map<Id, QuestionResponseSubResource> updatedQuestions = new HashMap<Id, QuestionResponseSubResource>();

        List<IAttachment> originalAttachments = new ArrayList<IAttachment>(qr.getAttachments());
        for (IAttachment attachment : originalAttachments) {
            AttachmentImpl a = (AttachmentImpl) attachment;
            QuestionResponseSubResource qResponse = (QuestionResponseSubResource) getIdToSubResource().get(
                    a.getQuestionId());

            // add operation - link the attachment to the question response and fill in its details
            if (a.getOperation() != null
                    && a.getOperation().equalsIgnoreCase(QuestionnaireBaseImpl.OperationType.ADD.toString())) {
                if (qResponse == null) {
                    qResponse = createNewQResponse(getQuestionTemplate(a.getQuestionId()));
                }
                // The attachment's own id becomes the linked object id.
                SubResourceAttachment rAttachment = new SubResourceAttachment(Helper.convert(ResourceId.class,
                        attachment.getId()));
                qResponse.addAttachment(rAttachment);

                try {
                    ResourceSummary attachmentDoc = session.getRepositoryService().getResourceSummary(
                            ObjectIdMapper.getSDKResourceId(rAttachment.getObjectId()));
                    // The attachment's text, time, author, file name and size are filled from the
                    // repository document. Its operation is cleared so it is not treated as
                    // pending again. A missing document becomes ObjectNotFoundException.
                    a.setText(attachmentDoc.getDescription());
                    a.setTimestamp(attachmentDoc.getCreationDate().getTime());
                    IUser creator = serviceFactory.createSecurityService().getUser(
                            Helper.convert(attachmentDoc.getCreator()));
                    a.setAuthor(creator != null ? creator.getName() : null);
                    a.setOperation(null);
                    a.setFilename(attachmentDoc.getName());
                    a.setFileSize(QuestionnaireHelper.getFileSizeAsString(attachmentDoc.getContentLength(),
                            I18NCache.getLocale(session.getLocaleId())));
                } catch (ResourceNotFoundException e) {
                    throw new ObjectNotFoundException(Messages.getMessage(Messages.OP_API_ERR_OBJECT_NOT_FOUND,
                            new Object[] { rAttachment.getObjectId() }), e);
                }
            }
            // delete operation - remove the persisted attachment from the question response
            else if (a.getOperation() != null
                    && a.getOperation().equalsIgnoreCase(QuestionnaireBaseImpl.OperationType.DELETE.toString())
                    && getIdToPersistedSubResourceAttachment().containsKey(attachment.getQuestionId() + "-" + attachment.getId())
                    && qResponse != null) {

                // A delete only applies to an attachment that was persisted on a loaded response;
                // otherwise nothing is removed.
                qResponse.removeAttachment(getIdToPersistedSubResourceAttachment().get(
                        attachment.getQuestionId() + "-" + attachment.getId()));
            }
            updatedQuestions.put(attachment.getQuestionId(), qResponse);
        }

        return updatedQuestions;
    }

    /**
     * Writes the lifecycle comment property and turns off version suppression when the comment
     * changed.
     */
    private void transitionCommentToProperty(QuestionnaireImpl qr) {
        if (qr.getChangedProperties().contains("transitionComment")) {
            Bundle bundle = res.getBundle(Helper.getBundleName(FIELD_LC_COMMENT));
            Property property = bundle.getProperty(Helper.getPropertyName(FIELD_LC_COMMENT));
            property.setValue(qr.getTransitionComment());
            suppressVersion = false;
        }
    }

    /**
     * Stores the enum value whose name matches the action; an unknown name leaves the property
     * unchanged, but suppression is still turned off.
     */
    private void transitionToProperty(QuestionnaireImpl qr) {
        if (qr.getChangedProperties().contains("action")) {
            Bundle bundle = res.getBundle(Helper.getBundleName(FIELD_LC_TRANSITION));
            Property property = bundle.getProperty(Helper.getPropertyName(FIELD_LC_TRANSITION));
            EnumVal value = property.getPropertyType().getEnumType().getValueByName(qr.getAction());
            if (value != null) {
                property.setValue(value.getValue());
            }
            suppressVersion = false;
        }
    }

    /**
     * Checks in the underlying resource and resets.
     * 
     */
    void serializeResource(QuestionnaireImpl qr) throws Exception {
        // Checks in with empty content, then reloads using a response filter recomputed from the
        // edited assessment. Dropping the map makes the next lookup rebuild it from the reloaded
        // resource, which the read-back methods depend on.
        session.getRepositoryService().checkinFile(res, new ByteArrayInputStream(new byte[] {}));
        // reload the resource
        ResourceOptions options = new ResourceOptions();
        // Versions are not needed for reading back responses.
        options.setRetrieveVersions(0); // don't retrieve any versions
        SubResourceOptions subResOptions = new SubResourceOptions();
        Set<ResourceId> templateIds = findTemplateIdsToLoadResponsesFor(qr);
        subResOptions.setFilter(SubResourceType.QUESTION_RESPONSE,
                templateIds.size() > 0 ? new QuestionResponseFilterByTemplateId(templateIds)
                        : SubResourceOptions.FILTER_NONE);
        options.setSubResourceOptions(subResOptions);
        try {
            // If access is denied on reload, res keeps the object that was checked in.
            res = session.getRepositoryService().getResource(res.getResourceId(), options);
        } catch (AccessDeniedException ime) {
            // ignored
        }
        idToSubResource = null;

    }

    /**
     * Rebuilds both maps together whenever either is null, keying each sub-response by its
     * template resource id and each persisted attachment by template id and object id.
     */
    private void loadMap() {
        if (idToSubResource == null || idToPersistedSubResourceAttachment == null) {
            idToSubResource = new HashMap<Id, AbstractSubResource>();
            idToPersistedSubResourceAttachment = new HashMap<String, SubResourceAttachment>();
            for (final AbstractSubResource subRes : res.getSubResources()) {
                idToSubResource.put(Helper.convert(((SectionResponseSubResource) subRes).getTemplateResourceId()),
                        subRes);
                if (SubResourceType.QUESTION_RESPONSE.equals(subRes.getType())) {
                    QuestionResponseSubResource qResponse = (QuestionResponseSubResource) subRes;
                    for (SubResourceAttachment attachment : qResponse.getAttachments()) {
                        idToPersistedSubResourceAttachment.put(qResponse.getTemplateResourceId() + "-"
                                + attachment.getObjectId(), attachment);
                    }
                }
            }
        }
    }

    /**
     * Every read of the response map goes through here, so it is built from res on first use.
     */
    private Map<Id, AbstractSubResource> getIdToSubResource() {
        loadMap();
        return idToSubResource;
    }

    private Map<String, SubResourceAttachment> getIdToPersistedSubResourceAttachment() {
        loadMap();
        return idToPersistedSubResourceAttachment;
    }

    /**
     * Returns the managed resource.
     * 
     */
    Resource getResource() {
        return res;
    }

    /**
     * Returns a list of questions from the underlying resource.
     * 
     */
    List<IQuestion> qResourceToQuestion(QuestionnaireImpl qr, IServiceFactory serviceFactory) {
        // Changed questions are replaced by a fresh copy of the template filled from the reloaded
        // response; unchanged questions are passed through as given.
        List<IQuestion> newQuestions = new ArrayList<IQuestion>();

        for (IQuestion question : qr.getQuestions()) {
            QuestionImpl q = (QuestionImpl) question;
            if (!q.getChangedProperties().isEmpty()) {
                QuestionResponseSubResource qResponse = (QuestionResponseSubResource) getIdToSubResource().get(
                        q.getId());
                q = new QuestionImpl((QuestionImpl) getQuestionTemplate(q.getId()));
                q.initResponse(qResponse, serviceFactory);
            }
            newQuestions.add(q);
        }

        return newQuestions;
    }

    /**
     * Returns a list of comments from the underlying resource.
     * 
     */
    List<IComment> resourceCommentToComment(QuestionnaireImpl qr, IServiceFactory serviceFactory) {

        // Existing comments are passed through. For the first new comment of each question, every
        // comment on the reloaded response that was not there at checkout is returned instead, so
        // later new comments on the same question are not added twice.
        ISecurityService securitySvc = serviceFactory.createSecurityService();
        List<IComment> newComments = new ArrayList<IComment>();
        Set<Id> questionIds = new HashSet<Id>();
        for (IComment comment : qr.getComments()) {
            CommentImpl c = (CommentImpl) comment;

            if (!questionIds.contains(c.getQuestionId()) && c.isNewComment()) {

                QuestionResponseSubResource qResponse = (QuestionResponseSubResource) getIdToSubResource().get(
                        c.getQuestionId());
                Set<ObjectId> originalComments = originalQuestionToCommentIds.get(c.getQuestionId());
                questionIds.add(c.getQuestionId());
                for (ResourceComment rComment : qResponse.getComments()) {
                    // With no snapshot for the question, every comment on the response counts as
                    // new.
                    if (originalComments == null || !originalComments.contains(rComment.getObjectId())) {
                        IUser author = securitySvc.getUser(Helper.convert(rComment.getCommentOwner()));
                        newComments.add(new CommentImpl(c.getQuestionId(), rComment, author));
                    }
                }
            } else if (!c.isNewComment()) {
                newComments.add(comment);
            }
        }
        return newComments;
    }

    /**
     * Returns a list of attachments from the underlying resource.
     * 
     * returns a list reflects the view after commit()
     * this includes any new attachments, and omits removed attachments
     */
    List<IAttachment> subResAttachmentToAttachment(QuestionnaireImpl qr, IServiceFactory serviceFactory) {
        // Keeps only attachments found on the reloaded responses, so added ones stay and deleted
        // ones drop out.
        List<IAttachment> newAttachments = new ArrayList<IAttachment>();

        for (IAttachment attachment : qr.getAttachments()) {
            if (getIdToPersistedSubResourceAttachment().containsKey(attachment.getQuestionId() + "-" + attachment.getId())) {
                newAttachments.add(attachment);
            }
        }

        return newAttachments;

    }

    /**
     * Returns the DB form of {@code question}
     * 
     * @param question
     * @return object
     */
    private static Object serializeAnswerToResponseValue(IQuestion question) {
        // Non-table answers are stored unchanged. A table is stored as text: a header line of
        // column labels joined by "|", then one line per non-empty row, with carriage returns,
        // newlines and "|" stripped from each cell.
        if (question.getAnswerType() != AnswerType.TABLE_ANSWER) {
            return question.getAnswer();
        }

        final StringBuilder sb = new StringBuilder();

        // put column headers
        int columnSize = question.getTableColumns().size();
        // Separators go between cells only, so n columns always give n−1 bars per line.
        int i = 0;
        for (IQuestionTableColumn column : question.getTableColumns()) {
            String cell = column.getLabel();
            if (cell != null) {
                sb.append(cell.replaceAll("[\r\n|]", ""));
            }
            if (i < columnSize - 1) {
                sb.append("|");
            }
            i++;
        }

        // put answers
        Object answer = question.getAnswer();
        if (answer != null) {
            List<List<String>> tableAnswer = (List<List<String>>) answer;
            for (List<String> rowValue : tableAnswer) {
                boolean isNotEmptyRow = false;
                StringBuilder sbRow = new StringBuilder();
                sbRow.append("\n");
                i = 0;
                for (String columnValue : rowValue) {
                    // The emptiness check runs before the column cutoff, so text in a column past
                    // the last still keeps the row. Example: with two columns, ["", "", "z"] is
                    // written as "|".
                    if (!isNotEmptyRow) {
                        isNotEmptyRow = columnValue != null && !columnValue.isEmpty();
                    }
                    if (i >= columnSize) {
                        break;
                    }
                    if (columnValue != null) {
                        sbRow.append(columnValue.replaceAll("[\r\n|]", ""));
                    }
                    if (i < columnSize - 1) {
                        sbRow.append("|");
                    }
                    i++;
                }
                // If the response is shorter than the number of columns, tack on any remaining |'s
                for (; i < columnSize - 1; i++) {
                    sbRow.append("|");
                }
                // Example: columns A and B with rows ["x"] and ["", ""] give "A|B\nx|", because
                // the second row is empty and dropped.
                if (isNotEmptyRow) {
                    sb.append(sbRow.toString());
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns the memory form of {@code value}
     * 
     * @param question
     * @param value
     * @return object
     */
    static Object deserializeResponseValueToAnswer(IQuestion question, Object value) {
        if (value == null) {
            return value;
        }
        if (question.getAnswerType() != AnswerType.TABLE_ANSWER) {
            return value;
        }

        int columnSize = question.getTableColumns().size();
        List<List<String>> tableAnswer = new ArrayList<List<String>>();
        String answer = (String) value;
        String[] rows = answer.split("\n");

        for (int i = 1; i < rows.length; i++) {
            List<String> rowAnswer = new ArrayList<String>();
            // split drops trailing empty strings, so "x|" gives ["x"], and the padding below
            // restores ["x", ""]. A header-only value gives an empty table.
            String[] columns = rows[i].split("\\|");
            int j = 0;
            for (; j < columns.length && j < columnSize; j++) {
                rowAnswer.add(columns[j]);
            }

            // if rowAnswer has less column value, add empty value for remaining columns
            for (; j < columnSize; j++) {
                rowAnswer.add("");
            }
            tableAnswer.add(rowAnswer);
        }

        return tableAnswer;
    }

    /**
     * Processes the pending actions and comments stored on {@code qr} to workflow
     * 
     * @param qr
     * @param serviceFactory
     */
    void transitionWorkflow(QuestionnaireImpl qr, IServiceFactory serviceFactory) {
        // Acts only when the action changed and the action type is "workflow", applying the action
        // to the first active process for this assessment.
        if (qr.getChangedProperties().contains("action") && "workflow".equals(qr.getActionType())) {
            IWorkflowService wfs = serviceFactory.createWorkflowService();
            List<IWFProcess> activeProcesses = wfs.getActiveProcesses(qr.getId());
            String comment = qr.getTransitionComment();
            // The transition comment is passed through transition options only when one was set.
            if (qr.getTransitionComment() != null) {
                wfs.processTransition(activeProcesses.get(0).getId(), qr.getAction(), new WFTransitionOptionsImpl(
                        comment));
            } else {
                wfs.processTransition(activeProcesses.get(0).getId(), qr.getAction(), null);
            }
        }
    }

}
