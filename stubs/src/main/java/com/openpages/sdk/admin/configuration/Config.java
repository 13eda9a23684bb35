// Stand-in for the platform's base of application configurations: keeps whether the configuration was validated.
package com.openpages.sdk.admin.configuration;

import java.io.Serializable;

public class Config implements IConfig, Serializable {

    private boolean validated;

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }
}
