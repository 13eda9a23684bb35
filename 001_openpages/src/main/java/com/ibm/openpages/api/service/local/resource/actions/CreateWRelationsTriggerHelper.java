/*
 * Runs the pre- and post-create triggers for a resource created with relations. It presents the
 * operation as IRepositoryServiceHandler's createResourceWithRelations, so trigger processing can
 * match it by signature. preProcess runs before the create and postProcess after it, with the same
 * TriggerContext. Both pass the same argument array: resource, content stream, additional parents,
 * children and null options. The List overloads convert API Ids to ResourceId arrays and delegate
 * to the array overloads; errors other than OpenpagesException surface as TriggerException.
 */
package com.ibm.openpages.api.service.local.resource.actions;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.trigger.GRCTriggerManager;
import com.ibm.openpages.api.trigger.events.TriggerEventType;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.repository.IRepositoryServiceHandler;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceModificationOptions;
import com.openpages.sdk.trigger.TriggerContext;
import com.openpages.sdk.trigger.TriggerException;
import com.openpages.sdk.trigger.TriggerUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CreateWRelationsTriggerHelper
{

	/**
	 * The reflected Method only identifies the operation and supplies its signature string;
	 * nothing here invokes it.
	 */
	public static final Method PSEUDO_TRIGGER_METHOD;

	static
	{
		Method triggerMethod = null;
		try
		{
			// The parameter types must match in order; otherwise getMethod fails and the field
			// ends up null.
			triggerMethod = IRepositoryServiceHandler.class.getMethod( "createResourceWithRelations", Resource.class,
					InputStream.class, ResourceId[].class, ResourceId[].class, ResourceModificationOptions.class );
		}
		catch ( NoSuchMethodException e )
		{
		}
		PSEUDO_TRIGGER_METHOD = triggerMethod;
	}

	protected final OpenpagesSession _session;

	/**
	 * Holds the resource as passed in before creation; both trigger phases pass this object as the
	 * first argument.
	 */
	protected Resource _object = null;		

	public CreateWRelationsTriggerHelper( final OpenpagesSession session,
			final Resource object )
	{
		_session = session;
		_object = object;
	}

	public void preProcess( final TriggerContext triggerContext, final InputStream contentStream, final List<Id> additionalParents,
							final List<Id> children ) throws OpenpagesException
	{
		// stream() is called on both lists, so they must not be null; empty lists give empty
		// arrays.
		ResourceId[] resP = additionalParents.stream().map( id -> (ResourceId) Helper.convert( ResourceId.class, id ) ).collect( Collectors.toList() ).toArray( new ResourceId[0] );
		ResourceId[] resC = children.stream().map( id -> (ResourceId) Helper.convert( ResourceId.class, id ) ).collect( Collectors.toList() ).toArray( new ResourceId[0] );
		preProcess( triggerContext, contentStream, resP, resC );
	}

	private void throwTriggerError( final Exception e ) throws TriggerException
	{
		// The original exception's message becomes the single message parameter, and the exception
		// is kept as the cause.
		ErrorMessage message = ErrorMessageCache.getMessage( GRCTriggerManager.TRIGGER_ERROR_CODE );
		List<Object> errorParams = new ArrayList<>();
		errorParams.add( e.getMessage() );
		throw new TriggerException( message, errorParams, e );
	}

	public void preProcess( final TriggerContext triggerContext, final InputStream contentStream, final ResourceId[] additionalParents,
							final ResourceId[] children ) throws OpenpagesException
	{
		try
		{
			triggerContext.setMethod( PSEUDO_TRIGGER_METHOD );
			// The key combines event name, parent folder id and name, since no resource id exists
			// before creation; postProcess keys by the new resource id instead.
			triggerContext.addContextAttribute( TriggerEventType.CREATE_OBJECT_W_RELATIONS.getName() + "." + _object.getParentFolderId() + "." + _object.getName(), Boolean.TRUE );
			// The fifth element stands for the ResourceModificationOptions parameter and is passed
			// as null.
			TriggerUtil.processPreTrigger( _session, new Object[] { _object, contentStream, additionalParents, children, null }, PSEUDO_TRIGGER_METHOD.toGenericString(), triggerContext );
		}
		catch ( OpenpagesException oe )
		{
			// don't re-wrap this one
			throw oe;
		}
		catch ( InvocationTargetException te )
		{
			// A runtime exception thrown inside a trigger is rethrown as is; a checked one is
			// wrapped in a TriggerException.
			final Throwable targetException = te.getTargetException();
			if ( targetException instanceof RuntimeException )
				throw (RuntimeException) targetException;
			else
				throwTriggerError( te );			
		}
		catch ( Exception ex )
		{
			throwTriggerError( ex );
		}
	}
	
	public Resource postProcess( final TriggerContext triggerContext, final Resource processedObj, final InputStream contentStream, final List<Id> additionalParents,
								 final List<Id> children ) throws OpenpagesException
	{
		ResourceId[] resP = additionalParents.stream().map( id -> (ResourceId) Helper.convert( ResourceId.class, id ) ).collect( Collectors.toList() ).toArray( new ResourceId[0] );
		ResourceId[] resC = children.stream().map( id -> (ResourceId) Helper.convert( ResourceId.class, id ) ).collect( Collectors.toList() ).toArray( new ResourceId[0] );
		return postProcess( triggerContext, processedObj, contentStream, resP, resC );
	}

	public Resource postProcess( final TriggerContext triggerContext, final Resource processedObj, final InputStream contentStream, final ResourceId[] additionalParents,
			final ResourceId[] children ) throws OpenpagesException
	{
		try
		{
			// The created object is registered as the returned object before post triggers run.
			triggerContext.addReturnedObject( processedObj );
			final String apiSignature = PSEUDO_TRIGGER_METHOD.toGenericString();
			triggerContext.addContextAttribute( TriggerEventType.CREATE_OBJECT_W_RELATIONS.getName() + "." + processedObj.getResourceId(), Boolean.TRUE );
			final Object ret = TriggerUtil.processPostTrigger( _session, new Object[] { _object, contentStream, additionalParents, children, null }, apiSignature, processedObj,
					triggerContext );

			// A trigger's result replaces the created object only when it is a Resource with the
			// same resource id; otherwise, including a null result, the created object is
			// returned.
			return ( ret != null && ( ret instanceof Resource ) && processedObj.getResourceId().equals( ( (Resource) ret ).getResourceId() ) ) ? (Resource) ret : processedObj;
		}
		catch ( OpenpagesException oe )
		{
			// don't re-wrap this one
			throw oe;
		}
		catch ( Exception ex )
		{
			// Same wrapping as throwTriggerError: the message becomes the only parameter, and the
			// exception is kept as the cause.
			ErrorMessage message = ErrorMessageCache.getMessage( GRCTriggerManager.TRIGGER_ERROR_CODE );
			List<Object> errorParams = new ArrayList<>();
			errorParams.add( ex.getMessage() );
			throw new TriggerException( message, errorParams, ex );
		}
	}

}
