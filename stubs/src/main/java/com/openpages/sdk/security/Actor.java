// Stand-in for the platform's Actor: a user (type 1) or group (type 2) of the user store with what both have.
package com.openpages.sdk.security;

import com.openpages.sdk.i18n.LocaleId;

import java.io.Serializable;
import java.util.Date;

public class Actor implements Serializable, Cloneable {

    public static final int USER = 1;
    public static final int GROUP = 2;

    private ActorId actorId;
    private String name;
    private final Integer type;
    private String description;
    private String emailAddress;
    private Boolean isEnabled = Boolean.TRUE;
    private Boolean isHidden = Boolean.FALSE;
    private Boolean isDeleted = Boolean.FALSE;
    private Boolean isEditable = Boolean.TRUE;
    private LocaleId localeId;
    private Date createdOn;
    private Integer adminLevel = Integer.valueOf(0);

    protected Actor(int type) {
        this.type = Integer.valueOf(type);
    }

    public ActorId getActorId() {
        return actorId;
    }

    void setActorId(ActorId actorId) {
        this.actorId = actorId;
    }

    public Integer getType() {
        return type;
    }

    public boolean isUser() {
        return type.intValue() == USER;
    }

    public boolean isGroup() {
        return type.intValue() == GROUP;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getIsEditable() {
        return isEditable;
    }

    void setIsEditable(Boolean isEditable) {
        this.isEditable = isEditable;
    }

    public LocaleId getLocaleId() {
        return localeId;
    }

    public void setLocaleId(LocaleId localeId) {
        this.localeId = localeId;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Integer getAdminLevel() {
        return adminLevel;
    }

    public void setAdminLevel(Integer adminLevel) {
        this.adminLevel = adminLevel;
    }

    /** The store hands out copies: two copies of one user or group are equal by their id. */
    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof Actor && actorId != null && actorId.equals(((Actor) other).actorId);
    }

    @Override
    public int hashCode() {
        return actorId == null ? System.identityHashCode(this) : actorId.hashCode();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
