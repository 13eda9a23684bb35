/*
 * Maps an app id to its IAppFilter. Only the loss event id is recognised, and every other id gets
 * null.
 */
package com.ibm.openpages.components.apps;

import org.springframework.beans.factory.annotation.Autowired;

public class AppFilterFactory implements IAppFilterFactory {

    IAppFilter lossEventAppFilter;

    @Autowired
    public void setLossEventAppFilter(IAppFilter lossEventAppFilter) {
        this.lossEventAppFilter = lossEventAppFilter;
    }

    @Override
    public IAppFilter getAppFilter(String appId) {
        // appId must be non-null, since equals is called on it.
        if (appId.equals(AppConstants.LOSS_EVENT_APP)) {
            return lossEventAppFilter;
        }
        return null;
    }
}
