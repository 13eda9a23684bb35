// Stand-in for the platform's field dependency: the behaviour a controlling field value gives a field.
package com.openpages.apps.common.fielddependency;

import java.io.Serializable;

public class FieldDependencyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String behavior;

    public String getBehavior() { return behavior; }

    public void setBehavior(String behavior) { this.behavior = behavior; }
}
