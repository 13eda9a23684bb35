/*
 * Local EJB view of ISolutionEJBService, adding no methods.
 */
package com.ibm.openpages.api.service.ejb.solution;

import javax.ejb.Local;

@Local
public interface ISolutionServiceLocal extends ISolutionEJBService{

}
