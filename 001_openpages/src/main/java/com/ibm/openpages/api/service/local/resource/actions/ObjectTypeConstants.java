/*
 * Holds object type names as string constants. ObjectTypeUtil compares BUSINESS_ENTITY and
 * PROJECT_MILESTONE with the name in a type summary read from metadata, so these strings must
 * match the type names stored there; ObjectServiceCreateAction looks up its root object type by
 * the same literal as PROJECT.
 */
package com.ibm.openpages.api.service.local.resource.actions;

public class ObjectTypeConstants {
	
	/*
	 * Object type names
	 */
	public static final String BUSINESS_ENTITY = "SOXBusEntity";
	public static final String ISSUE_ACTION_ITEM = "SOXTask";
	public static final String PROJECT_MILESTONE = "SOXMilestone";
	
	public static final String PROJECT_ACTION_ITEM =
		"ProjectActionItem";
	public static final String SIGNATURE = "SOXSignature";
	public static final String DOCUMENT = "SOXDocument";
	public static final String EXTERNAL_DOCUMENT = "SOXExternalDocument";
	public static final String PROJECT = "SOXProject";
	public static final String PROCESS_DIAGRAM =
		"ProcessDiagram";
	public static final String PROCESS = "SOXProcess";
	public static final String SUBPROCESS = "SOXSubprocess";
	public static final String ACCOUNT = "SOXAccount";
	public static final String SUBACCOUNT = "SOXSubaccount";
	public static final String CONTROL = "SOXControl";
	public static final String CONTROL_OBJECTIVE = "SOXControlObjective";
	public static final String ISSUE = "SOXIssue";
	public static final String RISK = "SOXRisk";
	public static final String TEST = "SOXTest";
	public static final String TEST_RESULT = "SOXTestResult";

}
