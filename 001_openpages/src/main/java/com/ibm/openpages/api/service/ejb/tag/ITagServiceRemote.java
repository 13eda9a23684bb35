/*
 * Remote EJB view of ITagService that adds no operations.
 */
package com.ibm.openpages.api.service.ejb.tag;

public interface ITagServiceRemote extends ITagService {

}
