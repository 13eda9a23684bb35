/*
 * Wraps a single call to update as a TransactionWrapper.Command. The constructor captures the
 * questionnaire id, the client data map and the service factory, execute runs the update, and
 * getQuestionnaire returns its result, which stays null until execute has completed.
 */
package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.sdk.common.TransactionWrapper;

import java.util.Map;

/**
 * Updates a questionnaire.
 */
public class QuestionnaireUpdateCommand implements TransactionWrapper.Command {

    private final IQuestionnairePersistenceService questionnairePersistenceService;
    protected final long id;
    /**
     * Not final, so a subclass can replace the map before calling execute.
     */
    protected Map<String, Object> data;

    private final IServiceFactory serviceFactory;
    private Questionnaire questionnaire;

    public QuestionnaireUpdateCommand(IQuestionnairePersistenceService questionnairePersistenceService, long id, Map<String, Object> data, IServiceFactory serviceFactory) {
        this.questionnairePersistenceService = questionnairePersistenceService;
        this.id = id;
        this.data = data;
        this.serviceFactory = serviceFactory;
    }

    public void execute() throws Exception {
        questionnaire = questionnairePersistenceService.update(id,  data, serviceFactory);
    }


    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

}
