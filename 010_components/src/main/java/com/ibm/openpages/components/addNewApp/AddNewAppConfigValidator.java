/*
 * Checks an add-new-application configuration against the object profile, metadata, repository and
 * security services, and returns a list of ConfigIssue entries that are either fatal or warnings.
 * It also writes what it resolves into the extended configuration: object type ids, views and view
 * names, field ids, display types, the default parent, user-supplied data fields and date rules.
 * validate is the entry point and needs setConfigExtended to have been called first. It runs
 * validateViews before anything else because that step caches the view that the field checks look
 * fields up in. The triage display-type check reads the display types that the two triage field
 * checks store, so it must run after them. A finally step clears the cached views, and any
 * exception thrown by a check stops the remaining checks and becomes one fatal issue.
 */
package com.ibm.openpages.components.addNewApp;

import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.openpages.apps.common.IConfigValidator;
import com.openpages.apps.common.IServiceHelper;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.security.SecurityUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ProfileNotFoundException;
import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.admin.configuration.IConfig;
import com.openpages.sdk.admin.displaytype.ActorSelector;
import com.openpages.sdk.admin.displaytype.BusinessEntitySelector;
import com.openpages.sdk.admin.displaytype.DateType;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.admin.registry.RegistryException;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.security.ActorNotFoundException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Per-call state lives in the two instance fields rather than in parameters. validate assigns
 * config on each call, and configExtended must already have been injected. Every private check
 * reads both fields, and several of them write results back into them.
 */
public class AddNewAppConfigValidator implements IConfigValidator
{
    /**
     * Assigned from validate's argument. Besides being read, it is modified here: validateViews
     * adds placeholder ObjectTypeConfig entries, and validateDefaultTriageTeam writes back the
     * normalized triage team list.
     */
    private AddNewAppConfig config;
    /**
     * Receives everything the checks resolve, including ids, views, view names, display types, the
     * default parent, user data fields and the date validation map. validate throws before any
     * check runs if this was never set.
     */
    private AddNewAppConfigExtended configExtended;
    /**
     * A date-rule operand equal to this exact text is skipped instead of being resolved as a
     * field, so its side of the rule keeps the id 0. The comparison is case-sensitive and does no
     * trimming.
     */
    private final String TODAY = "TODAY";

    private static final Logger logger = Logger.getLogger(AddNewAppConfigValidator.class);

    /**
     * Injection point for the extended config. It must be called before validate, which otherwise
     * throws immediately.
     */
    public void setConfigExtended(AddNewAppConfigExtended configExtended) 
    {
        this.configExtended = configExtended;
    }

    /**
     * Validation failures are returned as issues, not thrown. Only a config of the wrong type or a
     * missing extended config make this method throw. In those two cases the try block has not
     * started yet, so cleanup does not run.
     */
    public List<ConfigIssue> validate(HttpServletRequest request, IServiceHelper serviceHelper, IConfig config) 
            throws Exception 
    {
        if(!(config instanceof AddNewAppConfig)) 
        {
            throw new Exception("Expecting instance of AddNewAppConfig");
        }
        this.config = (AddNewAppConfig)config;

        if( this.configExtended == null)
        {
            throw new Exception("Expecting instance of AddNewAppConfigExtended");
        }

        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();

        // The factory is built from the request and the config. The resulting configService is
        // passed to every check so that serviceHelper can localize its message keys.
        IServiceFactory serviceFactory = serviceHelper.getServiceFactory(request, config);
        IConfigurationService configService = serviceFactory.createConfigurationService();
        
        // Checks run strictly in sequence. An exception escaping any one of them skips all the
        // checks after it; its message is added as a single fatal issue after the issues already
        // gathered.
        try
        {
            // This must run first. It resolves the view for each object type and caches it on the
            // extended entries, and validateField and validateGenericField depend on those cached
            // views.
            configIssues.addAll (validateViews(request));
            
            configIssues.addAll (validateDefaultParentPath(request, serviceHelper, configService));
                        
            // Reaching this point means validateViews has already dereferenced the primary
            // extended entry, so that entry exists. Without a resolved primary view, the three
            // field checks are skipped altogether.
            if( getPrimaryObjectConfig().getView() != null )
            {
                configIssues.addAll (validateParentField(request, serviceHelper, configService));
                
                configIssues.addAll (validateSubmitterEmailField(request, serviceHelper, configService));
    
                configIssues.addAll (validateUserProvidedDataFields(request, serviceHelper, configService));
            }
    
            // These checks run whether or not a view was found. validateTriageTeamDisplayType must
            // come after the two field-name checks because it reads the display type names they
            // store.
            configIssues.addAll (validateDefaultTriageTeam(request, serviceHelper, configService));
            
            configIssues.addAll (validateTriageTeamFieldName(request, serviceHelper, configService));
            
            configIssues.addAll (validatePopulateTriageTeamFieldName(request, serviceHelper, configService));
            
            configIssues.addAll (validateTriageTeamDisplayType(request, serviceHelper, configService));
            
            // Date rules are checked last. They look fields up in each object type's own cached
            // view, which validateViews filled in earlier.
            configIssues.addAll (validateDateValidationList(request, serviceHelper, configService));
        }
        catch (Exception e)
        {       
            // The first constructor argument is the fatal flag; elsewhere in this class the same
            // position receives isFatal. Here it is always true, so an unexpected failure is
            // reported as fatal.
            configIssues.add( new ConfigIssue(true, e.getMessage(), e) );
            logger.error(e);
        }
        finally
        {
            // This runs on every path once the checks have started, so views cached during
            // validation are not left on configExtended afterwards.
            cleanup();
        }
        
        return configIssues;
    }

    
    /**
     * Releases the views cached on the extended object type configurations.
     */
    private void cleanup () 
    {
        // Only the cached views are cleared. Ids, calculated view names, display types and maps
        // stay set on configExtended after validate returns.
        for( ObjectTypeConfigExtended objectTypeConfigEntry : configExtended.getObjectTypesConfigExtended().values())
        {
            objectTypeConfigEntry.setView(null);
        }
    }

    /**
     * Looks up the extended entry under the primary object type name. It returns null if no such
     * entry exists, because validateViews creates extended entries only for child types.
     */
    private ObjectTypeConfigExtended getPrimaryObjectConfig ()
    {
        String primaryObjectTypeName = configExtended.getObjectTypeName();
        return configExtended.getObjectTypesConfigExtended().get(primaryObjectTypeName);
    }

    /**
     * Resolves the view of the primary type, then the view of every child type found through the
     * primary view's sub-hierarchy views. Placeholders are added so that child types missing from
     * the configuration are still checked.
     */
    private List<ConfigIssue> validateViews (HttpServletRequest request) throws Exception
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();

        // The profile is looked up by the name held on configExtended. It is then used to find
        // both the child views and each type's profile object type.
        ObjectProfile profile = AdminClient.getObjectProfile(configExtended.getProfileName(), request);

        String primaryObjectTypeName = configExtended.getObjectTypeName();
        // If the primary type is missing from config, an empty ObjectTypeConfig is added so
        // validateObjectTypeConfig has an entry to read. The extended map is not filled in for the
        // primary type here.
        if( !(config.getObjectTypesConfig().containsKey(primaryObjectTypeName)))
        {
            // populate dummy config object
            ObjectTypeConfig primaryObjectConfig = new ObjectTypeConfig();
            config.getObjectTypesConfig().put(primaryObjectTypeName, primaryObjectConfig);
        }
        
        ObjectTypeConfig primaryObjectTypeConfig = config.getObjectTypesConfig().get(primaryObjectTypeName);
        ObjectTypeConfigExtended primaryObjectTypeConfigExtended = 
                configExtended.getObjectTypesConfigExtended().get(primaryObjectTypeName);
        configIssues.addAll (validateObjectTypeConfig(primaryObjectTypeName, primaryObjectTypeConfig, primaryObjectTypeConfigExtended, 
                profile, request));

        // If no primary view was resolved, child types are neither discovered nor validated, and
        // only the primary type's issues are returned.
        IProfileView primaryView = primaryObjectTypeConfigExtended.getView();
        if( primaryView != null)
        {
            // collect the child object types from the sub-hierarchy views
            List<IProfileView> childObjectViews = ViewUtil.getChildViewsByType (request, profile.getObjectProfileId(), 
                    primaryView.getViewId(), "Sub-Hierarchy View");

            // Each child view is mapped to its content type. Types already present in config keep
            // their settings; unknown ones get a fresh pair of entries under the content type
            // name, one in each map.
            for( IProfileView profileView : childObjectViews)
            {
                ContentType contentType = ViewUtil.getContentTypeFromProfileView (profile.getObjectProfileId(), profileView, request);
                if( !(config.getObjectTypesConfig().containsKey(contentType.getName()) ))
                {
                    // populate dummy config object
                    ObjectTypeConfig objectConfig = new ObjectTypeConfig();
                    ObjectTypeConfigExtended objectConfigExtended = new ObjectTypeConfigExtended();
                    objectConfigExtended.setObjectTypeName(contentType.getName());
                    configExtended.getObjectTypesConfigExtended().put(contentType.getName(), objectConfigExtended);
                    config.getObjectTypesConfig().put(contentType.getName(), objectConfig);
                }
            }
            
            // The loop walks config's map, so every configured type is validated, not only the
            // children discovered above. The primary type is skipped because it has already been
            // handled.
            for( Map.Entry<String, ObjectTypeConfig> objectTypeConfigEntry : config.getObjectTypesConfig().entrySet() )
            {
                final String objectTypeName = objectTypeConfigEntry.getKey();
                if(objectTypeName.equals(primaryObjectTypeName))
                {
                    continue;
                }
                final ObjectTypeConfig objectTypeConfig = objectTypeConfigEntry.getValue();
                final ObjectTypeConfigExtended objectTypeConfigExtended = 
                        configExtended.getObjectTypesConfigExtended().get(objectTypeName);
                
                configIssues.addAll (validateObjectTypeConfig(objectTypeName, objectTypeConfig, objectTypeConfigExtended, 
                        profile, request));
            }
        
            return configIssues;
        }
        
        return configIssues;
    }
    
    /**
     * Resolves one object type step by step: the metadata content type, then the profile's object
     * type, then a view chosen either by the configured name or from the creation views. It stores
     * the id, the name, the view and the view name on the extended entry. If the type or its
     * profile entry is missing, a fatal issue is added and the method returns without a view.
     */
    private List<ConfigIssue> validateObjectTypeConfig (String objectTypeName, ObjectTypeConfig objectTypeConfig, 
            ObjectTypeConfigExtended objectTypeConfigExtended, 
            ObjectProfile profile, HttpServletRequest request) throws Exception
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
        
        ContentType contentType = MetadataCache.getContentType(objectTypeName);
        if (contentType == null)
        {
            configIssues.add (new ConfigIssue(true, 
                    objectTypeName + " : " + I18NClient.getApplicationText("com.exception.profile.object.type.not.found", request)));
            return configIssues;
        }
        // The id and the name are stored before the profile check. They stay set even when the
        // profile does not contain this type.
        objectTypeConfigExtended.setObjectTypeId(contentType.getObjectId().getId());
        objectTypeConfigExtended.setObjectTypeName(objectTypeName);
        
        ProfileObjectType profileObjectType = profile.getObjectType(contentType.getContentTypeId());
        if (profileObjectType == null)
        {
            configIssues.add (new ConfigIssue(true, 
                    "profileName : " + configExtended.getProfileName() + " : " + 
                    I18NClient.getApplicationText("com.exception.profile.object.type.not.found", request) + " : " +
                    objectTypeName));
            return configIssues;
        }

        
        String viewName = objectTypeConfig.getViewName();
        IProfileView profileView = null;
        if( StringUtil.isGood(viewName) )
        {
            // if view name is specified, it should be a add new view
            try 
            {
                // setCalculatedViewName is reached only if getView returns normally. A failed
                // lookup becomes a fatal issue carrying the exception message, and neither the
                // view nor the view name is stored.
                profileView = ViewUtil.getView(viewName, profileObjectType, request);
                objectTypeConfigExtended.setCalculatedViewName(viewName);
            }
            catch (Exception e) 
            {
                configIssues.add (new ConfigIssue(true, 
                        "objectTypesConfig." + objectTypeName + ".viewName : "  + viewName + " : " + e.getMessage(), e));
            }
        }
        else
        {
            //get view name
            List<IProfileView> views = ObjectProfileUtil.getViewsBasedOnCategory(profileObjectType, "creation", 
                    true, request);
            // With several creation views, a non-fatal warning asks for an explicit view name, and
            // the first view flagged as default is used. For example, with three views where the
            // second is the default, the second is chosen; if none is flagged, profileView stays
            // null and no view is cached.
            if( views.size() > 1 )
            {
                // check if default view exist
                configIssues.add (new ConfigIssue(false, 
                        "objectTypesConfig." + objectTypeName + ".viewName : " + 
                        I18NClient.getApplicationText("addNewApp.config.error.specify.creation.view", request)));
                for( IProfileView view : views)
                {
                    if( view.getIsDefault() )
                    {
                        profileView = view;
                        break;
                    }
                }
            }
            else if(views.size() == 0)
            {
                // With no creation views at all, the code falls back to ViewUtil's default add-new
                // view for this object type.
                profileView = ViewUtil.getDefaultViewForAddNew(profileObjectType, request);
            }
            else
            {
                profileView = views.get(0);
            }
        }

        // The calculated view name is overwritten with the resolved view's own name. An explicitly
        // named view therefore ends up stored under the name the view itself reports.
        if( profileView != null )
        {
            objectTypeConfigExtended.setView(profileView);
            objectTypeConfigExtended.setCalculatedViewName(profileView.getName());
        }
        
        return configIssues;
    }
        
    /**
     * The default parent path is required. It is resolved to a repository resource under the root
     * folder of the parent object type, and that resource's id and name are stored on
     * configExtended.
     */
    private List<ConfigIssue> validateDefaultParentPath (HttpServletRequest request, IServiceHelper serviceHelper, 
            IConfigurationService configService) throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
        
        String parentPath = config.getDefaultParentPath();

        // A blank path is a fatal issue. The method returns before any lookup, so the stored
        // default parent id and name are left unchanged.
        if( !StringUtil.isGood(parentPath) )
        {
            configIssues.add( new ConfigIssue(true, 
                    serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.default.parent.path") + 
                    ": " + serviceHelper.getLocalizedApplicationText(configService, 
                    "addNewApp.config.error.no.value.specified.required")) );
            return configIssues;
        }

        try
        {
            parentPath = parentPath.trim();
            // Whitespace around a slash is collapsed only when it appears on both sides. For
            // example, 'A / B' becomes 'A/B', but 'A /B' is left as it is.
            parentPath = parentPath.replaceAll("[\\s]+/[\\s]+", "/");

            // check parent path
            ContentType rootContentType = MetadataCache.getContentType(configExtended.getParentObjectType());
            Resource rootFolder = MetadataCache.getRootFolder(rootContentType.getContentTypeId());
            StringBuffer buf = new StringBuffer();
            buf.append(rootFolder.getFullPath());
            // A separator is inserted only when the path lacks a leading slash, so 'A/B' and
            // '/A/B' produce the same full path.
            if( !(parentPath.startsWith( "/")))
            {
                buf.append ("/");
            }
            buf.append (parentPath);
            
            // The resource looked up is a .txt file named after the last path segment, placed
            // inside that folder. With root '/Root' and path 'A/B', the lookup path is
            // '/Root/A/B/B.txt'; with path 'A', it is '/Root/A/A.txt'.
            String objectName = parentPath;
            int idx = parentPath.lastIndexOf("/");
            if( idx != -1 )
            {
                objectName = parentPath.substring(idx+1);
            }
            buf.append("/");
            buf.append(objectName);
            buf.append(".txt");
            
            Resource defaultParent = HttpContext.getRepositoryService(request).getResource(buf.toString());
            configExtended.setDefaultParentId(defaultParent.getResourceId().toString());
            configExtended.setDefaultParentName(defaultParent.getName(false));
        }
        catch (ResourceNotFoundException e)
        {
            configIssues.add (new ConfigIssue(true, 
                    serviceHelper.getLocalizedApplicationText(configService, 
                            "addNewApp.config.error.defaultParentPath.invalid.path"), e) );
        }
        catch (Exception e)
        {
            configIssues.add (new ConfigIssue(true, 
                    serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.default.parent.path") + 
                    ": " + e.getMessage(), e) );
        }
        
        return configIssues;
    }

    /**
     * The parent field is optional; a blank name yields only the non-fatal warning from
     * validateFieldExists. A named field must appear on the primary view and use a business entity
     * selector display type. Only then are its id and required flag stored; a wrong display type
     * is fatal.
     */
    private List<ConfigIssue> validateParentField (HttpServletRequest request, IServiceHelper serviceHelper, 
            IConfigurationService configService) throws OpenpagesServiceException, OpenpagesSessionException, 
            ProfileNotFoundException, RegistryException, ActorNotFoundException, LocaleNotFoundException
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();

        // reset the data in case, source type data value changes in between
        configExtended.setParentFieldId(null);
        configExtended.setParentFieldRequired(false);

        String parentFieldName = config.getParentFieldName();

        // The outer existence check decides whether the view check runs at all. validateField
        // repeats the existence check, but only after it has already succeeded here, so no issue
        // is recorded twice.
        if( validateFieldExists(serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.parent.field.name"), 
                parentFieldName, configIssues, false, serviceHelper, configService) != null)
        {
            // check if field is part of default view
            PropertyTypeField field = validateField(request, serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.parent.field.name"), 
                    configIssues, parentFieldName, false, 
                    serviceHelper, configService);
            if (field != null)
            {
                if( field.getDisplayType() instanceof BusinessEntitySelector )
                {
                    configExtended.setParentFieldId(field.getPropertyTypeId().toString());
                    configExtended.setParentFieldRequired(field.getRequired());
                }
                else
                {
                    // The primary view name is included in the message so the issue points to the
                    // view in which the field has the wrong display type.
                    String viewName = 
                            configExtended.getObjectTypesConfigExtended().get(configExtended.getObjectTypeName()).getCalculatedViewName();
                    configIssues.add (new ConfigIssue(true,
                            "parentFieldName : " + field.getBundleName() + " : "  + field.getName() + " - viewName : " +
                            viewName + " - " + I18NClient.getApplicationText("addNewApp.config.error.parentFieldName.wrong.displayType", 
                            request)));
                }
            }
        }
        
        return configIssues;
    }
    
    /**
     * Optional, but unlike the parent field a blank name adds no issue at all. When a name is
     * given, only its presence on the primary view is checked before the id is stored. Issues use
     * the literal key 'submitterEmailFieldName' rather than localized text.
     */
    private List<ConfigIssue> validateSubmitterEmailField (HttpServletRequest request, IServiceHelper serviceHelper, 
            IConfigurationService configService) 
            throws OpenpagesServiceException, OpenpagesSessionException, ProfileNotFoundException, RegistryException, ActorNotFoundException, LocaleNotFoundException
    {
        // reset the data in case, source type data value changes in between
        configExtended.setSubmitterEmailFieldId(null);

        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
        String submitterEmailFieldName = config.getSubmitterEmailFieldName();

        if( StringUtil.isGood(submitterEmailFieldName) )
        {
            // check if submitter field is part of default view
            PropertyTypeField field = validateField(request, "submitterEmailFieldName", configIssues, 
                    submitterEmailFieldName, false, serviceHelper, configService);
            if (field != null)
            {
                configExtended.setSubmitterEmailFieldId(field.getPropertyTypeId().toString());
            }
        }
        
        return configIssues;
    }
    
    /**
     * Scans the raw query string of the request for parameter names containing a colon, and treats
     * each one as 'bundle:field'. Each name whose field is on the primary view is mapped to its
     * property type id. The map on configExtended is replaced on every successful run, and it is
     * empty when nothing qualifies.
     */
    private List<ConfigIssue> validateUserProvidedDataFields (HttpServletRequest request, IServiceHelper serviceHelper, 
            IConfigurationService configService) 
            throws OpenpagesServiceException, OpenpagesSessionException, 
            LocaleNotFoundException, ProfileNotFoundException, UnsupportedEncodingException
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
        
        Map<String, Long> userDataProvidedFields = new HashMap<String, Long>();
        
        // query parameters named "bundle:field" carry user provided field values
        if( request.getQueryString() != null )
        {
            String[] arrSplit = request.getQueryString().split("&");
            for (String attribute : arrSplit)
            {
                // A parameter without '=' is taken whole as a name. Parameter values are never
                // looked at.
                int equalsIdx = attribute.indexOf("=");
                String key = equalsIdx == -1 ? attribute : attribute.substring(0, equalsIdx);
                // The colon test runs before decoding, so only a literal colon in the name
                // qualifies.
                if( key != null && key.contains(":") )
                {
                    // A literal '+' is escaped to %2B before decoding so it stays a '+' instead of
                    // turning into a space; other escapes decode as UTF-8. For example,
                    // 'Bundle:My%20Field+X' becomes 'Bundle:My Field+X'.
                    key = URLDecoder.decode(key.replace("+", "%2B"), "UTF-8");
                    // The decoded name serves both as the issue label and as the field reference.
                    // A repeated parameter resolves to the same id and simply overwrites the same
                    // map entry.
                    PropertyTypeField field = validateField(request, key, configIssues, key, false, serviceHelper, configService);
                    if (field != null)
                    {
                        userDataProvidedFields.put(key, field.getPropertyTypeId().getId());
                    }
                }
            }   
        }
        configExtended.setUserDataProvidedFields(userDataProvidedFields);

        return configIssues;
    }

    /**
     * Convenience form that reports an issue when the field is not on the view, by passing
     * displayValidationError as true.
     */
    public PropertyTypeField validateField (HttpServletRequest request, String configPropertyKey, List<ConfigIssue> configIssues,
            String bundleAndfieldName, boolean isFatal, IServiceHelper serviceHelper, IConfigurationService configService)
                            throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException, ProfileNotFoundException
    {
        return validateField( request,  configPropertyKey, configIssues, bundleAndfieldName, isFatal, serviceHelper, configService, true );
    }
    
    /**
     * Checks that a 'bundle:field' name exists in metadata and is ordered on the primary type's
     * cached view, and returns the profile field or null. With no cached primary view it returns
     * null without adding an issue. The not-in-view issue is added only when
     * displayValidationError is true, with the caller's fatal flag.
     */
    public PropertyTypeField validateField (HttpServletRequest request, String configPropertyKey, List<ConfigIssue> configIssues,
            String bundleAndfieldName, boolean isFatal, IServiceHelper serviceHelper, IConfigurationService configService, boolean displayValidationError)
                            throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException, ProfileNotFoundException
    {
        PropertyTypeField foundField = null;
        
        // The name is split before the existence check. The parts are indexed only after
        // validateFieldExists has confirmed there are exactly two of them.
        String[] fieldParts = bundleAndfieldName.split(":"); 
        
        if( validateFieldExists(configPropertyKey, bundleAndfieldName, configIssues, isFatal, serviceHelper, configService) != null)
        {
            String bundleName = fieldParts[0].trim();
            String fieldName = fieldParts[1].trim();
    
            // check if field is part of default view
            ObjectProfile objectProfile = AdminClient.getObjectProfile(configExtended.getProfileName(), request);
            ContentType objectType = MetadataCache.getContentType(configExtended.getObjectTypeName());
            ProfileObjectType profileObjectType = objectProfile.getObjectType(objectType.getContentTypeId());
            IProfileView view = configExtended.getObjectTypesConfigExtended().get(configExtended.getObjectTypeName()).getView();
            if( view == null )
            {
                return foundField;
            }
            List<PropertyTypeField> fields = profileObjectType.getFields();
            
            for (PropertyTypeField field : fields)
            {
                // Only the first field matching both the name and the bundle is considered. If the
                // view has no order entry for it, the search stops and returns null rather than
                // trying later matches.
                if( field.getName().equals(fieldName) && field.getBundleName().equals(bundleName))
                {
                    
                    // The cached view is treated as a FieldView. A non-null ProfileFieldOrder for
                    // the field's property type id is what counts as the field being on the view.
                    ProfileFieldOrder order = ((FieldView)view).getProfileFieldOrder(field.getPropertyTypeId());
                    if( order != null)
                    {
                        foundField = field;
                    }
                    break;
                }
            }
            
            if( foundField == null && displayValidationError )
            {
                configIssues.add (new ConfigIssue(isFatal,
                        configPropertyKey + ": " + bundleAndfieldName + " - viewName : " + view.getName() + " - " + 
                        I18NClient.getApplicationText("addNewApp.config.error.field.not.found.in.view", request)));
            }
        }
        
        return foundField;
    }
    
    /**
     * Works like validateField, but the object type is taken from the text before the first colon
     * of configPropertyKey, and the field is looked up in that type's own cached view.
     * configPropertyKey must therefore contain a colon. A type unknown to metadata or missing from
     * the extended map gives a fatal issue and a null result.
     */
    public PropertyTypeField validateGenericField (HttpServletRequest request, String configPropertyKey, List<ConfigIssue> configIssues,
            String bundleAndfieldName, boolean isFatal, IServiceHelper serviceHelper, IConfigurationService configService, boolean displayValidationError)
                            throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException, ProfileNotFoundException
    {
        // For the date rule operand 'Task:Dates:Due', the object type is 'Task', and the caller
        // passes 'Dates:Due' as bundleAndfieldName.
        String objectTypeName = configPropertyKey.substring(0, configPropertyKey.indexOf(":"));
        PropertyTypeField foundField = null;
        
        String[] fieldParts = bundleAndfieldName.split(":"); 
        
        if( validateFieldExists(configPropertyKey, bundleAndfieldName, configIssues, isFatal, serviceHelper, configService) != null)
        {
            String bundleName = fieldParts[0].trim();
            String fieldName = fieldParts[1].trim();

            // check if field is part of the object type's view
            ObjectProfile objectProfile = AdminClient.getObjectProfile(configExtended.getProfileName(), request);
            ContentType objectType = MetadataCache.getContentType(objectTypeName);
            ObjectTypeConfigExtended objectTypeConfigExtended = configExtended.getObjectTypesConfigExtended().get(objectTypeName);
            if( objectType == null || objectTypeConfigExtended == null )
            {
                configIssues.add (new ConfigIssue(true, configPropertyKey + " : " + 
                        I18NClient.getApplicationText("com.exception.profile.object.type.not.found", request)));
                return null;
            }
            ProfileObjectType profileObjectType = objectProfile.getObjectType(objectType.getContentTypeId());
            IProfileView view = objectTypeConfigExtended.getView();
            List<PropertyTypeField> fields = profileObjectType.getFields();
            for (PropertyTypeField field : fields)
            {
                if( field.getName().equals(fieldName) && field.getBundleName().equals(bundleName))
                {
                    
                    ProfileFieldOrder order = ((FieldView)view).getProfileFieldOrder(field.getPropertyTypeId());
                    if( order != null)
                    {
                        foundField = field;
                    }
                    break;
                }
            }
            
            if( foundField == null && displayValidationError )
            {
                // The message omits bundleAndfieldName because configPropertyKey, the whole
                // operand, already contains it.
                configIssues.add (new ConfigIssue(isFatal,
                        configPropertyKey + " - viewName : " + view.getName() + " - " + 
                        I18NClient.getApplicationText("addNewApp.config.error.field.not.found.in.view", request)));
            }
        }
        
        return foundField;
    }

    /**
     * Checks the 'bundle:field' syntax and resolves the property type from MetadataCache under
     * 'bundle.field'. It returns the property type, or null after adding exactly one issue. A
     * blank name adds a required-value issue when isFatal is true and an optional-value warning
     * otherwise, so even optional fields leave a non-fatal issue when they are empty.
     */
    public PropertyType validateFieldExists (String configProperty, String bundleAndfieldName, List<ConfigIssue> configIssues,
            boolean isFatal, IServiceHelper serviceHelper, IConfigurationService configService) 
            throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException
    {
        PropertyType propertyType = null;
        
        if(StringUtil.isGood(bundleAndfieldName))
        {
            String[] fieldParts = bundleAndfieldName.split(":"); 
            // Exactly two parts are required, so 'A:B:C' and 'AB' both fail. Java's split drops
            // trailing empty strings, so 'A:' yields one part and also fails.
            if( fieldParts.length != 2 )
            {
                configIssues.add (new ConfigIssue(isFatal,
                        configProperty + ": " + serviceHelper.getLocalizedApplicationText(
                        configService, "addNewApp.config.error.invalid.field.syntax")));
            }
            else
            {
                String bundleName = fieldParts[0].trim();
                String fieldName = fieldParts[1].trim();

                try
                {
                    // Each part is trimmed and the two are joined with a dot. A null result and a
                    // thrown exception produce the same not-found message.
                    propertyType = MetadataCache.getPropertyType( bundleName + "." + fieldName );
                    if( propertyType == null ) 
                    {
                        configIssues.add (new ConfigIssue(isFatal, 
                                configProperty + ": " + serviceHelper.getLocalizedApplicationText(
                                configService, "addNewApp.config.error.field.not.found")));
                    }
                }
                catch (Exception ex)
                {
                    configIssues.add (new ConfigIssue(isFatal, 
                            configProperty + ": " + serviceHelper.getLocalizedApplicationText(
                            configService, "addNewApp.config.error.field.not.found"), ex) );
                }
            }
        }
        else
        {
            if( isFatal )
            {
                configIssues.add( new ConfigIssue(isFatal, 
                        configProperty + ": " + serviceHelper.getLocalizedApplicationText(
                        configService, "addNewApp.config.error.no.value.specified.required")) );    
            }
            else
            {
                configIssues.add( new ConfigIssue(isFatal, 
                        configProperty + ": " + serviceHelper.getLocalizedApplicationText(
                        configService, "addNewApp.config.warning.no.value.specified.optional")) );
            }
        }

        return propertyType;
    }

    /**
     * The default triage team is required. It is a comma-separated list of names, each tried first
     * as a user and then as a group. If every name exists there is no issue, if some exist there
     * is a warning, and if none exist the issue is fatal; a blank value is also fatal.
     */
    private List<ConfigIssue> validateDefaultTriageTeam (HttpServletRequest request, 
            IServiceHelper serviceHelper, IConfigurationService configService) 
    throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException, ProfileNotFoundException
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();

        // default triage team should be specified
        String defaultTriageTeam = config.getDefaultTriageTeam();
        if( StringUtil.isGood(defaultTriageTeam) )
        {
            // check if user/group exist
            String[] actors = defaultTriageTeam.split(",");
            boolean atLeastOneExists = false;
            boolean atLeastOneNotExist = false;
            StringBuffer defaultTriageTeamBuf = new StringBuffer();
            for (String actor : actors)
            {
                // Each name is trimmed before it is looked up and rebuilt into the list. Blank
                // segments are kept, so 'a, ,b' becomes 'a,,b' and the empty name is looked up
                // like any other.
                actor = actor.trim();
                if( defaultTriageTeamBuf.length() != 0 )
                    defaultTriageTeamBuf.append( "," );
                defaultTriageTeamBuf.append(actor);
                
                ISecurityService securityService = SecurityUtil.getServiceFactory(request).createSecurityService();
                try
                {
                    // Any exception from getUser means 'not a user' and falls through to the group
                    // lookup. Any exception from getGroup marks the name as missing.
                    securityService.getUser(actor);
                    atLeastOneExists = true;
                }
                catch (Exception userEx)
                {
                    try
                    {
                        securityService.getGroup(actor);
                        atLeastOneExists = true;
                    }
                    catch (Exception groupEx)
                    {
                        atLeastOneNotExist = true;
                    }
                }
            }
            
            // The trimmed list is written back into config, even when none of the names exist,
            // before the outcome issues are added.
            config.setDefaultTriageTeam( defaultTriageTeamBuf.toString() );
            // For example, 'userA, missing', where only userA exists, yields the non-fatal
            // warning. 'missing1,missing2' yields the fatal issue.
            if( atLeastOneExists && atLeastOneNotExist )
            {
                configIssues.add( new ConfigIssue( false, 
                        serviceHelper.getLocalizedApplicationText( configService, "addNewApp.config.key.default.triage.team" ) + 
                                ": " + serviceHelper.getLocalizedApplicationText( configService, 
                                        "addNewApp.config.error.atleast.one.actor.not.exist" ) ) );
            }
            else if( !atLeastOneExists )
            {
                configIssues.add( new ConfigIssue( true, 
                        serviceHelper.getLocalizedApplicationText( configService, "addNewApp.config.key.default.triage.team" ) + 
                                ": " + serviceHelper.getLocalizedApplicationText( configService, 
                                        "addNewApp.config.error.actors.not.exist" ) ) );
            }
        }
        else
        {
            configIssues.add( new ConfigIssue(true, 
                    serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.default.triage.team") + 
                    ": " + serviceHelper.getLocalizedApplicationText(configService, 
                    "addNewApp.config.error.no.value.specified.required")));       
        }
        
        return configIssues;
    }

    /**
     * The triage team field is optional, so a blank name gives only a warning. Once the property
     * type exists its id is stored, even if the field is not on the view. The display type is
     * stored only when the field is on the primary view and is cleared otherwise; a display type
     * that is not an actor selector is fatal.
     */
    private List<ConfigIssue> validateTriageTeamFieldName (HttpServletRequest request, IServiceHelper serviceHelper, 
            IConfigurationService configService) throws OpenpagesServiceException, OpenpagesSessionException,
            LocaleNotFoundException, ProfileNotFoundException
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
                
        String triageTeamFieldName = config.getTriageTeamFieldName();
        String triageTeamLabel = serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.triage.team.field.name");

        PropertyType propertyType = validateFieldExists(triageTeamLabel, triageTeamFieldName, configIssues, 
                false, serviceHelper, configService);
        if (propertyType != null)
        {
            configExtended.setTriageTeamFieldId( propertyType.getPropertyTypeId().toString());
                        
            // check if field is part of default view
            PropertyTypeField field = validateField(request, triageTeamLabel, configIssues, triageTeamFieldName, false, serviceHelper, configService, false);
            if (field != null)
            {
                IDisplayType displayType = field.getDisplayType();
                // The display type name stored here is compared against the multi-valued selector
                // names in validateTriageTeamDisplayType.
                configExtended.setTriageTeamDisplayType(ObjectProfileUtil.getDisplayTypeName(displayType, request));
                
                if( !(field.getDisplayType() instanceof ActorSelector) )
                {
                    String viewName = 
                            configExtended.getObjectTypesConfigExtended().get(configExtended.getObjectTypeName()).getCalculatedViewName();
                    configIssues.add (new ConfigIssue(true,
                            triageTeamLabel + " : " + field.getBundleName() + " : " + 
                            field.getName() + " - viewName : " + viewName + " - " +
                            serviceHelper.getLocalizedApplicationText(configService, 
                                    "addNewApp.config.error.actor.field.wrong.display.type")));
                }
            }
            else
            {
                configExtended.setTriageTeamDisplayType(null);
            }
        }
        else
        {
            configExtended.setTriageTeamFieldId(null);
            configExtended.setTriageTeamDisplayType(null);
        }
        
        return configIssues;
    }

    /**
     * Mirrors validateTriageTeamFieldName, except that a blank or unknown field name is fatal.
     * Absence from the view still adds no issue and only clears the stored display type.
     */
    private List<ConfigIssue> validatePopulateTriageTeamFieldName (HttpServletRequest request, IServiceHelper serviceHelper, 
            IConfigurationService configService) throws OpenpagesServiceException, OpenpagesSessionException,
            LocaleNotFoundException, ProfileNotFoundException
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
                
        String populateTriageTeamFieldName = config.getPopulateTriageTeamFieldName();
        String populateTriageTeamLabel = serviceHelper.getLocalizedApplicationText(configService, 
                "addNewApp.config.key.populate.triage.team.field.name");
        
        PropertyType propertyType = validateFieldExists(populateTriageTeamLabel, populateTriageTeamFieldName, configIssues, 
                true, serviceHelper, configService);
        if (propertyType != null)
        {
            configExtended.setPopulateTriageTeamFieldId( propertyType.getPropertyTypeId().toString());
            
            // check if field is part of default view
            PropertyTypeField field = validateField(request, populateTriageTeamLabel, configIssues, populateTriageTeamFieldName, 
                    false,  serviceHelper, configService, false);
            if (field != null)
            {               
                IDisplayType displayType = field.getDisplayType();
                configExtended.setPopulateTriageTeamDisplayType(ObjectProfileUtil.getDisplayTypeName(displayType, request));

                if( !(field.getDisplayType() instanceof ActorSelector) )
                {
                    String viewName = 
                            configExtended.getObjectTypesConfigExtended().get(configExtended.getObjectTypeName()).getCalculatedViewName();
                    configIssues.add (new ConfigIssue(true,
                            populateTriageTeamLabel + " : " + field.getBundleName() + " : " + 
                            field.getName() + " - viewName : " + viewName +
                            " - " + serviceHelper.getLocalizedApplicationText(configService, 
                                    "addNewApp.config.error.actor.field.wrong.display.type")));
                }
            }
            else
            {
                configExtended.setPopulateTriageTeamDisplayType(null);
            }
        }
        else
        {
            configExtended.setPopulateTriageTeamFieldId(null);
            configExtended.setPopulateTriageTeamDisplayType(null);
        }
        
        return configIssues;
    }

    /**
     * Runs its rules only when the populate field's display type is known, that is, when that
     * field is on the primary view. A multi-name default team, or a multi-valued source field,
     * each require a multi-valued target; each violation is fatal. Placeholders {0} and {1} in the
     * message are filled with localized labels.
     */
    private List<ConfigIssue> validateTriageTeamDisplayType(HttpServletRequest request, 
            IServiceHelper serviceHelper, IConfigurationService configService)
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
        
        String defaultTriageTeam = config.getDefaultTriageTeam();
        String sourceTriageTeamDisplayType = configExtended.getTriageTeamDisplayType();
        String targetTriageTeamDisplayType = configExtended.getPopulateTriageTeamDisplayType();
        
        if( targetTriageTeamDisplayType != null )
        {
            // A default team of 'g1,g2' with a target display type outside the three multi-valued
            // names adds the fatal issue. A single name such as 'g1' never triggers it.
            if( defaultTriageTeam != null && defaultTriageTeam.contains(",") && 
                    !("Multi Valued User Selector".equals(targetTriageTeamDisplayType)) &&
                    !("Multi Valued Group Selector".equals(targetTriageTeamDisplayType)) &&
                    !("Multi Valued User/Group Selector".equals(targetTriageTeamDisplayType)))
            {
                String validationMessage = serviceHelper.getLocalizedApplicationText(configService,
                        "addNewApp.config.error.multi.to.single.display.type");
                validationMessage = 
                        validationMessage.replace("{0}", 
                                serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.default.triage.team"));
                validationMessage = 
                        validationMessage.replace("{1}", 
                                serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.populate.triage.team.field.name"));
                configIssues.add (new ConfigIssue(true, validationMessage));
            }
            
            // This rule is skipped when the source field's display type was never stored, which
            // happens when that field is blank, unknown or not on the view.
            if( sourceTriageTeamDisplayType != null &&
                    ("Multi Valued User Selector".equals(sourceTriageTeamDisplayType) ||
                    "Multi Valued Group Selector".equals(sourceTriageTeamDisplayType) ||
                    "Multi Valued User/Group Selector".equals(sourceTriageTeamDisplayType))&&
                    !("Multi Valued User Selector".equals(targetTriageTeamDisplayType)) &&
                    !("Multi Valued Group Selector".equals(targetTriageTeamDisplayType)) &&
                    !("Multi Valued User/Group Selector".equals(targetTriageTeamDisplayType)))
            {
                String validationMessage = serviceHelper.getLocalizedApplicationText(configService,
                        "addNewApp.config.error.multi.to.single.display.type");
                validationMessage = 
                        validationMessage.replace("{0}", 
                                serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.triage.team.field.name"));
                validationMessage = 
                        validationMessage.replace("{1}", 
                                serviceHelper.getLocalizedApplicationText(configService, "addNewApp.config.key.populate.triage.team.field.name"));
                configIssues.add (new ConfigIssue(true, validationMessage));
            }
        }
        

        return configIssues;
    }
    
    /**
     * Each rule has the form 'Type:bundle:field OP Type:bundle:field', and either side may be
     * TODAY instead. The rules become a map from the id of the earlier date to the ids of the
     * later dates, and that map replaces the one on configExtended. Blank rules are skipped.
     */
    private List<ConfigIssue> validateDateValidationList (HttpServletRequest request, IServiceHelper serviceHelper, 
            IConfigurationService configService) throws OpenpagesServiceException, OpenpagesSessionException,
            LocaleNotFoundException, ProfileNotFoundException
    {
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
        
        String dateValidationItem = "";
        String[] items = null;
        
        List<DateValidationListItem> dateValidationList  = config.getDateValidationList();
        
        Map<Long, List<Long>> dateValidationMap = new HashMap<Long, List<Long>>();
                
        for(DateValidationListItem dateValidationListItem : dateValidationList){
        
            dateValidationItem = dateValidationListItem.getValue();
            boolean lessThan=true;
            if(dateValidationItem==null || dateValidationItem.equals("")){
                continue;
            }
            // Two-character operators are tested first. Otherwise 'A<=B' would be split on '<' and
            // leave an operand starting with '='.
            if( dateValidationItem.contains("<="))
            {
                items = dateValidationItem.split("<=");
            }
            else if( dateValidationItem.contains(">=") )
            {
                items = dateValidationItem.split(">=");
                lessThan = false;
            }
            else if( dateValidationItem.contains("<") )
            {
                items = dateValidationItem.split("<");
            }
            else if( dateValidationItem.contains(">") )
            {
                items = dateValidationItem.split(">");
                lessThan = false;
            }
            else
            {
                String validationMessage = serviceHelper.getLocalizedApplicationText(configService, 
                        "addNewApp.config.error.date.validation.operator");
                configIssues.add (new ConfigIssue(true, validationMessage));
                continue;
            }
            // A wrong number of operands is only a warning. For example, 'A<B<C' splits into three
            // parts, and all of them are still processed by the loop below.
            if(items.length!=2){
                String validationMessage = serviceHelper.getLocalizedApplicationText(configService, 
                        "addNewApp.config.error.date.validation.rule");
                configIssues.add (new ConfigIssue(false, validationMessage));
            }
            // Zero stands for any side that is TODAY or that did not resolve to a date field on
            // its type's view.
            long left = 0;
            long right = 0;
            
            String objectType = null;
            for (int i = 0; i < items.length; i++)
            {
                String item = items[i];
                if( TODAY.equals(item))
                {                   
                    continue;
                }
                if( !(item.contains(":") ))
                {
                    String validationMessage = serviceHelper.getLocalizedApplicationText(configService, 
                            "addNewApp.config.error.date.validation.rule");
                    configIssues.add (new ConfigIssue(true, validationMessage));
                }
                else
                {
                    // The first operand with a colon fixes the object type. A different type in a
                    // later operand adds a fatal issue, but that operand is still checked.
                    if( objectType == null )
                    {
                        objectType = item.substring(0, item.indexOf(":"));
                    }
                    else if( !(objectType.equals( item.substring(0, item.indexOf(":") ) )))
                    {
                        String validationMessage = serviceHelper.getLocalizedApplicationText(configService, 
                                "addNewApp.config.error.date.validation.objecttype");
                        configIssues.add (new ConfigIssue(true, validationMessage));
                    }
                    
                    String bundleAndField = item.substring(item.indexOf(":") + 1);
                    // The whole operand is both the issue label and, inside validateGenericField,
                    // the source of the object type. Only the part after the first colon is
                    // checked as 'bundle:field'.
                    PropertyType propertyType = validateFieldExists(item , bundleAndField, configIssues,  true, serviceHelper, configService);
                    
                    if( propertyType != null)
                    {
                        PropertyTypeField field = validateGenericField(request, item, configIssues, bundleAndField, 
                                false,  serviceHelper, configService, true);
                        if( field != null)
                        {
                            if( !( field.getDisplayType() instanceof DateType) )
                            {
                                configIssues.add (new ConfigIssue(true,
                                        item + serviceHelper.getLocalizedApplicationText(configService, 
                                                 "addNewApp.config.error.actor.field.wrong.display.type")));
                            }
                            else
                            {
                                // The side that must hold the earlier date becomes left. 'T:b:S <
                                // T:b:E' and 'T:b:E > T:b:S' both give left = id of S and right =
                                // id of E, while 'TODAY < T:b:E' gives left = 0.
                                if (((lessThan && i == 0) || (!lessThan && i == 1)))
                                {
                                    left = field.getPropertyTypeId().getId();
                                }
                                else
                                {
                                    right = field.getPropertyTypeId().getId();
                                }
                            }
                        }
                    }
                }//valid rule
            }   
            // Right ids accumulate in a list under each left id. For example, rules 'T:b:S <
            // T:b:E' and 'T:b:S < T:b:D' give S -> [E, D]. A rule that produced issues still adds
            // an entry, with 0 for any unresolved side.
            List<Long> values = new ArrayList<Long>();
            if( dateValidationMap != null && dateValidationMap.containsKey(left))
            {
                values = dateValidationMap.get(left);
            }
            values.add(right);
            dateValidationMap.put(left, values);
            
        }//for loop
   
        // The map is replaced wholesale, so rules from an earlier run do not persist on
        // configExtended.
        configExtended.setDateValidations(dateValidationMap);  //setting date validation list map  
        
        return configIssues;
    }
    
}
