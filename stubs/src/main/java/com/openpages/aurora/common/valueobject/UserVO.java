// Stand-in for the platform's user value object: a user actor and its stored password.
package com.openpages.aurora.common.valueobject;

import com.openpages.aurora.common.objectid.ActorId;

public class UserVO extends ActorVO {

    private String password;

    public UserVO(ActorId actorId, String name) {
        super(actorId, name, USER);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
