package com.ibm.openpages.api.service.ejb.ai.impl.nlu.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An error reported by the NLU service: the HTTP status code and the error text. Unknown fields
 * are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NLUApiResponseError {

    @JsonProperty("code")
    private int statusCode;
    private String error;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode( int statusCode ) {
        this.statusCode = statusCode;
    }

    public String getError() {
        return error;
    }

    public void setError( String error ) {
        this.error = error;
    }

}
