/*
 * Defines the workflow exception and the negative integer error codes it carries. A caller picks
 * one of the constants, and the constructor wraps it in an error code together with message
 * parameters and a cause. A handler can then read the code and, for condition failures, the
 * condition report. When the cause is a workflow service exception, its report is carried over;
 * otherwise the exception keeps a fresh empty report.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;

import java.util.List;

public class WFException extends OpenPagesException {

    /**
     * Codes are negative and run downward from -8500 to -8607. Handlers compare these values, so
     * any new constant needs a number not already used here, or two errors would become
     * indistinguishable.
     */
    public static final int INVALID_PROCESS_DEFINITION = -8500;
    public static final int INVALID_ACTIVITY = -8501;
    public static final int INVALID_TRANSITION = -8502;
    public static final int INVALID_SETTER_FIELD = -8503;
    public static final int OPEN_SUB_PROCESSES = -8504;
    public static final int ONLY_ONE_STARTING_ACTIVITY = -8505;
    public static final int INVALID_ACTION = -8506;
    public static final int MISSING_ACTIVE_PROCESS = -8507;
    public static final int MISSING_OPEN_ACTIVITY = -8508;
    public static final int RESOURCE_HAS_ACTIVE_WORKFLOW = -8509;
    public static final int ACTIVITY_NAME_NOT_UNIQUE = -8510;
    public static final int TRANSITION_NAME_NOT_UNIQUE = -8511;
    public static final int TRANSITION_FAILURE = -8512;
    public static final int ACTION_FAILURE = -8513;
    public static final int NO_PERMISSIONT_READ_RESOURCE = -8514;
    public static final int RESOURCE_HAS_NO_PARENT_OBJECT = -8515;
    public static final int INVALID_FIELD_REFERENCE = -8516;

    /**
     * These codes cover bad assignees, conditions, attribute names, field values and object
     * references, followed by the rule against starting a disabled definition.
     */
    public static final int INVALID_ASSIGNEE_VALUE = -8517;
    public static final int INVALID_CONDITIONS = -8518;
    public static final int INVALID_ATTRIBUTE_NAME = -8519;
    public static final int INVALID_FIELD_VALUE = -8520;
    public static final int INVALID_OBJECT_REFERENCE = -8521;
    public static final int CANNOT_INSTANTIATE_DISABLED_DEFINITION = -8522;

    public static final int PROCESS_DEFINITION_DOESNT_EXIST = -8523;
    public static final int INVALID_PROCESS_CRITICALITY_VALUE = -8524;
    /**
     * The validation codes here come in pairs that differ by one: one for a field or count that
     * does not match, and one for one that does, for example FIELD_UNMATCH -8525 and FIELD_MATCH
     * -8526.
     */
    public static final int VALIDATION_ERROR_FIELD_UNMATCH = -8525;
    public static final int VALIDATION_ERROR_FIELD_MATCH = -8526;
    public static final int VALIDATION_ERROR_COUNT_UNMATCH = -8527;
    public static final int VALIDATION_ERROR_COUNT_MATCH = -8528;
    public static final int VALIDATION_ERROR_UNMATCH = -8529;
    public static final int VALIDATION_ERROR_MATCH = -8530;
    public static final int VALIDATION_ERROR_INVALID_COMPARISON = -8531;
    public static final int INVALID_OBJECT_TYPE = -8532;
    public static final int MISSING_FIELD_NAME = -8533;
    public static final int MISSING_CONDITION = -8534;
    public static final int VALIDATION_ERROR_CUSTOM_MESSAGE = -8535;
    public static final int INVALID_CUSTOM_ACTION_CLASS = -8536;
    public static final int CUSTOM_ACTION_ERROR = -8537;
    public static final int PROCESS_CLOSED = -8538;
    public static final int PROCESS_EXECUTING = -8539;
    public static final int INVALID_END_ACTIVITY = -8540;
    public static final int NO_END_ACTIVITY_DEFINED = -8541;
    public static final int NO_VALID_PATHS = -8542;
    public static final int CANNOT_PUBLISH_CHILDLESS_NODE = -8543;
    public static final int START_NODE_MISSING_CONDITIONS = -8544;
    public static final int NO_VALID_CONDITIONS = -8545;
    public static final int CONFLICTING_CONDITIONS = -8546;
    public static final int MULTIPLE_DEFAULT_TRANSITIONS = -8547;
    public static final int CYCLIC_GATEWAY = -8548;
    public static final int ACTION_PERMISSION_NOT_GRANTED = -8549;
    /**
     * The sequence jumps from -8549 to -8552, so -8550 and -8551 are not assigned in this class.
     */
    public static final int CONFLICTING_CONDITIONS_ON_CREATION = -8552;
    public static final int ILLEGAL_WORKFLOW_OPERATION = -8553;
    public static final int INVALID_EMAIL_TEMPLATE = -8554;
    public static final int PROCESS_DEFINITION_ALREADY_EXISTS = -8555;

    /**
     * Each relational check has its own validation code. For empty, equal, like, in and in-group,
     * the negated form sits one below the positive one, for example EQUAL -8558 and NOT_EQUAL
     * -8559.
     */
    public static final int VALIDATION_ERROR_FIELD_EMPTY = -8556;
    public static final int VALIDATION_ERROR_FIELD_NOT_EMPTY = -8557;
    public static final int VALIDATION_ERROR_FIELD_EQUAL = -8558;
    public static final int VALIDATION_ERROR_FIELD_NOT_EQUAL = -8559;
    public static final int VALIDATION_ERROR_FIELD_LIKE = -8560;
    public static final int VALIDATION_ERROR_FIELD_NOT_LIKE = -8561;
    public static final int VALIDATION_ERROR_FIELD_IN = -8562;
    public static final int VALIDATION_ERROR_FIELD_NOT_IN = -8563;
    public static final int VALIDATION_ERROR_FIELD_IN_GROUP = -8564;
    public static final int VALIDATION_ERROR_FIELD_NOT_IN_GROUP = -8565;
    public static final int VALIDATION_ERROR_FIELD_GREATER = -8566;
    public static final int VALIDATION_ERROR_FIELD_GREATER_EQUAL = -8567;
    public static final int VALIDATION_ERROR_FIELD_LESS = -8568;
    public static final int VALIDATION_ERROR_FIELD_LESS_EQUAL = -8569;

    public static final int PROCESS_DEFINITION_CONCURRENT_MODIFICATION = -8570;
    public static final int ACTION_COMMENT_IS_REQUIRED = -8571;
    public static final int INVALID_REGEX_EXPRESSION = -8572;
    public static final int INVALID_AUTOMATED_STAGE = -8573;

    /**
     * -8574 is skipped, so this code follows -8573 with a gap of one.
     */
    public static final int ERROR_CREATING_NEW_OBJECT = -8575;

    public static final int VALIDATION_ERROR_FIELD_HIERARCHY_IN = -8576;
    public static final int VALIDATION_ERROR_FIELD_HIERARCHY_NOT_IN = -8577;
    public static final int FAIL_TO_LAUNCH_WORKFLOWS = -8578;

    public static final int VALIDATION_ERROR_FIELD_MATCHES_ANY = -8579;
    public static final int VALIDATION_ERROR_FIELD_MATCHES_NONE = -8580;

    public static final int ERROR_CONCURRENT_BULK_WORKFLOW_START = -8581;
    public static final int REFERENCED_BY_RULE_ACTION = -8582;

    /**
     * These codes cover function calls inside conditions or calculations: wrong arguments, a
     * function used on a type it does not support, an unknown name, or a bad definition.
     */
    public static final int INVALID_FUNCTION_ARGUMENTS = -8583;
    public static final int INVALID_FUNCTION_FOR_TYPE = -8584;
    public static final int UNDEFINED_FUNCTION = -8585;
    public static final int INVALID_FUNCTION_DEFFINITION = -8586;

    public static final int TOO_MANY_CHAINED_WORKFLOW_LAUNCH = -8587;

    public static final int MISSING_GUIDANCE_OVERRIDE_LABELS = -8588;

    public static final int INVALID_ADVANCED_CONDITION = -8589;

    /**
     * Calculation errors are split by cause: bad syntax, an unsupported operation, a bad operand
     * value, or too little information to compute a result.
     */
    public static final int INVALID_CALCULATION_SYNTAX = -8590;
    public static final int INVALID_CALCULATION_OPERATION = -8591;
    public static final int INVALID_CALCULATION_VALUE = -8592;
    public static final int INSUFFICIENT_INFO_FOR_CALC = -8593;

    public static final int VALIDATION_ERROR_ADVANCED_LOGIC = -8594;
    public static final int PROCESS_DEFINITION_JOB_ALREADY_EXISTS = -8595;
    public static final int INVALID_JOB_CONFIGURATION = -8596;

    public static final int INVALID_OBJECT_CHILD = -8597;
    public static final int INVALID_OBJECT_PARENT = -8598;

    /**
     * These codes cover activity notification settings, such as negative day counts, non-integer
     * first, repeat or overdue frequencies, and spans longer than a year of days.
     */
    public static final int ACTIVITY_NOTIFICATION_NOT_ALLOWED = -8599;
    public static final int ACTIVITY_NOTIFICATION_PRE_FREQUENCY_INVALID = -8600;
    public static final int ACTIVITY_NOTIFICATION_NEGATIVE_DAYS = -8601;
    public static final int ACTIVITY_FIRST_NOTIFICATION_NON_INTEGER = -8602;
    public static final int ACTIVITY_NOTIFICATION_FREQ_NON_INTEGER = -8603;
    public static final int ACTIVITY_NOTIFICATION_OVERDUE_FREQ_NON_INTEGER = -8604;
    public static final int ACTIVITY_NOTIFICATION_MORE_THAN_YEAR_DAYS = -8605;

    public static final int CONDITION_TOO_COMPLEX = -8606;
    public static final int NO_REL_OBJ_CONDITIONS_IN_AUTO_TRANSITIONS = -8607;
    

    /**
     * Pinned so serialized forms of this exception stay readable as long as its serialized fields
     * stay compatible.
     */
    private static final long serialVersionUID = 5111886305605947975L;

    /**
     * Starts as an empty report, so the getter returns an object even when the cause is not a
     * workflow service exception.
     */
    private WFConditionReport conditionReport = new WFConditionReport ();

    /**
     * The integer code becomes the base class error code, and parameters and cause go to the base
     * class unchanged. The cause is then inspected for a condition report.
     */
    public WFException (int errorMessageId, List<Object> parameters, Throwable cause) {
        super (new ErrorCode (errorMessageId), parameters, cause);
        // A null cause fails the instanceof check, so the empty default report is kept in that
        // case.
        if (cause instanceof WFServiceException) {
            this.conditionReport = ((WFServiceException)cause).getConditionReport();
        }
    }

    /**
     * Returns the held instance itself, so changes through it are seen by every holder of this
     * exception.
     */
    public WFConditionReport getConditionReport () {
    	return this.conditionReport;
    }

}
