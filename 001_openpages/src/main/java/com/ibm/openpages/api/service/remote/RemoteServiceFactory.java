/*
 * Creates service objects for a server, using a session and connection settings from a Context.
 * The constructor copies the context and ensures a session exists, taking the one in the context's
 * session entry or creating one with SessionFactory and storing it back into the caller's context.
 * Metadata and query services are built on first request and cached, so later calls return the
 * same object; the first reads host, protocol, port, user name and password from the stored copy,
 * the second gets the session, that copy and this factory. Every other service method, and
 * release, throws UnsupportedOperationException.
 */
package com.ibm.openpages.api.service.remote;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.IAuditService;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IProcessService;
import com.ibm.openpages.api.service.IQueryService;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ISchedulerService;
import com.ibm.openpages.api.service.ISearchService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ISolutionService;
import com.ibm.openpages.api.service.ITBRuleService;
import com.ibm.openpages.api.service.ITagService;
import com.ibm.openpages.api.service.IThemeService;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.local.SessionFactory;
import com.ibm.openpages.api.service.remote.metadata.DataAccess;
import com.ibm.openpages.api.service.remote.metadata.MetaDataServiceImpl;
import com.ibm.openpages.api.service.remote.query.QueryServiceImpl;
import com.openpages.sdk.OpenpagesSession;

/**
 * {@link IServiceFactory} implementation for the remote/portable service implementation.
 * 
 */
public class RemoteServiceFactory implements IServiceFactory
{
	/**
	 * Set once by init and passed to the query service; the metadata service does not use it and
	 * connects with the credentials in the context instead.
	 */
	private OpenpagesSession session;
	private Context context;
	/**
	 * Null until the first createMetaDataService call and then reused for the life of this
	 * factory; queryService follows the same pattern.
	 */
	private IMetaDataService metaDataService = null;
	private IQueryService queryService = null;

	/**
	 * constructor.
	 * @param context Context
	 */
	public RemoteServiceFactory(Context context)
	{
		// A null context is rejected before any copy is made or any session is looked up.
		if( context == null )
		{
			throw new OpenPagesException("Context cannot be null.");
		}
		else {
		// keep a shallow copy (names and values only) of the given context
		this.context = new Context(context);
		// init receives the caller's context, not this.context, so a session created there is
		// written into the caller's object; the copy stored on the line above was taken before
		// that write.
		this.init(context);
		}
	}

	private void init(Context context)
	{
		// The value is cast directly, so an entry of another type fails here with a
		// ClassCastException rather than falling back to creating a session.
		session = (OpenpagesSession) context.get(Context.SERVICE_SESSION);

		if (session == null)
		{
			// Reached only when the context holds no session; the session factory comes from
			// getSessionFactory, so overriding that method changes how the session is made.
			session = (OpenpagesSession) getSessionFactory().create(context);
			if (session == null)
			{
				// A null result from the session factory is reported as invalid credentials, which
				// stops construction.
				throw new OpenPagesException("Invalid credentials."); //$NON-NLS-1$
			}
			else
			{
				// Storing the session in the context lets later factories built from the same
				// context reuse it instead of creating another.
				context.put(Context.SERVICE_SESSION, session);
			}
		}
	}
	
	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers; each call returns a fresh SessionFactory.
	 */
	protected SessionFactory getSessionFactory()
	{
		return new SessionFactory();
	}
	
    /**
     * {@inheritDoc}
     * @see com.ibm.openpages.api.service.IServiceFactory#getContext()
     */
	public Context getContext()
	{
		// Returns the copy made in the constructor, not the object that was passed in.
		return this.context;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createMetaDataService()
	 */
	public IMetaDataService createMetaDataService()
	{
		if( metaDataService == null ) 
		{
			// Each setting is cast to String. Because MetaDataServiceImpl loads all types in its
			// constructor, the first call to this method makes the remote request and can fail
			// with OpenPagesException.
			DataAccess dataAccess = new DataAccess((String) context.get(Context.SERVICE_HOST_NAME),
					(String) context.get(Context.SERVICE_PROTOCOL),
					(String) context.get(Context.SERVICE_PORT),
					(String) context.get(Context.SERVICE_USER_NAME),
					(String) context.get(Context.SERVICE_USER_PASSWORD)
					);
			metaDataService = new MetaDataServiceImpl(dataAccess);
		}
		return metaDataService;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createResourceService()
	 */
	public IResourceService createResourceService()
	{
		// Like most service methods here, this throws immediately; only getContext,
		// createMetaDataService and createQueryService return values.
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createConfigurationService()
	 */
	public IConfigurationService createConfigurationService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createQueryService()
	 */
	public IQueryService createQueryService()
	{
		if( queryService == null ) 
		{
			// Unlike the metadata service, the query service is given the session obtained in init
			// rather than separate connection settings.
			QueryServiceImpl queryServiceImpl = new QueryServiceImpl(this.session, this.context, this);
			queryService = queryServiceImpl;
		}
		return queryService;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createApplicationService()
	 */
	public IApplicationService createApplicationService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createSecurityService()
	 */
	public ISecurityService createSecurityService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createAuditService()
	 */
	public IAuditService createAuditService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createQuestionnaireService()
	 */
	public IQuestionnaireService createQuestionnaireService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createSearchService()
	 */
	public ISearchService createSearchService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createProcessService()
	 */
	public IProcessService createProcessService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#release()
	 */
	public void release()
	{
		// release throws as well, so it cannot be used to drop the cached services or the session
		// held here.
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createWorkflowService()
	 */
	public IWorkflowService createWorkflowService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createRuleService()
	 */
	public ITBRuleService createRuleService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createSchedulerService()
	 */
	public ISchedulerService createSchedulerService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createSolutionService()
	 */
	public ISolutionService createSolutionService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createThemeService()
	 */
	public IThemeService createThemeService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IServiceFactory#createTagService()
	 */
	public ITagService createTagService()
	{
		throw new UnsupportedOperationException("Not implemented yet"); //$NON-NLS-1$
	}
}
