// Stand-in for the platform's WorkflowDelegator (skeleton: members to be written from the callers).
package com.openpages.sdk.workflow;

public class WorkflowDelegator {
}
