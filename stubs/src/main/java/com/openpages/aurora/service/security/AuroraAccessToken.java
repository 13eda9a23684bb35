// Stand-in for the platform's AuroraAccessToken: whom a signed-in call runs as (user name, actor id, locale).
package com.openpages.aurora.service.security;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.sdk.i18n.LocaleId;

import java.io.Serializable;

public class AuroraAccessToken implements Serializable {

    private final String name;
    private final ActorId actorId;
    private LocaleId localeId;

    public AuroraAccessToken(String name, ActorId actorId, LocaleId localeId) {
        this.name = name;
        this.actorId = actorId;
        this.localeId = localeId;
    }

    public String getName() {
        return name;
    }

    public ActorId getActorId() {
        return actorId;
    }

    public LocaleId getLocaleId() {
        return localeId;
    }

    public void setLocaleId(LocaleId localeId) {
        this.localeId = localeId;
    }

    /** Vendor mode (changing what the vendor supplied) is never signed into here. */
    public boolean getInVendorMode() {
        return false;
    }

    /** While set, the repository's access checks let this user through (see SecurityHelper.hasPermission). */
    public void setSAMBypass(boolean samBypass) {
        SecurityHelper.setBypass(name, samBypass);
    }

    @Override
    public String toString() {
        return name;
    }
}
