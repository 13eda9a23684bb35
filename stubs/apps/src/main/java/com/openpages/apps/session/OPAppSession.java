// Stand-in for the platform web layer's app session: the platform session of the signed-in user together with the application it was opened for.
package com.openpages.apps.session;

import com.openpages.sdk.OpenpagesSession;

public class OPAppSession extends OpenpagesSession {

    private static final long serialVersionUID = 1L;

    private final String appId;

    public OPAppSession(OpenpagesSession session, String appId) {
        super(session);
        this.appId = appId;
    }

    /** The application the session was opened for ("op", "lossevent", ...). */
    public String getAppId() {
        return appId;
    }
}
