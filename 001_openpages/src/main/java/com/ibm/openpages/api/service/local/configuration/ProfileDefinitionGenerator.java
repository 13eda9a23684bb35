/*
 * Converts an SDK object profile into the JAXB profile model and writes it out as UTF-8 XML.
 * generate runs buildProfileType, which fills the shared profileType with the profile's
 * properties, its object types and its resource associations, and then runs marshall, which
 * serializes that same object. Each object type gets its type definition name from the metadata
 * service, plus its fields, their display types, and its views with their sections and attributes.
 * getProfileTypeSummary instead builds a separate object with only the top-level properties.
 * Unsupported display types, view types, attribute constants, unit codes or resource codes throw
 * OpenPagesException.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.profile.AttributeType;
import com.ibm.openpages.api.service.local.configuration.profile.BooleanDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.BusinessEntitySelectorDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.CheckboxDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.DateDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.DecimalDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.EnumerationStringDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.ExchangeRateDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.FieldViewType;
import com.ibm.openpages.api.service.local.configuration.profile.HierarchyViewType;
import com.ibm.openpages.api.service.local.configuration.profile.InLineDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.IntegerDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.LinkDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.ObjectFactory;
import com.ibm.openpages.api.service.local.configuration.profile.ProfileDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.ProfileFieldDefinition;
import com.ibm.openpages.api.service.local.configuration.profile.ProfileType;
import com.ibm.openpages.api.service.local.configuration.profile.ProfileTypeDefinition;
import com.ibm.openpages.api.service.local.configuration.profile.ReferenceDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.ResourceAssociation;
import com.ibm.openpages.api.service.local.configuration.profile.ResourceType;
import com.ibm.openpages.api.service.local.configuration.profile.RichTextDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.SectionType;
import com.ibm.openpages.api.service.local.configuration.profile.TextAreaDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.TextDisplayType;
import com.ibm.openpages.api.service.local.configuration.profile.UnitType;
import com.ibm.openpages.api.service.local.configuration.profile.UserSelectionType;
import com.ibm.openpages.api.service.local.configuration.profile.ViewAttributeType;
import com.ibm.openpages.api.service.local.configuration.profile.ViewType;
import com.openpages.sdk.admin.displaytype.AbstractDisplayType;
import com.openpages.sdk.admin.displaytype.ActorSelector;
import com.openpages.sdk.admin.displaytype.BooleanType;
import com.openpages.sdk.admin.displaytype.BusinessEntitySelector;
import com.openpages.sdk.admin.displaytype.CheckboxType;
import com.openpages.sdk.admin.displaytype.CurrencyType;
import com.openpages.sdk.admin.displaytype.DateType;
import com.openpages.sdk.admin.displaytype.DecimalType;
import com.openpages.sdk.admin.displaytype.EnumeratedString;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.displaytype.InLineType;
import com.openpages.sdk.admin.displaytype.IntegerType;
import com.openpages.sdk.admin.displaytype.LinkType;
import com.openpages.sdk.admin.displaytype.Reference;
import com.openpages.sdk.admin.displaytype.RichText;
import com.openpages.sdk.admin.displaytype.Text;
import com.openpages.sdk.admin.displaytype.TextArea;
import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.HierarchyView;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileResourceAssociation;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileSection;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.client.objectprofile.homepage.HomePageConfigurationUtil;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * For generating a profile definition.
 * 
 */
public class ProfileDefinitionGenerator implements IProfileDefinitionGenerator {
    /**
     * JAXB factory that creates every element of the generated model, including the root profile
     * element that marshall wraps around profileType.
     */
    private final ObjectFactory objectFactory;
    /**
     * One instance is created in the constructor and filled by buildProfileType on every call.
     * getProfileType hands this same object to callers, so a later generate or getProfileType call
     * changes an object a caller already holds.
     */
    private ProfileType profileType;
    /**
     * Used only by getTypeDefinition to look up each object type's definition by id.
     */
    private final IMetaDataService metadata;
    
    /**
     * Constructs a ProfileDefinitionGenerator object.
     * 
     * @param metadata The metadata service for getting metadata.  Cannot be null.
     */
    public ProfileDefinitionGenerator(IMetaDataService metadata) {
        Check.checkNotNull(metadata, "metadata cannot be null.");
        this.metadata = metadata;
        this.objectFactory = new ObjectFactory();
        // The constructor creates the instance only once; each build sets its properties again
        // rather than creating a new object.
        this.profileType = this.objectFactory.createProfileType();
    }
    
    /**
     * buildProfileType must run before marshall because marshall reads only the profileType field.
     * The catch also wraps OpenPagesException thrown by the conversion helpers, so callers always
     * see "Failed to generate profile definition." with the real failure as its cause.
     */
    @Override
    public InputStream generate(final ObjectProfile objectProfile) {
        Check.checkNotNull(objectProfile, "objectProfile cannot be null.");

        try {
            buildProfileType(objectProfile);
            InputStream is = marshall();
            return is;
        } catch (Exception e) {
            throw new OpenPagesException(
                "Failed to generate profile definition.", e);
        }
    }
    
    /**
     * Unlike generate, this method does not check objectProfile for null and does not wrap
     * exceptions. A null profile fails at its first access with a NullPointerException.
     */
    public ProfileType getProfileType(final ObjectProfile objectProfile) {
        buildProfileType(objectProfile);
        return this.profileType;
    }
    
    /**
     * Creates a summary ProfileType of the given profile.
     *
     * @param objectProfile Cannot be null.
     * 
     * @return A ProfileType object.  Never returns null.
     */
    public ProfileType getProfileTypeSummary(
        final ObjectProfile objectProfile) {
            
        // Profile
        final com.ibm.openpages.api.service.local.configuration.profile
            .ProfileType profileSummary = 
                this.objectFactory.createProfileType();
                
        // Copies the same scalar properties that buildProfileType sets, but leaves object types
        // and resource associations unset. It writes to a fresh object, so the shared profileType
        // is not touched.
        profileSummary.setId(getId(objectProfile.getObjectProfileId()));
        profileSummary.setName(objectProfile.getName());
        profileSummary.setIsFallback(objectProfile.getIsFallback());
        profileSummary.setIsDeleted(objectProfile.getIsDeleted());
        profileSummary.setIsDefault(objectProfile.getIsDefaultSelection());
        profileSummary.setIsDisabled(objectProfile.getIsDisabled());
        profileSummary.setDescription(objectProfile.getDescription());
        return profileSummary;
    }
        
    /**
     * Creates one ProfileFieldDefinition per PropertyTypeField, in list order, so an empty list
     * gives an empty Fields container. Sections and field views later refer to these fields only
     * by id.
     */
    private ProfileTypeDefinition.Fields getFields(
        final List<PropertyTypeField> propertyTypeFields) {
            
        ProfileTypeDefinition.Fields fields = this.objectFactory
            .createProfileTypeDefinitionFields();
            
        for (PropertyTypeField propertyTypeField: propertyTypeFields) {
            ProfileFieldDefinition profileFieldDefinition = this.objectFactory
                .createProfileFieldDefinition();
                
            profileFieldDefinition
                .setId(getId(propertyTypeField.getPropertyTypeId()));
                
            profileFieldDefinition
                .setIsReadOnly(propertyTypeField.getReadOnly());
                
            profileFieldDefinition
                .setIsRequired(propertyTypeField.getRequired());
        
            String bundleName = propertyTypeField.getBundleName();
            String propertyName = propertyTypeField.getName();
            // The system name is built by Helper from the bundle name and the property name; this
            // class does not depend on its format.
            String systemName = Helper.makeSystemName(bundleName, propertyName);
            profileFieldDefinition.setFieldSystemName(systemName);

            // Save the DisplayType.
            IDisplayType displayType = propertyTypeField.getDisplayType();
            ProfileDisplayType profileDisplayType = 
                getProfileDisplayType(displayType);
            profileFieldDefinition.setDisplayType(profileDisplayType);
            
            fields.getField().add(profileFieldDefinition);
        }
            
        return fields;
    }
    
    /**
     * Picks the converter by runtime class with instanceof, and the first matching branch wins. If
     * one SDK display type subclassed another, the earlier check would take it. A null displayType
     * fails every instanceof test and falls through to the "Invalid displayType." exception.
     */
    private ProfileDisplayType getProfileDisplayType(IDisplayType displayType) {
        ProfileDisplayType profileDisplayType = null;
        
        if (displayType instanceof Text) {
            profileDisplayType = getTextDisplayType((Text) displayType);          
        } else if (displayType instanceof TextArea) {
            profileDisplayType = getTextArea((TextArea) displayType);
        } else if (displayType instanceof RichText) {
            profileDisplayType = getRichText((RichText) displayType);
        } else if (displayType instanceof Reference) {
            profileDisplayType = getReference((Reference) displayType);
        } else if (displayType instanceof LinkType) {
            profileDisplayType = getLinkType((LinkType) displayType);
        } else if (displayType instanceof IntegerType) {
            profileDisplayType = getIntegerType((IntegerType) displayType);
        } else if (displayType instanceof InLineType) {
            profileDisplayType = getInLineType((InLineType) displayType);
        } else if (displayType instanceof EnumeratedString) {
            profileDisplayType 
                = getEnumeratedString((EnumeratedString) displayType);
        } else if (displayType instanceof DecimalType) {
            profileDisplayType = getDecimalType((DecimalType) displayType);
        } else if (displayType instanceof DateType) {
            profileDisplayType = getDateType((DateType) displayType);
        } else if (displayType instanceof CurrencyType) {
            profileDisplayType = getCurrencyType((CurrencyType) displayType);
        } else if (displayType instanceof CheckboxType) {
            profileDisplayType = getCheckboxType((CheckboxType) displayType);
        } else if (displayType instanceof BooleanType) {
            profileDisplayType = getBooleanType((BooleanType) displayType);
        } else if (displayType instanceof ActorSelector) {
            profileDisplayType = getUserSelectionType((ActorSelector) displayType);
        } else if (displayType instanceof BusinessEntitySelector) {
            profileDisplayType = getBusinessEntitySelectorDisplayType((BusinessEntitySelector) displayType);                    
        } else {
            throw new OpenPagesException("Invalid displayType.");
        }
        
        return profileDisplayType;
    }
    
    /**
     * Every property set here is overwritten on the shared profileType. Object types and resource
     * associations are replaced with newly created containers, so results from earlier calls are
     * not appended to.
     */
    private void buildProfileType(final ObjectProfile objectProfile) {
        this.profileType.setName(objectProfile.getName());
        this.profileType.setIsFallback(objectProfile.getIsFallback());
        this.profileType.setIsDeleted(objectProfile.getIsDeleted());
        this.profileType.setIsDefault(objectProfile.getIsDefaultSelection());
        this.profileType.setIsDisabled(objectProfile.getIsDisabled());
        this.profileType.setId(getId(objectProfile.getObjectProfileId()));
        this.profileType.setDescription(objectProfile.getDescription());

        ProfileType.ObjectTypes objectTypes = getObjectTypes(
            objectProfile.getObjectTypes());
        this.profileType.setObjectTypes(objectTypes);
        
        ProfileType.ResourceAssociations resourceAssociations =
            getResourceAssociations(objectProfile.getResourceAssociations());
        this.profileType.setResourceAssociations(resourceAssociations);
    }
    
    /**
     * Builds one ProfileTypeDefinition per ProfileObjectType, keeping list order, with its id,
     * name, order, type definition name, fields and views.
     */
    private ProfileType.ObjectTypes getObjectTypes(
        final List<ProfileObjectType> profileObjectTypes) {
            
        ProfileType.ObjectTypes objectTypes = this.objectFactory
            .createProfileTypeObjectTypes();
            
        for (ProfileObjectType profileObjectType: profileObjectTypes) {
            ProfileTypeDefinition profileTypeDefinition 
                = this.objectFactory.createProfileTypeDefinition();

            profileTypeDefinition
                .setId(getId(profileObjectType.getContentTypeId()));

            profileTypeDefinition.setName(profileObjectType.getName());
            profileTypeDefinition.setOrder(profileObjectType.getObjectOrder());

            // getTypeDefinition throws if the metadata service does not know the content type id.
            // Only the returned definition's name is stored in the model.
            ITypeDefinition type = getTypeDefinition(
                profileObjectType.getContentTypeId());
                
            profileTypeDefinition.setTypeDefinition(type.getName());
            
            ProfileTypeDefinition.Fields fields = getFields(
                profileObjectType.getFields());

            profileTypeDefinition.setFields(fields);
            
            ProfileTypeDefinition.Views views = getViews(
                profileObjectType.getViews());
                
            profileTypeDefinition.setViews(views);
            
            objectTypes.getObjectType().add(profileTypeDefinition);
        }

        return objectTypes;
    }
            
    /**
     * Converts each view to a FieldViewType or a HierarchyViewType. Any other implementation
     * throws with its simple class name; for example, a class named Foo gives "ProfileView of
     * type: Foo is not supported."
     */
    private ProfileTypeDefinition.Views getViews(
        final List<IProfileView> profileViews) {
            
        ProfileTypeDefinition.Views views = this.objectFactory
            .createProfileTypeDefinitionViews();

        for (IProfileView profileView: profileViews) {
            ViewType viewType = null;
            
            if (profileView instanceof FieldView) {
                viewType = getFieldView((FieldView) profileView);
            } else if (profileView instanceof HierarchyView) {
                viewType = getHierarchyView((HierarchyView) profileView);
            } else {
                throw new OpenPagesException("ProfileView of type: " +
                    profileView.getClass().getSimpleName() + " is not " +
                    "supported.");
            }
            
            views.getView().add(viewType);
        }
        
        return views;
    }
    
    /**
     * Parent and root view ids are optional and are set only when present, so top-level views are
     * written without them. Child views, ordered fields and sections are always set, even if they
     * are empty.
     */
    private FieldViewType getFieldView(
        final FieldView fieldView) {
            
        FieldViewType fieldViewType = objectFactory.createFieldViewType();
        
        setViewType(fieldViewType, fieldView);
        
        ProfileViewId parentId = fieldView.getParentId();
        
        // Skipping the null case matters because getId passes its argument to Helper.convert
        // without a check.
        if (parentId != null) {
            fieldViewType.setParentView(getId(parentId));
        }
        
        ProfileViewId rootId = fieldView.getRootId();
        
        if (rootId != null) {
            fieldViewType.setRootView(getId(rootId));
        }
        
        FieldViewType.ChildViews childViews = getChildViews(
            fieldView.getChildViewIds());
            
        fieldViewType.setChildViews(childViews);

        FieldViewType.Fields fields = getFieldViewFields(fieldView.getFields());
        fieldViewType.setFields(fields);
        
        FieldViewType.Sections sections = getSections(fieldView.getSections());
        fieldViewType.setSections(sections);
        
        return fieldViewType;
    }
    
    /**
     * Each section lists its fields only as id strings from getSectionFields, which point back to
     * the field definitions that getFields produced for the same object type.
     */
    private FieldViewType.Sections getSections(
        final List<ProfileSection> sdkSections) {
            
        FieldViewType.Sections sections = this.objectFactory
            .createFieldViewTypeSections();
            
        for (ProfileSection profileSection: sdkSections) {
            SectionType sectionType = this.objectFactory.createSectionType();

            sectionType.setId(getId(profileSection.getProfileSectionId()));
            sectionType.setName(profileSection.getName());
            SectionType.Fields fields = getSectionFields(
                profileSection.getPropertyTypeIds());

            sectionType.setFields(fields);
            sections.getSection().add(sectionType);
        }
            
        return sections;
    }
    
    private SectionType.Fields getSectionFields(
        final List<PropertyTypeId> propertyTypeIds) {

        SectionType.Fields fields = this.objectFactory
            .createSectionTypeFields();
            
        for (PropertyTypeId propertyTypeId: propertyTypeIds) {
            fields.getField().add(getId(propertyTypeId));
        }
            
        return fields;
    }
    
    /**
     * Writes each field's id together with its order value exactly as the SDK gives them; nothing
     * here sorts or checks the order values.
     */
    private FieldViewType.Fields getFieldViewFields(
        final List<ProfileFieldOrder> profileFieldOrders) {
            
        FieldViewType.Fields fields = objectFactory
            .createFieldViewTypeFields();
            
        for (ProfileFieldOrder profileFieldOrder: profileFieldOrders) {
            FieldViewType.Fields.Field field = objectFactory
                .createFieldViewTypeFieldsField();
                
            field.setId(getId(profileFieldOrder.getFieldId()));
            field.setOrder(profileFieldOrder.getObjectOrder());
            fields.getField().add(field);
        }
            
        return fields;
    }
    
    /**
     * Child views are written as id strings only; the child view's own definition appears
     * separately in the same views list.
     */
    private FieldViewType.ChildViews getChildViews(
        final List<ProfileViewId> childViewIds) {
            
        FieldViewType.ChildViews childViews = this.objectFactory
            .createFieldViewTypeChildViews();

        for (final ProfileViewId profileViewId: childViewIds) {
            String childView = getId(profileViewId);
            childViews.getChildView().add(childView);
        }

        return childViews;
    }
    
    /**
     * Fills the common view properties and then collects the hierarchy's content types as ids. The
     * content type ids are converted with Helper.convert directly, which is the same conversion
     * that getId performs.
     */
    private HierarchyViewType getHierarchyView(
        final HierarchyView hierarchyView) {
            
        HierarchyViewType hierarchyViewType = this.objectFactory
            .createHierarchyViewType();
            
        setViewType(hierarchyViewType, hierarchyView);
        
        HierarchyViewType.Types types = this.objectFactory
            .createHierarchyViewTypeTypes();
            
        List<ContentTypeId> contentTypeIds = hierarchyView.getContentTypes();
        
        for (ContentTypeId contentTypeId: contentTypeIds) {
            HierarchyViewType.Types.Type type = this.objectFactory
                .createHierarchyViewTypeTypesType();

            type.setId(Helper.convert(contentTypeId).toString());
            types.getType().add(type);
        }
        
        // All content types go into one Types container, so the hierarchy view's types list always
        // gets exactly one entry, even when there are no content types.
        hierarchyViewType.getTypes().add(types);
        
        return hierarchyViewType;
    }

    /**
     * Shared by both view kinds, so the id, name, flags, view type name and extended attributes
     * are handled the same way for field views and hierarchy views.
     */
    private void setViewType(
        final ViewType viewType,
        final IProfileView view) {
            
        viewType.setId(getId(view.getViewId()));
        viewType.setDescription(view.getDescription());
        viewType.setIsDefault(view.getIsDefault());
        viewType.setIsDisabled(view.getIsDisabled());
        viewType.setName(view.getName());
        viewType.setShowDescription(view.getShowDescription());
        viewType.setViewTypeName(view.getViewTypeName());
        
        ViewType.Attributes attributes = getAttributes(view);
        viewType.setAttributes(attributes);
    }
    
    /**
     * Asks the view for every IProfileView.AttributeType constant and keeps only those whose value
     * is not null; a view with no extended attributes gets an empty container.
     */
    private ViewType.Attributes getAttributes(
        final IProfileView view) {
            
        ViewType.Attributes attributes = this.objectFactory
            .createViewTypeAttributes();
            
        for (IProfileView.AttributeType attributeType: 
            IProfileView.AttributeType.values()) {
                
            String value = view.getExtendedAttribute(attributeType);
            
            // The name mapping runs before the null check. A constant with no mapping therefore
            // throws even when the view has no value for it.
            AttributeType type = getAttributeName(attributeType);
            
            if (value != null) {
                ViewAttributeType viewAttributeType = this.objectFactory
                    .createViewAttributeType();
                    
                viewAttributeType.setName(type);
                viewAttributeType.setValue(value);
                attributes.getAttribute().add(viewAttributeType);
            }
        }
            
        return attributes;
    }
    
    /**
     * Maps each SDK attribute constant to the schema constant with the same name. The initial
     * SORT_ORDER is replaced on every path that does not throw. Because getAttributes loops over
     * all SDK constants, a constant added to the SDK enum without a case here makes every view
     * conversion throw.
     */
    private AttributeType getAttributeName(
        final IProfileView.AttributeType attributeType) {
            
        AttributeType type = AttributeType.SORT_ORDER;
        
        switch (attributeType) {
        case SORT_ORDER:
            type = AttributeType.SORT_ORDER;
            break;
            
        case HIERARCHY_PATH_LIST:
            type = AttributeType.HIERARCHY_PATH_LIST;
            break;
            
        case HIERARCHY_PATH_LIST_2:
            type = AttributeType.HIERARCHY_PATH_LIST_2;
            break;
            
        case HIERARCHY_PATH_LIST_3:
            type = AttributeType.HIERARCHY_PATH_LIST_3;
            break;
            
        case HIERARCHY_PATH_LIST_4:
            type = AttributeType.HIERARCHY_PATH_LIST_4;
            break;
            
        case IS_VIEW_SELECTOR:
            type = AttributeType.IS_VIEW_SELECTOR;
            break;

        case IS_SEPARATE_PAGE:
            type = AttributeType.IS_SEPARATE_PAGE;
            break;

        default:
            throw new OpenPagesException("Invalid attributeType.");
        }
            
        return type;
    }

    /**
     * Converts the SDK content type id to an API Id and resolves it through the metadata service.
     * A null result fails Check with the id in the message, for example "Invalid type definition
     * [<id>]."
     */
    private ITypeDefinition getTypeDefinition(
        final ContentTypeId contentTypeId) {
            
        Id id = Helper.convert(contentTypeId);
        ITypeDefinition typeDefinition = this.metadata.getType(id);
        
        Check.checkNotNull(typeDefinition, "Invalid type definition [" + id + "].");
        return typeDefinition;
    }
    
    /**
     * The SDK currency type is written as an ExchangeRateDisplayType. Its read-only flag comes
     * from the exchange rate read-only setting, not from the field's read-only flag, which
     * getFields sets on the field definition.
     */
    private ExchangeRateDisplayType getCurrencyType(
        final CurrencyType currencyType) {
        
        ExchangeRateDisplayType displayType = this.objectFactory
            .createExchangeRateDisplayType();
            
        setProfileDisplayType(displayType, currencyType);
            
        displayType.setReadOnly(currencyType.getExchangeRateReadOnly());
        displayType.setShowConversion(currencyType.getShowConversion());
        
        return displayType;
    }
        
    /**
     * Besides the common properties, copies the include-disabled flag, the include-subgroups flag
     * and the minimum access setting. It also converts the starting group id to a string through
     * Helper.
     */
    private UserSelectionType getUserSelectionType(
        final ActorSelector actorSelector) {
        
        UserSelectionType displayType = this.objectFactory
            .createUserSelectionType();
            
        setProfileDisplayType(displayType, actorSelector);
            
        displayType.setIncludeDisabled(actorSelector.getIncludeDisabled());
        displayType.setIncludeSubGroups(actorSelector.getIncludeSubGroups());
        displayType.setMinimalAccess(actorSelector.getMinimumAccess());
        
        String groupId = Helper.convert(
            actorSelector.getStartingGroup()).toString();
            
        displayType.setStartingGroupId(groupId);
        
        return displayType;
    }

    /**
     * The boolean, checkbox, date, decimal, enumeration, integer, link and reference converters
     * carry only the common name, id and span columns set by setProfileDisplayType.
     */
    private BooleanDisplayType getBooleanType(
        final BooleanType booleanType) {
            
        BooleanDisplayType displayType = this.objectFactory
            .createBooleanDisplayType();
            
        setProfileDisplayType(displayType, booleanType);
            
        return displayType;
    }
    
    private CheckboxDisplayType getCheckboxType(
        final CheckboxType checkboxType) {
            
        CheckboxDisplayType displayType = this.objectFactory
            .createCheckboxDisplayType();
            
        setProfileDisplayType(displayType, checkboxType);
        return displayType;
    }
    
    private DateDisplayType getDateType(
        final DateType dateType) {
            
        DateDisplayType displayType = this.objectFactory
            .createDateDisplayType();
            
        setProfileDisplayType(displayType, dateType);

        return displayType;
    }
    
    private DecimalDisplayType getDecimalType(
        final DecimalType decimalType) {
            
        DecimalDisplayType displayType = this.objectFactory
            .createDecimalDisplayType();
            
        setProfileDisplayType(displayType, decimalType);

        return displayType;
    }    
                   
    private EnumerationStringDisplayType getEnumeratedString(
        EnumeratedString enumeratedString) {
            
        EnumerationStringDisplayType displayType = this.objectFactory
            .createEnumerationStringDisplayType();

        setProfileDisplayType(displayType, enumeratedString);

        return displayType;
    }
    
    /**
     * Inline display types also carry a height, which is copied unchanged.
     */
    private InLineDisplayType getInLineType(
        final InLineType inlineType) {
            
        InLineDisplayType displayType = this.objectFactory
            .createInLineDisplayType();
            
        setProfileDisplayType(displayType, inlineType);
        displayType.setHeight(inlineType.getHeight());
        return displayType;
    }
    
    private IntegerDisplayType getIntegerType(
        final IntegerType integerType) {
            
        IntegerDisplayType displayType = this.objectFactory
            .createIntegerDisplayType();
            
        setProfileDisplayType(displayType, integerType);

        return displayType;
    }
    
    private LinkDisplayType getLinkType(
        final LinkType linkType) {
            
        LinkDisplayType displayType = this.objectFactory
            .createLinkDisplayType();
            
        setProfileDisplayType(displayType, linkType);
        return displayType;
    }
    
    private ReferenceDisplayType getReference(
        final Reference reference) {
            
        ReferenceDisplayType displayType = this.objectFactory
            .createReferenceDisplayType();
            
        setProfileDisplayType(displayType, reference);
        return displayType;
    }
    
    /**
     * Copies the column and row sizes and converts each unit code separately, so an invalid column
     * unit or row unit code aborts the conversion.
     */
    private RichTextDisplayType getRichText(
        final RichText richText) {
            
        RichTextDisplayType displayType = this.objectFactory
            .createRichTextDisplayType();
            
        setProfileDisplayType(displayType, richText);
        displayType.setColumns(richText.getColumns());
        
        UnitType columnUnit = getRichTextUnitType(richText.getColumnUnit());
        
        displayType.setColumnUnit(columnUnit);
        
        displayType.setRows(richText.getRows());
        
        UnitType rowUnit = getRichTextUnitType(richText.getRowUnit());
        displayType.setRowUnit(rowUnit);
        
        return displayType;
    }
    
    /**
     * Maps the SDK's integer unit code to a UnitType: 4 gives NONE, 8 gives PIXEL and 12 gives
     * PERCENT. Any other value, for example 6, throws "Invalid richtext unit [6]." The initial
     * NONE is replaced on every path that does not throw.
     */
    private UnitType getRichTextUnitType(
        final int value) {
            
        UnitType unitType = UnitType.NONE;
        
        switch (value) {
        case 4: // NONE
            unitType = UnitType.NONE;
            break;
            
        case 8: // PIXEL
            unitType = UnitType.PIXEL;
            break;
            
        case 12: // PERCENT
            unitType = UnitType.PERCENT;
            break;
            
        default:
            throw new OpenPagesException("Invalid richtext unit [" + value +
                "].");
        }
        
        return unitType;
    }
    
    /**
     * Copies the column and row counts as given; no units are involved for plain text areas.
     */
    private TextAreaDisplayType getTextArea(
        final TextArea textArea) {
            
        TextAreaDisplayType displayType = this.objectFactory
            .createTextAreaDisplayType();
            
        setProfileDisplayType(displayType, textArea);
        displayType.setColumns(textArea.getColumns());
        displayType.setRows(textArea.getRows());
        return displayType;
    }
    
    /**
     * Copies the column count and maximum length as given.
     */
    private TextDisplayType getTextDisplayType(
        final Text text) {
            
        TextDisplayType displayType = this.objectFactory
            .createTextDisplayType();
            
        setProfileDisplayType(displayType, text);
        displayType.setColumns(text.getColumns());
        displayType.setMaxLength(text.getMaxLength());
        return displayType;
    }
    
    /**
     * Copies the root node full path and the number of levels as given.
     */
    private BusinessEntitySelectorDisplayType getBusinessEntitySelectorDisplayType(
        final BusinessEntitySelector businessEntitySelector) {
        
        BusinessEntitySelectorDisplayType displayType = this.objectFactory
            .createBusinessEntitySelectorDisplayType();
            
        setProfileDisplayType(displayType, businessEntitySelector);
        displayType.setRootNodeFullPath(businessEntitySelector.getRootNodeFullPath());
        displayType.setNoOfLevels(businessEntitySelector.getNoOfLevels());
        return displayType;
    }
    
    
    /**
     * Fills the properties that every display type shares. The name is the SDK class's simple
     * name, so a Text display type gets the name "Text". The id is the SDK display type id after
     * Helper conversion.
     */
    private void setProfileDisplayType(
        final ProfileDisplayType displayType,
        final AbstractDisplayType sdkDisplayType) {
            
        displayType.setName(sdkDisplayType.getClass().getSimpleName());
        
        String id = Helper.convert(sdkDisplayType.getDisplayTypeId()).toString();
        
        displayType.setId(id);
        displayType.setSpanColumns(sdkDisplayType.getSpanColumns());
    }
    
    /**
     * A null list is treated like an empty one and gives an empty container. The resource id is
     * optional and is set only when present. The resource type code must be one that
     * getResourceType accepts.
     */
    private ProfileType.ResourceAssociations getResourceAssociations(
        final List<ObjectProfileResourceAssociation> objectProfileResourceAssociations) {
            
        ProfileType.ResourceAssociations resourceAssociations = 
            this.objectFactory.createProfileTypeResourceAssociations();
            
        if (objectProfileResourceAssociations != null) {
            for (final ObjectProfileResourceAssociation objectProfileResourceAssociation: 
                objectProfileResourceAssociations) {

                ResourceAssociation resourceAssociation = this.objectFactory
                    .createResourceAssociation();
                
                if (objectProfileResourceAssociation.getResourceId() != null) {
                    resourceAssociation.setResourceId(getId(objectProfileResourceAssociation.getResourceId()));
                }
                
                ResourceType resourceType = getResourceType(objectProfileResourceAssociation.getType());
                resourceAssociation.setResourceType(resourceType);
                
                resourceAssociation.setTabEnabled(objectProfileResourceAssociation.getIsTabEnabled());
                resourceAssociation.setTabOrder(objectProfileResourceAssociation.getTabOrder());
                // Serialization failures, checked or unchecked, are rethrown as
                // OpenPagesException. When this runs inside generate, that exception is wrapped
                // once more.
                try {
                    resourceAssociation.setHomePagePanelsConfiguration(
                        HomePageConfigurationUtil.serializeToHomePagePanelsConfiguration(objectProfileResourceAssociation.getHomePagePanelsConfiguration(), true));
                }catch(Exception e) {
                    throw new OpenPagesException(
                        "Failed to serialize home page panels configuration.", e);
                }
                resourceAssociations.getResourceAssociation().add(resourceAssociation);
            }
        }
        
        return resourceAssociations;
    }
    
    /**
     * Wraps profileType in the root profile element and builds a JAXB context from the profile
     * package on every call. It marshals through a StAX writer that encodes UTF-8 into a memory
     * buffer. The returned stream reads a byte copy of the XML as it was at marshal time.
     */
    private InputStream marshall() throws JAXBException, XMLStreamException {
        JAXBElement<ProfileType> element = objectFactory
            .createProfile(this.profileType);
        
        JAXBContext jaxbcontext = JAXBContext.newInstance(
            "com.ibm.openpages.api.service.local.configuration.profile");
        
        Marshaller marshaller = jaxbcontext.createMarshaller();
        
        XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        
        XMLStreamWriter writer = xmlOutputFactory
            .createXMLStreamWriter(output, "UTF-8");
        
        marshaller.marshal(element, writer);
        
        return new ByteArrayInputStream(output.toByteArray());
    }
        
    /**
     * Maps the SDK resource code to a ResourceType in steps of four: 4 REPORT, 8 INLINE_REPORT, 12
     * HOME_PAGE_TAB_REPORT, 16 DEFAULT_HOME_PAGE_TAB, 20 BPM_PROCESS_PORTAL_TAB and 24
     * TILES_HOME_PAGE_TAB. Any other code, for example 10, throws "Failed to get resource type."
     */
    private ResourceType getResourceType(
        final int type) {
            
        ResourceType resourceType = ResourceType.REPORT;
        
        switch (type) {
        case 4: // Report
            resourceType = ResourceType.REPORT;
            break;
            
        case 8: // Inline Report
            resourceType = ResourceType.INLINE_REPORT;
            break;
            
        case 12: // Home page tab report
            resourceType = ResourceType.HOME_PAGE_TAB_REPORT;
            break;
            
        case 16: // Default Home Page Tab
            resourceType = ResourceType.DEFAULT_HOME_PAGE_TAB;
            break;
            
        case 20: // BPM Process Portal
            resourceType = ResourceType.BPM_PROCESS_PORTAL_TAB;
            break;
            
        case 24: // TILES
            resourceType = ResourceType.TILES_HOME_PAGE_TAB;
            break;
            
        default:
            throw new OpenPagesException("Failed to get resource type.");
        }
        
        return resourceType;
    }
    
    /**
     * Single conversion point for SDK ids (profile, field, view, section and resource ids). It
     * goes through Helper.convert to an API Id and uses its string form, so every id in the output
     * has the same format.
     */
    private String getId(
        final ObjectId objectId) {
            
        Id id = Helper.convert(objectId);
        return id.toString();
    }
}
