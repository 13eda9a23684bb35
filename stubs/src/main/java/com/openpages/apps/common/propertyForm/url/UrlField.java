// Stand-in for the platform web layer's URL field helper: whether a URL field opens as a launcher, and its popup link attributes.
package com.openpages.apps.common.propertyForm.url;

import com.openpages.apps.common.ui.IPopupLinkAttributes;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.ResourceId;
import javax.servlet.http.HttpServletRequest;

public class UrlField {

    public static boolean isLauncher(PropertyType propertyType, String displayType) {
        return false;
    }

    public static void setLauncherAttributes(ContentTypeId contentTypeId, ResourceId resourceId, String url, IPopupLinkAttributes attributes, HttpServletRequest request) {
    }
}
