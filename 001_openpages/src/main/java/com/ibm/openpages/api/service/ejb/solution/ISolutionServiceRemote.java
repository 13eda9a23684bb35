/*
 * Remote EJB view of ISolutionEJBService, adding no methods.
 */
package com.ibm.openpages.api.service.ejb.solution;

import javax.ejb.Remote;

@Remote
public interface ISolutionServiceRemote extends ISolutionEJBService{

}
