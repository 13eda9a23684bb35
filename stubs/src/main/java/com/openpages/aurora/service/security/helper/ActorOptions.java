// Stand-in for the platform's ActorOptions: which actors SecurityHelper.enumerateActors lists.
package com.openpages.aurora.service.security.helper;

/**
 * Holds three listing flags, and only the hidden-users flag has a getter here.
 */
public class ActorOptions {

    private boolean includeUsersOnly;
    private boolean includeHiddenUsers;
    private boolean includeMemberships;

    public void setIncludeUsersOnly(boolean includeUsersOnly) {
        this.includeUsersOnly = includeUsersOnly;
    }

    public void setIncludeHiddenUsers(boolean includeHiddenUsers) {
        this.includeHiddenUsers = includeHiddenUsers;
    }

    boolean isIncludeHiddenUsers() {
        return includeHiddenUsers;
    }

    public void setIncludeMemberships(boolean includeMemberships) {
        this.includeMemberships = includeMemberships;
    }
}
