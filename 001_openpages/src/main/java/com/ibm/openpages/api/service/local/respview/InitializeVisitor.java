/*
 * Prepares a parsed view tree, either a responsive object view or a dashboard, for use: each node
 * gets metadata and security services, the session, a hierarchical translation key and a localized
 * label, and filters, sort fields and widget names are resolved. Each preVisit hook builds the
 * node's key from the key on top of the i18nKeys stack and pushes it, and the matching visit hook
 * does its work and pops it. The stack therefore stays balanced only if every pushing preVisit
 * call is paired with its visit call around the node's children. fetchLabels, set by the root
 * view, decides whether stored labels are loaded for the nodes visited after it.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IDashboardWidget;
import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.api.service.local.metadata.DisplayTypeAttributesImpl;
import com.ibm.openpages.api.service.local.metadata.FieldDefinitionImpl;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NQueryDefinitionString;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.search.definition.QueryDefinitionCache;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.stream.Collectors;

public class InitializeVisitor extends AbstractRespViewNodeVisitor {
    
    /**
     * Context key under which a caller may supply the object profile whose name goes into a
     * dashboard view's translation keys.
     */
    public static final String PROFILE_FROM_CONTEXT = "ObjectProfile";
    
    private IServiceFactory factory;
    private Context context;
    private OpenpagesSession session;
    private ITypeDefinition typeDef;
    /**
     * Keys of the nodes currently open, innermost on top; a child's key is built from the top
     * entry, so it extends its parent's key.
     */
    private Deque<String> i18nKeys = new ArrayDeque<>(); 
    
    /**
     * True by default; each view root resets it to whether the view has a version id, and stored
     * labels are loaded only while it is true.
     */
    private boolean fetchLabels = true;

    public InitializeVisitor( IServiceFactory factory, OpenpagesSession session ) {
        this.factory = factory;
        this.session = session;
    }
    
    /**
     * Only this constructor sets context, so only here can a dashboard view take its profile from
     * the context; the session is read from the context's service session entry.
     */
    public InitializeVisitor( Context context ) {
        this.context = context;
        this.factory = new LocalServiceFactory( context );
        this.session = (OpenpagesSession) context.get( Context.SERVICE_SESSION );
    }
    
    /**
     * Presets typeDef so rule conditions receive a type even before, or without, a view root
     * setting it.
     */
    public InitializeVisitor( IServiceFactory factory, OpenpagesSession session, ITypeDefinition typeDef ) {
        this.factory = factory;
        this.session = session;
        this.typeDef = typeDef;
    }

    /**
     * With an empty stack the suffix is the whole key; otherwise it is appended to the parent's
     * key after a dot, with each apostrophe turned into a hyphen. For example, under
     * "respview.label.Risk.detail.Main" a section named "Owner's" gets
     * "respview.label.Risk.detail.Main.Owner-s". The pushed value is read back from the node, so
     * the stack holds whatever the node stores.
     */
    private void initI18nKey( RespViewBaseImpl base, String keySuffix ) {
        String key = keySuffix;
        if ( i18nKeys.size() > 0 ) {
            key = i18nKeys.peek() + '.' + ( keySuffix != null ? keySuffix.replaceAll( "\'", "-" ) : keySuffix ); 
        }
        base.setI18NKey( key );
        i18nKeys.push( base.getI18NKey() );
    }
    
    @Override
    public void preVisitView( RespViewImpl view ) {
        // The root key joins object type name, view type and view name, so separate views of one
        // type keep separate translations.
        initI18nKey( view, "respview.label." + view.objectTypeName + '.' + view.getRespViewType() + '.' + view.name );
        view.setNameLabel( view.name );
        // Kept for the rule conditions below this view, which receive it in visitRuleCondition.
        this.typeDef = factory.createMetaDataService().getType( view.objectTypeName );
        // Nodes visited after this view fetch stored labels only when the view has a version id.
        fetchLabels = view.getVersionId() != null;
    }

    @Override
    public void preVisitSection( RespViewSectionImpl section ) {
        // Section and filter rule keys extend the parent key with the node name, which also stays
        // as the label until a translation replaces it.
        initI18nKey( section, section.getName() );
        section.setNameLabel( section.getName() );
    }

    @Override
    public void preVisitHeader( RespViewHeaderImpl header ) {
        // Header and guidance use fixed suffixes, so their keys are the parent key plus "header"
        // or "guidance".
        initI18nKey( header, "header" );
    }

    @Override
    public void preVisitGuidance( RespViewGuidanceImpl guidance ) {
        initI18nKey( guidance, "guidance" );
    }
    
    @Override
    public void preVisitFilterRules( RespViewFilterRulesImpl filterRules ) {
        initI18nKey( filterRules, filterRules.getName() );
        filterRules.setNameLabel( filterRules.name );
    }

    @Override
    public void preVisitField( RespViewFieldImpl field ) {
        // Only these field types push a key, and visitField pops under the same test, so the two
        // conditions must stay identical; relationship fields also take their name as the default
        // label.
        if ( field.getFieldType().isRelationship() || field.getFieldType().equals( RespViewFieldType.help ) || field.getFieldType().equals( RespViewFieldType.versions )
             || field.getFieldType().equals( RespViewFieldType.fileUploader ) || field.getFieldType().equals( RespViewFieldType.referencedContent ) || field.getFieldType().equals( RespViewFieldType.trendChartField ) ) {
            initI18nKey( field, field.getName() );
            if ( field.getFieldType().isRelationship() ) {
                field.setNameLabel( field.getName() );
            }
        }
    }

    @Override
    public void preVisitAction( RespViewActionImpl action ) {
        initI18nKey( action, action.getName() );
        action.setNameLabel( action.name );
    }
    
    @Override
    protected void visitBase(RespViewBaseImpl base) {
        // Every node gets services from the factory and the session shared by the whole walk.
        base.ms = factory.createMetaDataService();
        base.ss = factory.createSecurityService();
        base.session = session;
        // Stored labels are loaded only while fetching is on and the node has none, so labels
        // already on the node take precedence.
        if ( fetchLabels && ( base.nameLabels == null || base.nameLabels.isEmpty() ) ) {
            base.nameLabels = RespViewUtil.getLabels( base.getI18NKey(), session );
        }
        if ( base.nameLabels != null ) {
            // The localized label replaces the name label only when StringUtil.isGood accepts it;
            // otherwise the name set in the preVisit hook stays.
            String localizedLabel = RespViewUtil.getLocalizedLabel( base.getNameLabels(), session );
            if ( StringUtil.isGood( localizedLabel ) ) {
                base.setNameLabel( localizedLabel );
            }
        }
    }

    @Override
    public void visitView( RespViewImpl view )
    {
        super.visitView( view );
        
        OpenpagesLocale opUserLocale;
        try {
            // Uses the session's locale when it has one, else the service default; any failure is
            // rethrown wrapped as OpenPagesException.
            opUserLocale = ( session.getLocaleId() != null ) ? session.getI18NService().getLocale( session.getLocaleId() ) : session.getI18NService().getDefaultLocale();           
        } catch ( Exception e ) {
            throw new OpenPagesException(e);
        }     
        // Singular and plural labels of the view's object type in that locale, both read from the
        // I18NCache entry for the type's content type id.
        view.objectTypeLabel = ( (I18NContentTypeString) I18NCache.getObjectString( Helper.convert( ContentTypeId.class, view.getTypeDefinition().getId() ), opUserLocale.getLocaleId() ) ).getSingularLabel();
        view.objectTypePluralLabel = ( (I18NContentTypeString) I18NCache.getObjectString( Helper.convert( ContentTypeId.class, view.getTypeDefinition().getId() ), opUserLocale.getLocaleId() ) ).getPluralLabel();
        // Closes the root key opened in preVisitView; after a balanced walk the stack is empty
        // here.
        i18nKeys.pop();  
    }

    @Override
    public void visitSection( RespViewSectionImpl section )
    {
        super.visitSection( section );
        i18nKeys.pop();
    }

    @Override
    public void visitHeader(RespViewHeaderImpl header) {
        super.visitHeader(header);
        i18nKeys.pop();
    }

    @Override
    public void visitGuidance( RespViewGuidanceImpl guidance )
    {
        super.visitGuidance( guidance );
        initializeHelpLabels( guidance );
        i18nKeys.pop();
    }
    
    /**
     * Loads topic and text translations under the node key plus ".helpTopic" and ".helpText" on
     * the same terms as name labels, then overwrites helpTopic or helpText with the localized
     * value whenever it is non-null. Unlike visitBase, an empty but non-null result still replaces
     * the existing text.
     */
    private void initializeHelpLabels( RespViewGuidanceImpl guidance ) {
        if ( fetchLabels && ( guidance.helpTopicLabels == null || guidance.helpTopicLabels.isEmpty() ) ) {
            guidance.helpTopicLabels = RespViewUtil.getLabels( guidance.getI18NKey() + ".helpTopic", session );
        }    
        if ( fetchLabels && ( guidance.helpTextLabels == null || guidance.helpTextLabels.isEmpty() ) ) {
            guidance.helpTextLabels = RespViewUtil.getLabels( guidance.getI18NKey() + ".helpText", session );
        }        
        if ( guidance.helpTopicLabels != null ) {
            
            String localizedHelpTopic = RespViewUtil.getLocalizedLabel( guidance.getHelpTopicLabels(), session );
            if ( localizedHelpTopic != null ) {
                guidance.helpTopic = localizedHelpTopic;
            }
        }
        
        if ( guidance.helpTextLabels != null ) {
            String localizedHelpText = RespViewUtil.getLocalizedLabel( guidance.getHelpTextLabels(), session );
            if ( localizedHelpText != null ) {
                guidance.helpText = localizedHelpText;
            }
        }        
    }

    @Override
    public void visitField( RespViewFieldImpl field )
    {
        super.visitField( field );
        
        OpenpagesLocale opUserLocale;
        try
        {
            opUserLocale = ( session.getLocaleId() != null ) ? session.getI18NService().getLocale( session.getLocaleId() ) : session.getI18NService().getDefaultLocale();
        }
        catch (Exception e)
        {
            throw new OpenPagesException(e);
        }

        // A filter id must parse as a long; when the cached query definition exists, its name and
        // localized label are copied onto the field.
        if ( field.filterId != null ) {
            QueryDefinition qDef = QueryDefinitionCache.getQueryDefinition( new QueryDefinitionId( Long.valueOf( field.filterId ) ) );
            if ( qDef != null ) {
                field.filterName = qDef.getName();
                field.filterLabel = ( (I18NQueryDefinitionString) I18NCache.getObjectString( qDef.getObjectId(), opUserLocale.getLocaleId() ) ).getName();
            }

        } else if ( field.objectTypeName != null && field.filterName != null ) {
            // Without an id, the public filter with the given name on the named object type
            // supplies the id and label; if the type or filter is not found, both stay unchanged.
            try {
                QueryDefinition qDef = null;
                ITypeDefinition objectType = field.ms.getType( field.objectTypeName );
                if ( objectType != null ) {
                    qDef = QueryDefinitionCache.getPublicQueryDefinition( Helper.convert( ContentTypeId.class, objectType.getId() ), field.filterName );
                }
                if ( qDef != null ) {
                    field.filterId = qDef.getQueryDefinitionId().toString();
                    field.filterLabel = ( (I18NQueryDefinitionString) I18NCache.getObjectString( qDef.getObjectId(), opUserLocale.getLocaleId() ) ).getName();
                }
            } catch ( ObjectNotFoundException e ) {
            }
        }
        
        try {
            // A sort field name wins over an id: a name is resolved to its id, and only without a
            // name is an id resolved back to a name. A name with a bundle part is looked up by the
            // system name built from bundle and property; a field not found leaves both values as
            // they were.
            if ( field.sortFieldName != null ) {
                String sortFieldBundle = Helper.getBundleName( field.sortFieldName );
                String sortFieldPropertyName = Helper.getPropertyName( field.sortFieldName );
                IFieldDefinition fieldDef = field.ms.getField( sortFieldBundle != null ? Helper.makeSystemName( sortFieldBundle, sortFieldPropertyName ) : sortFieldPropertyName );
                field.sortFieldId = fieldDef.getId().toString();
            } else if ( field.sortFieldId != null ) {
                IFieldDefinition fieldDef = field.ms.getField( new Id( field.sortFieldId ) );
                field.sortFieldName = fieldDef.getName();
            }
        } catch (ObjectNotFoundException onf) {}
        
        try 
        {
            // Runs only when at least one colour set is missing: missing sets are filled from the
            // field definition's display type attributes, sets already on the field are kept, and
            // every additional attribute is copied as an app property.
            IFieldDefinition objField = field.getFieldDefinition();
            if (objField != null && (field.enumValueColors==null || field.numberRangeColors==null)) 
            {
                DisplayTypeAttributesImpl attrs = (DisplayTypeAttributesImpl) ((FieldDefinitionImpl)objField).getDisplayTypeAttributes();
                
                if ( field.enumValueColors == null ) {
                    field.enumValueColors = (attrs != null) ? attrs.getEnumValueColors() : null;
                }
                if ( field.numberRangeColors == null ) {
                    field.numberRangeColors = (attrs != null) ? attrs.getNumberRangeColors() : null;
                }
                
                if (attrs != null && attrs.any() != null && !attrs.any().isEmpty()) {
                    for (String key : attrs.any().keySet()) {
                        field.setAppProperty(key, attrs.getAdditionalAttribute(key));
                    }
                }                
            }
        } catch (ObjectNotFoundException onf) {
        }

        // Help fields load topic and text labels the same way guidance nodes do.
        if ( field.getFieldType().equals( RespViewFieldType.help ) ) {
            initializeHelpLabels( field );
        }
        
        // An object field without a bundle has a bundle part split off its name when there is one,
        // leaving the bare property name.
        if (RespViewFieldType.object.equals(field.getFieldType()) && !StringUtil.isGood(field.getBundle())) {
	        String bundle = Helper.getBundleName(field.getName());
	        if (StringUtil.isGood(bundle)) {
		        field.setBundle(bundle);
		        field.setName(Helper.getPropertyName(field.getName()));
	        }
        }
        
        // Pop the key for every field type that pushed one in preVisitField
        if ( field.getFieldType().isRelationship() || field.getFieldType().equals( RespViewFieldType.help ) || field.getFieldType().equals( RespViewFieldType.versions )
             || field.getFieldType().equals( RespViewFieldType.fileUploader ) || field.getFieldType().equals( RespViewFieldType.referencedContent ) || field.getFieldType().equals( RespViewFieldType.trendChartField ) ) {
            i18nKeys.pop();
        }
    }

    @Override
    public void visitAction( RespViewActionImpl action )
    {
        super.visitAction( action );
        i18nKeys.pop();
    }
    
    @Override
    public void visitFilterRules( RespViewFilterRulesImpl filterRules ) {
        super.visitFilterRules( filterRules );
        i18nKeys.pop();
    }

    @Override
    public void visitRuleCondition( RespViewRuleConditionImpl ruleCondition ) {
        // Rule conditions get services, the session and typeDef set directly; this hook neither
        // calls the inherited visit nor touches the key stack, since no preVisit hook here pushes
        // a key for them.
        ruleCondition.ms = factory.createMetaDataService();
        ruleCondition.ss = factory.createSecurityService();
        ruleCondition.cs = factory.createConfigurationService();
        ruleCondition.session = session;
        ruleCondition.typeDef = typeDef;
    }
    
    /***
     * Dashboard View
     * 
     */
    @Override
    public void preVisitDashboardView(DashboardViewImpl view)
    {

        // The profile comes from the context when this visitor was built with one that holds a
        // profile; otherwise it is loaded by the view's profile id through the configuration
        // service.
        ObjectProfile op = (context != null) ? (ObjectProfile) context.get(PROFILE_FROM_CONTEXT) : null;
        
        String profileName = ( context != null && op != null ) ? op.getName() : factory.createConfigurationService().getProfile( view.getProfileId() ).getName();
        
        // Dashboard keys use view type, profile name and view name with no object type, and this
        // hook leaves typeDef as it was.
        initI18nKey( view, "respview.label." + view.getRespViewType() + '.' + profileName + '.' + view.name );
        view.setNameLabel( view.name );
        
        fetchLabels = view.getVersionId() != null;
    }
    
    @Override
    public void preVisitDashboardTab(DashboardTabImpl tab)
    {
        initI18nKey( tab,  tab.getName() );
        tab.setNameLabel( tab.getName() );
    }

    @Override
    public void preVisitDashboardPanel(DashboardPanelImpl panel)
    {
        initI18nKey( panel,  panel.getName() );
        panel.setNameLabel( panel.getName() );
        
        // Widgets without a usable name receive "widget" plus the next number not already taken by
        // a named widget, so the widgets' keys can be built from them. For example, with named
        // widgets widget1 and widget3 and two unnamed ones, the counter skips 1 and 3 and assigns
        // widget2 and widget4. The counter sits in a one-element array because the lambda cannot
        // assign a local; generated names are not added to the set, but the counter only rises, so
        // they cannot repeat.
        if ( panel.getWidgets() != null ) {
            int[] index = { 0 };
            Set<String> names = panel.getWidgets().stream()
                    .filter(e-> StringUtil.isGood(e.getName()))
                    .map( IDashboardWidget::getName )
                    .collect(Collectors.toSet());
            panel.getWidgets().stream()
                    .filter(e->!StringUtil.isGood(e.getName()))
                    .forEach( e -> {
                        String newName = null;
                        do 
                        {
                            index[0]++;
                            newName = "widget" + index[0];                            
                        } while (names.contains(newName));
                        ((DashboardWidgetImpl) e).setName(newName);
                    } );
        }
    }

    @Override
    public void preVisitDashboardWidget(DashboardWidgetImpl widget) {
        initI18nKey( widget,  widget.getName() );
        widget.setNameLabel( widget.getName() );
    }

    @Override
    public void visitDashboardView(DashboardViewImpl view)
    {
        super.visitDashboardView(view);
        i18nKeys.pop(); 
    }

    @Override
    public void visitDashboardTab(DashboardTabImpl tab)
    {
        super.visitDashboardTab(tab);
        i18nKeys.pop(); 
    }

    @Override
    public void visitDashboardPanel(DashboardPanelImpl panel)
    {
        super.visitDashboardPanel(panel);
            
        /**
         * Make filters client-ready by calculating their IDs or names depending
         * on what is provided.
         */
        if ( panel.filterId != null ) {
            // Same filter resolution as for fields, except that only the name or id is filled in
            // and no label; ids are converted through Helper.convert rather than parsed as a long.
            QueryDefinition qDef = QueryDefinitionCache.getQueryDefinition( Helper.convert( QueryDefinitionId.class, panel.filterId ) );
            if ( qDef != null ) {
                panel.filterName = qDef.getName();
            }

        } else if ( panel.objectTypeName != null && panel.filterName != null ) {
            try {
                QueryDefinition qDef = null;
                ITypeDefinition objectType = panel.ms.getType( panel.objectTypeName );
                if ( objectType != null ) {
                    qDef = QueryDefinitionCache.getPublicQueryDefinition( Helper.convert( ContentTypeId.class, objectType.getId() ), panel.filterName );
                }
                if ( qDef != null ) {
                    panel.filterId = Helper.convert( qDef.getQueryDefinitionId() );
                }
            } catch ( ObjectNotFoundException e ) {
            }
        }
        
        i18nKeys.pop();
    }

    @Override
    public void visitDashboardWidget(DashboardWidgetImpl widget) {
        super.visitDashboardWidget(widget);
        
        if ( widget.filterId != null ) {
            QueryDefinition qDef = QueryDefinitionCache.getQueryDefinition( Helper.convert( QueryDefinitionId.class, widget.filterId ) );
            if ( qDef != null ) {
                widget.filterName = qDef.getName();
            }

        } else if ( widget.objectTypeName != null && widget.filterName != null ) {
            try {
                QueryDefinition qDef = null;
                ITypeDefinition objectType = widget.ms.getType( widget.objectTypeName );
                if ( objectType != null ) {
                    qDef = QueryDefinitionCache.getPublicQueryDefinition( Helper.convert( ContentTypeId.class, objectType.getId() ), widget.filterName );
                }
                if ( qDef != null ) {
                    widget.filterId = Helper.convert( qDef.getQueryDefinitionId() );
                }
            } catch ( ObjectNotFoundException e ) {
            }
        }
        
        // Link and text translations are loaded under the widget key plus ".link" and ".text", and
        // a non-null localized value replaces label or text.
        if ( fetchLabels && ( widget.linkLabels == null || widget.linkLabels.isEmpty() ) ) {
            widget.linkLabels = RespViewUtil.getLabels( widget.getI18NKey() + ".link", session );
        }    
        if ( fetchLabels && ( widget.textLabels == null || widget.textLabels.isEmpty() ) ) {
            widget.textLabels = RespViewUtil.getLabels( widget.getI18NKey() + ".text", session );
        }        
        if ( widget.linkLabels != null ) {
            
            String localizedLinkLabel = RespViewUtil.getLocalizedLabel( widget.getLinkLabels(), session );
            if ( localizedLinkLabel != null ) {
                widget.label = localizedLinkLabel;
            }
        }
        
        if ( widget.textLabels != null ) {
            String localizedTextLabel = RespViewUtil.getLocalizedLabel( widget.getTextLabels(), session );
            if ( localizedTextLabel != null ) {
                widget.text = localizedTextLabel;
            }
        }     
        
        // Closes the widget key opened in preVisitDashboardWidget.
        i18nKeys.pop();
    }
}
