/*
 * Registers the JAX-RS parts of the REST API with the runtime: getClasses names the resource
 * classes and the exception mappers, and getSingletons supplies one ready-made GRCProvider
 * instance. The runtime routes requests to the resources, and when a resource method throws, it
 * looks for a mapper whose exception type matches and uses that mapper's response. Each mapper in
 * the exception package reads only the exception it is given and builds a response, so the mappers
 * share no state.
 */
package com.ibm.openpages.api.rest;

import com.ibm.openpages.api.rest.exception.AccessDeniedExceptionMapper;
import com.ibm.openpages.api.rest.exception.IllegalArgumentExceptionMapper;
import com.ibm.openpages.api.rest.exception.InvalidArgumentExceptionMapper;
import com.ibm.openpages.api.rest.exception.JavaSecurityExceptionMapper;
import com.ibm.openpages.api.rest.exception.NotSupportedExceptionMapper;
import com.ibm.openpages.api.rest.exception.ObjectAlreadyExistsExceptionMapper;
import com.ibm.openpages.api.rest.exception.ObjectNotFoundExceptionMapper;
import com.ibm.openpages.api.rest.exception.OpenPagesExceptionMapper;
import com.ibm.openpages.api.rest.exception.ParseExceptionMapper;
import com.ibm.openpages.api.rest.exception.SearchExceptionMapper;
import com.ibm.openpages.api.rest.provider.GRCProvider;
import com.ibm.openpages.api.rest.resource.ConfigurationResource;
import com.ibm.openpages.api.rest.resource.ContentsJsonResource;
import com.ibm.openpages.api.rest.resource.EnvironmentMigrationResource;
import com.ibm.openpages.api.rest.resource.FoldersJsonResource;
import com.ibm.openpages.api.rest.resource.ObjectManagerResource;
import com.ibm.openpages.api.rest.resource.ProcessesResource;
import com.ibm.openpages.api.rest.resource.QueryJsonResource;
import com.ibm.openpages.api.rest.resource.SearchResource;
import com.ibm.openpages.api.rest.resource.ServiceDocument;
import com.ibm.openpages.api.rest.resource.TypesJsonResource;
import com.ibm.openpages.api.rest.security.GroupResource;
import com.ibm.openpages.api.rest.security.PermissionResource;
import com.ibm.openpages.api.rest.security.RoleResource;
import com.ibm.openpages.api.rest.security.UserResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class RestApplication extends Application {
	
	/**
     * Get the set of REST API classes.
     *
     * @return The non-empty set of REST API entities
     */
	@Override
    public Set<Class<?>> getClasses() {

        // A HashSet keeps no order, so the grouping comments below are only for readers, and
        // adding a class that is already present changes nothing.
        final Set<Class<?>> classes = new HashSet<Class<?>>();
        
        // Metadata
        classes.add(TypesJsonResource.class);
        
        // Contents
        classes.add(ContentsJsonResource.class);
        
        // Folders
        classes.add(FoldersJsonResource.class);
        
        // Query
        classes.add(QueryJsonResource.class);
        
        classes.add(ServiceDocument.class);
        
        // Security
        classes.add(GroupResource.class);
        classes.add(UserResource.class); 
        classes.add(PermissionResource.class); 
        classes.add(RoleResource.class); 

        // Configuration
        classes.add(ConfigurationResource.class); 
        
        // ObjectManager
        classes.add(ObjectManagerResource.class);

        // Search
        classes.add(SearchResource.class); 
        
        // Environment Migration
        classes.add(EnvironmentMigrationResource.class);
        
        // Processes
        classes.add(ProcessesResource.class);
        
        // Exception mappers
        classes.add(AccessDeniedExceptionMapper.class);
        // InvalidArgumentException, IllegalArgumentException and ParseException all become 400 Bad
        // Request, so a client can only tell them apart by the body text.
        classes.add(InvalidArgumentExceptionMapper.class);
        classes.add(IllegalArgumentExceptionMapper.class);
        classes.add(NotSupportedExceptionMapper.class);
        classes.add(ObjectAlreadyExistsExceptionMapper.class);
        classes.add(ObjectNotFoundExceptionMapper.class);
        classes.add(SearchExceptionMapper.class);
        // If one of the mapped exception types extends another, JAX-RS uses the mapper for the
        // closest supertype, so OpenPagesExceptionMapper only answers exceptions that no more
        // specific mapper here covers.
        classes.add(OpenPagesExceptionMapper.class);
        classes.add(ParseExceptionMapper.class);
        // This catches java.lang.SecurityException and answers 401, while the API's own
        // AccessDeniedException goes to a separate mapper and answers 403.
        classes.add(JavaSecurityExceptionMapper.class);

        // A new set is built on every call and always holds the same entries, so callers get a
        // non-empty set.
        return classes;
    }

	/**
	 * The runtime uses the instances returned here as they are instead of creating its own, so the
	 * GRCProvider's state is shared by every request it serves; each call builds a new provider.
	 */
	public Set<Object> getSingletons() {
        final Set<Object> singletons = new HashSet<Object>();
        
        // Single providers
        final GRCProvider grcProvider = new GRCProvider();
        singletons.add(grcProvider);

        return singletons;
    }

}
