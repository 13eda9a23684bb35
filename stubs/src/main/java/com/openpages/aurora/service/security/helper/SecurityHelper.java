// Stand-in for the platform's SecurityHelper: signs users in and out (access tokens) and answers permission checks against the user store.
package com.openpages.aurora.service.security.helper;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.valueobject.UserVO;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityServiceException;
import com.openpages.sdk.OpenpagesLoginException;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.SecurityStore;
import com.openpages.sdk.security.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SecurityHelper {

    /** Tokens that were signed out (a token is signed in from its making until then). */
    private static final Set<AuroraAccessToken> signedOut =
        Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<AuroraAccessToken, Boolean>()));

    private final AuroraAccessToken token;

    public SecurityHelper(AuroraAccessToken token, int context) {
        this.token = token;
    }

    /** Whether the user holds the permission ("READ", "WRITE", "DELETE", "ADMIN", or an application permission such as "All/Files/Lock"). */
    public static boolean hasPermission(String userName, String permission) {
        return SecurityStore.hasPermission(userName, permission);
    }

    /** A token for the user if the name and password are right and the user may sign in. */
    public static AuroraAccessToken login(String userName, String password) throws OpenpagesLoginException {
        User user = SecurityStore.login(userName, password);
        return new AuroraAccessToken(user.getName(), new ActorId(user.getActorId().getId()), user.getLocaleId());
    }

    public static boolean isSignedIn(AuroraAccessToken token) {
        return !signedOut.contains(token);
    }

    public static void logoutToken(AuroraAccessToken token) {
        signedOut.add(token);
    }

    /** While set, the user's permission checks all pass (see AuroraAccessToken.setSAMBypass). */
    public static void setBypass(String userName, boolean bypass) {
        SecurityStore.setBypass(userName, bypass);
    }

    public void logout(AuroraAccessToken token) throws SecurityServiceException {
        logoutToken(token);
    }

    /** The users of the store (hidden ones if asked), each with its stored password. */
    public List<UserVO> enumerateActors(ActorOptions options) {
        List<UserVO> users = new ArrayList<UserVO>();
        for (Actor actor : SecurityStore.list(Actor.USER, false)) {
            if (!actor.getIsHidden().booleanValue() || options.isIncludeHiddenUsers()) {
                UserVO user = new UserVO(new ActorId(actor.getActorId().getId()), actor.getName());
                user.setIsEnabled(actor.getIsEnabled().booleanValue());
                user.setPassword(SecurityStore.getPassword(actor.getActorId()));
                users.add(user);
            }
        }
        return users;
    }

    /** Stores the user's password as given (its stored, encrypted form). */
    public void updateActor(AuroraAccessToken token, UserVO user, boolean notify) {
        SecurityStore.setPassword(new com.openpages.sdk.security.ActorId(user.getActorId().getId()), user.getPassword());
    }
}
