/*
 * Answers type and field lookups from four maps that DataAccess.getTypes builds once, in the
 * constructor. No later request is made, so metadata changed on the server is not seen by an
 * existing instance. Lookups by Id convert the Id with toString to match how DataAccess keyed the
 * maps. File-type lookups throw UnsupportedOperationException.
 */
package com.ibm.openpages.api.service.remote.metadata;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Portable implementation of IMetaDataService.
 * @see com.ibm.openpages.api.service.IMetaDataService
 *
 */
public class MetaDataServiceImpl implements IMetaDataService {

	/**
	 * Keyed by Id.toString(); typeByNameMap is keyed by system name.
	 */
	private Map<String, ITypeDefinition> typeByIdMap;
	private Map<String, ITypeDefinition> typeByNameMap;
	/**
	 * Holds only the first field seen for each name across all types, so a field on a later type
	 * with a repeated name is missing from both field maps.
	 */
	private Map<String, IFieldDefinition> fieldByIdMap;
	private Map<String, IFieldDefinition> fieldByNameMap;

	/**
	 * Constructor.
	 * Provide access to the data access layer that is responsible for communicating with 
	 * the remote system to obtain meta data.
	 * @param dataAccess DataAccess
	 */
	public MetaDataServiceImpl(DataAccess dataAccess) {
		Check.checkNotNull(dataAccess, "dataAccess cannot be null."); //$NON-NLS-1$
		this.init(dataAccess);
	}

	@SuppressWarnings("unchecked")
	private void init(DataAccess dataAccess) {
		try {
			// Any exception from getTypes, network or parse failure alike, is wrapped in
			// OpenPagesException with its cause, so construction fails and no half-filled service
			// is returned.
			Map<String, Object> types = dataAccess.getTypes();
			// These keys must match the ones DataAccess.getTypes writes.
			typeByIdMap = (Map<String, ITypeDefinition>) types.get("typeByIdMap");
			typeByNameMap = (Map<String, ITypeDefinition>) types.get("typeByNameMap");
			fieldByIdMap = (Map<String, IFieldDefinition>) types.get("fieldByIdMap");
			fieldByNameMap = (Map<String, IFieldDefinition>) types.get("fieldByNameMap");
		} catch (Exception e) {
			throw new OpenPagesException("failed to initialize metadata service.", e);
		}
	}
	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getTypes()
	 */
	@Override
	public List<ITypeDefinition> getTypes() {
		 // Returns a new list whose order follows the HashMap and is not fixed.
		 return new ArrayList<ITypeDefinition>(this.typeByIdMap.values());
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getType(com.ibm.openpages.api.metadata.Id)
	 */
	@Override
	public ITypeDefinition getType(Id id) {
		Check.checkNotNull(id, "id cannot be null.");
		// An Id is found only when its toString form equals the key DataAccess stored for that
		// type; otherwise the result is null.
		return this.typeByIdMap.get(id.toString());
	}


	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getField(com.ibm.openpages.api.metadata.Id)
	 */
	@Override
	public IFieldDefinition getField(Id id) {
		Check.checkNotNull(id, "id cannot be null.");
		// Searches across all types, not within one; a field hidden by an earlier same-named field
		// returns null here, though getField on its own type still finds it.
		return this.fieldByIdMap.get(id.toString());
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getType(java.lang.String)
	 */
	@Override
	public ITypeDefinition getType(String systemName) {
		Check.checkNotNull(systemName, "systemName cannot be null.");
		return this.typeByNameMap.get(systemName);
	}
	
	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getField(java.lang.String)
	 */
	@Override
	public IFieldDefinition getField(String systemName) {
		Check.checkNotNull(systemName, "systemName cannot be null.");
		// Returns the first field registered under that name across all types.
		return this.fieldByNameMap.get(systemName);
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getFileType(com.ibm.openpages.api.metadata.Id)
	 */
	@Override
	public IFileTypeDefinition getFileType(Id id) {
		 // All four file-type lookups throw; DataAccess also leaves the file-type list of each
		 // type empty.
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getFileType(java.lang.String)
	 */
	@Override
	public IFileTypeDefinition getFileType(String extension) {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getFileTypeByMimeType(java.lang.String)
	 */
	@Override
	public IFileTypeDefinition getFileTypeByMimeType(String mimeType) {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}

	/**
     * {@inheritDoc}
	 * @see com.ibm.openpages.api.service.IMetaDataService#getFileType(java.lang.String, java.lang.String)
	 */
	@Override
	public IFileTypeDefinition getFileType(String extension, String mimeType) {
		 throw new UnsupportedOperationException("Not implemented yet"); 
	}
}
