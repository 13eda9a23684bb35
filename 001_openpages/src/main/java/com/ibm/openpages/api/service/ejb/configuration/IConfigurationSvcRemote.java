/*
 * Remote EJB business interface exposing IConfigurationSvc to remote callers.
 */
package com.ibm.openpages.api.service.ejb.configuration;

import javax.ejb.Remote;

@Remote
public interface IConfigurationSvcRemote extends IConfigurationSvc {
}
