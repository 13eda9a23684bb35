package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.CopyAssessmentOptions;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.openpages.sdk.OpenpagesSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Internal context for copying answers from another questionnaire assessment.
 * 
 */
public class QuestionnaireAssessmentContext {

    /** The session */
    private final OpenpagesSession _session;

    /** The service factory */
    private IServiceFactory _factory;

    /** The template id of the questionnaire */
    private Id templateId;

    /** The copy assessment options */
    private CopyAssessmentOptions _options;

    /** The question matching map: Key is the question id. Value is the matching question id from another questionnaire. */
    private Map<Id, Id> matchingQuestionMap = new HashMap<Id, Id>();

    /** The count of matching assessments */
    private int matchingAssessmentCount = 0;

    /** Flag indicating that all questions are successfully matching. */
    private boolean allQuestionsMatched = false;

    /** The template ID of the copy from template */
    private Id copyFromTemplateId;

    /**
     * Constructs a new copy assessment context.
     * 
     * @param session the session
     * @param options the options for copying questionnaire assessments
     */
    public QuestionnaireAssessmentContext(OpenpagesSession session, CopyAssessmentOptions options) {
        // templateId and copyFromTemplateId start as null and must be set before the matching
        // questions are validated.
        this._session = session;

        Context context = new Context();
        // The local service factory takes the session from this context key, so every service it
        // creates runs with this session.
        context.put(Context.SERVICE_SESSION, _session);

        this._factory = new LocalServiceFactory(context);

        this._options = options;
    }

    /**
     * @return the service factory
     */
    public IServiceFactory getServiceFactory() {
        return _factory;
    }

    /**
     * @return the session
     */
    public OpenpagesSession getSession() {
        return _session;
    }

    /**
     * @return the options to copy a questionnaire
     */
    public CopyAssessmentOptions getOptions() {
        return _options;
    }

    /**
     * @return the template ID of the assessment or null if not configured yet.
     */
    public Id getTemplateId() {
        return templateId;
    }

    /**
     * Sets the template ID of the assessment
     * 
     * @param templateId the template ID
     */
    public void setTemplateId(Id templateId) {
        this.templateId = templateId;
    }

    /**
     * Gets the output copy info matching assessment count
     * 
     * @return the count of assesment copied to additional assessments
     */
    public int getMatchingAssessmentCount() {
        // Incremented once for each copyAssessmentAnswers call, whether or not anything was
        // copied.
        return matchingAssessmentCount;
    }

    /**
     * Sets the matching assessment count
     * 
     * @param matchingAssessmentCount the count of matching assesment
     */
    public void setMatchingAssessmentCount(int matchingAssessmentCount) {
        this.matchingAssessmentCount = matchingAssessmentCount;
    }

    /**
     * Gets the flag indicating if all questions are matching.
     * 
     * @return true to indicate all questions are matching from the copy from questionnaire
     */
    public boolean getAllQuestionsMatched() {
        return allQuestionsMatched;
    }

    /**
     * Sets the flag indicating all questions matching
     * 
     * @param allQuestionsMatched the flag to indicate all questions matching
     */
    public void setAllQuestionsMatched(boolean allQuestionsMatched) {
        // validateMatchingQuestions sets this to false when any target question that has a report
        // ID finds no source question with the same answer type.
        this.allQuestionsMatched = allQuestionsMatched;
    }

    /**
     * Gets the template ID of the copy from template
     * 
     * @return the valid template ID or null.
     */
    public Id getCopyFromTemplateId() {
        return copyFromTemplateId;
    }

    public void setCopyFromTemplateId(Id copyFromTemplateId) {
        this.copyFromTemplateId = copyFromTemplateId;
    }

    /**
     * Gets the count of matching questions
     * 
     * @return the count of matching questions
     */
    public int getMatchingQuestionCount() {
        // One entry per key, so a target question that is matched again is counted only once.
        return matchingQuestionMap.size();

    }

    /**
     * Gets the matching question map.
     * 
     * @return the matching map containing template question ID as key and question ID from questionnaire as value
     */
    public Map<Id, Id> getMatchingQuestionMap() {
        // Returns the live map, not a copy. Callers fill it directly, and the count above reflects
        // those entries.
        return matchingQuestionMap;
    }
}
