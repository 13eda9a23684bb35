// Stand-in for the platform's ResourceUpdateOptions: whether an update also renames the resource.
package com.openpages.sdk.repository;

public class ResourceUpdateOptions extends ResourceModificationOptions {

    private boolean updateResourceName = true;

    public boolean getUpdateResouceName() {
        return updateResourceName;
    }

    public void setUpdateResouceName(boolean updateResourceName) {
        this.updateResourceName = updateResourceName;
    }
}
