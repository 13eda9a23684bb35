// Stand-in for the platform's field dependency pair: a controlling value and a dependent value it allows.
package com.openpages.sdk.metadata.dependency;

import com.openpages.sdk.metadata.EnumValId;

import java.io.Serializable;

public class DependencyAssociation implements Serializable {

    private final EnumValId controllerValueId;
    private final EnumValId dependentValueId;

    public DependencyAssociation(EnumValId controllerValueId, EnumValId dependentValueId) {
        this.controllerValueId = controllerValueId;
        this.dependentValueId = dependentValueId;
    }

    public EnumValId getControllerValueId() {
        return controllerValueId;
    }

    public EnumValId getDependentValueId() {
        return dependentValueId;
    }
}
