// Stand-in for the platform's security rules of one object type: its record and field level rules.
package com.openpages.sdk.admin.rls;

import com.openpages.sdk.metadata.ContentTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RLSContentTypeRules implements Serializable {

    private ContentTypeId contentTypeId;
    private Boolean enabled = Boolean.FALSE;
    private List<RLSRule> rules = new ArrayList<RLSRule>();
    private List<FLSRule> flsRules = new ArrayList<FLSRule>();

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(ContentTypeId contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public List<RLSRule> getRules() {
        return rules;
    }

    public void setRules(List<RLSRule> rules) {
        this.rules = rules;
    }

    public void addRule(RLSRule rule) {
        rules.add(rule);
    }

    public List<FLSRule> getFlsRules() {
        return flsRules;
    }

    public void setFlsRules(List<FLSRule> flsRules) {
        this.flsRules = flsRules;
    }

    public void addFLSRule(FLSRule rule) {
        flsRules.add(rule);
    }
}
