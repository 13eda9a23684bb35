package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.workflow.IWFProcess;

import java.util.Iterator;

/**
 * This is a wrapper api around a set of GRC objects so
 * that it can be processed consistently
 */
public interface IResourcesResult {
    /**
     * For count-only results this may be nonzero while the iterator returns no objects.
     */
    int getTotalResultCount();

    Iterator<IWFResource> iterator();

    IResourcesResult cloneFresh() throws Exception;

    public interface IWFResource {
        IGRCObject getGRCObject();

        Id getResourceId();

        IWFProcess getProcess();

        Id getProcessId();
    }
}
