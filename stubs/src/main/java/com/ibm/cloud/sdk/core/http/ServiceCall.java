// Stand-in for the cloud SDK's prepared service call: execute() runs it and gives the response.
package com.ibm.cloud.sdk.core.http;

import java.util.function.Supplier;

public class ServiceCall<T> {

    private final Supplier<Response<T>> call;

    public ServiceCall(Supplier<Response<T>> call) {
        this.call = call;
    }

    public Response<T> execute() {
        return call.get();
    }
}
