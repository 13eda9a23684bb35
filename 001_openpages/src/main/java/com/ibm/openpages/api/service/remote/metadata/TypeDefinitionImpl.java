/*
 * Holds a type's scalar properties, filled by setters as DataAccess parses the server's response,
 * while fields, associations and file types live in TypeDefinitionBase. The getName and getId
 * defined here feed the base class's equals and hashCode. The per-locale label maps and
 * hasFileTypes throw UnsupportedOperationException.
 */
package com.ibm.openpages.api.service.remote.metadata;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.metadata.TypeDefinitionBase;

import java.util.Locale;
import java.util.Map;

/**
 * Portable implementation of ITypeDefinition.
 * @see com.ibm.openpages.api.metadata.ITypeDefinition
 */
public class TypeDefinitionImpl extends TypeDefinitionBase implements ITypeDefinition {

		/**
		 * DataAccess keys typeByNameMap by this value and the base class uses it in equals and
		 * hashCode, so changing it after the object sits in a map or hash set leaves it under its
		 * old key.
		 */
		private String name;
		private String localizedLabel;
		private String localizedPluralLabel;
		private String description;
		private String jspPath;
		private String rootFolderPath;
		/**
		 * Combined with name for equality; DataAccess keys typeByIdMap by its toString form.
		 */
		private Id id;
		private Id rootFolderId;
		/**
		 * DataAccess never sets these three flags, so types it builds report false for all of
		 * them.
		 */
		private boolean isTaggingEnabled;
		private boolean isTitleEnabled;
		private boolean isTitleRequired;
		/**
		 * Also not set by DataAccess, so it stays null for types built there.
		 */
		private String nameDisplay;
		
	public TypeDefinitionImpl() {
		// The base class constructor starts this type with empty field, association and file-type
		// collections.
		super();
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getLocalizedLabel()
	 */
	@Override
	public String getLocalizedLabel() {
		return localizedLabel;
	}

	public void setLocalizedLabel(String localizedLabel) {
		this.localizedLabel = localizedLabel;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getLocalizedLabels()
	 */
	@Override
	public Map<Locale, String> getLocalizedLabels() {
		 // Only the single localized label is stored, so the per-locale map throws.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getLocalizedPluralLabel()
	 */
	@Override
	public String getLocalizedPluralLabel() {
		return localizedPluralLabel;
	}

	public void setLocalizedPluralLabel(String localizedPluralLabel) {
		this.localizedPluralLabel = localizedPluralLabel;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getLocalizedPluralLabels()
	 */
	@Override
	public Map<Locale, String> getLocalizedPluralLabels() {
		 // The plural label follows the same split: one string is kept and the per-locale map
		 // throws.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getDescription
	 */
	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getJspPath()
	 */
	@Override
	public String getJspPath() {
		return jspPath;
	}

	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}
	
	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getId()
	 */
	@Override
	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getRootFolderPath()
	 */
	@Override
	public String getRootFolderPath() {
		return rootFolderPath;
	}

	public void setRootFolderPath(String rootFolderPath) {
		this.rootFolderPath = rootFolderPath;
	}
	
	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getRootFolderId()
	 */
	@Override
	public Id getRootFolderId() {
		return rootFolderId;
	}

	public void setRootFolderId(Id rootFolderId) {
		this.rootFolderId = rootFolderId;
	}
	
	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getIsTaggingEnabled()
	 */
	@Override
	public boolean getIsTaggingEnabled() {
		return isTaggingEnabled;
	}

	public void setIsTaggingEnabled(boolean isTaggingEnabled) {
		this.isTaggingEnabled = isTaggingEnabled;
	}
/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getIsTitleEnabled()
	 */
	@Override
	public boolean getIsTitleEnabled() {
		return isTitleEnabled;
	}

	public void setIsTitleEnabled(boolean isTitleEnabled) {
		this.isTitleEnabled = isTitleEnabled;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getIsTitleRequired()
	 */
	@Override
	public boolean getIsTitleRequired() {
		return isTitleRequired;
	}

	public void setIsTitleRequired(boolean isTitleRequired) {
		this.isTitleRequired = isTitleRequired;
	}
/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getNameDisplay()
	 */
	@Override
	public String getNameDisplay() {
		return nameDisplay;
	}

	public void setNameDisplay(String nameDisplay) {
		this.nameDisplay = nameDisplay;
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#hasFileTypes()
	 */
	@Override
	public boolean hasFileTypes() {
		 // Throws even though getFileTypes in the base class returns the stored list, which
		 // DataAccess leaves empty for every type it builds.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}
	
	


}
