/*
 * Maps lifecycle stage names to questionnaire statuses. The 2-, 3- and 4-stage variants of the
 * same phase share one status; for example, "3Stage-Review" gives IN_REVIEW. Any other name,
 * including null, returns null, so IN_AUTHORING is never produced here.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.questionnaire.QuestionnaireStatus;

/**
 * Questionnaire Lifecycle  Helper Utility 
 *
 */
public class QuestionnaireLifecycleUtil
{

   static public QuestionnaireStatus getStatusByLCStage(String lcStage) {
      QuestionnaireStatus  status = null;
      if (lcStage != null) {
         switch (lcStage) {
            case "2Stage-Info":
            case "3Stage-Info":
            case "4Stage-Info":
               status  = QuestionnaireStatus.INFORMATION_GATHERING;
               break;
            case "2Stage-Close":
            case "3Stage-Close":
            case "4Stage-Close":
               status  = QuestionnaireStatus.CLOSED;
               break;
            case "3Stage-Review":
            case "4Stage-Review":
               status  = QuestionnaireStatus.IN_REVIEW;
               break;
            case "4Stage-Approval":
               status  = QuestionnaireStatus.IN_APPROVAL;
               break;
            default:
         }
      }
      return status;
   }
}
