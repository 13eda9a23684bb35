// Stand-in for the platform web layer's display names of users: fills the name format's %FN; %MN; %LN; %NM; %EM; tokens with the user's fields.
package com.openpages.apps.common.util;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.User;
import javax.servlet.http.HttpServletRequest;

public class DisplayNameGenerator {

    /** The name format application string. */
    static final String FORMAT_KEY = "com.display.name.format";

    /** A user's name in the format ("%FN; %LN; (%NM;)"); a group, or a user without first and last name, by its name. */
    public static String generateDisplayName(Actor actor, String format, HttpServletRequest request) {
        if (!(actor instanceof User) || format == null) {
            return actor.getName();
        }
        User user = (User) actor;
        if (!StringUtil.isGood(user.getFirstName()) && !StringUtil.isGood(user.getLastName())) {
            return user.getName();
        }
        String name = format.replace("%FN;", text(user.getFirstName())).replace("%MN;", text(user.getMiddleName()))
                .replace("%LN;", text(user.getLastName())).replace("%NM;", text(user.getName()))
                .replace("%EM;", text(user.getEmailAddress()));
        return name.replaceAll("\\s+", " ").trim();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The display name of the user or group a field names; the name itself when there is no such user or group. */
    public static String generateDisplayNameFromFieldValue(String userName, HttpServletRequest request) {
        if (!StringUtil.isGood(userName)) {
            return userName;
        }
        try {
            Actor actor = HttpContext.getSecurityService(request).getActor(userName);
            return generateDisplayName(actor, I18NClient.getApplicationText(FORMAT_KEY, request), request);
        }
        catch (ActorNotFoundException e) {
            return userName;
        }
    }
}
