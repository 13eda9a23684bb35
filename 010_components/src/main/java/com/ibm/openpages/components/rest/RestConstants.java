/*
 * Holds shared constants for the REST components: attribute key names, field names, lock-state
 * codes and lock actions, paging header names and a session cache key.
 */
package com.ibm.openpages.components.rest;

public class RestConstants {
	/**
	 * Attribute names used as map keys; ATTR_DATA and ATTR_MESSAGE equal the "data" and "message"
	 * keys that saveTransition writes as literals.
	 */
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ID = "id";
	public static final String ATTR_ID_TARGET = "__id";
	public static final String ATTR_DESCRIPTION = "description";
	public static final String ATTR_LABEL = "label";
	public static final String ATTR_BUNDLE = "bundle";
	public static final String ATTR_DATATYPE = "datatype";
	public static final String ATTR_DEFAULTVALUE = "defaultValue";
	public static final String ATTR_OPTIONS = "options";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_VALUES = "values";
	public static final String ATTR_HASWRITEACCESS = "hasWriteAccess";
	public static final String ATTR_HASDELETEACCESS = "hasDeleteAccess";
	public static final String ATTR_HASASSOCIATEACCESS = "hasAssociationPermission";
	public static final String ATTR_ISMULTIVALUED = "isMultiValued";
	public static final String ATTR_LINK = "link";
	public static final String ATTR_FILE_PATH = "filePath";
	public static final String ATTR_LOCKED = "locked";
	public static final String ATTR_JSPPATH = "jspPath";
	public static final String ATTR_FOLDERPATH = "folderPath";
	public static final String ATTR_CODE = "code";
	public static final String ATTR_DATA = "data";	
	public static final String ATTR_CONTENT = "content";
	public static final String ATTR_MESSAGE = "message";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_TEXT = "text";
	public static final String ATTR_READONLY = "readonly";
	public static final String ATTR_REQUIRED = "required";
	public static final String ATTR_DISPLAYTYPE = "displayType";
	public static final String ATTR_VISIBLE = "visible";
	public static final String ATTR_ORDER = "order";
	public static final String ATTR_PARENT = "parent";
	public static final String ATTR_CHILDREN = "children";
	public static final String ATTR_HAS_CHILDREN = "hasChildren";
	public static final String ATTR_TARGET_FOLDER_ID = "targetFolderId";
	public static final String ATTR_VIEW_ID = "viewId";
	public static final String ATTR_SORT_BY = "sortBy";
	public static final String ATTR_CONTENT_TYPE_ID = "contentTypeId";
	public static final String ATTR_CONTENT_TYPE_NAME = "contentTypeName";
	public static final String ATTR_LOCK = "lock";
	public static final String ATTR_DELETE = "delete";
	public static final String ATTR_LAST_MODIFIED_DATE = "lastModifiedDate";
	public static final String ATTR_PROFILE_VIEW_ID = "profileViewid";
	public static final String ATTR_ADDITIONAL_RESOURCE_IDS = "additionalResourceIds";
	public static final String ATTR_CHECKOUT_ICON = "checkOutIcon";
	
	public static final String FIELD_PARENT = "Parent";
	public static final String FIELD_PARENT_FOLDER_ID = "parentFolderId";
	
	public static final String FILE_ID = "fileId";
	
	/**
	 * Lock-state codes 0, 1 and 2 are a separate set from LOCK and UNLOCK below, which use 1 and
	 * -1, so the value 1 means different things in each.
	 */
	public static final int LOCKED_NONE = 0;
	public static final int LOCKED_IMPLICIT = 1;
	public static final int LOCKED_EXPLICIT = 2;	
	
	public static final int LOCK = 1;
	public static final int UNLOCK = -1;
	
	/**
	 * PagingHeaders reads Range as e.g. "items=0-24", giving start 0 and an exclusive end of 25.
	 * With 25 results and a total of 100, it writes Content-Range "items 0-24/100", since
	 * min(0+25-1, 99) is 24.
	 */
	public static final String REQUEST_HEADER_RANGE = "Range";
	public static final String RESPONSE_HEADER_CONTENT_RANGE = "Content-Range";
	
	public static final String SESSION_CACHE_KEY = "OP_REST_GRID_VIEW";
}
