package com.ibm.openpages.components.common;

/**
 * The class contains the paths which can be easily referenced for mapping both
 * Struts and SpringMVC actions to the context.
 */
public class UriMapping {

	/**
	 * Constants only, so the class is not instantiable.
	 */
	private UriMapping() {
	}

	public static final String ROOT = "app";

	public static final String FLV_PAGE_URI = "flv";

	/**
	 * The {n} markers are positional arguments, four in this suffix.
	 */
	public static final String STRUTS_DETAIL_VIEW_SUFFIX = "/view.resource.do?fileId={0}&start={1}&target={2}&label={3}";

	public static final String STRUTS_VIEW_FILE_SUFFIX = "view.file.post.do?submitAction=link" + "&"
			+ "ctxId={0}&ctxtId={1}&ctxt={2}&prmId={3}&prmtId={4}&prmt={5}";

	public static final String STRUTS_FILTER_LIST_ACTION_URL = "/filter.list.action.do?" + "ctxtId={0}&ctxt={1}"
			+ "&" + "prmtId={2}&prmt={3}&efv={4}&eolv={5}";

	/**
	 * Resolves to "/app/view/id/-1".
	 */
	public static final String VIEW_URL_ROOT_SUFFIX_DEFAULT = "/" + UriMapping.ROOT + "/view/id/-1";

	public static final String VIEW_URL_ROOT_SUFFIX_SPECIFIC_VIEW = "/" + UriMapping.ROOT + "/view/id/{0}";

}
