// Stand-in for the platform's localized name and guidance of a profile view.
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class I18NObjectProfileViewString extends I18NObjectString {

    private final String name;
    private final String guidance;

    public I18NObjectProfileViewString(ObjectId objectId, String name, String guidance) {
        super(objectId);
        this.name = name;
        this.guidance = guidance;
    }

    public String getName() {
        return name;
    }

    public String getGuidance() {
        return guidance;
    }
}
