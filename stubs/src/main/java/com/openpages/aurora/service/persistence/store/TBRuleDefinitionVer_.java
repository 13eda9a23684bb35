// Stand-in for the platform's TBRuleDefinitionVer_ store row: one version (draft, published or expired) of a rule definition with its criteria.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionVerId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class TBRuleDefinitionVer_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "ruleDefinitionVerId";
    }

    @Override
    protected Class<TBRuleDefinitionVerId> getIdClass() {
        return TBRuleDefinitionVerId.class;
    }

    public TBRuleDefinitionVerId getRuleDefinitionVerId() {
        return getId("ruleDefinitionVerId", TBRuleDefinitionVerId.class);
    }

    public TBRuleDefinitionId getRuleDefinitionId() {
        return getId("ruleDefinitionId", TBRuleDefinitionId.class);
    }

    public String getCriteria() {
        return getString("criteria");
    }

    public void setCriteria(String value) {
        setAttribute("criteria", value);
    }

    public int getVersion() {
        return getInt("version");
    }

    public ActorId getCreatedBy() {
        return getId("createdBy", ActorId.class);
    }

    public Date getCreatedDate() {
        return getDate("createdDate");
    }

    public ActorId getModifiedBy() {
        return getId("modifiedBy", ActorId.class);
    }

    public void setModifiedBy(ActorId value) {
        setAttribute("modifiedBy", value);
    }

    public Date getModifiedDate() {
        return getDate("modifiedDate");
    }

    public void setModifiedDate(Date value) {
        setAttribute("modifiedDate", value);
    }

    static final int DRAFT = -1;
    static final int PUBLISHED = 0;
    static final int EXPIRED = 1;

    public boolean isDraft() {
        return getInt("state") == DRAFT;
    }

    public boolean isPublished() {
        return getInt("state") == PUBLISHED;
    }

    /** Publishing sets the published state; unpublishing a version leaves it expired. */
    public void setPublished(boolean published) {
        setAttribute("state", published ? PUBLISHED : EXPIRED);
    }

    /** The draft and published flags read from the state. */
    @Override
    public Object getAttribute(String name) {
        if ("isDraft".equals(name)) {
            return isDraft();
        }
        if ("isPublished".equals(name)) {
            return isPublished();
        }
        return super.getAttribute(name);
    }

    /** A version given as draft/published flags gets the matching state. */
    @Override
    protected void normalize() {
        if (super.getAttribute("state") == null) {
            boolean draft = Boolean.TRUE.equals(toBoolean(super.getAttribute("isDraft")));
            boolean published = Boolean.TRUE.equals(toBoolean(super.getAttribute("isPublished")));
            setAttribute("state", draft ? DRAFT : (published ? PUBLISHED : EXPIRED));
        }
        attributes().remove("isDraft");
        attributes().remove("isPublished");
    }

    /** New versions are numbered one past the highest version of the same definition. */
    @Override
    protected void onCreate() {
        int highest = 0;
        for (PersistentObject version : PersistenceManager.storedWhere("TBRuleDefinitionVer_", "ruleDefinitionId", getAttribute("ruleDefinitionId"))) {
            highest = Math.max(highest, ((Number) version.getAttribute("version")).intValue());
        }
        setAttribute("version", highest + 1);
    }
}
