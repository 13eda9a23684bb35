/*
 * Adapts one service action into a TransactionWrapper command: execute runs the action through
 * ActionProcessor and keeps its result, cast to a questionnaire, for later reading.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.service.local.resource.actions.ActionProcessor;
import com.ibm.openpages.api.service.local.resource.actions.IServiceAction;
import com.openpages.sdk.common.TransactionWrapper;

public class QuestionnaireSerializeCommand implements TransactionWrapper.Command {
   
   private IQuestionnaire updatedQuestionnaire;
   private IServiceAction serviceAction;
   
   public QuestionnaireSerializeCommand( IServiceAction serviceAction )   {
      this.serviceAction = serviceAction;
   }
   
   public void execute() throws Exception {
      updatedQuestionnaire = (IQuestionnaire)ActionProcessor.execute(serviceAction);
   }
   
   /**
    * Returns null until execute has completed without throwing.
    */
   public IQuestionnaire getUpdatedQuestionnaire() {
      return updatedQuestionnaire;
   }
}
