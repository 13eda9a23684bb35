/*
 * Local EJB view of ITagService that adds no operations.
 */
package com.ibm.openpages.api.service.ejb.tag;

public interface ITagServiceLocal extends ITagService {

}
