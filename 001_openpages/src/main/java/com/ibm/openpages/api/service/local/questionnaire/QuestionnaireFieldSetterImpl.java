/*
 * Extends the workflow field setter with a flag saying whether its value should come from a
 * question response instead of an ordinary evaluated value. When the flag is on, the value is a
 * string eval holding a question identifier. The copy constructor carries over both the flag and
 * questionId, so clone gives an independent setter with the same state.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestionnaireFieldSetter;
import com.ibm.openpages.api.service.local.workflow.WFFieldSetterImpl;
import com.ibm.openpages.api.service.local.workflow.WFStringEvalImpl;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;

public class QuestionnaireFieldSetterImpl extends WFFieldSetterImpl implements IQuestionnaireFieldSetter 
{
   private static final long serialVersionUID = 9196769669977120660L;
   /**
    * Starts false. Only the question-id constructor and setUseQuestionResponse turn it on.
    */
   private boolean         useQuestionResponse  = false;
   
   /**
    * WRITE_ONLY means Jackson reads this from JSON but leaves it out when serializing.
    */
   @JsonProperty(access=JsonProperty.Access.WRITE_ONLY)
   private Id questionId;

   public QuestionnaireFieldSetterImpl() {
   }
   
   public QuestionnaireFieldSetterImpl(IWFObjectFieldEval field, IWFEvalUnit value) {
      super(field, value);
   }
   
   /**
    * The superclass first receives an empty string eval, which is then replaced by one holding
    * questionId. The flag is set last, marking the value as a question reference.
    */
   public QuestionnaireFieldSetterImpl(IWFObjectFieldEval field, String questionId) {
      super(field, new WFStringEvalImpl());
      WFStringEvalImpl  value = new WFStringEvalImpl();
      value.setValue(questionId);
      setValue(value);
      useQuestionResponse = true;
   }
   
   public QuestionnaireFieldSetterImpl(QuestionnaireFieldSetterImpl from) {
      super(from);
      useQuestionResponse = from.useQuestionResponse;
      questionId = from.questionId;
   }

   @Override
   public boolean useQuestionResponse()
   {
      return useQuestionResponse;
   }

   @Override
   public void setUseQuestionResponse(boolean useQuestionResponse)
   {
      this.useQuestionResponse = useQuestionResponse;
   }
   
   @Override
   public QuestionnaireFieldSetterImpl clone() {
      return new QuestionnaireFieldSetterImpl(this);
   }

   @Override
   public Id getQuestionId()
   {
      return questionId;
   }
   
   /**
    * Wraps the report id in a new string eval and replaces the current value. Unlike the
    * question-id constructor, it leaves useQuestionResponse unchanged.
    */
   @Override
   public void  setValue(String questionReportId) {
      WFStringEvalImpl  value = new WFStringEvalImpl();
      value.setValue(questionReportId);
      setValue(value);
   }
}
