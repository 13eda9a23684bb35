// Stand-in for the platform's global search status: whether full-text search is on and ready, and its mode.
package com.openpages.sdk.admin.globalsearch;

import java.io.Serializable;

public class GlobalSearchStatus implements Serializable {

    private final boolean enabled;
    private final boolean readyForUse;
    private final String currentMode;

    public GlobalSearchStatus(boolean enabled, boolean readyForUse, String currentMode) {
        this.enabled = enabled;
        this.readyForUse = readyForUse;
        this.currentMode = currentMode;
    }

    public boolean getIsEnabled() {
        return enabled;
    }

    public boolean getIsReadyForUse() {
        return readyForUse;
    }

    /** "NORMAL", or "SYNC" while the index is rebuilt. */
    public String getCurrentMode() {
        return currentMode;
    }
}
