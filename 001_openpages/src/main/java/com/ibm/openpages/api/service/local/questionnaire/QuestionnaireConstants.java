/*
 * Holds the shared names and codes for the questionnaire service: field-group keys, the full field
 * names built from them, object type names, one field value, one display type and a set of
 * ErrorCode values. Each full field name is made when the interface is initialized, by
 * Helper.makeSystemName from a group constant and a short field name. Those names are therefore
 * not compile-time constants and cannot be used as switch case labels, while the plain literal
 * group, object and value strings can. Fields declared in an interface are implicitly public,
 * static and final, so every class that refers to them shares one copy.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.service.local.Helper;

public interface QuestionnaireConstants
{
   /**
    * Group key for the shared block. Each of the seven names below is built from it, so changing
    * this literal changes all of them together.
    */
   final static String FIELD_GROUP_SHARED            = "OPSS-Qtemp-Shared";
   final static String FIELD_TITLE                   = Helper.makeSystemName(FIELD_GROUP_SHARED, "Title");
   final static String FIELD_ORDER                   = Helper.makeSystemName(FIELD_GROUP_SHARED, "Order");
   final static String FIELD_RATIONALE               = Helper.makeSystemName(FIELD_GROUP_SHARED, "Rationale");
   final static String FIELD_METADATA                = Helper.makeSystemName(FIELD_GROUP_SHARED, "Metadata");
   final static String FIELD_WEIGHT                  = Helper.makeSystemName(FIELD_GROUP_SHARED, "Weight");
   final static String FIELD_REFERENCE               = Helper.makeSystemName(FIELD_GROUP_SHARED, "Reference");
   final static String FIELD_REPORTID                = Helper.makeSystemName(FIELD_GROUP_SHARED, "ReportID");

   /**
    * Group key for the configuration flags. The five names below are built from it in the same
    * way.
    */
   final static String FIELD_GROUP_CONFIG            = "OPSS-Qtemp-Config";
   final static String FIELD_ENABLE_TITLES           = Helper.makeSystemName(FIELD_GROUP_CONFIG, "EnableTitles");
   final static String FIELD_ENABLE_AUTO_NUMBERING   = Helper.makeSystemName(FIELD_GROUP_CONFIG, "EnableAutoNumbering");
   final static String FIELD_ENABLE_WEIGHT_SCORE     = Helper.makeSystemName(FIELD_GROUP_CONFIG, "EnableWeightScore");
   final static String FIELD_REQUIRED                = Helper.makeSystemName(FIELD_GROUP_CONFIG, "Required");
   final static String FIELD_QUESTIONNAIRE_DEPTH     = Helper.makeSystemName(FIELD_GROUP_CONFIG, "QuestionnaireDepth");

   /**
    * Group key for questionnaire-level settings. Only the two names below use it.
    */
   final static String FIELD_GROUP_QUESTIONNAIRE     = "OPSS-Qtemp";
   final static String FIELD_COMPLETION_REQUIRED     = Helper.makeSystemName(FIELD_GROUP_QUESTIONNAIRE, "CompletionRequired");
   final static String FIELD_SCORING                 = Helper.makeSystemName(FIELD_GROUP_QUESTIONNAIRE, "Scoring");

   
   /**
    * Group key for question-level fields. Six names are built from it. FIELD_REQUIRES is built
    * from "RequiredEvidences", so the constant name and the short field name differ.
    */
   final static String FIELD_GROUP_QUESTION          = "OPSS-QtempQuest";
   final static String FIELD_DATA_TYPE               = Helper.makeSystemName(FIELD_GROUP_QUESTION, "DataType");
   final static String FIELD_ENUM_ANSWERS            = Helper.makeSystemName(FIELD_GROUP_QUESTION, "EnumeratedAnswers");
   final static String FIELD_MULTI_VALUED            = Helper.makeSystemName(FIELD_GROUP_QUESTION, "MultiValued");
   final static String FIELD_DISPLAY_TYPE            = Helper.makeSystemName(FIELD_GROUP_QUESTION, "DisplayType");
   final static String FIELD_REQUIRES                = Helper.makeSystemName(FIELD_GROUP_QUESTION, "RequiredEvidences");
   /**
    * FIELD_ASSESS_SCORE further down also passes "Score". The two names are told apart only by
    * their group argument, so that argument must stay different.
    */
   final static String FIELD_SCORE                   = Helper.makeSystemName(FIELD_GROUP_QUESTION, "Score");

   /**
    * The lifecycle groups use an OPLC prefix instead of OPSS. The prefix exists only in these
    * literal keys, not in the short field names.
    */
   final static String FIELD_GROUP_LC_STD            = "OPLC-Std";
   final static String FIELD_LC_ASSIGNEE             = Helper.makeSystemName(FIELD_GROUP_LC_STD, "LCAssignee");
   final static String FIELD_LC_COMMENT              = Helper.makeSystemName(FIELD_GROUP_LC_STD, "LCComment");
   final static String FIELD_LC_DUEDATE              = Helper.makeSystemName(FIELD_GROUP_LC_STD, "LCDueDate");
   final static String FIELD_LC_READONLY             = Helper.makeSystemName(FIELD_GROUP_LC_STD, "LCReadOnly");
   final static String FIELD_LC_INREVIEW             = Helper.makeSystemName(FIELD_GROUP_LC_STD, "LCInReview");

   final static String FIELD_GROUP_LC                = "OPLC-QAssessment";
   final static String FIELD_LC_STAGE                = Helper.makeSystemName(FIELD_GROUP_LC, "LCStage");
   final static String FIELD_LC_TRANSITION           = Helper.makeSystemName(FIELD_GROUP_LC, "LCTransition");

   final static String FIELD_GROUP_LC_OWNERS         = "OPLC-Owners";
   final static String FIELD_OWNER                   = Helper.makeSystemName(FIELD_GROUP_LC_OWNERS, "PrimaryOwner");

   /**
    * Group key for assessment results. The score, maximum risk score, risk score, compliance score
    * and progress names are all built from it.
    */
   final static String FIELD_GROUP_QASSESS           = "OPSS-QAssessment";
   final static String FIELD_ASSESS_SCORE            = Helper.makeSystemName(FIELD_GROUP_QASSESS, "Score");
   final static String FIELD_ASSESS_MAX_SCORE        = Helper.makeSystemName(FIELD_GROUP_QASSESS, "MaxRiskScore");
   final static String FIELD_ASSESS_RISK_SCORE       = Helper.makeSystemName(FIELD_GROUP_QASSESS, "RiskScore");
   final static String FIELD_ASSESS_COMPLIANCE_SCORE = Helper.makeSystemName(FIELD_GROUP_QASSESS, "ComplianceScore");
   final static String FIELD_ASSESS_PROGRESS         = Helper.makeSystemName(FIELD_GROUP_QASSESS, "Progress");

   /**
    * A field value, not a field name: it is a plain literal and is never passed through
    * makeSystemName.
    */
   final static String FIELD_VALUE_WEIGHT_AVERAGE    = "Weight Average";

   /**
    * Object type names as plain literals, with no group prefix.
    */
   final static String OBJECT_QUESTIONNAIRE_TEMPLATE    = "QuestionnaireTemplate";
   final static String OBJECT_SECTION_TEMPLATE          = "SectionTemplate";
   final static String OBJECT_SUBSECTION_TEMPLATE       = "SubSectionTemplate";
   final static String OBJECT_QUESTION_TEMPLATE         = "QuestionTemplate";
   final static String OBJECT_QUESTIONNAIRE_ASSESSMENT  = "QuestionnaireAssessment";
   
   /**
    * These codes run consecutively from -25001 to -25018. Each constant is a single ErrorCode
    * instance, created once when the interface is initialized.
    */
   final static ErrorCode ERROR_CODE_NO_TEMPLATE                         = new ErrorCode(-25001);
   final static ErrorCode ERROR_CODE_NO_STAGE                            = new ErrorCode(-25002);
   final static ErrorCode ERROR_CODE_TYPES_MISMATCH                      = new ErrorCode(-25003);
   final static ErrorCode ERROR_CODE_FIELD_ACCESS_DENIED                 = new ErrorCode(-25004);
   final static ErrorCode ERROR_CODE_NOT_COMPLETED                       = new ErrorCode(-25005);
   final static ErrorCode ERROR_CODE_INCORRECT_MULTIVALUED_FLAG          = new ErrorCode(-25006);
   final static ErrorCode ERROR_CODE_EMPTY_QUESTIONOPTIONS               = new ErrorCode(-25007);
   final static ErrorCode ERROR_CODE_PROGRAM_MISSING_FG                  = new ErrorCode(-25008);
   final static ErrorCode ERROR_CODE_PROGRAM_NO_LIFECYCLE                = new ErrorCode(-25009);
   final static ErrorCode ERROR_CODE_PROGRAM_NO_TEMPLATE                 = new ErrorCode(-25010);
   final static ErrorCode ERROR_CODE_PROGRAM_TOO_MANY_TEMPLATE           = new ErrorCode(-25011);
   final static ErrorCode ERROR_CODE_PROGRAM_NO_ASSET                    = new ErrorCode(-25012);
   final static ErrorCode ERROR_CODE_PROGRAM_TOO_MANY_ASSET              = new ErrorCode(-25013);
   final static ErrorCode ERROR_CODE_PROGRAM_COPY_FROM_NO_TEMPLATE       = new ErrorCode(-25014);
   final static ErrorCode ERROR_CODE_PROGRAM_COPY_FROM_TOO_MANY_TEMPLATE = new ErrorCode(-25015);
   final static ErrorCode ERROR_CODE_ASSESSMENT_COPY_FROM_NO_TEMPLATE    = new ErrorCode(-25016);
   final static ErrorCode ERROR_CODE_RESPONSE_ACTION_MISSING_INFO        = new ErrorCode(-25017);
   final static ErrorCode ERROR_CODE_RESPONSE_ACTIONS_TOO_COMPLEX        = new ErrorCode(-25018);

   /**
    * Two further codes that sit outside the consecutive -25001 to -25018 run above.
    */
   final static ErrorCode ERROR_CODE_PROGRAM_NO_ASSET_ACCESS             = new ErrorCode(-3003);
   final static ErrorCode ERROR_CODE_NO_WRITE_ACCESS                     = new ErrorCode(-3004);
   
   /**
    * A display-type value, not a field name. Its mixed-case constant name is kept as it stands.
    */
   final static String DisplayTypes_TABLE = "Table";
}
