// Stand-in for the platform's draft helper: the draft flag field of an object type in the user's profile.
package com.openpages.apps.common.objectprofile;

import com.openpages.sdk.repository.Bundle;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class ObjectDraftUtil {

    public static final String DRAFT_FIELD = "OPSS-Shared:Draft";

    public static void updateDraftPropertyValue(HttpServletRequest request, boolean saveAsDraft, List<Bundle> bundles) {
    }

    public static boolean isDraftPropertyInProfile(String objectTypeName, HttpServletRequest request) {
        return false;
    }
}
