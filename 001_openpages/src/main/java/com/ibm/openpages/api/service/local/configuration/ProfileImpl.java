/*
 * Exposes an SDK ObjectProfile through IProfile, reading the name and flags straight from it and
 * converting its id with Helper.convert. Only the profile is null-checked; the definition stream
 * comes from the generator passed in.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IProfile;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;

import java.io.InputStream;

public class ProfileImpl implements IProfile {

    private final ObjectProfile objectProfile;
    private final IProfileDefinitionGenerator generator;

    ProfileImpl(ObjectProfile objectProfile, IProfileDefinitionGenerator generator) {
        Check.checkNotNull(objectProfile, "profile cannot be null.");
        this.objectProfile = objectProfile;
        this.generator = generator;
    }

    public String getName() {
        return objectProfile.getName();
    }

    public Id getId() {
        return Helper.convert(objectProfile.getObjectProfileId());
    }

    /**
     * Asks the generator anew on each call rather than caching a stream, so a generator must have
     * been supplied.
     */
    public InputStream getDefinition() {
        return generator.generate(objectProfile);
    }

    public boolean isDefault() {
        return objectProfile.getIsDefaultSelection();
    }

    public boolean isFallBack() {
        return objectProfile.getIsFallback();
    }

    public boolean isDisabled() {
        return objectProfile.getIsDisabled();
    }

}
