/*
 * Exposes what an evaluation can read: the resource under evaluation by id, as a loaded object and
 * by type definition, plus the acting user, today's date, the operation name, named custom
 * attributes and a service factory. clearObjectsCache lets a caller drop cached objects so later
 * reads are not served from the cache.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IServiceFactory;

import java.time.LocalDate;

public interface IEvaluationContext {
    IServiceFactory getServiceFactory();

    /**
     * Entry point to evaluate context
     */
    public Id getResourceId();

    public IGRCObject getResource();

    public void clearObjectsCache();

    public ITypeDefinition getObjectType();

    /**
     * Returns any custom stored attribute placed on the context
     */
    public Object getAttribute(String name);

    public IUser getUser();

    public LocalDate getToday();

    public String getOperationName();
}
