package com.ibm.openpages.api.service;

import com.ibm.openpages.api.Context;

/**
 * <p>The entry point for obtaining one of the <code>Service</code> interfaces.
 *
 */
public interface IServiceFactory {

    /**
     * Gets the <code>Context</code> for this instance.
     * @return the <code>Context</code>.
     */
    public Context getContext();
    
    /**
     * Creates an instance of an <code>IMetaDataService</code>.
     *@return a IMetaDataService instance.
     */
    public IMetaDataService createMetaDataService();

    /**
     * Creates an instance of an <code>IResourceService</code>.
     * @return a IResourceService instance.
     */
    public IResourceService createResourceService();

    /**
     * Creates an instance of an <code>IConfigurationService</code>.
     * @return a IConfigurationService instance.
     */
    public IConfigurationService createConfigurationService();

    /**
     * Creates an instance of an <code>IQueryService</code>.
     * @return a IQueryService instance.
     */
    public IQueryService createQueryService();

    /**
     * Creates an instance of an <code>IApplicationService</code>.
     * @return a IApplicationService instance.
     */
    public IApplicationService createApplicationService();

    /**
     * Creates an instance of an <code>ISecurityService</code>.
     * @return an ISecurityService instance.
     */
    public ISecurityService createSecurityService();

    /**
     * Creates an instance of an <code>IAuditService</code>.
     * @return a IAuditService instance.
     */
    public IAuditService createAuditService();

    /**
     * Creates an instance of an <code>IQuestionnaireService</code>.
     * @return a IQuestionnaireService instance.
     */
    public IQuestionnaireService createQuestionnaireService();

    /**
     * Creates an instance of an <code>ISearchService</code>.
     * @return a ISearchService instance.
     */
    public ISearchService createSearchService();
    
    /**
     * Creates an instance of an <code>IProcessService</code>.
     * @return a IProcessService instance.
     */
    public IProcessService createProcessService();
    
    /**
     * Release the ServiceFactory
     */
    public void release();
    
    /**
     * Creates an instance of an <code>IWorkflowService</code>.
     * @return a IWorkflowService instance.
     */
    public IWorkflowService createWorkflowService();

    /**
     * Creates an instance of an <code>ITBRuleService</code>.
     * @return a ITBRuleService instance.
     */
    public ITBRuleService createRuleService();

    /**
     * Creates an instance of an <code>ISchedulerService</code>.
     * @return a ISchedulerService instance.
     */
    public ISchedulerService createSchedulerService();
    
    /**
     * Creates an instance of an <code>ISolutionService</code>.
     * @return a ISolutionService instance.
     */
    public ISolutionService createSolutionService();

    /**
     * Creates an instance of an <code>IThemeService</code>.
     * @return a IThemeService instance.
     */
    public IThemeService createThemeService();

    /**
     * Creates an instance of an <code>ITagService</code>.
     * @return a ITagService instance.
     */
    public ITagService createTagService();
       
}
