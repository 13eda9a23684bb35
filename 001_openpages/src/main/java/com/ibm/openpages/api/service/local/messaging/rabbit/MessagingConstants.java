package com.ibm.openpages.api.service.local.messaging.rabbit;

/**
 * These strings are message keys and values, so changing one changes what is produced or matched.
 * MESSAGE_TYPE_GRCOBJECT and MESSAGE_TYPE_FIELDGROUP are the type names described for
 * IMQEventMessage.getType.
 */
public class MessagingConstants {

	/** Version */
	public static final String VERSION = "v1";

	/** Account */
	public static final String ACCOUNT = "account";

	/** The default account id. */
	public static final String DEFAULT_ACCOUNT_ID = "999";

	/** Key of the OIDC target CRN setting. */
	public static final String SAAS_OIDC_TARGET_CRN_KEY = "OIDC_TARGET_CRN";

	/** Key of the OP deployment id setting. */
	public static final String SAAS_OP_DEPLOYMENT_ID_KEY = "OP_DEPLOYMENT_ID";

	/** Instance */
	public static final String INSTANCE = "instance";

	/** Message type */
	public static final String MESSAGE_TYPE = "type";

	/** Parent */
	public static final String PARENT = "parent";

	/** Object */
	public static final String OBJECT = "object";

	/** ID */
	public static final String ID = "id";

	/** Create */
	public static final String ACTION_CREATE = "create";

	/** Update */
	public static final String ACTION_UPDATE = "update";

	/** Delete */
	public static final String ACTION_DELETE = "delete";

	/** Associate */
	public static final String ACTION_ASSOCIATE = "associate";

	/** Disassociate */
	public static final String ACTION_DISASSOCIATE = "disassociate";

	/** MESSAGE_TYPE_GRCOBJECT */
	public static final String MESSAGE_TYPE_GRCOBJECT = "GRC_OBJECT";

	/** MESSAGE_TYPE_FieldGroup */
	public static final String MESSAGE_TYPE_FIELDGROUP = "FIELDGROUP";

}
