/*
 * Contract for storing questionnaires by numeric id: reading and updating need an IServiceFactory
 * and may throw any exception, and update applies a map of named changes and returns the concrete
 * Questionnaire model.
 */
package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.questionnaire.IAppQuestionnaire;

import java.util.Map;

public interface IQuestionnairePersistenceService {
    
    public IQuestionnaire create(IQuestionnaire questionnaire);
    
    public IAppQuestionnaire read(long qId, IServiceFactory serviceFactory) throws Exception;
    
    public Questionnaire update(long qId, Map<String, Object> updateObjects, IServiceFactory serviceFactory) throws Exception;
    
    public void delete(long qId);

    
}
