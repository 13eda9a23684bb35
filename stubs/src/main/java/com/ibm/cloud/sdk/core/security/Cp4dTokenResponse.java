// Stand-in for the cloud SDK's CP4D authorize response: the token, read from JSON by Gson.
package com.ibm.cloud.sdk.core.security;

public class Cp4dTokenResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
