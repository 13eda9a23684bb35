/*
 * Collects the string constants shared by the application service: registry key paths for lock,
 * cascade-delete, active and self-contained object types and the security model; object type
 * names; permission paths for lock operations; and the defaults for CSV output. Every member is an
 * implicit public static final constant, because it is declared in an interface.
 */
package com.ibm.openpages.api.service.local.application;

public interface ApplicationConstants {

    public static final String DEFAULT_SET_NAME = "SOX.ProjectDefault"; //$NON-NLS-1$

    public static final String REGISTRY_APPLICATION_ROOT = "/OpenPages/Applications/GRCM/"; //$NON-NLS-1$

    /**
     * Built by appending to REGISTRY_APPLICATION_ROOT, so it resolves to
     * "/OpenPages/Applications/GRCM/Lock Object Types". Changing the root moves this key as well.
     */
    public static final String REGISTRY_KEY_LOCK_OBJECT_TYPES = REGISTRY_APPLICATION_ROOT + "Lock Object Types"; //$NON-NLS-1$

    /**
     * Ends in a slash, unlike REGISTRY_KEY_LOCK_OBJECT_TYPES, so it is a path prefix rather than a
     * complete key.
     */
    public static final String REGISTRY_KEY_LOCK_CHILD_TYPES = REGISTRY_APPLICATION_ROOT + "Locked Objects/Lock Child Types/"; //$NON-NLS-1$

    public static final String REGISTRY_KEY_CASCADE_DELETE_INCLUDE_OBJECT_TYPES = "/OpenPages/Common/Cascade Delete/Include Object Types"; //$NON-NLS-1$

    /**
     * Spells out the GRCM path literally instead of reusing REGISTRY_APPLICATION_ROOT, so the two
     * must be kept in step by hand.
     */
    public static final String REGISTRY_KEY_ACTIVE_OBJECT_TYPES = "/OpenPages/Applications/GRCM/ObjectTypes"; //$NON-NLS-1$

    public static final String SELF_CONTAINED_OBJECT_TYPES = "/OpenPages/Common/Self Contained Object Types"; //$NON-NLS-1$

    public static final String SECURITY_MODEL = "/OpenPages/Common/Security/Model"; //$NON-NLS-1$

    public static final String DELIMITER_LIST_COMMA = ","; //$NON-NLS-1$

    public static final String ENABLE_GROUP_PREFIX = "Signature/Permission/";//$NON-NLS-1$

    public static final String REGISTRY_KEY_LOCK_ASSOC_PATH = "/OpenPages/Applications/GRCM/Locked Objects/Allowed Associations/";//$NON-NLS-1$

    public static final String BUSINESS_ENTITY = "SOXBusEntity";//$NON-NLS-1$
    public static final String ISSUE_ACTION_ITEM = "SOXTask";//$NON-NLS-1$
    public static final String PROJECT_MILESTONE = "SOXMilestone";//$NON-NLS-1$
    public static final String PROJECT_ACTION_ITEM = "ProjectActionItem";//$NON-NLS-1$
    public static final String SIGNATURE = "SOXSignature";//$NON-NLS-1$
    public static final String DOCUMENT = "SOXDocument";//$NON-NLS-1$
    public static final String EXTERNAL_DOCUMENT = "SOXExternalDocument";//$NON-NLS-1$
    public static final String PROJECT = "SOXProject";//$NON-NLS-1$
    public static final String PROCESS_DIAGRAM = "ProcessDiagram"; //$NON-NLS-1$
    public static final String ISSUE = "SOXIssue";//$NON-NLS-1$

    public static final String PERMISSION_ROOT = "All";//$NON-NLS-1$

    /**
     * These paths and PERMISSION_UNLOCK_ALL all sit under PERMISSION_ROOT "All".
     */
    public static final String PERMISSION_LOCK = "All/Files/Lock"; //$NON-NLS-1$
    public static final String PERMISSION_UNLOCK = "All/Files/Unlock"; //$NON-NLS-1$
    public static final String PERMISSION_UNLOCK_ALL = "All/Files/Remove All Tree Locks"; //$NON-NLS-1$

    /**
     * Pairs with the tab delimiter below as the default CSV output settings.
     */
    public static final String DEFAULT_CSV_OUTPUT_CHARSET = "UTF-16"; //$NON-NLS-1$

    public static final String DEFAULT_CSV_OUPUT_FIELD_DELIMITER = "\t";//$NON-NLS-1$

}
