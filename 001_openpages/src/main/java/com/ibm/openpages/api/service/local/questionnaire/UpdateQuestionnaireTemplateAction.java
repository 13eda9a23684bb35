/*
 * Wraps template serialization as a service action: process casts the stored questionnaire to
 * QuestionnaireImpl and writes its template resources to GRC through the service factory, keeping
 * the returned questionnaire, and postProcess hands that result back, so it is null until process
 * has run.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.resource.actions.AbstractServiceAction;
import com.openpages.sdk.OpenpagesSession;

/**
 * <p>Action class that makes the call to template serialization.</p>
 */
public class UpdateQuestionnaireTemplateAction extends AbstractServiceAction
{
    private final IServiceFactory serviceFactory;
    private final IQuestionnaire questionnaire;
    private IQuestionnaire updatedQuestionnaire;

    /**
     * <p>Constructor.</p>
     */
    public UpdateQuestionnaireTemplateAction(IQuestionnaire questionnaire, 
                                             IServiceFactory serviceFactory,
                                             OpenpagesSession session)
    {
        super(session);
        this.serviceFactory = serviceFactory;
        this.questionnaire = questionnaire;
    }

    @Override
    public void process() throws Exception
    {
        // Unlike the assessment action, neither the session nor a template id is passed; only the
        // service factory is used.
        updatedQuestionnaire = ((QuestionnaireImpl)questionnaire).serializeTemplateResourcesToGRC(serviceFactory);
    }

    @Override
    public Object postProcess() throws Exception
    {
        return updatedQuestionnaire;
    }
}
