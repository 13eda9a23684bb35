// Stand-in for the cloud SDK's IAM token: the token response fields, read from JSON by Gson.
package com.ibm.cloud.sdk.core.security;

import com.google.gson.annotations.SerializedName;

public class IamToken {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private Long expiresIn;
    private Long expiration;

    public String getAccessToken() {
        return accessToken;
    }

    /** Expiry time in seconds since the epoch. */
    public Long getExpiration() {
        return expiration;
    }

    /** True once the token is past 80 % of its lifetime, or carries no expiry. */
    public boolean needsRefresh() {
        if (expiration == null) {
            return true;
        }
        long now = System.currentTimeMillis() / 1000;
        long lifetime = expiresIn != null ? expiresIn : 0;
        return now >= expiration - lifetime / 5;
    }
}
