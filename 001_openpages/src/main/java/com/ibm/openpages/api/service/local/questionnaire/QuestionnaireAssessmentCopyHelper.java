/*
 * Copies answers, comments and attachments from one questionnaire assessment into another through
 * a shared QuestionnaireAssessmentContext. validateMatchingQuestions must run first: it pairs
 * target template questions with copy-from template questions that share a report ID and answer
 * type, and stores the pairs in the context's matching map. copyAssessmentAnswers then reads that
 * map for each source assessment, copies what the context options allow, and saves the target only
 * when something changed. Mismatches are logged and, for a program launch with a parent process,
 * also reported as progress warnings.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.AnswerType;
import com.ibm.openpages.api.questionnaire.CommentType;
import com.ibm.openpages.api.questionnaire.IAttachment;
import com.ibm.openpages.api.questionnaire.IComment;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.QuestionStatus;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.questionnaire.program.LaunchProgramContext;
import com.ibm.openpages.api.service.local.questionnaire.program.ProgramConstants;
import com.openpages.sdk.i18n.I18NService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * 
 * Helper for questionnaire assessment copy
 *  
 *
 */
public class QuestionnaireAssessmentCopyHelper implements QuestionnaireConstants, ProgramConstants {

    /** Use the simple SLF4JLogger */
    private static Logger log = LoggerFactory.getLoggerFactory().getSimpleLogger();

    /**
     * Passing -1 as the assigned percent means warnings are only logged, because progress updates
     * need a positive value.
     */
    public static void validateMatchingQuestions(IQuestionnaireService qs, QuestionnaireAssessmentContext context) throws Exception {
        validateMatchingQuestions(qs, context, -1);
    }

    /**
     * Validate the questions on two templates for matching by comparing the report.ID.
     * 
     * @param qs the questionnaire service.
     * @param context the context to store matched questions between two questionnaire templates
     * @param assignedPercent the percent to complete measurement
     * 
     * @throws Exception
     */
    public static void validateMatchingQuestions(IQuestionnaireService qs, QuestionnaireAssessmentContext context, int assignedPercent) throws Exception {
        // Both template IDs must already be set on the context.
        Id targetTemplateId = context.getTemplateId();
        Id copyFromTemplateId = context.getCopyFromTemplateId();

        IQuestionnaire sourceQn = qs.getQuestionnaire(copyFromTemplateId);
        IQuestionnaire targetQn = qs.getQuestionnaire(targetTemplateId);

        // Indexes source questions by report ID. Questions without a report ID can never match,
        // and when two share an ID the later one wins.
        Map<UUID, IQuestion> sourceQuestionMap = new HashMap<UUID, IQuestion>();
        for (IQuestion q : sourceQn.getQuestions()) {
            if (q.getReportID() != null) {
                sourceQuestionMap.put(q.getReportID(), q);
            }
        }

        boolean fullMatched = true;

        int size = targetQn.getQuestions().size();
        int i = 0;
        for (IQuestion q : targetQn.getQuestions()) {
            i++;
            // Target questions without a report ID are skipped and do not clear the full-match
            // flag.
            if (q.getReportID() != null) {
                IQuestion sourceQ = sourceQuestionMap.get(q.getReportID());
                // The fourth argument tracks progress through the target list; for example, the
                // 3rd of 4 questions gives (3 * 100) / 4 = 75 percent.
                if (sourceQ != null && validateQuestionAnswerType(context, sourceQ, q, (i * 100) / size, assignedPercent)) {
                    context.getMatchingQuestionMap().put(q.getId(), sourceQ.getId());
                } else {
                    // Reached when no source question has this report ID or the answer types
                    // differ; the pair is left out of the map.
                    fullMatched = false;
                }
            }
        }

        // The matching map is only ever added to, so calling this twice on one context keeps the
        // earlier pairs.
        context.setAllQuestionsMatched(fullMatched);
    }

    /**
     * Validate the AnswerType of two questions
     * 
     * @param context
     * @param sourceQ the source question
     * @param targetQ the target question
     * @param percentComplete
     * @param assignedPercent
     * @return true for matched answer type
     * @throws Exception
     */
    private static boolean validateQuestionAnswerType(QuestionnaireAssessmentContext context, IQuestion sourceQ, IQuestion targetQ, int percentComplete,
            int assignedPercent) throws Exception {
        if (targetQ == null) {
            return false;
        }
        boolean matched = false;

        AnswerType sourceAT = sourceQ.getAnswerType();
        AnswerType targetAT = targetQ.getAnswerType();

        // A null answer type on either side counts as a mismatch, even when both are null.
        if (sourceAT != null && targetAT != null) {
            if (sourceAT == targetAT) {
                matched = true;
            }
        }

        if (!matched) {
            // The message parameters are the target type and title, then the source type and
            // title, filling placeholders {0} to {3}.
            warn(context, percentComplete, assignedPercent,   
                 "com.questionnaire.process.warn.copy.from.program.question.mismatch",
                  Arrays.asList(String.valueOf(targetAT), targetQ.getTitle(), String.valueOf(sourceAT), sourceQ.getTitle() ));
        }

        return matched;
    }

    /**
     * 
     * @param context the questionnaire context
     * @param percentComplete the percent complete
     * @param assignedPercent the assigned percent for this process
     * @param messageKey the key message id
     * @param params the message parameters
     *
     * @throws Exception
     */
    private static void warn(QuestionnaireAssessmentContext context, int percentComplete, int assignedPercent, String messageKey, List<String> params)
            throws Exception {
        I18NService i18nSvc = context.getSession().getI18NService();
        String messageKeyValue = i18nSvc.getKey(messageKey).getKeyValue();
        params = params != null ? params : Collections.<String> emptyList();
        // The localized pattern takes its placeholders from params in list order; a null list is
        // treated as empty.
        String message = MessageFormat.format(messageKeyValue, params.toArray());

        log.warn(message);
        // Progress is reported only for a LaunchProgramContext that has a positive assigned share
        // and a parent process.
        if (assignedPercent > 0 && context instanceof LaunchProgramContext) {
            LaunchProgramContext progContext = (LaunchProgramContext) context;
            if (progContext.getParentProcess() != null) {
                // Scales this step's percentage into the share assigned to it. For example, at 75
                // percent complete with a share of 20, the update adds (75 * 20) / 100 = 15 to the
                // last completed percent, and only that increment is passed to update.
                int percent = progContext.getLastCompletedPercent() + (percentComplete * assignedPercent) / 100;
                // 9 is the warning update status
                progContext.getParentProcess().update(9, MessageFormat.format(messageKeyValue, params.toArray()),
                        percent - progContext.getLastCompletedPercent(), i18nSvc.getKey(messageKey).getKeyId(), params);
            }
        }
    }

    /**
     * Copy the assessment answers
     * 
     * @param serviceFactory the service factory
     * @param context the context storing questions matching
     * @param sourceAssessmentId the source questionnaire assessment ID to copy
     * @param targetAssessment the target questionnaire assessment to copy into.
     */
    public static void copyAssessmentAnswers(IServiceFactory serviceFactory, QuestionnaireAssessmentContext context, Id sourceAssessmentId,
            IQuestionnaire targetAssessment) {

        IResourceService rs = serviceFactory.createResourceService();
        IConfigurationService cs = serviceFactory.createConfigurationService();
        IQuestionnaireService qs = serviceFactory.createQuestionnaireService();

        // The count goes up once per call, before any work, so it includes source assessments that
        // end up changing nothing.
        context.setMatchingAssessmentCount(context.getMatchingAssessmentCount() + 1);

        // Get basic info
        IGRCObject sourceAssessment = rs.getGRCObject(sourceAssessmentId);

        // The source assessment is read twice: as a GRC object for its name in the copied-from
        // comment, and as a questionnaire for its questions, comments and attachments.
        IQuestionnaire sourceQn = qs.getQuestionnaire(sourceAssessmentId);

        // The question comments and attachments for the source questionnaire assessment
        Map<Id, List<IComment>> sourceCommentMap = new HashMap<Id, List<IComment>>();
        // Groups source comments by question ID so each target question can pick up the comments
        // of its matched source question. The map stays empty when comments are not copied.
        if (context.getOptions().isCopyQuestionComments()) {
            for (IComment comment : sourceQn.getComments()) {
                List<IComment> comments = sourceCommentMap.get(comment.getQuestionId());
                if (comments == null) {
                    comments = new ArrayList<IComment>();
                    sourceCommentMap.put(comment.getQuestionId(), comments);
                }
                comments.add(comment);
            }
        }

        // Groups source attachments by question ID in the same way.
        Map<Id, List<IAttachment>> sourceAttachmentMap = new HashMap<Id, List<IAttachment>>();
        if (context.getOptions().isCopyQuestionAttachments()) {
            for (IAttachment attachment : sourceQn.getAttachments()) {
                List<IAttachment> attachments = sourceAttachmentMap.get(attachment.getQuestionId());
                if (attachments == null) {
                    attachments = new ArrayList<IAttachment>();
                    sourceAttachmentMap.put(attachment.getQuestionId(), attachments);
                }
                attachments.add(attachment);
            }
        }

        // For each questions on the target assessment, check if it is matching the any question from the source
        // assessment
        List<IQuestion> questions = targetAssessment.getQuestions();

        boolean changed = false;
        for (IQuestion question : questions) {
            // Flag indicating if a question is changed.
            boolean questionChanged = false;

            // The original matching question ID.
            Id sourceQuestionId = context.getMatchingQuestionMap().get(question.getId());
            // Only questions paired by validateMatchingQuestions are considered; an unpaired
            // question is left as it is.
            if (sourceQuestionId == null) {
                continue;
            }

            // A pair can exist in the template while the source assessment lacks the question; in
            // that case the question is skipped.
            IQuestion sourceQuestion = sourceQn.getQuestionBy(sourceQuestionId);
            if (sourceQuestion == null) {
                continue;
            }

            // Copy the question answer to target question
            if (copyQuestionAnswer(context, sourceQuestion, question)) {
                questionChanged = true;  
                log.debug("questionnaire '{}' question '{}' answer is copied", targetAssessment.getTitle(), question.getTitle());
            }

            // Copy comment to new target question
            if (context.getOptions().isCopyQuestionComments()) {
                List<IComment> sourceComments = sourceCommentMap.get(sourceQuestion.getId());
                if (sourceComments != null) {
                    for (IComment sourceComment : sourceComments) {
                        // Each copy is built from the source comment but attached to the target
                        // question's ID. The factory is cast to QuestionnaireFactoryImpl for this
                        // overload, so it must be that class.
                        IComment comment = ((QuestionnaireFactoryImpl) qs.getQuestionnaireFactory()).createComment(question.getId(), sourceComment);
                        targetAssessment.addComment(comment);
                        questionChanged = true;
                        log.debug("questionnaire '{}' question '{}' comment is copied", targetAssessment.getTitle(), question.getTitle());
                    }
                }
            }

            // Copy attachment to new target question
            if (context.getOptions().isCopyQuestionAttachments()) {
                List<IAttachment> sourceAttachments = sourceAttachmentMap.get(sourceQuestion.getId());
                if (sourceAttachments != null) {
                    for (IAttachment sourceAttachment : sourceAttachments) {

                        // create attachment under assessment with current source question
                        try {
                            // The attachment object is first associated with the target
                            // assessment. If that throws IllegalStateException, the attachment is
                            // taken to be linked already, and no questionnaire attachment entry is
                            // added for it.
                            rs.associate(sourceAttachment.getId(), Arrays.<Id> asList(targetAssessment.getId()), Collections.<Id> emptyList());
                        } catch (com.ibm.openpages.api.IllegalStateException e) {
                            log.warn("questionnaire '{}' question '{}' attachment already exists", targetAssessment.getTitle(), question.getTitle());
                            continue;
                        }
                        // The new entry points the target question at the same attachment ID as
                        // the source.
                        IAttachment attachment = qs.getQuestionnaireFactory().createAttachment(question.getId(), sourceAttachment.getId());
                        targetAssessment.addAttachment(attachment);
                        questionChanged = true;
                        log.debug("questionnaire '{}' question '{}' attachment is copied", targetAssessment.getTitle(), question.getTitle());
                    }
                }
            }

            if (questionChanged) {
                // A note naming the source assessment is added once per changed question, after
                // its copied comments.
                if (context.getOptions().isAddCopiedFromComment()) {
                    String copiedFromComment = cs.getLocalizedApplicationText("com.questionnaire.process.copied.from.comment");
                    IComment comment = qs.getQuestionnaireFactory().createComment(question.getId(),
                            MessageFormat.format(copiedFromComment, sourceAssessment.getName()), CommentType.COPIED_FROM_COMMENT);
                    targetAssessment.addComment(comment);
                    log.debug("questionnaire '{}' question '{}' copied from comment is added", targetAssessment.getTitle(), question.getTitle());
                }
                changed = true;
            }
        }

        // The score is recalculated before the single save, and a target with no changes is not
        // saved at all.
        if (changed) {
            log.debug("Saved questionnaire'{}'", targetAssessment.getTitle());
            targetAssessment.recalculateScore(true);
            qs.saveQuestionnaire(targetAssessment);
        }
    }

    private static boolean copyQuestionAnswer(QuestionnaireAssessmentContext context, IQuestion sourceQuestion, IQuestion question) {

        boolean copied = false;

        // An existing answer blocks the copy unless overwriting is enabled; in that case neither
        // the answer nor the status changes.
        if (question.getAnswer() != null && !context.getOptions().isOverwriteAnswers()) {
            return false;
        }

        // Copy the answer from source question
        Object answer = sourceQuestion.getAnswer();

        boolean hasAnswer = false;
        AnswerType answerType = sourceQuestion.getAnswerType();

        // Multi-check and table answers count only as a non-empty Collection. Any other type
        // counts when its string form is non-empty, so an empty string answer is not copied.
        switch (answerType) {
        case MULTI_CHECK:
        case TABLE_ANSWER:
            hasAnswer = (answer != null && (answer instanceof Collection) && !((Collection<?>) answer).isEmpty());
            break;
        default:
            hasAnswer = (answer != null && !answer.toString().isEmpty());
        }

        if (hasAnswer) {
            // The answerer, answer date and copied flag are carried along with the answer. These
            // setters exist only on QuestionImpl, so the target question must be that class.
            question.setAnswer(answer);
            ((QuestionImpl) question).setAnsweredBy(sourceQuestion.getAnsweredBy());
            ((QuestionImpl) question).setAnsweredOnDate(sourceQuestion.getAnsweredOnDate());
            ((QuestionImpl) question).setAnswerCopied(true);

            // When comments are copied as well, the source status is carried over; otherwise the
            // target is set to ANSWERED.
            if (context.getOptions().isCopyQuestionComments()) {
                question.setStatus(sourceQuestion.getStatus());
            }
            else {
                question.setStatus(QuestionStatus.ANSWERED);
            }

            copied = true;
        }
        else if (sourceQuestion.getStatus() != null && sourceQuestion.getStatus() != QuestionStatus.UNANSWERED) {

            // With no usable answer, a source status other than UNANSWERED is still copied, but
            // only when comments are copied, and that alone counts as a change.
            if (context.getOptions().isCopyQuestionComments()) {
                question.setStatus(sourceQuestion.getStatus());

                copied = true;
            }

        }

        // A true result makes the caller mark the question as changed and add the copied-from
        // note.
        return copied;
    }
}
