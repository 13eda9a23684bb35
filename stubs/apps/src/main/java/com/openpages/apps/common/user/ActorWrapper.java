// Stand-in for the platform web layer's wrapper of a user or group in a list.
package com.openpages.apps.common.user;

import com.openpages.sdk.security.Actor;

public class ActorWrapper {

    private final Actor actor;

    public ActorWrapper(Actor actor) { this.actor = actor; }

    public Actor getActor() { return actor; }
}
