package com.ibm.openpages.components.deck;

import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.query.ITabularResultSet;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.service.IQueryService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.apps.common.IServiceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Basic widget model and fetch method.
 *
 */
public abstract class DeckWidget implements Serializable {
  
	private static final long serialVersionUID = 8356396772732819623L;

	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private String name;

	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private String type;
	
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	private String title;
	
	protected IServiceHelper serviceHelper;

	protected DeckConfigService configService;

	/**
	 * Sets serviceHelper.
	 * 
	 * @param serviceHelper Service Helper
	 */
	@Autowired
	public void setServiceHelper(IServiceHelper serviceHelper)
	{
		this.serviceHelper = serviceHelper;
	}

	/**
	 * Sets configService.
	 * 
	 * @param configService DeckConfigService
	 */
	@Autowired
	public void setDeckConfigService(DeckConfigService configService)
	{
		this.configService = configService;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}		

	/**
	 * Fetches data for the widget.  Widget implementations must implement this method.  See the DeckTableWidget
	 * for a basic example.
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param queryParams Map&lt;String, String&gt;
	 * 
	 * @return Map&lt;String, Object&gt;
	 * @throws Exception any error
	 */
	public abstract Map<String, Object> fetchData(HttpServletRequest request, HttpServletResponse response, Map<String, String> queryParams) throws Exception;

	/**
	 * Builds an SBQL query for given objectType, fields, and filter and fetches the data from the server.
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param resourceId the resource Id
	 * @param objectType the Object Type
	 * @param fields the field definition names
	 * 
	 * @return List&lt;Map&lt;String, Object&gt;&gt;
	 * @throws Exception any error
	 */
	protected List<Map<String, Object>> executeFieldQuery(HttpServletRequest request, HttpServletResponse response, String resourceId, String objectType,
			List<String> fields) throws Exception
	{
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ");
		for( String field : fields ) {
			sql.append("[");
			sql.append(field);
			sql.append("]");
			if( ! field.equals(fields.get(fields.size()-1)) ) {
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		sql.append("[");
		sql.append(objectType);
		sql.append("]");
		
		if( resourceId != null ) {
			sql.append(" WHERE ");
			sql.append(" [Resource ID] = ");
			// Resource IDs are numeric; parsing keeps request input out of the query text
			sql.append(Long.parseLong(resourceId));
		}

		IServiceFactory serviceFactory = serviceHelper.getServiceFactory(request,
				configService.getDeckConfig(request));

		IQueryService queryService = serviceFactory.createQueryService();

		IQuery query = queryService.buildQuery(sql.toString());
		ITabularResultSet results = query.fetchRows(0);

		List<Map<String, Object>> fieldData = new ArrayList<Map<String, Object>>();

		if( results != null ) {

			Iterator<IResultSetRow> iter = results.iterator();
			if( iter.hasNext() ) {

				IResultSetRow row = iter.next();

				int index = 0;
				for( String fieldName : fields ) {

					IField field = row.getField(index);
					Object value = serviceHelper.getFieldValue(field);

					IFieldDefinition fieldDefinition = field.getFieldDefinition();
					Map<String, Object> fieldMap = serviceHelper.convertFieldDefinition(fieldDefinition);
					fieldMap.put("value", value);

					fieldData.add(fieldMap);

					index++;
				}
				
				return fieldData;
			}
		}

		return new ArrayList<Map<String, Object>>();
	}
	
	/**
	 * Executes the given count query.
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param queryString The SBQL Count query.
	 * 
	 * @return The count
	 * @throws Exception any error
	 */
	protected Integer executeCountQuery(HttpServletRequest request, HttpServletResponse response, String queryString) throws Exception
	{
		IServiceFactory serviceFactory = serviceHelper.getServiceFactory(request,
				configService.getDeckConfig(request));

		IQueryService queryService = serviceFactory.createQueryService();

		IQuery query = queryService.buildQuery(queryString);
		ITabularResultSet results = query.fetchRows(0);

		Iterator<IResultSetRow> iter = results.iterator();
		if( iter.hasNext() ) {
			IResultSetRow row = iter.next();
			IField field = row.getField(0);
			Object value = serviceHelper.getFieldValue(field);

			return (Integer) value;
		}

		return null;
	}
	
}
