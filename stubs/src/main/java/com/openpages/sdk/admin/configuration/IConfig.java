// Stand-in for the platform's application configuration: a settings object of an application, validated before use.
package com.openpages.sdk.admin.configuration;

public interface IConfig {

    boolean isValidated();

    void setValidated(boolean validated);
}
