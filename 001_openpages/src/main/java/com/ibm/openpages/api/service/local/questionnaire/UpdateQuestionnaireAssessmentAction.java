/*
 * Wraps assessment serialization as a service action: the constructor stores the questionnaire,
 * template id and service factory and passes the session up, process serializes the assessment to
 * GRC, and postProcess returns the questionnaire saved by process, which is null until process has
 * run.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.resource.actions.AbstractServiceAction;
import com.openpages.sdk.OpenpagesSession;

/**
 * <p>Action class that makes the call to assessment serialization.</p>
 */
public class UpdateQuestionnaireAssessmentAction extends AbstractServiceAction
{
    private final IServiceFactory serviceFactory;
    private final IQuestionnaire questionnaire;
    private final Id qTemplateId;

    private IQuestionnaire updatedQuestionnaire;

    /**
     * <p>Constructor.</p>
     */
    public UpdateQuestionnaireAssessmentAction(IQuestionnaire questionnaire, 
                                               Id qTemplateId,
                                               IServiceFactory serviceFactory,
                                               OpenpagesSession session)
    {
        super(session);
        this.serviceFactory = serviceFactory;
        this.questionnaire = questionnaire;
        this.qTemplateId = qTemplateId;
    }

    @Override
    public void process() throws Exception
    {
        // The cast requires a QuestionnaireImpl; any other IQuestionnaire fails here with a
        // ClassCastException.
        updatedQuestionnaire = ((QuestionnaireImpl)questionnaire).serializeAssessmentToGRC(qTemplateId, serviceFactory, _session);
    }

    @Override
    public Object postProcess() throws Exception
    {
        return updatedQuestionnaire;
    }
}
