/*
 * Resolves an app id to its filter, or null when none applies.
 */
package com.ibm.openpages.components.apps;

public interface IAppFilterFactory {

    public IAppFilter getAppFilter(String appId);
}
