// Stand-in for the platform web layer's page parameter helpers: the objects (or object types) a page is about, read from and written as request parameters, else kept in the session.
package com.openpages.apps.common.state;

import com.openpages.apps.common.util.StringUtil;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.Resource;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Request parameters: "ctxt", "prmt", "chld", "prnt" name the object type of the context, primary, child and parent
 * objects, and "ctxtId", "prmtId", "chldId", "prntId" their object ids (left out for a page about a whole object type).
 */
public class PageParameterUtil {

    /** The session attribute holding the parameters of the page shown last. */
    static final String PAGE_PARAMETERS = "com.openpages.apps.pageParameters";

    private static final String[] NAMES = { "ctxt", "prmt", "chld", "prnt" };

    /** The parameter of a page about the object. */
    public static PageParameter assembleParameter(Resource resource, HttpServletRequest request) {
        return new PageParameter(MetadataCache.getContentType(resource.getContentTypeId()).getName(), resource.getResourceId().getId());
    }

    /** The parameter of a page about a whole object type (no object). */
    public static PageParameter assembleParameter(String typeName, HttpServletRequest request) {
        return new PageParameter(typeName, 0L);
    }

    /** The parameters as request parameters, each started with "&amp;"; "" for none. */
    public static String generateRequestParameters(PageParameters parameters) {
        StringBuilder text = new StringBuilder();
        if (parameters == null) {
            return "";
        }
        PageParameter[] values = { parameters.getContext(), parameters.getPrimary(), parameters.getChild(), parameters.getParent() };
        for (int i = 0; i < NAMES.length; i++) {
            if (values[i] == null || values[i].getTypeName() == null) {
                continue;
            }
            text.append('&').append(NAMES[i]).append('=').append(encode(values[i].getTypeName()));
            if (values[i].getObjectId() > 0) {
                text.append('&').append(NAMES[i]).append("Id=").append(values[i].getObjectId());
            }
        }
        return text.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's parameters: from the request when it names a context or primary object type, else those kept in the session. */
    public static PageParameters get(HttpServletRequest request) {
        PageParameter[] values = new PageParameter[NAMES.length];
        boolean found = false;
        for (int i = 0; i < NAMES.length; i++) {
            String typeName = request.getParameter(NAMES[i]);
            if (StringUtil.isGood(typeName)) {
                String id = request.getParameter(NAMES[i] + "Id");
                values[i] = new PageParameter(typeName.trim(), StringUtil.isLong(id) ? Long.parseLong(id.trim()) : 0L);
                found = true;
            }
        }
        if (found) {
            return new PageParameters(values[0], values[1], values[2], values[3]);
        }
        HttpSession session = request.getSession(false);
        PageParameters kept = session == null ? null : (PageParameters) session.getAttribute(PAGE_PARAMETERS);
        return kept == null ? new PageParameters(null, null) : kept;
    }

    static void keep(PageParameters parameters, HttpServletRequest request) {
        request.getSession(true).setAttribute(PAGE_PARAMETERS, parameters);
    }

    /** The id of the page's context object; 0 when the page has none. */
    public static long getContextObjectId(PageParameters parameters) {
        return parameters == null || parameters.getContext() == null ? 0L : parameters.getContext().getObjectId();
    }

    public static String getContextTypeName(PageParameters parameters) {
        return parameters == null || parameters.getContext() == null ? null : parameters.getContext().getTypeName();
    }
}
