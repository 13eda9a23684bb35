// Stand-in for the platform web layer's general application configuration service (the default for apps without their own).
package com.openpages.apps.common;

public class ApplicationConfigService extends MultiFileConfigService {

    public ApplicationConfigService() {
        super(null);
    }
}
