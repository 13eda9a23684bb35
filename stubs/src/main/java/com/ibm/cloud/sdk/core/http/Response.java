// Stand-in for the cloud SDK's HTTP response: status code and result of a call.
package com.ibm.cloud.sdk.core.http;

public class Response<T> {

    private final int statusCode;
    private final T result;

    public Response(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getResult() {
        return result;
    }
}
