/*
 * A Jackson-bound holder for the list of response actions attached to a questionnaire. Binding
 * uses the fields directly, so the getter and setter below play no part in JSON mapping.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.questionnaire.IQuestionnaireResponseAction;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class QuestionnaireMetadataImpl
{
   /**
    * Each element is read from JSON as QuestionnaireResponseActionImpl. The field starts as an
    * empty list, so a fresh instance has no actions.
    */
   @JsonInclude(JsonInclude.Include.NON_NULL)
   @JsonDeserialize(contentAs = QuestionnaireResponseActionImpl.class)
   private List<IQuestionnaireResponseAction> responseActions  = new ArrayList<IQuestionnaireResponseAction>();
   

   public List<IQuestionnaireResponseAction> getResponseActions()
   {
      return responseActions;
   }

   public void setResponseActions(List<IQuestionnaireResponseAction> responseActions)
   {
      this.responseActions = responseActions;
   }
   
   /**
    * True when at least one action is present. It calls size on the list, so the list must not
    * have been set to null.
    */
   public boolean hasValue() {
      return getResponseActions().size() > 0;
   }
}
