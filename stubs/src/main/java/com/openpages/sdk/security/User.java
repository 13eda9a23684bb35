// Stand-in for the platform's User: a user of the user store (names, e-mail, locale, password state) and the groups it belongs to.
package com.openpages.sdk.security;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User extends Actor {

    private String firstName;
    private String lastName;
    private String middleName;
    private String password;
    private Date passwordCreatedOn;
    /** Days the password stays valid; 0: it does not expire. */
    private Integer passwordExpiresInDays = Integer.valueOf(0);
    private Boolean isFlagCanChangePassword = Boolean.TRUE;
    private Boolean isTemporaryPassword = Boolean.FALSE;
    private Boolean isPasswordChangeFromAdmin = Boolean.FALSE;
    private boolean locked;
    private List<Group> groups = new ArrayList<Group>();

    public User() {
        super(USER);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /** The new password given to createUser; the store keeps it apart and this stays empty on users it hands out. */
    String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getPasswordCreatedOn() {
        return passwordCreatedOn;
    }

    void setPasswordCreatedOn(Date passwordCreatedOn) {
        this.passwordCreatedOn = passwordCreatedOn;
    }

    public Integer getPasswordExpiresInDays() {
        return passwordExpiresInDays;
    }

    public void setPasswordExpiresInDays(Integer passwordExpiresInDays) {
        this.passwordExpiresInDays = passwordExpiresInDays;
    }

    public Boolean getIsFlagCanChangePassword() {
        return isFlagCanChangePassword;
    }

    public void setIsFlagCanChangePassword(Boolean isFlagCanChangePassword) {
        this.isFlagCanChangePassword = isFlagCanChangePassword;
    }

    public Boolean getIsTemporaryPassword() {
        return isTemporaryPassword;
    }

    public void setIsTemporaryPassword(Boolean isTemporaryPassword) {
        this.isTemporaryPassword = isTemporaryPassword;
    }

    public Boolean getIsPasswordChangeFromAdmin() {
        return isPasswordChangeFromAdmin;
    }

    public void setIsPasswordChangeFromAdmin(Boolean isPasswordChangeFromAdmin) {
        this.isPasswordChangeFromAdmin = isPasswordChangeFromAdmin;
    }

    public boolean isLocked() {
        return locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The groups the user is a direct member of. */
    public List<Group> getGroups() {
        return groups;
    }

    void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /** Whether the user belongs to the named group of the user store, directly or through groups in between. */
    public boolean isMemberOfGroup(String groupName) {
        if (getActorId() == null || groupName == null) {
            return false;
        }
        try {
            return SecurityStore.isMember(SecurityStore.getGroup(groupName, false).getActorId(), getActorId(), true);
        }
        catch (ActorNotFoundException e) {
            return false;
        }
    }

    @Override
    public Object clone() {
        User copy = (User) super.clone();
        copy.groups = new ArrayList<Group>(groups);
        return copy;
    }
}
