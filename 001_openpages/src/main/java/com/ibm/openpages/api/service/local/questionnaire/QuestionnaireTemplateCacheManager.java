package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.ISection;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.application.ApplicationUtils;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.rls.FLSRule;
import com.openpages.sdk.admin.rls.RLSContentTypeRules;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.LabelNotFoundException;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.ResourceSet;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetNotFoundException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * <p>
 * Implements the singleton template cache manager that has the responsibility to load and cache
 * the questionnaire templates.
 * </p>
 */
public class QuestionnaireTemplateCacheManager implements
QuestionnaireConstants
{
    /**
     * Created lazily by getInstance under the class lock. Every caller shares this one instance
     * and its template map.
     */
    private static QuestionnaireTemplateCacheManager _instance;
    private static Log logger = LoggerFactory.getLogger();

    /**
     * Gets the singleton instance of the questionnaire cache manager.
     */
    public static synchronized QuestionnaireTemplateCacheManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new QuestionnaireTemplateCacheManager();
        }
        return _instance;
    }

    // Questionnaire templates
    private Map<Id, QuestionnaireImpl> _templates = new Hashtable<Id, QuestionnaireImpl>();

    /**
     * Loads the questionnaire template from the persistence.
     *
     * @param qTemplateGRCObjectId The questionnaire template GRC object ID.
     * @param serviceFactory A service factory instance.
     * @param session A session instance.
     * @return The newly loaded questionnaire.
     *
     * @throws OpenPagesException
     */
    private QuestionnaireImpl loadFromPersistence(Id qTemplateGRCObjectId,
                                                  IServiceFactory serviceFactory,
                                                  OpenpagesSession session)
    {
        // Always reads the template from the repository and replaces any cached entry for the same
        // ID with the fresh one.
        IResourceService rs = serviceFactory.createResourceService();
        // the children are loaded for the current reporting period
        IReportingPeriod currPeriodId = serviceFactory.createConfigurationService().getCurrentReportingPeriod();
        // Children are filtered to the current reporting period. The cached copy therefore
        // reflects only that period.
        GRCObjectFilter childFilter = new GRCObjectFilter(currPeriodId);
        childFilter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.CHILD);
        IGRCObject grcTemplate = rs.getGRCObject(qTemplateGRCObjectId, childFilter);
        QuestionnaireImpl q = new QuestionnaireImpl(grcTemplate, serviceFactory, session);
        // put stores a separate instance, so the object returned here is not the same object held
        // in the cache.
        put(q);
        return q;
    }

    /**
     * Loads a questionnaire template either from the underlying persistence or
     * from the cache manager instance. The cached template is used only when no
     * FLS rule is enabled on the template object types and the cached template
     * hierarchy still matches the persisted one.
     *
     * @param qTemplateId The ID of the root template.
     * @param serviceFactory This service is used to create the resource service
     * to be able to reach the GRC objects Facade.
     * @param session A session instance.
     * @return The an instance of the questionnaire object with the matching input ID.
     *
     * @throws OpenPagesException
     */
    public QuestionnaireImpl load(Id qTemplateId,
                                  IServiceFactory serviceFactory,
                                  OpenpagesSession session)
    {
        // Hashtable makes single get and put calls synchronized, but this lookup and the later
        // reload are not atomic. Two threads may both reload, and the last put wins.
        QuestionnaireImpl q = _templates.get(qTemplateId);
        IMetaDataService ms = serviceFactory.createMetaDataService();
        try
        {
            // The cache is skipped whenever any template type has an enabled FLS rule, or the rule
            // lookup fails with a service error. In that case the template is reloaded for this
            // session.
            if (q != null && !hasFLSRules(session.getAdminService(), session.getMetaDataService()))
            {
                // Make sure the template hierarchy has not changed by going through each
                // template object and comparing the version, number of section and number
                // of questions.
                ITypeDefinition qrtType = ms.getType(OBJECT_QUESTIONNAIRE_TEMPLATE);
                ITypeDefinition stType = ms.getType(OBJECT_SECTION_TEMPLATE);
                ITypeDefinition sstType = ms.getType(OBJECT_SUBSECTION_TEMPLATE);
                ITypeDefinition qtType = ms.getType(OBJECT_QUESTION_TEMPLATE);
                // Only the structure and version IDs are needed for the staleness check, so custom
                // properties are left out. The ACL check is on.
                ResourceNode nodes =
                    QuestionnaireTemplateCacheManager.findTree(session,
                                                               qTemplateId,
                                                               Arrays.asList(qrtType,
                                                                             stType,
                                                                             sstType,
                                                                             qtType),
                                                               false,
                                                               true);
                // verifying the cache validity
                boolean cachestale = false;
                // Any version change on the root template forces a reload, without checking the
                // children.
                ResourceSummary qrt = nodes.getResource();
                if (qrt.getVersionId().equals(q.getVersionId()))
                {
                    List<ResourceNode> sections = nodes.getAssociations();
                    int sectionCount = sections.size();
                    // Questions are counted only under sub-sections. Questions attached directly
                    // to a section are not added here.
                    int questionCount = 0;
                    for (ResourceNode section : sections)
                    {
                        ISection s =
                            q.getSectionBy(Helper.convert(section.getResourceId()));
                        // The lookups only detect sections that were added or changed. Deleted
                        // ones are caught by the count comparisons after the loop.
                        if (s == null ||        // section added?
                            !section.getResource().getVersionId().equals(((QuestionnaireBaseImpl) s).getVersionId()))
                        {
                            cachestale = true;
                        }
                        else
                        {
                            List<ResourceNode> subSections = section.getAssociations();
                            sectionCount += subSections.size();
                            for (ResourceNode subSection : subSections)
                            {
                                ISection ss =
                                    q.getSectionBy(Helper.convert(subSection.getResourceId()));
                                if (ss == null || // sub sec added/deleted
                                    !subSection.getResource().getVersionId().equals(((QuestionnaireBaseImpl) ss).getVersionId()))
                                {
                                    cachestale = true;
                                    break;
                                }
                                else
                                {
                                    List<ResourceNode> questions = subSection.getAssociations();
                                    questionCount += questions.size();
                                    for (ResourceNode question : questions)
                                    {
                                        IQuestion qq =
                                            q.getQuestionBy(Helper.convert(question.getResourceId()));
                                        if (qq == null ||   // question added/deleted
                                            !question.getResource().getVersionId().equals(((QuestionnaireBaseImpl) qq).getVersionId()))
                                        {
                                            cachestale = true;
                                            break;
                                        }
                                    }
                                }
                                if (cachestale)
                                {
                                    break;
                                }
                            }
                        }
                        // After a break the counts are partial, but cachestale is already true, so
                        // the count checks below cannot undo it.
                        if (cachestale)
                        {
                            break;
                        }
                    }
                    // This catches deletions. A removed persisted node leaves the cached object
                    // with more entries than were counted.
                    if (sectionCount != q.getSections().size())
                    {
                        cachestale = true;
                    }
                    if (questionCount != q.getQuestions().size())
                    {
                        cachestale = true;
                    }
                }
                else    // versioning
                {
                    cachestale = true;
                }

                if (cachestale)
                {
                    logger.debug(MessageFormat.format("Cache is stale on the question template : {0}. Loading from the database.",
                                                      qTemplateId.toString()));
                    q = loadFromPersistence(qTemplateId, serviceFactory, session);
                }
                else
                {
                    logger.debug(MessageFormat.format("Use cached template : {0}",
                                                      qTemplateId.toString()));
                    // The caller gets a copy, so changes to the returned questionnaire do not
                    // alter the cached template. The copy is marked as cache-sourced and owned by
                    // the current user.
                    q = new QuestionnaireImpl(q);
                    q.setLoadedFromTemplateCache(true);
                    q.setOwner(session.getInfo().getUserName());
                }
            }
            else
            {
                q = loadFromPersistence(qTemplateId, serviceFactory, session);
            }
            return q;
        }
        catch (AccessDeniedException e)
        {
            // The SDK access error is turned into the API AccessDeniedException, using message
            // -3808 with the template ID.
            throw new com.ibm.openpages.api.AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED,
                                                                                      new Object[] {qTemplateId}), e);
        }
        catch (OpenPagesException ope)
        {
            // Rethrown unchanged so the generic handler below does not wrap it a second time.
            throw ope;
        }
        catch (Exception e)
        {
            // any other exception is wrapped and forwarded to the caller
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,
                                                             new Object[] {"QuestionnaireTemplateCacheManager#load()"}), e);
        }
    }

    /**
     * Gets a copy of the questionnaire template instance given its ID.
     *
     * @param qTemplateId The ID of the root template.
     * @return a copy of the questionnaire template instance.
     */
    public QuestionnaireImpl get(Id qTemplateId)
    {
        QuestionnaireImpl q = _templates.get(qTemplateId);
        return q != null ? new QuestionnaireImpl(q) : null;
    }

    /**
     * Adds the questionnaire template to the 'cache'. It copies the questionnaire
     * passed parameter to ensure its validity.
     *
     * @param questionnaire The questionnaire object to be added.
     */
    void put(QuestionnaireImpl questionnaire)
    {
        // Always adds a different instance to the cache
        QuestionnaireImpl newQuestionnaire = new QuestionnaireImpl(questionnaire);
        _templates.put(questionnaire.getId(), newQuestionnaire);
    }

    /**
     * Clears all the questionnaire templates from the cache manager.
     */
    public void clearAll()
    {
        // After this, the next load for any ID goes to the repository.
        _templates.clear();
    }

    /**
     * Checks if the questionnaire template can be cached
     * or not. The checks are based on the meta-data settings.
     *
     * @param as The admin service instance.
     * @param ms The metadata service.
     *
     * @throws OpenpagesSessionException
     * @throws ContentTypeNotFoundException
     * @throws OpenpagesServiceException
     * @throws CacheException
     */
    private boolean hasFLSRules(AdminService as, MetaDataService ms)
    throws OpenpagesSessionException,
           ContentTypeNotFoundException,
           OpenpagesServiceException,
           CacheException
    {
        // Short-circuits, so checking stops at the first template type with an enabled rule.
        boolean hasRule =
            hasFLSRules(as, ms, OBJECT_QUESTIONNAIRE_TEMPLATE) ||
            hasFLSRules(as, ms, OBJECT_SECTION_TEMPLATE) ||
            hasFLSRules(as, ms, OBJECT_SUBSECTION_TEMPLATE) ||
            hasFLSRules(as, ms, OBJECT_QUESTION_TEMPLATE);
        if (hasRule)
        {
            logger.debug("Field Level Security is configured on one of the template object. The template cache is not going to be used.");
        }
        return hasRule;
    }

    /**
     * Checks if the questionnaire template contains rules based on the meta-data settings.
     *
     * @param as The admin service instance.
     * @param ms The metadata service.
     * @param contentTypeName The content type name to test.
     *
     * @throws OpenpagesSessionException
     * @throws ContentTypeNotFoundException
     * @throws OpenpagesServiceException
     * @throws CacheException
     */
    private boolean hasFLSRules(AdminService as,
                                MetaDataService ms,
                                String contentTypeName)
    throws OpenpagesSessionException,
           ContentTypeNotFoundException,
           OpenpagesServiceException,
           CacheException
    {
        boolean hasFls = false;
        try
        {
            // Only OpenpagesServiceException is absorbed here. A ContentTypeNotFoundException or
            // CacheException propagates and is wrapped by load as message -3806.
            RLSContentTypeRules rules = as.getRLSRules(ms.getContentTypeId(contentTypeName));
            // Missing rules for a content type count as no FLS rules.
            List<FLSRule> flsRules = rules != null ? rules.getFlsRules() : Collections.<FLSRule> emptyList();
            for (FLSRule flsRule : flsRules)
            {
                if (flsRule.getEnabled())
                {
                    hasFls = true;
                    break;
                }
            }
        }
        catch (OpenpagesServiceException ose)
        {
            // a service failure is treated as an enabled FLS rule
            hasFls = true;
        }
        return hasFls;
    }

    /**
     * Finds all the resource nodes of the tree passed in parameter, a resource node
     * is resource (IGRCObject) in the tree with its children and relation.
     *
     * @param session The session used to reach the repository service.
     * @param grcObjectId The node identifier.
     * @param childTypes The type of object tested for the association while traversing the
     * tree node hierarchy.
     */
    static ResourceNode findTree(OpenpagesSession session,
                                 Id grcObjectId,
                                 List<ITypeDefinition> childTypes,
                                 boolean includeCustomProperties,
                                 boolean aclcheck)
    throws OpenpagesSessionException,
           OpenpagesServiceException,
           AccessDeniedException,
           SetNotFoundException,
           LabelNotFoundException
    {
        RepositoryService rSvc = session.getRepositoryService();
        ResourceSet defaultSet = ApplicationUtils.getDefaultResourceSet(rSvc);

        NodeListOptions options = new NodeListOptions();
        // load reads the root through getResource and walks downward through getAssociations, from
        // section to sub-section to question.
        options.setTopDown();
        options.setIncludeCustomProperties(includeCustomProperties);
        // Large text data is fetched only when custom properties are requested.
        if (includeCustomProperties)
        {
            options.setRetrieveLargeTextData(true);
        }
        for (ITypeDefinition type : childTypes)
        {
            // Only the listed content types appear in the returned tree, so other child types are
            // never compared.
            options.includeContentType(Helper.convert(ContentTypeId.class, type.getId()));
        }
        options.setDoAclCheck(aclcheck);
        // Nodes are limited to the "Current Reporting Period" label. If that label is missing,
        // getLabel throws LabelNotFoundException.
        options.setLabelId(rSvc.getLabel("Current Reporting Period").getLabelId());
        // Only primary-parent associations are followed.
        options.setIncludePrimaryOnly(true);
        return rSvc.getNodes(defaultSet.getSetId(), Helper.convert(ResourceId.class, grcObjectId), options);
    }
}
