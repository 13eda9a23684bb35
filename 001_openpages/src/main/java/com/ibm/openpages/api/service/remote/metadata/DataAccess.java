/*
 * Fetches every type with its field definitions from the server's REST types endpoint in one
 * request, and turns the JSON into TypeDefinitionImpl and FieldDefinitionImpl objects. The result
 * is a map of four lookup maps, with types and fields each keyed by id string and by name. They
 * sit under fixed keys that MetaDataServiceImpl reads back. Connection settings go to the
 * DataAccessRest superclass, which also supplies fetchRawJson and the logger.
 */
package com.ibm.openpages.api.service.remote.metadata;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.service.common.DataAccessRest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access layer responsible for communicating with the remote server using the REST api to obtain
 * meta data for types and fields.
 * 
 *
 */
public class DataAccess extends DataAccessRest {
	
    public DataAccess(String host, String protocol, String port, String userName, String userPassword) {
    	super(host, protocol, port, userName, userPassword);
	}

	/**
	 * Either returns all four maps fully built or throws; nothing is returned after a partial
	 * parse.
	 */
	public Map<String, Object> getTypes() throws Exception {
		Map<String, Object> types = new HashMap<String, Object>();
        Map<String, ITypeDefinition> typeByIdMap = new HashMap<String, ITypeDefinition>();
        Map<String, ITypeDefinition> typeByNameMap = new HashMap<String, ITypeDefinition>();
        Map<String, IFieldDefinition> fieldByIdMap = new HashMap<String, IFieldDefinition>();
        Map<String, IFieldDefinition> fieldByNameMap = new HashMap<String, IFieldDefinition>();
        try
    	{
	        String rawJson = fetchRawJson("/grc/api/types", "?includeFieldDefinitions=true"); //$NON-NLS-1$ //$NON-NLS-2$
	        ObjectMapper mapper = new ObjectMapper();
	        
	        @SuppressWarnings("unchecked")
	        List<Map<String, Object>> list = mapper.readValue(rawJson, List.class);
        	for( Map<String, Object> map : list )
        	{
        		TypeDefinitionImpl td = new TypeDefinitionImpl();
        		td.setName((String)map.get("name")); //$NON-NLS-1$
        		td.setLocalizedLabel((String)map.get("localizedLabel")); //$NON-NLS-1$
        		td.setLocalizedPluralLabel((String)map.get("localizedPluralLabel")); //$NON-NLS-1$
        		td.setDescription((String)map.get("description")); //$NON-NLS-1$
        		td.setJspPath((String)map.get("jspPath")); //$NON-NLS-1$
        		td.setRootFolderPath((String)map.get("rootFolderPath")); //$NON-NLS-1$
        		td.setId(new Id((String)map.get("id"))); //$NON-NLS-1$
        		td.setRootFolderId(new Id((String)map.get("rootFolderId"))); //$NON-NLS-1$
        		
        		// Fields are expected under fieldDefinitions.fieldDefinition, for example
        		// {"fieldDefinitions":{"fieldDefinition":[{"id":"1","name":"Title"}]}}; a type
        		// without fieldDefinitions gets no fields.
        		if( map.get("fieldDefinitions") != null ) //$NON-NLS-1$
        		{
        			@SuppressWarnings("unchecked")
					List<Map<String, Object>> fields = (List<Map<String, Object>>) ((Map<String, Object>)map.get("fieldDefinitions")).get("fieldDefinition"); //$NON-NLS-1$ //$NON-NLS-2$
        			for( Map<String, Object> field : fields )
        			{
                		FieldDefinitionImpl fd = new FieldDefinitionImpl();
                		fd.setId(new Id((String)field.get("id"))); //$NON-NLS-1$
                		fd.setName((String)field.get("name")); //$NON-NLS-1$
                		fd.setLocalizedLabel((String)field.get("localizedLabel")); //$NON-NLS-1$
                		fd.setLocalizedGuidance((String)field.get("localizedGuidance")); //$NON-NLS-1$
                		// The field maps span all types, and the first field seen with a name owns
                		// both entries. If types A and B each have a field "Title", with ids 1 and
                		// 2, only id 1 is registered, so a lookup of id 2 in these maps finds
                		// nothing, while B still holds its field through addField.
                		if( fieldByNameMap.containsKey(fd.getName()) ) 
                		{
            				//field name already registered: the first one is kept.
                		} else {
                    		fieldByIdMap.put(fd.getId().toString(), fd);
                    		fieldByNameMap.put(fd.getName(), fd);
                		}
                		td.addField(fd);
        			}
        		}        		
        		// Type maps use plain put, so a later type with the same id or name replaces the
        		// earlier entry.
        		typeByIdMap.put(td.getId().toString(), td);
        		typeByNameMap.put(td.getName(), td);
        	}
    	} catch (Exception e) {
    		String msg = "Failed to get raw json for types."; //$NON-NLS-1$
    		logger.error("Failed to get raw json for types.", e); //$NON-NLS-1$
    		throw new Exception("Failed to get raw json for types.");
    	}
        // These four keys must match the ones MetaDataServiceImpl.init reads.
        types.put("typeByIdMap", typeByIdMap); //$NON-NLS-1$
        types.put("typeByNameMap", typeByNameMap); //$NON-NLS-1$
        types.put("fieldByIdMap", fieldByIdMap); //$NON-NLS-1$
        types.put("fieldByNameMap", fieldByNameMap); //$NON-NLS-1$
		return types;
	}
}
