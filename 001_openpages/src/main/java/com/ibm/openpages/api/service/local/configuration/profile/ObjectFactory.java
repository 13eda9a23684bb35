/*
 * Acts as the JAXB registry for this package. A JAXBContext built on it learns every type it can
 * create. The single element declaration binds the root element named profile to ProfileType. Each
 * create method returns a new, empty instance with every field at its default. Nested wrapper and
 * item classes get their own methods, named by joining the outer and inner class names.
 */
package com.ibm.openpages.api.service.local.configuration.profile;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the root element; documents whose root uses a different namespace or local
     * name will not bind to ProfileType.
     */
    private final static QName _Profile_QNAME = new QName("http://ibm.com/openpages/v1", "profile");

    /**
     * JAXB builds the registry reflectively, so this public no-argument constructor must stay.
     */
    public ObjectFactory() {
    }

    public SectionType createSectionType() {
        return new SectionType();
    }

    public ProfileTypeDefinition createProfileTypeDefinition() {
        return new ProfileTypeDefinition();
    }

    public FieldViewType createFieldViewType() {
        return new FieldViewType();
    }

    /**
     * The returned wrapper's list starts null and is created by its getField call.
     */
    public FieldViewType.Fields createFieldViewTypeFields() {
        return new FieldViewType.Fields();
    }

    public HierarchyViewType createHierarchyViewType() {
        return new HierarchyViewType();
    }

    public HierarchyViewType.Types createHierarchyViewTypeTypes() {
        return new HierarchyViewType.Types();
    }

    /**
     * The new profile has objectTypes and resourceAssociations null; create them with the wrapper
     * methods below and set them before adding items.
     */
    public ProfileType createProfileType() {
        return new ProfileType();
    }

    public LinkDisplayType createLinkDisplayType() {
        return new LinkDisplayType();
    }

    public ExchangeRateDisplayType createExchangeRateDisplayType() {
        return new ExchangeRateDisplayType();
    }

    public TextAreaDisplayType createTextAreaDisplayType() {
        return new TextAreaDisplayType();
    }

    public ResourceAssociation createResourceAssociation() {
        return new ResourceAssociation();
    }

    public UserSelectionType createUserSelectionType() {
        return new UserSelectionType();
    }

    public TextDisplayType createTextDisplayType() {
        return new TextDisplayType();
    }

    public InLineDisplayType createInLineDisplayType() {
        return new InLineDisplayType();
    }

    public DecimalDisplayType createDecimalDisplayType() {
        return new DecimalDisplayType();
    }

    public ReferenceDisplayType createReferenceDisplayType() {
        return new ReferenceDisplayType();
    }

    public CheckboxDisplayType createCheckboxDisplayType() {
        return new CheckboxDisplayType();
    }

    public IntegerDisplayType createIntegerDisplayType() {
        return new IntegerDisplayType();
    }

    public RichTextDisplayType createRichTextDisplayType() {
        return new RichTextDisplayType();
    }

    public DateDisplayType createDateDisplayType() {
        return new DateDisplayType();
    }

    public BusinessEntitySelectorDisplayType createBusinessEntitySelectorDisplayType() {
        return new BusinessEntitySelectorDisplayType();
    }

    public EnumerationStringDisplayType createEnumerationStringDisplayType() {
        return new EnumerationStringDisplayType();
    }

    /**
     * The new definition has displayType null. The abstract ProfileDisplayType has no create
     * method, so set a concrete subclass here. On unmarshal, xsi:type picks that subclass.
     */
    public ProfileFieldDefinition createProfileFieldDefinition() {
        return new ProfileFieldDefinition();
    }


    public BooleanDisplayType createBooleanDisplayType() {
        return new BooleanDisplayType();
    }

    public ViewAttributeType createViewAttributeType() {
        return new ViewAttributeType();
    }

    public SectionType.Fields createSectionTypeFields() {
        return new SectionType.Fields();
    }

    public ViewType.Attributes createViewTypeAttributes() {
        return new ViewType.Attributes();
    }

    public ProfileTypeDefinition.Fields createProfileTypeDefinitionFields() {
        return new ProfileTypeDefinition.Fields();
    }

    public ProfileTypeDefinition.Views createProfileTypeDefinitionViews() {
        return new ProfileTypeDefinition.Views();
    }

    public FieldViewType.ChildViews createFieldViewTypeChildViews() {
        return new FieldViewType.ChildViews();
    }


    public FieldViewType.Sections createFieldViewTypeSections() {
        return new FieldViewType.Sections();
    }

    /**
     * Returns a single field entry with id null and order 0.
     */
    public FieldViewType.Fields.Field createFieldViewTypeFieldsField() {
        return new FieldViewType.Fields.Field();
    }

    public HierarchyViewType.Types.Type createHierarchyViewTypeTypesType() {
        return new HierarchyViewType.Types.Type();
    }

    /**
     * Wrapper whose objectType list is created on first read.
     */
    public ProfileType.ObjectTypes createProfileTypeObjectTypes() {
        return new ProfileType.ObjectTypes();
    }

    /**
     * Wrapper whose resourceAssociation list is created on first read.
     */
    public ProfileType.ResourceAssociations createProfileTypeResourceAssociations() {
        return new ProfileType.ResourceAssociations();
    }

    /**
     * Maps the profile element to ProfileType, so unmarshalling a profile root yields a
     * JAXBElement<ProfileType>. Call getValue on it to get the profile itself.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "profile")
    public JAXBElement<ProfileType> createProfile(ProfileType value) {
        // The null scope makes this a global element declaration rather than one local to an
        // enclosing type.
        return new JAXBElement<ProfileType>(_Profile_QNAME, ProfileType.class, null, value);
    }

}
