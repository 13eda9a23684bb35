package com.ibm.openpages.api.workflow;

/**
 * Lowercase constant names; valueOf needs the exact case, and renaming one changes its name()
 * result.
 */
public enum WFActionType
{
    /** - set fields* */
    setFields,
    /** - validate activity/instance* */
    validate,
    /** - assign user/group/role* */
    setAssignees,
    /** - set criticality* */
    setCriticality,
    /** - launch a sub-process* */
    launchSubProcess,
    /** - set the status of the process instance* */
    setProcessStatus,
    /** - add processowner of the process instance* */
    setProcessOwners,
    /** - add subscriber for the process instance* */
    setSubscribers,
    /** - add users to otherActors pseudo role set* */
    setOtherActors,
    /** - set an activity due date */
    setActivityDueDate,
    /** - set a process due date */
    setProcessDueDate,
    /** - runs a custom action */
    customAction,
    /** - launches a new process on another object */
    launchNewProcess,
    /** - create OpenPages objects* */
    createObjects,
    /** - lock/unlock OpenPages objects* */
    lockUnlockObjects,
    /** - run OpenPages calculations* */
    runCalculation,
    /** - questionnaire response action */
    questionnaireResponseAction
}
