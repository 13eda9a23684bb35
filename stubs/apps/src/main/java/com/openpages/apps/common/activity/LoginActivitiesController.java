// Stand-in for the platform web layer's sign-in activities: runs the activities due at sign-in (none are configured in the stand-in) and records their results.
package com.openpages.apps.common.activity;

import com.openpages.sdk.OpenpagesSession;
import java.util.Map;

public class LoginActivitiesController {

    public static void process(OpenpagesSession session, Map results) { if (results != null) { results.put("user", session.getUserName()); } }
}
