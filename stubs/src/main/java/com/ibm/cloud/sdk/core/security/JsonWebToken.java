// Stand-in for the cloud SDK's JSON web token: decodes the payload part (base64url JSON) for its claims.
package com.ibm.cloud.sdk.core.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class JsonWebToken {

    private final Payload payload;

    public JsonWebToken(String encodedToken) {
        String[] parts = encodedToken.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("The token is not a JSON web token.");
        }
        // Only the payload part is decoded here, unlike the SDK's class, which also decodes the
        // header part.
        String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        this.payload = new Gson().fromJson(json, Payload.class);
    }

    public Payload getPayload() {
        return payload;
    }

    /** The claims of the token. */
    public static class Payload {
        @SerializedName("exp")
        private Long expiresAt;
        @SerializedName("iat")
        private Long issuedAt;
        @SerializedName("sub")
        private String subject;

        public Long getExpiresAt() {
            return expiresAt;
        }

        public String getSubject() {
            return subject;
        }
    }
}
