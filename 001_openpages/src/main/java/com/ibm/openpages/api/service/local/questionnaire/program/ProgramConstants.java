/*
 * Defines the Program object name, its field group, and the system names of the due-date and
 * lifecycle fields, plus the lifecycle stage values.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireConstants;

public interface ProgramConstants extends QuestionnaireConstants
{
  /**
   * Object and field names
   */
  public static final String OBJECT_PROGRAM = "Program";
  public static final String FIELD_GROUP_PROGRAM = "OPSS-Program";
  /**
   * Each field's system name is built from its field group and field name by
   * Helper.makeSystemName.
   */
  public static final String FIELD_PG_DUEDATE = Helper.makeSystemName(FIELD_GROUP_PROGRAM, "AssessmentDueDate");
  public static final String FIELD_PG_LIFECYCLE = Helper.makeSystemName(FIELD_GROUP_PROGRAM, "Lifecycle");
  public static final String FIELD_LC_LIFECYCLE = Helper.makeSystemName(FIELD_GROUP_LC, "LCName");
  /**
   * Lifecycle names for two, three and four stages.
   */
  public static final String FIELD_LIFECYCLE_2STG = "2Stage";
  public static final String FIELD_LIFECYCLE_3STG = "3Stage";
  public static final String FIELD_LIFECYCLE_4STG = "4Stage";
}
