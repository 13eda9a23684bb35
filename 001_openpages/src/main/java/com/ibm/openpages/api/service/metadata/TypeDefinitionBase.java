/*
 * Keeps the fields, parent and child associations and file types that make up a type definition,
 * while subclasses supply the name and id. Fields go in through addField, which records each one
 * twice: by id in insertion order, and by name pointing to that id. A lookup by name therefore
 * resolves to an id first and then to the definition. The association and file-type lists are
 * filled by their add methods and handed out directly, and equals and hashCode are built from the
 * subclass's getName and getId.
 */
package com.ibm.openpages.api.service.metadata;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.ChildAssociationDefinitionImpl;
import com.ibm.openpages.api.service.local.metadata.ParentAssociationDefinitionImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides a basic implementation of {@link ITypeDefinition}.  
 * 
 */
public abstract class TypeDefinitionBase
{

	/**
	 * Keyed by field id and kept in insertion order, so getFieldsDefinition lists fields in the
	 * order addField received them; adding a second field whose id is already present replaces the
	 * stored definition but leaves it at its first position.
	 */
	private Map<Id, IFieldDefinition>	fieldDefinitions		= new LinkedHashMap<Id, IFieldDefinition>();
	private List<IAssociationDefinition> parentsAssociation  = new ArrayList<IAssociationDefinition>();
	private List<IAssociationDefinition> childrenAssociation =  new ArrayList<IAssociationDefinition>();
	/**
	 * Secondary index from field name to field id; getField(String) reads it and then
	 * fieldDefinitions, so both maps have to be written together, as addField does.
	 */
	private Map<String, Id>				fieldDefinitionNames	= new HashMap<String, Id>();
	private List<IFileTypeDefinition>	fileTypes				= new ArrayList<IFileTypeDefinition>(0);	

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getName()
	 */
	public abstract String getName();

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getId()
	 */
	public abstract Id getId();

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getFieldsDefinition()
	 */
	public List<IFieldDefinition> getFieldsDefinition()
	{
		// Returned as a new list, so callers can reorder or remove entries without touching the
		// stored map, though the definitions themselves are shared.
		List<IFieldDefinition> listOfFields = new ArrayList<IFieldDefinition>(this.fieldDefinitions.values());
		return listOfFields;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getParentAssociations()
	 */
	public List<IAssociationDefinition> getParentAssociations() {
		// The stored list itself is returned, so anything a caller adds or removes changes this
		// definition; the child and file-type getters work the same way.
		return this.parentsAssociation;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getChildrenAssociations()
	 */
	public List<IAssociationDefinition> getChildrenAssociations() {
		return this.childrenAssociation;

	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getAssociationDefinition(Id id) 
	 */
	public IAssociationDefinition getAssociationDefinition(Id id) {
		// id is the receiver of equals in both loops below, so it is checked before either loop
		// runs.
		Check.checkNotNull(id, "id cannot be null.");
		// Parents are searched before children, so an id present in both lists returns the parent
		// entry; when neither list holds a match the method returns null.
		for(IAssociationDefinition associationDefinition : this.parentsAssociation)
		{
			if(id.equals(associationDefinition.getId()))
			{
				return associationDefinition;
			}
		}
		for(IAssociationDefinition associationDefinition : this.childrenAssociation)
		{
			if(id.equals(associationDefinition.getId()))
			{
				return associationDefinition;
			}
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getField(java.lang.String)
	 */
	public IFieldDefinition getField(String systemName)
	{
		if (systemName == null)
		{
			throw new OpenPagesException("systemName cannot be null."); // $NON-NLS-1$
		}

		IFieldDefinition fieldDefinition = null;
		// Two-step lookup: after addField of a field named "Title" with id X, "Title" maps to X
		// and X maps to the definition. An unknown name returns null, and a name recorded with a
		// null id also returns null instead of a lookup under a null key.
		if (this.fieldDefinitionNames.containsKey(systemName))
		{
			Id fieldId = this.fieldDefinitionNames.get(systemName);
			if (fieldId != null)
			{
				fieldDefinition = this.fieldDefinitions.get(fieldId);
			}
		}
		return fieldDefinition;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getField(com.ibm.openpages.api.metadata.Id)
	 */
	public IFieldDefinition getField(Id id)
	{
		if (id == null)
		{
			throw new OpenPagesException("id cannot be null."); // $NON-NLS-1$
		}

		IFieldDefinition fieldDefinition = null;
		// Unlike the name lookup, this reads fieldDefinitions directly; an id that was never added
		// gives null.
		fieldDefinition = this.fieldDefinitions.get(id);

		return fieldDefinition;

	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getFileTypes()
	 */
	public List<IFileTypeDefinition> getFileTypes()
	{
		return this.fileTypes;
	}

	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Combines id and name with multiplier 31, treating null as 0, so objects equal under
		// equals get the same hash; with both values null the result is 31 * (31 * 1 + 0) + 0 =
		// 961.
		result = prime * result + ((this.getId() == null) ? 0 : this.getId().hashCode());
		result = prime * result + ((this.getName() == null) ? 0 : this.getName().hashCode());
		return result;
	}

	/**
	 * Adds a field definition to this type definition.
	 * @param fieldDefinition IFieldDefinition
	 */
	public void addField(IFieldDefinition fieldDefinition)
	{
		if (fieldDefinition != null)
		{
			String name = fieldDefinition.getName();
			// A later field with a name already seen overwrites the name-to-id entry, so
			// getField(String) then returns the later field while the earlier one can still be
			// found by its own id.
			this.fieldDefinitionNames.put(name, fieldDefinition.getId());
			this.fieldDefinitions.put(fieldDefinition.getId(), fieldDefinition);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		// Any ITypeDefinition implementation can compare equal, not only subclasses of this class.
		if ((obj == null) || !(obj instanceof ITypeDefinition))
		{
			return false;
		}

		ITypeDefinition typeDefinition = (ITypeDefinition)obj;
		// Equality rests on the same two values hashCode uses, name and id, read through the
		// getters on both sides.
		return getName().equals(typeDefinition.getName()) && getId().equals(typeDefinition.getId());

	}

	/**
	 * Adds a child association to this type definition.
	 * @param childrenAssociationDefinitionImpl ChildAssociationDefinitionImpl
	 */
	public void addChildrenAssociation(ChildAssociationDefinitionImpl childrenAssociationDefinitionImpl){
		// Null arguments are ignored and duplicates are not checked, so adding the same
		// association twice lists it twice; addParentsAssociation and addFileType behave the same
		// way.
		if(childrenAssociationDefinitionImpl != null){
			this.childrenAssociation.add(childrenAssociationDefinitionImpl);
		}
	}

	/**
	 * Adds a parent association to this type definition.
	 * @param parentsAssociationDefinitionImpl ParentAssociationDefinitionImpl
	 */
	public void addParentsAssociation(ParentAssociationDefinitionImpl parentsAssociationDefinitionImpl){
		if(parentsAssociationDefinitionImpl != null){
			this.parentsAssociation.add(parentsAssociationDefinitionImpl);
		}
	}


	/**
	 * Adds a FileType to this type definition.
	 * @param fileType IFileTypeDefinition
	 */
	public void addFileType(IFileTypeDefinition fileType)
	{
		if (fileType != null)
		{
			this.fileTypes.add(fileType);
		}
	}

}
