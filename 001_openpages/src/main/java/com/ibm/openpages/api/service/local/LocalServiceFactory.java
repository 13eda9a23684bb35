/*
 * Builds and hands out the local API services, which all share one OpenPages session. The
 * constructor resolves that session from the caller's context. When the context has none, it logs
 * in through SessionFactory and stores the new session back into that context, then keeps its own
 * copy of the context. Each create method builds its service on the first call and returns the
 * same instance afterwards, passing the session and, for most services, this factory as well.
 * release logs the session out and drops every cached service; it also runs when the factory is
 * unbound from an HTTP session.
 */
package com.ibm.openpages.api.service.local;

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
import com.ibm.openpages.api.service.local.application.ApplicationServiceImpl;
import com.ibm.openpages.api.service.local.application.cognos.CognosReportRunner;
import com.ibm.openpages.api.service.local.audit.AuditServiceImpl;
import com.ibm.openpages.api.service.local.configuration.ConfigurationServiceImpl;
import com.ibm.openpages.api.service.local.metadata.MetaDataServiceImpl;
import com.ibm.openpages.api.service.local.process.ProcessServiceImpl;
import com.ibm.openpages.api.service.local.query.QueryServiceImpl;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireServiceImpl;
import com.ibm.openpages.api.service.local.resource.ResourceServiceImpl;
import com.ibm.openpages.api.service.local.rule.TBRuleServiceImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedulerServiceImpl;
import com.ibm.openpages.api.service.local.search.SearchEngineFacade;
import com.ibm.openpages.api.service.local.search.SearchServiceImpl;
import com.ibm.openpages.api.service.local.security.SecurityServiceImpl;
import com.ibm.openpages.api.service.local.solution.SolutionServiceImpl;
import com.ibm.openpages.api.service.local.tag.TagServiceImpl;
import com.ibm.openpages.api.service.local.theme.ThemeServiceImpl;
import com.ibm.openpages.api.service.local.workflow.WorkflowServiceImpl;
import com.ibm.openpages.service.search.SearchResultService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.registry.Registry;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class LocalServiceFactory implements IServiceFactory, HttpSessionBindingListener{
	
	/**
	 * Session passed to every service this factory builds; assigned only in init.
	 */
	private OpenpagesSession session;

	/**
	 * Each service field stays null until its create method is first called and is set back to
	 * null by release.
	 */
	private IMetaDataService metaDataService = null;

	private IResourceService resourceService = null;
	
	private IConfigurationService configurationService = null;

	private IQueryService queryService = null;

	private IApplicationService applicationService = null;

	private ISecurityService securityService = null;
	
	private IAuditService auditService = null;

	private IQuestionnaireService questionnaireService = null;

	private ISearchService searchService = null;
	
	private IProcessService processService = null;

	private IWorkflowService workflowService = null;

	private ITBRuleService ruleService = null;

	private ISchedulerService schedulerService = null;

	private ISolutionService solutionService = null;
	
	private IThemeService themeService = null;	
	
	private ITagService tagService = null;


	/**
	 * Copy of the caller's context, taken in init; changes the caller makes to its own context
	 * later are not seen through getContext.
	 */
	private Context context = null;
	
	/**
	 * A null context is rejected before init tries to read the session from it.
	 */
	public LocalServiceFactory(Context context) {
		if (null == context ) {
			throw new OpenPagesException("Context cannot be null.");
		}
		
		init( context);
	}

	/**
	 * Logs out first, then clears all sixteen cached services. If logout throws, the fields keep
	 * their services and an OpenPagesException without the original cause is thrown. The session
	 * field itself is not cleared, so a later create call builds a new service on the logged-out
	 * session.
	 */
	public void release(){
		try {
		         session.logout();
			 metaDataService = null;
			 resourceService = null;
			 configurationService = null;
			 queryService = null;
			 applicationService = null;
			 securityService = null;
			 auditService = null;
			 searchService = null;
			 schedulerService = null;
			 solutionService = null;
			 tagService = null;
			 questionnaireService = null;
			 processService = null;
			 workflowService = null;
			 ruleService = null;
			 themeService = null;
		} catch (OpenpagesSessionException ose) {
			throw new OpenPagesException("failed to release.");
		}
	}
	
	private void init(Context context) {
		// A session already placed in the context is reused as is, with no login.
		this.session = (OpenpagesSession)context.get(Context.SERVICE_SESSION);
		if (session == null) {
			// SessionFactory.create returns null when the context holds no user name, which this
			// method reports as invalid credentials.
			session = (OpenpagesSession)getSessionFactory().create(context);
			if (session == null) {
				throw new OpenPagesException("Invalid credentials.");
			}
			else {
				// stores the new session back into the caller's context for reuse
				context.put(Context.SERVICE_SESSION, session);
			}
		} 
		// The copy is taken after the new session has been put into the caller's context.
		this.context = new Context(context);

	}
	
	/**
	 * A new SessionFactory is built on each call; subclasses can override this to log in
	 * differently.
	 */
	protected SessionFactory getSessionFactory() {
		return new SessionFactory();
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Lazy pattern used by every create method: the first call builds the service and later calls
	 * return the same instance. The metadata and scheduler services receive only the session; the
	 * others also receive this factory.
	 */
	public IMetaDataService createMetaDataService() {
		if (metaDataService == null) {
			metaDataService = new MetaDataServiceImpl(session);
		}
		return metaDataService;
	}

	public IResourceService createResourceService() {
		if (resourceService == null) {
			resourceService = new ResourceServiceImpl(session, this);
		}
		return resourceService;
	}
	
	public IConfigurationService createConfigurationService() {
		if (configurationService == null) {
			configurationService = new ConfigurationServiceImpl(session, this);
		}
		return configurationService;
	}

	public IQueryService createQueryService() {
		if (queryService == null) {
			QueryServiceImpl qsi = new QueryServiceImpl(session, this);
			queryService = qsi;
		}
		return queryService;
	}

	public IApplicationService createApplicationService() {
		if (applicationService == null) {
			// The application service also gets a report runner built on the same session.
			applicationService = new ApplicationServiceImpl(session, this,new CognosReportRunner(session));
		}
		return applicationService;
	}

	public ISecurityService createSecurityService() {
		if (securityService == null) {
			securityService = new SecurityServiceImpl(session, this);
		}
		return securityService;
	}
	
	public IAuditService createAuditService() {
		if (auditService == null) {
			auditService = new AuditServiceImpl(session, this);
		}
		return auditService;
	}

        public IQuestionnaireService createQuestionnaireService() {
		if (questionnaireService == null) {
			questionnaireService = new QuestionnaireServiceImpl(session,this );
		}
		return questionnaireService;
	}

	/**
	 * Creates the search service on first use and returns it
	 */
	public ISearchService createSearchService() {

		// If building the facade or the result service throws, searchService stays null and the
		// next call tries again from the start.
		if (searchService == null) {
			SearchEngineFacade sef = createSearchEngineFacade();
					
			SearchResultService srs = null;
			try {
				 // Both checked exceptions this constructor can raise are wrapped in
				 // OpenPagesException with the cause kept.
				 srs = new SearchResultService(session,true);
			}
			catch (OpenpagesSessionException ose) {
				 throw new OpenPagesException("Failed to get SearchResultService",ose);
			}
			catch (OpenpagesServiceException oss) {
				throw new OpenPagesException("Failed to get SearchResultService",oss);
			}
			searchService = new SearchServiceImpl(session,this, sef ,srs );
		}
		return searchService;
	}
	
	private SearchEngineFacade createSearchEngineFacade() {
		// Settings are read from the registry each time the search service is first built, with
		// the second argument passed as the default; for example the connection and socket
		// timeouts default to 5000, the search timeout to 0 and retries to 3.
		String searchServerUrl = Registry.getStringValue("/OpenPages/Platform/Search/Request/Search Server URL",   "http://localhost:8983");
		// The query path is a format pattern whose %d and %s placeholders are not filled here but
		// handed on to the facade.
		String queryPath = Registry.getStringValue("/OpenPages/Platform/Search/Request/Query Path","/solr/db/select_openpages_%d?q=%s&q.op=AND&timeAllowed=%d&start=%d&rows=%d");
		int connectionTimeout = Registry.getIntValue("/OpenPages/Platform/Search/Connection Timeout", 5000);
		int readTimeout = Registry.getIntValue("/OpenPages/Platform/Search/Socket Timeout (search)", 5000);
		int timeAllowed = Registry.getIntValue( "/OpenPages/Platform/Search/Request/Search Timeout",			 0);
		int numberAllowedRetries = Registry.getIntValue( "/OpenPages/Platform/Search/Request Retry Attempts",		3);
		boolean allowCompression = Registry.getBooleanValue("/OpenPages/Platform/Search/Allow Compression", false);
		boolean followRedirects = Registry.getBooleanValue("/OpenPages/Platform/Search/Follow Redirects",true );
		String userName =Registry.getStringValue(  "/OpenPages/Platform/Search/Solr User ID", "OpenPagesAdministrator");
		// The password value is passed on as read, with no decoding in this method.
		String encryptedPassword =Registry.getStringValue(  "/OpenPages/Platform/Search/Solr Password", "***");
		
		// The constructor takes followRedirects before allowCompression, the reverse of the order
		// in which they are read above.
		SearchEngineFacade sef = new SearchEngineFacade(searchServerUrl,queryPath,connectionTimeout,readTimeout,timeAllowed,numberAllowedRetries,followRedirects,allowCompression,userName,encryptedPassword );
		return sef;
	}

	/**
	 * Creates the process service on first use and returns it
	 */
	public IProcessService createProcessService() {
		if (processService == null) {
			processService = new ProcessServiceImpl(session, this);
		}
		return processService;
	}

	/**
	 * Creates the workflow service on first use and returns it
	 */
	public IWorkflowService createWorkflowService() {
		if (workflowService == null) {
			workflowService = new WorkflowServiceImpl(session, this);
		}
		return workflowService;
	}

	/**
	 * Creates the rule service on first use and returns it
	 */
	public ITBRuleService createRuleService() {
		if (ruleService == null) {
			ruleService = new TBRuleServiceImpl(session, this);
		}
		return ruleService;
	}

	/**
	 * Creates the scheduler service on first use and returns it
	 */
	public ISchedulerService createSchedulerService() {
		if (schedulerService == null) {
			schedulerService = new SchedulerServiceImpl(session);
		}

		return schedulerService;
	}

	/**
	 * Creates the solution service on first use and returns it
	 */
	public ISolutionService createSolutionService() {
		if (solutionService == null) {
			solutionService = new SolutionServiceImpl(session, this);
		}

		return solutionService;
	}
	
	/**
	 * Creates the theme service on first use and returns it
	 */
	public IThemeService createThemeService() {
		if (themeService == null) {
			themeService = new ThemeServiceImpl(session, this);
		}

		return themeService;
	}
	
	/**
	 * Creates the tag service on first use and returns it
	 */
	public ITagService createTagService() {
		if (tagService == null) {
			tagService = new TagServiceImpl(session, this);
		}

		return tagService;
	}

	/**
	 * Nothing is needed when the factory is stored in an HTTP session.
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		
	}

	/**
	 * Removing the factory from the HTTP session, including when that session ends, logs out the
	 * OpenPages session; a failed logout surfaces as an exception from this listener.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		  release();
	}

}
