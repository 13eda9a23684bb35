/*
 * Gives JAXB a way to create each bound class in this package and to wrap values as the named
 * global elements of the shared schema namespace. A JAXBContext built on this package or class
 * reads the @XmlRegistry mark and the @XmlElementDecl methods to learn which root element name
 * maps to which Java type. Each no-argument create method returns a fresh instance and keeps
 * nothing in the factory. Each element method pairs a constant QName with the given value in a new
 * JAXBElement. The class has no mutable state, so one instance can serve any number of callers.
 */
package com.ibm.openpages.api.marshalling;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _ContentDefinition_QNAME = new QName("http://ibm.com/openpages/v1", "contentDefinition");
    private final static QName _Id_QNAME = new QName("http://ibm.com/openpages/v1", "id");
    private final static QName _Fields_QNAME = new QName("http://ibm.com/openpages/v1", "fields");
    private final static QName _ApplicationPermission_QNAME = new QName("http://ibm.com/openpages/v1", "applicationPermission");
    private final static QName _Field_QNAME = new QName("http://ibm.com/openpages/v1", "field");
    private final static QName _Row_QNAME = new QName("http://ibm.com/openpages/v1", "row");
    private final static QName _TypeDefinition_QNAME = new QName("http://ibm.com/openpages/v1", "typeDefinition");
    private final static QName _LocalizedLabel_QNAME = new QName("http://ibm.com/openpages/v1", "localizedLabel");
    private final static QName _User_QNAME = new QName("http://ibm.com/openpages/v1", "user");
    private final static QName _Group_QNAME = new QName("http://ibm.com/openpages/v1", "group");
    private final static QName _DataType_QNAME = new QName("http://ibm.com/openpages/v1", "dataType");
    private final static QName _ObjectPermission_QNAME = new QName("http://ibm.com/openpages/v1", "objectPermission");
    private final static QName _EnumAnswers_QNAME = new QName("http://ibm.com/openpages/v1", "enumAnswers");
    private final static QName _LocalizedGuidance_QNAME = new QName("http://ibm.com/openpages/v1", "localizedGuidance");
    private final static QName _GrcObject_QNAME = new QName("http://ibm.com/openpages/v1", "grcObject");
    private final static QName _Role_QNAME = new QName("http://ibm.com/openpages/v1", "role");
    private final static QName _EnumValue_QNAME = new QName("http://ibm.com/openpages/v1", "enumValue");
    private final static QName _Description_QNAME = new QName("http://ibm.com/openpages/v1", "description");
    private final static QName _Query_QNAME = new QName("http://ibm.com/openpages/v1", "query");
    private final static QName _LocalizedPluralLabel_QNAME = new QName("http://ibm.com/openpages/v1", "localizedPluralLabel");
    private final static QName _Document_QNAME = new QName("http://ibm.com/openpages/v1", "document");
    private final static QName _QueryResult_QNAME = new QName("http://ibm.com/openpages/v1", "queryResult");
    private final static QName _Folder_QNAME = new QName("http://ibm.com/openpages/v1", "folder");
    private final static QName _AssociationDefinition_QNAME = new QName("http://ibm.com/openpages/v1", "associationDefinition");
    private final static QName _Name_QNAME = new QName("http://ibm.com/openpages/v1", "name");
    private final static QName _AssociationNode_QNAME = new QName("http://ibm.com/openpages/v1", "associationNode");
    private final static QName _FileType_QNAME = new QName("http://ibm.com/openpages/v1", "fileType");
    private final static QName _JsonDocument_QNAME = new QName("http://ibm.com/openpages/v1", "jsonDocument");
    private final static QName _FieldDefinition_QNAME = new QName("http://ibm.com/openpages/v1", "fieldDefinition");

    /**
     * Public no-argument constructor, which JAXB needs to instantiate the registry; it sets
     * nothing.
     */
    public ObjectFactory() {
    }

    /**
     * Plain create methods return a new, empty instance whose fields are left at their defaults.
     * Lists such as MultiEnumValue's appear only when their getter is first called.
     */
    public FieldDependencyType createFieldDependencyType() {
        return new FieldDependencyType();
    }

    /**
     * Nested static classes get their own factory methods, named by joining outer and inner class
     * names. For example, FieldDependencyType plus ControllerFieldMapType gives
     * createFieldDependencyTypeControllerFieldMapType.
     */
    public FieldDependencyType.ControllerFieldMapType createFieldDependencyTypeControllerFieldMapType() {
        return new FieldDependencyType.ControllerFieldMapType();
    }

    public SearchResultType createSearchResultType() {
        return new SearchResultType();
    }

    public ApplicationTextType createApplicationTextType() {
        return new ApplicationTextType();
    }

    /**
     * A MultiEnumFieldType from here starts with multiEnumValue null. Because that element is
     * nillable, marshalling it unchanged writes a nil element, not an empty list.
     */
    public MultiEnumFieldType createMultiEnumFieldType() {
        return new MultiEnumFieldType();
    }

    public ProfileFieldDefinitionType createProfileFieldDefinitionType() {
        return new ProfileFieldDefinitionType();
    }

    public UserType createUserType() {
        return new UserType();
    }

    public GroupType createGroupType() {
        return new GroupType();
    }

    /**
     * EnumValueType is the entry type held in MultiEnumValue's enumValue list and also the
     * declared type of the enumValue global element below.
     */
    public EnumValueType createEnumValueType() {
        return new EnumValueType();
    }

    public TypeDefinitionType createTypeDefinitionType() {
        return new TypeDefinitionType();
    }

    public RoleType createRoleType() {
        return new RoleType();
    }

    public FieldDefinitionType createFieldDefinitionType() {
        return new FieldDefinitionType();
    }

    public AssociationDefinitionType createAssociationDefinitionType() {
        return new AssociationDefinitionType();
    }

    public EnumAnswerType createEnumAnswerType() {
        return new EnumAnswerType();
    }

    public ApplicationPermissionType createApplicationPermissionType() {
        return new ApplicationPermissionType();
    }

    public QueryType createQueryType() {
        return new QueryType();
    }

    public DocumentType createDocumentType() {
        return new DocumentType();
    }

    public ContentDefinitionType createContentDefinitionType() {
        return new ContentDefinitionType();
    }

    public AssociationNodeType createAssociationNodeType() {
        return new AssociationNodeType();
    }

    public FieldsType createFieldsType() {
        return new FieldsType();
    }

    /**
     * The class is FileTypeDefinitionType, while its global element below is named fileType, so
     * element and class names do not line up here.
     */
    public FileTypeDefinitionType createFileTypeDefinitionType() {
        return new FileTypeDefinitionType();
    }

    public GrcObjectType createGrcObjectType() {
        return new GrcObjectType();
    }

    public ObjectPermissionType createObjectPermissionType() {
        return new ObjectPermissionType();
    }

    public JsonDocumentType createJsonDocumentType() {
        return new JsonDocumentType();
    }

    public RowType createRowType() {
        return new RowType();
    }

    public FolderType createFolderType() {
        return new FolderType();
    }

    public QueryResultType createQueryResultType() {
        return new QueryResultType();
    }

    /**
     * EnumAnswersFieldType is a different class from EnumAnswerType, which is created earlier and
     * used by the enumAnswers element.
     */
    public EnumAnswersFieldType createEnumAnswersFieldType() {
        return new EnumAnswersFieldType();
    }

    public ReportFieldType createReportFieldType() {
        return new ReportFieldType();
    }

    public BooleanFieldType createBooleanFieldType() {
        return new BooleanFieldType();
    }

    public SettingType createSettingType() {
        return new SettingType();
    }

    public SearchResponseType createSearchResponseType() {
        return new SearchResponseType();
    }

    public OptionType createOptionType() {
        return new OptionType();
    }

    public UnlimitedStringFieldType createUnlimitedStringFieldType() {
        return new UnlimitedStringFieldType();
    }

    public IdFieldType createIdFieldType() {
        return new IdFieldType();
    }

    public ProfileType createProfileType() {
        return new ProfileType();
    }

    public ActionType createActionType() {
        return new ActionType();
    }

    public SearchType createSearchType() {
        return new SearchType();
    }

    public ProcessTypeType createProcessTypeType() {
        return new ProcessTypeType();
    }

    public EnumFieldType createEnumFieldType() {
        return new EnumFieldType();
    }

    public ClassifierFieldType createClassifierFieldType() {
        return new ClassifierFieldType();
    }

    public RoleAssignmentType createRoleAssignmentType() {
        return new RoleAssignmentType();
    }

    public ProcessLogType createProcessLogType() {
        return new ProcessLogType();
    }

    public ComputedFieldType createComputedFieldType() {
        return new ComputedFieldType();
    }

    public AttributeType createAttributeType() {
        return new AttributeType();
    }

    public RestErrorType createRestErrorType() {
        return new RestErrorType();
    }

    /**
     * MediumStringFieldType adds nothing to StringFieldType, created below, so the two instances
     * differ only in the schema type they bind to.
     */
    public MediumStringFieldType createMediumStringFieldType() {
        return new MediumStringFieldType();
    }

    public ReferenceFieldType createReferenceFieldType() {
        return new ReferenceFieldType();
    }

    public ExchangeRateType createExchangeRateType() {
        return new ExchangeRateType();
    }

    public ResourcePermissionType createResourcePermissionType() {
        return new ResourcePermissionType();
    }

    public FloatFieldType createFloatFieldType() {
        return new FloatFieldType();
    }

    public LargeStringFieldType createLargeStringFieldType() {
        return new LargeStringFieldType();
    }

    public CurrencyFieldType createCurrencyFieldType() {
        return new CurrencyFieldType();
    }

    public ProfileFieldDisplayType createProfileFieldDisplayType() {
        return new ProfileFieldDisplayType();
    }

    public FieldAuditLogType createFieldAuditLogType() {
        return new FieldAuditLogType();
    }

    public IntegerFieldType createIntegerFieldType() {
        return new IntegerFieldType();
    }

    /**
     * Returns the base StringFieldType itself, not the medium subclass created above.
     */
    public StringFieldType createStringFieldType() {
        return new StringFieldType();
    }

    public ProcessInfoType createProcessInfoType() {
        return new ProcessInfoType();
    }

    public ReportingPeriodType createReportingPeriodType() {
        return new ReportingPeriodType();
    }

    public CurrencyType createCurrencyType() {
        return new CurrencyType();
    }

    public AdminPermissionType createAdminPermissionType() {
        return new AdminPermissionType();
    }

    public DateFieldType createDateFieldType() {
        return new DateFieldType();
    }

    /**
     * Both label fields start null. They are required in the schema, so a caller must set them
     * before the object forms a complete localizedLabelType.
     */
    public LocalizedLabelType createLocalizedLabelType() {
        return new LocalizedLabelType();
    }

    public AssociationAuditLogType createAssociationAuditLogType() {
        return new AssociationAuditLogType();
    }

    /**
     * This is the deepest nesting in the factory, two levels down: ControllerValueType sits inside
     * ControllerFieldMapType, which sits inside FieldDependencyType. The method name joins all
     * three.
     */
    public FieldDependencyType.ControllerFieldMapType.ControllerValueType createFieldDependencyTypeControllerFieldMapTypeControllerValueType() {
        return new FieldDependencyType.ControllerFieldMapType.ControllerValueType();
    }

    public SearchResultType.CustomDisplayFields createSearchResultTypeCustomDisplayFields() {
        return new SearchResultType.CustomDisplayFields();
    }

    /**
     * Several outer types each declare their own nested LocalizedLabels class:
     * ApplicationTextType, EnumValueType, TypeDefinitionType, FieldDefinitionType and
     * AssociationDefinitionType. These are distinct classes, so use the method that matches the
     * outer type.
     */
    public ApplicationTextType.LocalizedLabels createApplicationTextTypeLocalizedLabels() {
        return new ApplicationTextType.LocalizedLabels();
    }

    /**
     * Returns an empty wrapper whose enumValue list is created only on the first getEnumValue
     * call.
     */
    public MultiEnumFieldType.MultiEnumValue createMultiEnumFieldTypeMultiEnumValue() {
        return new MultiEnumFieldType.MultiEnumValue();
    }

    public ProfileFieldDefinitionType.Dependencies createProfileFieldDefinitionTypeDependencies() {
        return new ProfileFieldDefinitionType.Dependencies();
    }

    public ProfileFieldDefinitionType.EnumValues createProfileFieldDefinitionTypeEnumValues() {
        return new ProfileFieldDefinitionType.EnumValues();
    }

    /**
     * UserType, GroupType and RoleType each declare their own AdminPermissions class. They are
     * separate types even though they share a simple name.
     */
    public UserType.AdminPermissions createUserTypeAdminPermissions() {
        return new UserType.AdminPermissions();
    }

    public UserType.RoleAssignments createUserTypeRoleAssignments() {
        return new UserType.RoleAssignments();
    }

    public UserType.Groups createUserTypeGroups() {
        return new UserType.Groups();
    }

    public GroupType.ApplicationPermissions createGroupTypeApplicationPermissions() {
        return new GroupType.ApplicationPermissions();
    }

    public GroupType.AdminPermissions createGroupTypeAdminPermissions() {
        return new GroupType.AdminPermissions();
    }

    public GroupType.RoleAssignments createGroupTypeRoleAssignments() {
        return new GroupType.RoleAssignments();
    }

    public EnumValueType.LocalizedLabels createEnumValueTypeLocalizedLabels() {
        return new EnumValueType.LocalizedLabels();
    }

    public TypeDefinitionType.LocalizedLabels createTypeDefinitionTypeLocalizedLabels() {
        return new TypeDefinitionType.LocalizedLabels();
    }

    /**
     * TypeDefinitionType and AssociationDefinitionType both keep singular and plural label holders
     * as separate nested classes. Each has its own factory method.
     */
    public TypeDefinitionType.LocalizedPluralLabels createTypeDefinitionTypeLocalizedPluralLabels() {
        return new TypeDefinitionType.LocalizedPluralLabels();
    }

    public TypeDefinitionType.FieldDefinitions createTypeDefinitionTypeFieldDefinitions() {
        return new TypeDefinitionType.FieldDefinitions();
    }

    public TypeDefinitionType.FileTypes createTypeDefinitionTypeFileTypes() {
        return new TypeDefinitionType.FileTypes();
    }

    public RoleType.ApplicationPermissions createRoleTypeApplicationPermissions() {
        return new RoleType.ApplicationPermissions();
    }

    public RoleType.AdminPermissions createRoleTypeAdminPermissions() {
        return new RoleType.AdminPermissions();
    }

    public RoleType.ObjectPermissions createRoleTypeObjectPermissions() {
        return new RoleType.ObjectPermissions();
    }

    public FieldDefinitionType.LocalizedLabels createFieldDefinitionTypeLocalizedLabels() {
        return new FieldDefinitionType.LocalizedLabels();
    }

    public FieldDefinitionType.LocalizedGuidances createFieldDefinitionTypeLocalizedGuidances() {
        return new FieldDefinitionType.LocalizedGuidances();
    }

    public FieldDefinitionType.Dependencies createFieldDefinitionTypeDependencies() {
        return new FieldDefinitionType.Dependencies();
    }

    public FieldDefinitionType.EnumValues createFieldDefinitionTypeEnumValues() {
        return new FieldDefinitionType.EnumValues();
    }

    public AssociationDefinitionType.LocalizedLabels createAssociationDefinitionTypeLocalizedLabels() {
        return new AssociationDefinitionType.LocalizedLabels();
    }

    public AssociationDefinitionType.LocalizedPluralLabels createAssociationDefinitionTypeLocalizedPluralLabels() {
        return new AssociationDefinitionType.LocalizedPluralLabels();
    }

    /**
     * Element methods build JAXBElement(name, declared type, scope, value) with scope null, which
     * marks the element as global and usable as a document root. A null value is accepted, and
     * JAXBElement then reports isNil() as true.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "contentDefinition")
    public JAXBElement<ContentDefinitionType> createContentDefinition(ContentDefinitionType value) {
        return new JAXBElement<ContentDefinitionType>(_ContentDefinition_QNAME, ContentDefinitionType.class, null, value);
    }

    /**
     * Seven elements wrap a bare String with no bound class: id, localizedLabel, dataType,
     * localizedGuidance, description, localizedPluralLabel and name. The other 22 use a class from
     * this package.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "id")
    public JAXBElement<String> createId(String value) {
        return new JAXBElement<String>(_Id_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "fields")
    public JAXBElement<FieldsType> createFields(FieldsType value) {
        return new JAXBElement<FieldsType>(_Fields_QNAME, FieldsType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "applicationPermission")
    public JAXBElement<ApplicationPermissionType> createApplicationPermission(ApplicationPermissionType value) {
        return new JAXBElement<ApplicationPermissionType>(_ApplicationPermission_QNAME, ApplicationPermissionType.class, null, value);
    }

    /**
     * The declared type is the base FieldType. For example, createField(new MultiEnumFieldType())
     * keeps FieldType as the declared type, so JAXB records the runtime subclass with xsi:type
     * when it marshals.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "field")
    public JAXBElement<FieldType> createField(FieldType value) {
        return new JAXBElement<FieldType>(_Field_QNAME, FieldType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "row")
    public JAXBElement<RowType> createRow(RowType value) {
        return new JAXBElement<RowType>(_Row_QNAME, RowType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "typeDefinition")
    public JAXBElement<TypeDefinitionType> createTypeDefinition(TypeDefinitionType value) {
        return new JAXBElement<TypeDefinitionType>(_TypeDefinition_QNAME, TypeDefinitionType.class, null, value);
    }

    /**
     * Takes plain text, not a LocalizedLabelType. This element carries only the label string, like
     * the localizedLabel child inside LocalizedLabelType.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "localizedLabel")
    public JAXBElement<String> createLocalizedLabel(String value) {
        return new JAXBElement<String>(_LocalizedLabel_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "user")
    public JAXBElement<UserType> createUser(UserType value) {
        return new JAXBElement<UserType>(_User_QNAME, UserType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "group")
    public JAXBElement<GroupType> createGroup(GroupType value) {
        return new JAXBElement<GroupType>(_Group_QNAME, GroupType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "dataType")
    public JAXBElement<String> createDataType(String value) {
        return new JAXBElement<String>(_DataType_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "objectPermission")
    public JAXBElement<ObjectPermissionType> createObjectPermission(ObjectPermissionType value) {
        return new JAXBElement<ObjectPermissionType>(_ObjectPermission_QNAME, ObjectPermissionType.class, null, value);
    }

    /**
     * The element name is plural, but its declared type is EnumAnswerType, not
     * EnumAnswersFieldType; check the class before changing either method.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "enumAnswers")
    public JAXBElement<EnumAnswerType> createEnumAnswers(EnumAnswerType value) {
        return new JAXBElement<EnumAnswerType>(_EnumAnswers_QNAME, EnumAnswerType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "localizedGuidance")
    public JAXBElement<String> createLocalizedGuidance(String value) {
        return new JAXBElement<String>(_LocalizedGuidance_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "grcObject")
    public JAXBElement<GrcObjectType> createGrcObject(GrcObjectType value) {
        return new JAXBElement<GrcObjectType>(_GrcObject_QNAME, GrcObjectType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "role")
    public JAXBElement<RoleType> createRole(RoleType value) {
        return new JAXBElement<RoleType>(_Role_QNAME, RoleType.class, null, value);
    }

    /**
     * Uses the same EnumValueType as the entries in MultiEnumValue's list, so one value can be
     * marshalled alone as a root element.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "enumValue")
    public JAXBElement<EnumValueType> createEnumValue(EnumValueType value) {
        return new JAXBElement<EnumValueType>(_EnumValue_QNAME, EnumValueType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "description")
    public JAXBElement<String> createDescription(String value) {
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "query")
    public JAXBElement<QueryType> createQuery(QueryType value) {
        return new JAXBElement<QueryType>(_Query_QNAME, QueryType.class, null, value);
    }

    /**
     * Plain-text element like localizedLabel. It pairs with TypeDefinitionType and
     * AssociationDefinitionType, which hold plural labels separately from singular ones.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "localizedPluralLabel")
    public JAXBElement<String> createLocalizedPluralLabel(String value) {
        return new JAXBElement<String>(_LocalizedPluralLabel_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "document")
    public JAXBElement<DocumentType> createDocument(DocumentType value) {
        return new JAXBElement<DocumentType>(_Document_QNAME, DocumentType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "queryResult")
    public JAXBElement<QueryResultType> createQueryResult(QueryResultType value) {
        return new JAXBElement<QueryResultType>(_QueryResult_QNAME, QueryResultType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "folder")
    public JAXBElement<FolderType> createFolder(FolderType value) {
        return new JAXBElement<FolderType>(_Folder_QNAME, FolderType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "associationDefinition")
    public JAXBElement<AssociationDefinitionType> createAssociationDefinition(AssociationDefinitionType value) {
        return new JAXBElement<AssociationDefinitionType>(_AssociationDefinition_QNAME, AssociationDefinitionType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "name")
    public JAXBElement<String> createName(String value) {
        return new JAXBElement<String>(_Name_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "associationNode")
    public JAXBElement<AssociationNodeType> createAssociationNode(AssociationNodeType value) {
        return new JAXBElement<AssociationNodeType>(_AssociationNode_QNAME, AssociationNodeType.class, null, value);
    }

    /**
     * The method is named after the element, fileType, and not after the class,
     * FileTypeDefinitionType, that it wraps.
     */
    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "fileType")
    public JAXBElement<FileTypeDefinitionType> createFileType(FileTypeDefinitionType value) {
        return new JAXBElement<FileTypeDefinitionType>(_FileType_QNAME, FileTypeDefinitionType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "jsonDocument")
    public JAXBElement<JsonDocumentType> createJsonDocument(JsonDocumentType value) {
        return new JAXBElement<JsonDocumentType>(_JsonDocument_QNAME, JsonDocumentType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ibm.com/openpages/v1", name = "fieldDefinition")
    public JAXBElement<FieldDefinitionType> createFieldDefinition(FieldDefinitionType value) {
        return new JAXBElement<FieldDefinitionType>(_FieldDefinition_QNAME, FieldDefinitionType.class, null, value);
    }
}
