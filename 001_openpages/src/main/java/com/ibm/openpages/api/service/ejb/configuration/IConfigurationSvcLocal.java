/*
 * Local EJB business interface exposing IConfigurationSvc to in-container callers.
 */
package com.ibm.openpages.api.service.ejb.configuration;

import javax.ejb.Local;

@Local
public interface IConfigurationSvcLocal extends IConfigurationSvc {
}
