// Stand-in for the platform web layer's user context: the signed-in user and the reporting period chosen in the session.
package com.openpages.apps.common.util;

import java.io.Serializable;

import com.openpages.sdk.repository.Label;
import com.openpages.sdk.security.User;

public class UserContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    private Label selectedReportingPeriod;

    public UserContext(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** The chosen reporting period; null is the current period. */
    public Label getSelectedReportingPeriod() {
        return selectedReportingPeriod;
    }

    public void setSelectedReportingPeriod(Label selectedReportingPeriod) {
        this.selectedReportingPeriod = selectedReportingPeriod;
    }
}
