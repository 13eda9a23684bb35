// Stand-in for the platform's ApplicationUtil: which object types are milestones (setting "/OpenPages/Common/Milestone Object Types").
package com.openpages.sdk.application.util;

import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.util.StringUtil;

public class ApplicationUtil {

    public static boolean isMilestone(String contentTypeName) {
        String types = Registry.getStringValue("/OpenPages/Common/Milestone Object Types", "SOXMilestone");
        return StringUtil.split(types, ",").contains(contentTypeName);
    }
}
