// Stand-in for the platform's LoginOptions: the application and the remote client a sign-in comes from.
package com.openpages.sdk;

import java.io.Serializable;

public class LoginOptions implements Serializable {

    private String applicationId;
    private String remoteHost;
    private String remoteAddress;

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }
}
