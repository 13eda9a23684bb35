package com.ibm.openpages.api.metadata;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Represents the schema for a GRC object type. An instance of this class contains the
 * schema attributes of an object type such as Risk, Control, or Issue, and the allowed/required
 * fields for that object type.
 */
public interface ITypeDefinition {

    /**
     * Returns the object type name (i.e. Audit, Control, Compliance Policy, etc) of the <code>ITypeDefinition</code>
     *
     * @return object type name (i.e. Audit, Control, Compliance Policy, etc) of the <code>ITypeDefinition</code>
     */
	public String getName();

    /**
     * Returns the object type label (i.e. Audit, Control, Compliance Policy, etc) of the <code>ITypeDefinition</code>
     * in a localized manner; i.e. this may vary from getName();
     *
     * @return object type name (i.e. Audit, Control, Compliance Policy, etc) of the <code>ITypeDefinition</code>
     */
    public String getLocalizedLabel();

    /**
     * Returns a <code>Map<Locale, String></code> containing all of the labels for the
     * associated object definition.
     *
     * @return
     */
    public Map<Locale, String> getLocalizedLabels();

    /**
     * Returns the object type plural label (i.e. Audits, Controls, Compliance Policies, etc) of the <code>ITypeDefinition</code>
     * in a localized manner; i.e. this may vary from getName();
     *
     * @return object type name (i.e. Audits, Controls, Compliance Policies, etc) of the <code>ITypeDefinition</code>
     */
    public String getLocalizedPluralLabel();

    /**
     * Returns a <code>Map<Locale, String></code> containing all of the plural labels for the
     * associated object definition.
     *
     * @return
     */
    public Map<Locale, String> getLocalizedPluralLabels();

    /**
     * Returns the description for the <code>ITypeDefinition</code>. For example, the description
     * explains the object type's goal.
     *
     * @return the description for the <code>ITypeDefinition</code>
     */
    public String getDescription();

    /**
     * Returns the JSP page of the <code>ITypeDefinition</code>. For example,
     * <code>"/objectType/fw/metaData/workflow.jsp"</code> returns the JSP page for the workflow object
     * type.
     *
     * @return the JSP page of the <code>ITypeDefinition</code>
     */
    public String getJspPath();

    /**
     * Returns the unique ID of the <code>ITypeDefinition</code> in the OpenPages GRC SE database.
     *
     * @return the unique ID of the <code>ITypeDefinition</code> in the OpenPages GRC SE database.
     */
    public Id getId();

    /**
     * Returns the OpenPages GRC SE root folder path for the <code>ITypeDefinition</code>.
     *
     * @return the OpenPages GRC SE root folder path for the <code>ITypeDefinition</code>.
     */
    public String getRootFolderPath();

    /**
     * Returns the internal ID for the GRC SE root folder of this type
     *
     * @return the internal ID for the GRC SE root folder of this type
     */
    public Id getRootFolderId();


    /**
     * Indicates whether the user can define a title for an object type. For example, "Workflow" has
     * administrative privileges and can define a title (an object type name) for objects that are created
     * based on this object type.
     *
     * @return  <code>true</code> if the user can define a title for an object type; otherwise,
     *          <code>false</code>
     */
    public boolean getIsTitleEnabled();


    /**
     * Indicates whether the object type requires a title when a user tries to add a new object. For
     * example, if <code>true</code> this means that the object type requires a title for objects that
     * are created based on the object type. This specifies whether the Title is a field or just
     * a non-editable aspect of the name.
     *
     * @return  <code>true</code> if the object requires a title when a user tries to add a new object;
     *          otherwise, <code>false</code>
     */
    public boolean getIsTitleRequired();

    /**
     * Indicates whether the object type is enabled for tagging.
     *
     * @return  <code>true</code> if the object type is enabled for tagging;
     *          otherwise, <code>false</code>
     */
    public boolean getIsTaggingEnabled();



    /**
     * Returns the name that is displayed to a user for this object type.
     *
     * @return the name for the object type; otherwise, <code>null</code>
     */
    public String getNameDisplay();


    /**
     * Returns the field definition of this object type by field name.
     * @param name the name of the field
     * @return the field definition or <code>null</code> if the field does not exist.
     */
    public IFieldDefinition getField(String name);


    /**
     * Returns the field definition of this object type by field id.
     * @param id of the field
     * @return the field definition or <code>null</code> if the field does not exist.
     */
    public IFieldDefinition getField(Id id);


    /**
     * Returns a collection of custom field definitions for this object type.
     *
     * @return a collection of custom field definitions for this object type.
     */
    public List<IFieldDefinition> getFieldsDefinition();


    /**
     * Returns a list of GRC SE associations that represent relationships
     * between entities and have this <code>ITypeDefinition</code> as a child
     *
     * @return the list of relationship definitions for entities who have this
     *         <code>ITypeDefinition</code> as a child
     */
    public List<IAssociationDefinition> getParentAssociations();

    /**
     * Returns a list of GRC SE associations that represent relationships
     * between entities and have this <code>ITypeDefinition</code> as a parent
     *
     * @return the list of relationship definitions for entities who have this
     *         <code>ITypeDefinition</code> as a parent
     */
    public List<IAssociationDefinition> getChildrenAssociations();

    /**
     * Retrieves an <code>IAssociationDefinition</code> from its internal ID
     *
     * @param id the internal ID for the <code>IAssociationDefinition</code>
     * @return the association definition or <code>null</code> if the internal ID is not found
     */
    public IAssociationDefinition getAssociationDefinition(Id id);

    /**
     * Indicates whether or not the type definition has any attachment file types. 
     * 
     * @return <code>true</code> if there are any attached file types; <code>false</code> otherwise.
     */
    
    public boolean hasFileTypes();
    
    
    /**
     * Returns a list of any file types associated with this type definition. 
     * 
     * @return a list of any file types associated with this type definition.
     */
    public List<IFileTypeDefinition> getFileTypes();
}
