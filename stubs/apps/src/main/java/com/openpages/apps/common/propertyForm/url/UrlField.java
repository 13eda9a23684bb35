// Stand-in for the platform web layer's URL field helper: a URL field with an address template opens as a launcher popup.
package com.openpages.apps.common.propertyForm.url;

import com.openpages.apps.common.ui.IPopupLinkAttributes;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.ResourceId;
import javax.servlet.http.HttpServletRequest;

public class UrlField {

    /** The launcher popup's window features. */
    static final String POPUP = "width=800,height=600,resizable=yes,scrollbars=yes";

    /** A URL field is a launcher when its default value is an address template. */
    public static boolean isLauncher(PropertyType propertyType, String displayType) {
        Object template = propertyType.getDefaultValue();
        return "URL".equals(displayType) && template instanceof String && !((String) template).trim().isEmpty();
    }

    /**
     * The launcher's address: the template with "{objectId}" and "{objectTypeId}" filled in (an object not yet saved
     * leaves the link disabled when the template needs its id), opened in a popup of the usual size.
     */
    public static void setLauncherAttributes(ContentTypeId contentTypeId, ResourceId resourceId, String url, IPopupLinkAttributes attributes, HttpServletRequest request) {
        boolean needsObject = url != null && url.contains("{objectId}");
        String target = url == null ? null : url.replace("{objectTypeId}", String.valueOf(contentTypeId))
                .replace("{objectId}", resourceId == null ? "" : resourceId.toString());
        attributes.setEnabled(url != null && (!needsObject || resourceId != null));
        attributes.setForwardUrl(target);
        attributes.setTitleText(target);
        attributes.setPopupAttributes(POPUP);
    }
}
