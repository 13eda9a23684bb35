/*
 * Converts questionnaire and question statuses between the API enums, the SDK response state and
 * short camel-case labels, and formats file sizes for display. Every converter returns null for
 * null input and for any constant or label it does not list, so callers must handle null. The
 * label methods are inverses of each other: getStatusLabel(IN_REVIEW) gives "inReview" and
 * getQuestionnaireStatusByLabel("inReview") gives IN_REVIEW back.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.questionnaire.QuestionStatus;
import com.ibm.openpages.api.questionnaire.QuestionnaireStatus;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.repository.subresource.QuestionResponseState;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class QuestionnaireHelper
{

   /**
    * Maps the SDK response state to the API status by matching names. A state not listed here
    * falls to default and yields null.
    */
   static public QuestionStatus convert(QuestionResponseState qrs) {
      QuestionStatus status   = null;
      if (qrs != null) {
         switch (qrs) {
            case Unanswered:
               status = QuestionStatus.UNANSWERED;
               break;
            case Rejected:
               status = QuestionStatus.REJECTED;
               break;
            case Answered:
               status = QuestionStatus.ANSWERED;
               break;
            default:
               break;
         }
      }
      return status;
   }
   
   /**
    * The reverse mapping of the method above, with the same null results for null or unlisted
    * input.
    */
   static public QuestionResponseState convert(QuestionStatus qs) {
      QuestionResponseState  state  = null;
      if (qs != null) {
         switch (qs) {
            case UNANSWERED:
               state = QuestionResponseState.Unanswered;
               break;
            case REJECTED:
               state =  QuestionResponseState.Rejected;
               break;
            case ANSWERED:
               state = QuestionResponseState.Answered;
               break;
            default:
               break;
         }
      }
      return state;
   }

   
   static public String     getStatusLabel(QuestionnaireStatus qs) {
      String  label  = null;
      if (qs != null) {
         switch (qs) {
            case IN_AUTHORING:
               label = "inAuthoring";
               break;
            case INFORMATION_GATHERING:
               label = "informationGathering";
               break;
            case IN_REVIEW:
               label = "inReview";
               break;
            case IN_APPROVAL:
               label = "inApproval";
               break;
            case CLOSED:
               label = "closed";
               break;
            default:
               break;
         }
      }
      return label;
   }
   
   /**
    * A String switch compares with equals, so matching is case-sensitive: "InReview" or "in
    * review" returns null.
    */
   static public QuestionnaireStatus  getQuestionnaireStatusByLabel(String label) {
      QuestionnaireStatus     status   = null;
      if (label != null) {
         switch (label) {
            case "inAuthoring":
               status = QuestionnaireStatus.IN_AUTHORING;
               break;
            case "informationGathering":
               status = QuestionnaireStatus.INFORMATION_GATHERING;
               break;
            case "inReview":
               status = QuestionnaireStatus.IN_REVIEW;
               break;
            case "inApproval":
               status = QuestionnaireStatus.IN_APPROVAL;
               break;
            case "closed":
               status = QuestionnaireStatus.CLOSED;
               break;
            default:
               break;
         }
      }
      return status;
   }

   /**
    * Overload for question statuses. getQuestionStatusByLabel below reverses it, so "rejected"
    * round-trips to REJECTED.
    */
   static public String     getStatusLabel(QuestionStatus qs) {
      String  label  = null;
      if (qs != null) {
         switch (qs) {
            case UNANSWERED:
               label = "unanswered";
               break;
            case REJECTED:
               label = "rejected";
               break;
            case ANSWERED:
               label = "answered";
               break;
            default:
               break;
         }
      }
      return label;
   }

   static public QuestionStatus  getQuestionStatusByLabel(String label) {
      QuestionStatus     status   = null;
      if (label != null) {
         switch (label) {
            case "unanswered":
               status = QuestionStatus.UNANSWERED;
               break;
            case "rejected":
               status = QuestionStatus.REJECTED;
               break;
            case "answered":
               status = QuestionStatus.ANSWERED;
               break;
            default:
               break;
         }
      }
      return status;
   }

   /**
    * Zero and negative sizes return "0 B" early, which also keeps log10 away from non-positive
    * input.
    */
   public static String getFileSizeAsString(long fileSize, OpenpagesLocale locale)
   {
      if (fileSize <= 0)
         return "0 B";

      final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
      // Number of 1024 steps, truncated toward zero. For 1536 bytes, log10(1536)/log10(1024) is
      // about 1.06, so digitGroups is 1 and the unit is "KB"; for 500 it is 0, giving "B".
      int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));

      DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(locale.getJavaLocale());
      // The pattern keeps at most one fractional digit and groups thousands. Separators follow the
      // caller's locale, so 1536 bytes prints as "1.5 KB" in English and "1,5 KB" in German.
      decimalFormat.applyPattern("#,##0.#");

      return decimalFormat.format(fileSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
   }
}
