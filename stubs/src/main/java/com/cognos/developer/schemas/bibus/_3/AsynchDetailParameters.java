// Stand-in for the report server SDK's reply detail that lists a report's parameters.
package com.cognos.developer.schemas.bibus._3;

public class AsynchDetailParameters {

    private BaseParameter[] parameters;

    public AsynchDetailParameters() {
    }

    public AsynchDetailParameters(BaseParameter[] parameters) {
        this.parameters = parameters;
    }

    public BaseParameter[] getParameters() {
        return parameters;
    }
}
