// Stand-in for the platform's WFProcessDefinitionVer_ store row: one version (draft, published or expired) of a workflow definition with its JSON parts.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionVerId;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.util.Date;

public class WFProcessDefinitionVer_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "wfProcessDefinitionVerId";
    }

    @Override
    protected Class<WFProcessDefinitionVerId> getIdClass() {
        return WFProcessDefinitionVerId.class;
    }

    public WFProcessDefinitionVerId getWFProcessDefinitionVerId() {
        return getId("wfProcessDefinitionVerId", WFProcessDefinitionVerId.class);
    }

    public WFProcessDefinitionId getWFProcessDefinitionId() {
        return getId("wfProcessDefinitionId", WFProcessDefinitionId.class);
    }

    public String getAttributes() {
        return getString("attributes");
    }

    public void setAttributes(String value) {
        setAttribute("attributes", value);
    }

    public String getConditions() {
        return getString("conditions");
    }

    public void setConditions(String value) {
        setAttribute("conditions", value);
    }

    public String getDiagramContent() {
        return getString("diagramContent");
    }

    public void setDiagramContent(String value) {
        setAttribute("diagramContent", value);
    }

    public boolean getExecuteAsSystem() {
        return getBoolean("execAsSystem");
    }

    public void setExecuteAsSystem(boolean value) {
        setAttribute("execAsSystem", value);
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
        for (PersistentObject version : PersistenceManager.storedWhere("WFProcessDefinitionVer_", "wfProcessDefinitionId", getAttribute("wfProcessDefinitionId"))) {
            highest = Math.max(highest, ((Number) version.getAttribute("version")).intValue());
        }
        setAttribute("version", highest + 1);
    }
}
