package com.ibm.openpages.api.search;

/**
 * 
 * Encapsulates the user attribute facet parameter for search request
 */
public class UserFacetParam {
    public enum UserFacetType {
        CreatedBy, LastModifiedBy, NameOnObject
    }

    public enum UserFacetAction {
        Me, Others
    }

    private static final String solrBooleanOperator_OR = " OR ";
    /**
     * Regex for the literal "$;". The dollar sign is escaped because it is an anchor in regular
     * expressions.
     */
    private static final String usersGroupsDollarSeperatorToken = "\\$;";
    /**
     * A negative lookbehind splits only on a comma with no backslash before it. The backslash
     * stays in the name, so "a\,b" remains the single user "a\,b".
     */
    private static final String usersGroupsCommaSeperatorToken = "(?<!\\\\),";

    private UserFacetType type;
    private UserFacetAction action;
    private String user;
    private boolean isValid;

    /**
     * Parses eagerly, and null input throws NullPointerException. The setters do not recompute
     * isValid.
     */
    public UserFacetParam(String userData) {
        isValid = parseUserFacet(userData);
    }

    /**
     * Get the parsing status of the contructor argument
     * 
     * @return true if valid, false otherwise
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Get the type of this user facet
     * 
     * @return the type of this user facet
     */
    public UserFacetType getType() {
        return type;
    }

    /**
     * Set the type of this user facet
     * 
     * @param type
     *            the type of user facet as an enum
     */
    public void setType(UserFacetType type) {
        this.type = type;
    }

    /**
     * Get the action performed on facet data
     * 
     * @return the action performed on the facet data
     */
    public UserFacetAction getAction() {
        return action;
    }

    /**
     * Set the action performed on the facet data.
     * 
     * @param action
     *            the action performed on the facet data
     */
    public void setAction(UserFacetAction action) {
        this.action = action;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "SearchFacetOptions [type=" + type + ", action=" + action
                + ", user=" + user + "]";
    }

    // Expect to parse string like
    // {!cm}[user name]
    // The character after '!' selects the type, the next one the action.
    private boolean parseUserFacet(String userData) {
        int start = userData.indexOf('{');
        int end = userData.indexOf('}');

        if ((start == -1) || (end == -1)) {
            return false;
        }

        // Lowercased, so the type and action letters are case-insensitive. The bracketed names
        // keep their case.
        String actionPart = userData.substring(start + 1, end).toLowerCase();

        start = actionPart.indexOf('!');
        if ((start == -1) || (actionPart.length() - 1 == start)) {
            return false;
        }

        switch (actionPart.charAt(start + 1)) {
        case 'c':
            setType(UserFacetType.CreatedBy);
            break;
        case 'l':
            setType(UserFacetType.LastModifiedBy);
            break;
        case 'o':
            setType(UserFacetType.NameOnObject);
            break;
        default:
            return false;
        }

        // Skips the '!' and the type letter, then trims spaces before the action letter.
        actionPart = actionPart.substring(start + 2).trim();
        if (actionPart.length() < 1) {
            return false;
        }

        switch (actionPart.charAt(0)) {
        case 'm':
            setAction(UserFacetAction.Me);
            break;
        case 'o':
            setAction(UserFacetAction.Others);
            break;
        default:
            return false;
        }

        // Brackets are searched in the whole input. An empty pair gives an empty user string,
        // which validate rejects.
        start = userData.indexOf('[');
        end = userData.indexOf(']');

        if ((start == -1) || (end == -1)) {
            return false;
        }

        String userPart = userData.substring(start + 1, end).trim();
        UserFacetAction facteAction = getAction();
        if ((facteAction == UserFacetAction.Me)
                || (facteAction == UserFacetAction.Others)) {
            String user = buildUserFacetStr(userPart, facteAction);
            setUser(user);
        } else {
            return false;
        }

        return validate();
    }

    /**
     * Builds a quoted OR list. Others with "alice, bob" gives "alice" OR "bob", quotes included.
     * Any exception returns null, which validate rejects.
     */
    private String buildUserFacetStr(String data, UserFacetAction MeOrOthers) {
        try {
            String[] users;
            // When "$;" is present, commas are not split at all, so "a,b$;c" yields "a,b" and "c".
            if (data.contains("$;")) {
                // the user:group facet, the separator without escape
                // character is "$;"
                users = data.split(usersGroupsDollarSeperatorToken);
            } else {
                // The ',' could be escaped character '\,'. Only split on
                // ',' when the leading char is not '\'
                users = data.split(usersGroupsCommaSeperatorToken);
            }

            StringBuilder sb = new StringBuilder();
            StringBuilder userBuf = new StringBuilder();

            // For "Me", more than one user yields an empty result.
            for (String user : users) {
                userBuf.setLength(0);
                if (sb.length() != 0) {
                    if (user.trim().length() != 0) {
                        sb.append(solrBooleanOperator_OR);
                    }

                    // Blank entries before the first name are skipped. The first entry after a
                    // non-empty one clears the text to empty, which validate then rejects.
                    if (UserFacetAction.Me == MeOrOthers) {
                        sb.setLength(0);
                        break;
                    }
                }

                user = user.trim();
                if (user.length() != 0) {
                    userBuf.append("\"");
                    userBuf.append(user);
                    userBuf.append("\"");

                    sb.append(userBuf);
                }
            }
            return sb.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    private boolean validate() {
        if ((user == null) || (user.length() == 0)) {
            return false;
        }

        return true;
    }
}
