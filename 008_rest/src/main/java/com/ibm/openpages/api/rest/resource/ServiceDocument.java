package com.ibm.openpages.api.rest.resource;

import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.wink.common.model.wadl.WADLGenerator;

import com.ibm.openpages.api.rest.resource.utils.ResourceConstants;

/**
 * Generates the service document described in WADL
 * 
 */
@Path("")
public class ServiceDocument
{
    /**
     * Injected by the JAX-RS runtime. Its registered classes are the input for WADL generation.
     */
    @Context
    Application application;

    /**
     * @return the Application WADL for the service
     */
    private org.apache.wink.common.model.wadl.Application serviceDocument(UriInfo uriInfo)
    {
        // The WADL is regenerated on every request, using the request's absolute path as the base.
        WADLGenerator generator = new WADLGenerator();
        org.apache.wink.common.model.wadl.Application wadlAppDoc =
            generator.generate(uriInfo.getAbsolutePath().getPath(), application.getClasses());

        return wadlAppDoc;
    }

    /**
     * @param uriInfo
     *            The UriInfo of the HTTP request triggering the service document to be generated
     * @return the Application WADL for the service
     */
    @GET
    @Produces( {ResourceConstants.WADL_MEDIATYPE, MediaType.APPLICATION_JSON})
    public org.apache.wink.common.model.wadl.Application getServiceDocument(@Context UriInfo uriInfo)
    {

        return serviceDocument(uriInfo);
    }
    /**
     * An OPTIONS request on the root path returns the same WADL document as GET.
     */
    @OPTIONS
    @Produces( {ResourceConstants.WADL_MEDIATYPE, MediaType.APPLICATION_JSON})
    public org.apache.wink.common.model.wadl.Application serviceOptions(@Context UriInfo uriInfo)
    {
        return serviceDocument(uriInfo);
    }
}
