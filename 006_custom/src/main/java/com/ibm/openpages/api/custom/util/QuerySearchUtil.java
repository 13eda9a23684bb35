package com.ibm.openpages.api.custom.util;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.query.ITabularResultSet;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.openpages.ext.solutions.common.LoggerUtilExtended;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 *  Util to query objects
 */
public class QuerySearchUtil {
	// Util to work with search query
	public final static String DELIMITER_COMMA = ",";
	/**
	 * Field references are bracketed, so a type plus this gives [Type].[Resource ID].
	 */
	public final static String RESOURCE_ID = "[Resource ID]";
	public final static String DELIMITER_DOT = ".";
	public final static String START_SECTION = "[";
	public final static String END_SECTION = "]";
	public final static String SELECT_STATEMENT = "SELECT ";
	public final static String FROM_STATEMENT = " FROM ";
	public final static String JOIN_STATEMENT = " JOIN ";
	public final static String ON_PARENT = " ON PARENT(";
	public final static String ON_CHILD = " ON CHILD(";
	public final static String ON_PARENT_CHILD_END = ") ";
	
	public final static String WHERE_STATEMENT = " WHERE ";
	public final static String AND_STATEMENT = " AND ";
	public final static String EQUALS_VALUE = " = ";
	public final static String QUOT_VALUE = "'";

    private static final String SOX_BUS_ENTITY = "SOXBusEntity";


    //Preference Query Constants
	private static final Object PREFERENCE_OBJECT = "Preference";
	/**
	 * Gives the hierarchy "Preference,SOXBusEntity". Preference is the selected type and
	 * SOXBusEntity the filtered one in getQueryChildrenFromParent.
	 */
	private static final String PREFERENCE_SOX_BUS_ENTITY = PREFERENCE_OBJECT + DELIMITER_COMMA + SOX_BUS_ENTITY;
	/**
	 * The upward preference search stops when a parent has this path.
	 */
	private static final String DEFAULT_PATH = "/_op_sox/Project/Default/Default.txt";
	private static final Object PREFERENCE_TYPE_FIELD = "OPSS-Pref:Preference Type";
	private static final Object PREFERENCE_ACTIVE_FIELD = "OPSS-Pref:Active";
	private static final Object PREFERENCE_ACTIVE_YES = "Yes";


	public static Logger logger = null;
	public static QuerySearchUtil querySearchUtil = null;


	private QuerySearchUtil()
	{
	}
	
	/**
	 * return an object.
	 * @return
	 */
	public static QuerySearchUtil get()
	{
		// The instance is created on the first call and reused afterwards.
		if(querySearchUtil == null)
		{
			querySearchUtil = new QuerySearchUtil();
		}
		return querySearchUtil;
	}
	
	private static void initLogger()
	{
		// The logger starts null, so every public entry calls this before logging.
		if(logger == null)
		{
			logger = LoggerUtilExtended.getLogger();
		}
		
		
	}
	
	/**
	 * Execute a search abstract. Return a IQuery
	 * @param query
	 * @param serviceFactory
	 * @return
	 */
	public static IQuery executeQueryAbstract(String query, IServiceFactory serviceFactory)
	{
		//initialize
		initLogger();
		if(logger.isDebugEnabled())
		{
			logger.debug("Query to be Excetuted"+query);
		}
		IQuery queryResult = null;
		// This only builds the query; rows are fetched by the caller.
		queryResult = serviceFactory.createQueryService().buildQuery(query);
		
		return queryResult;		
	}
	
	/**
	 * Execute a search abstract. Return a IQuery
	 * @param query
	 * @param context
	 * @return
	 */
	public static IQuery executeQueryAbstract(String query, Context context)
	{
		
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		return executeQueryAbstract(query, serviceFactory);
	}

	/**
	 * Execute a search abstract. Return a list of object id.
	 * @param query
	 * @param serviceFactory
	 * @return
	 */
	public static List<String> executeQueryforId(String query, IServiceFactory serviceFactory)
	{
		initLogger();
		IQuery queryResult = executeQueryAbstract(query,serviceFactory);
		
		// Fetches from row 0. Every column of every row becomes one entry, so a two-column query
		// yields two values per row.
		ITabularResultSet resultset = queryResult.fetchRows(0);
		List<String> resultString = new ArrayList<String>();

		for (IResultSetRow row : resultset)
		{    // loop over each row
		    for (IField field : row)
		    { // loop over each resultset field, i.e., column
		    	if(logger.isDebugEnabled())
				{
		    		logger.debug("field type" + field.getDataType());
		    		logger.debug("field value" + field.getDataType());
				}
		    	resultString.add(ActionsHelper.getIdValue(field));
		    }
		}
		
		return resultString;
	}
	
	/**
	 * Execute a search abstract. Return a list of object id.
	 * @param query
	 * @param context
	 * @return
	 */
	public static List<String> executeQueryforId(String query, Context context)
	{

		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		return executeQueryforId(query, serviceFactory);
	}
	
	

	/**
	 * Generates the query selecting the Resource ID of the first type of the hierarchy, joined down the hierarchy,
	 * filtered by the parentId of the last type.
	 * @param parentId
	 * @param herarchiy
	 * @return
	 */
	public static String getQueryChildrenFromParent(String parentId, String herarchiy)
	{
		// Example: "Preference,SOXBusEntity" with id 42 gives SELECT [Preference].[Resource ID]
		// FROM [Preference] JOIN [SOXBusEntity] ON CHILD([Preference]) WHERE
		// [SOXBusEntity].[Resource ID] = '42'. Each later type joins as parent of the type before
		// it.
		initLogger();
		List<String> herarchiyList = ActionsHelper.getCommaList(herarchiy);
		StringBuffer finalQuery = new StringBuffer();
		StringBuffer joinQuery = new StringBuffer();
		String childType = null;//used at the find the child clause
		String value;
		String lastType = ""; //used at the join clause
		Iterator<String> iterator =herarchiyList.iterator();
		while(iterator.hasNext())
		{
			value = iterator.next();
			if(logger.isDebugEnabled())
			{
				logger.debug("getting the value:"+ value);
			}
			// childType is null only before the first entry. An empty list leaves it null, which
			// is appended as [null]. A single type gives no join and filters on that same type.
			if(childType!=null)
			{
				joinQuery.append(JOIN_STATEMENT);
				joinQuery.append(START_SECTION);
				joinQuery.append(value);
				joinQuery.append(END_SECTION);
				joinQuery.append(ON_CHILD);
				joinQuery.append(START_SECTION);
				joinQuery.append(lastType);
				joinQuery.append(END_SECTION);
				joinQuery.append(ON_PARENT_CHILD_END);
			}
			else
			{
				//this get the first types, this is used later in the final query
				childType = value;
			}
			//keep the last type here, this to make the join in the query.
			lastType =  value;			
		}
		//now build the final query and return this.
		finalQuery.append(SELECT_STATEMENT);
		finalQuery.append(START_SECTION);
		finalQuery.append(childType);
		finalQuery.append(END_SECTION);
		finalQuery.append(DELIMITER_DOT);
		finalQuery.append(RESOURCE_ID);
		finalQuery.append(FROM_STATEMENT);
		finalQuery.append(START_SECTION);
		finalQuery.append(childType);
		finalQuery.append(END_SECTION);
		finalQuery.append(joinQuery);			
		return getQueryWhereClause(parentId, lastType, finalQuery).toString();
	}

	/**
	 * Generates the query selecting the Resource ID of the last type of the hierarchy, joined up the hierarchy,
	 * filtered by the childId of the first type.
	 * @param childId
	 * @param herarchiy
	 * @return
	 */
	public static String getQueryParentsFromChildren(String childId, String herarchiy)
	{
		// Example: "A,B,C" with id 7 gives SELECT [C].[Resource ID] FROM [C] JOIN [B] ON
		// PARENT([C]) JOIN [A] ON PARENT([B]) WHERE [A].[Resource ID] = '7'.
		initLogger();
	
		List<String> herarchiyList = ActionsHelper.getCommaList(herarchiy);
		String higherType = null;//used at the find the child clause
		StringBuffer finalQuery = new StringBuffer();
		StringBuffer joinQuery = new StringBuffer();
		// An empty hierarchy list throws IndexOutOfBoundsException here.
		String parentObjectType = herarchiyList.get(herarchiyList.size()-1);
		
		if(logger.isDebugEnabled())
		{
			logger.debug("herarchiy: " + herarchiy);
			logger.debug("herarchiyList: " + herarchiyList);
			logger.debug("herarchiyList.size(): "+ herarchiyList.size());
		}		
		
		// Walks from the last type to the first. After the loop, higherType holds the first type,
		// the one filtered by childId.
		for(int i = herarchiyList.size(); i > 0 ; i--)//joing the object in order to find the latter object (inverse traverse) That each object type is associate to the child
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("get data from index: "+i+" value: "+ herarchiyList.get(i-1));
			}

			if(i!=herarchiyList.size())//the last type is the selected one, it needs no join.
			{
				joinQuery.append(JOIN_STATEMENT);
				joinQuery.append(START_SECTION);
				joinQuery.append(herarchiyList.get(i-1));
				joinQuery.append(END_SECTION);
				joinQuery.append(ON_PARENT);
				joinQuery.append(START_SECTION);
				joinQuery.append(higherType);
				joinQuery.append(END_SECTION);
				joinQuery.append(ON_PARENT_CHILD_END);
			}
			higherType = herarchiyList.get(i-1);

		}
		//this get the first types, this is used later in the final query
		String childType = higherType;
		
		//now build the final query and return this.
		finalQuery.append(SELECT_STATEMENT);
		finalQuery.append(START_SECTION);
		finalQuery.append(parentObjectType);
		finalQuery.append(END_SECTION);
		finalQuery.append(".");
		finalQuery.append(RESOURCE_ID);
		finalQuery.append(FROM_STATEMENT);
		finalQuery.append(START_SECTION);
		finalQuery.append(parentObjectType);
		finalQuery.append(END_SECTION);
		finalQuery.append(joinQuery);			
		return getQueryWhereClause(childId,childType,finalQuery).toString();
	}

	/**
	 * Appends the where clause matching the Resource ID of whereType with idString.
	 * @param idString
	 * @param whereType
	 * @param initialQuery
	 * @return
	 */
	private static StringBuffer getQueryWhereClause(String idString, String whereType, StringBuffer initialQuery)
	{
		// Copies the buffer so the caller's query is left unchanged. Only the id is escaped;
		// whereType is inserted as given.
		StringBuffer finalQuery = new StringBuffer(initialQuery);
		finalQuery.append(WHERE_STATEMENT);
		finalQuery.append(START_SECTION);
		finalQuery.append(whereType);
		finalQuery.append(END_SECTION);
		finalQuery.append(DELIMITER_DOT);
		finalQuery.append(RESOURCE_ID);
		finalQuery.append(EQUALS_VALUE);
		finalQuery.append(QUOT_VALUE);
		finalQuery.append(escapeQuotes(idString));
		finalQuery.append(QUOT_VALUE);
		return finalQuery;
	}

	// doubles single quotes so a value cannot end the quoted literal
	private static String escapeQuotes(String value)
	{
		// For example a'b becomes a''b. A null value stays null, and StringBuffer appends it as
		// the text "null".
		return value == null ? null : value.replace("'", "''");
	}


    /**
	 * Returns the Preference from the Folder Structure. Using the object that are under of the folder navigates to the
	 * first object SOX Business Entity (Company or the structure under it) then this associates to the Preferences
	 * then the preference is searches if exist under this folder structure. If theres no one look at the parent folder.
	 * @param objectFrom is the object that starting the search
	 * @param preferenceType the Preference type
	 * @param context context
	 * @return Preference
	 */
	public static IGRCObject getPreference(IGRCObject objectFrom, String preferenceType, Context context) throws Exception
	{
		initLogger();
        IGRCObject folderObject = null;
		//first get the obHect SOX Business Entity,
		if(!(SOX_BUS_ENTITY.equalsIgnoreCase(objectFrom.getType().getName()) ))//means that the object incoming is not a folder
		{
			folderObject = getFistSOXBusEntity(objectFrom,context);
			if(logger.isDebugEnabled())
			{
				logger.debug("folderObject Folder: "+ folderObject.getPath());
			}
		}
		else
		{
			folderObject = objectFrom;
		}
		
		if(logger.isDebugEnabled())
		{
			logger.debug("folderObject: "+ folderObject.getName());
		}
		String preferenceId = executeSinglePreferenceQuery(folderObject.getId().toString(), PREFERENCE_SOX_BUS_ENTITY, preferenceType, context);
        // No active preference of this type at this level, so search again from the primary
        // parent. That parent goes through getPreference, so if it is not a SOXBusEntity it is
        // first lifted to the nearest one.
        if(preferenceId==null)//means that no preference has been set in the in this level, therefore go to the parent to find the preference.
        {
        	//get the parent object
        	IGRCObject parentFolder = ActionsHelper.getGRCObjectFromId( folderObject.getPrimaryParent(), context);
        	if(logger.isDebugEnabled())
    		{
    			logger.debug("preference not found going to the parent folder: "+ parentFolder.getName());
    		}
        	// The test is on the parent. The level directly below the default path is searched,
        	// but the default folder itself never is; reaching it ends the search with an
        	// exception.
        	if(DEFAULT_PATH.equals(parentFolder.getPath()))//is the root folder therefore shouldn't be a preference configuration in this level, therefore error.
        	{
        		if(logger.isDebugEnabled())
        		{
        			logger.debug("is the root folder no preference found: "+ parentFolder.getPath());
        		}
        		String exceptionMessage = "Preference not found";
        		throw new Exception(exceptionMessage); 
        	}
        	else
        	{
        		//another go ahead set the parent as a parameter instead of the current , this will generate a recursion to this flow
        		return getPreference(parentFolder, preferenceType ,context);       		
        	}
        }
        else//if has been found a preference return that object
        {
	        IGRCObject preferenceObject = ActionsHelper.getGRCObjectFromId( new Id(preferenceId), context);
	        if(logger.isDebugEnabled())
			{
				logger.debug("preferenceObject found: "+ preferenceObject.getName());
			}
	        return preferenceObject;
        }
	}

	

	public static IGRCObject getFistSOXBusEntity(IGRCObject objectFrom, Context context) throws Exception
	{
		initLogger();
		
		if(logger.isDebugEnabled())
		{
			logger.debug("current object: "+ objectFrom.getName());
			logger.debug("current type: "+ objectFrom.getType().getName());
		}
		//it is use a recursion do to at the moment that is found a SOXBusEntity the flow will end.
		Id firstParent = objectFrom.getPrimaryParent();
		IGRCObject firstParentObject = ActionsHelper.getGRCObjectFromId( firstParent, context);
        if(SOX_BUS_ENTITY.equalsIgnoreCase(firstParentObject.getType().getName()) )
        {
        	if(logger.isDebugEnabled())
			{
				logger.debug("current object found: "+ firstParentObject.getName());
			}
        	return firstParentObject;
        }
        else//get the parent to keep scanning
        {
        	return getFistSOXBusEntity(firstParentObject, context);
        }
        
		
	}	

	/**
	 * 
	 * @param idObject
	 * @param objectHeirarchy
	 * @param preferenceType
	 * @param context
	 * @return
	 * @throws Exception 
	 */
	public static String executeSinglePreferenceQuery(String idObject, String objectHeirarchy,String preferenceType,Context context) throws Exception
	{
		initLogger();

		
		// The base query already ends in a WHERE clause, so the extra conditions are joined with
		// AND.
		String initialSearch = QuerySearchUtil.getQueryChildrenFromParent(idObject, objectHeirarchy);
		StringBuffer searchQuery = new StringBuffer(initialSearch);
		if(logger.isDebugEnabled())
		{
			logger.debug("searchQuery: "+ searchQuery);
		}

		

		//Add the where clause to find by a specific preference type and the active = "Yes"
		searchQuery.append(AND_STATEMENT);
		searchQuery.append(START_SECTION);
		searchQuery.append(PREFERENCE_OBJECT);
		searchQuery.append(END_SECTION);
		searchQuery.append(DELIMITER_DOT);
		searchQuery.append(START_SECTION);
		searchQuery.append(PREFERENCE_TYPE_FIELD);
		searchQuery.append(END_SECTION);
		searchQuery.append(EQUALS_VALUE);
		searchQuery.append(QUOT_VALUE);
		// preferenceType is quote-escaped; the Active value is a constant.
		searchQuery.append(escapeQuotes(preferenceType));
		searchQuery.append(QUOT_VALUE);


		searchQuery.append(AND_STATEMENT);
		searchQuery.append(START_SECTION);
		searchQuery.append(PREFERENCE_OBJECT);
		searchQuery.append(END_SECTION);
		searchQuery.append(DELIMITER_DOT);
		searchQuery.append(START_SECTION);
		searchQuery.append(PREFERENCE_ACTIVE_FIELD);
		searchQuery.append(END_SECTION);
		searchQuery.append(EQUALS_VALUE);
		searchQuery.append(QUOT_VALUE);
		searchQuery.append(PREFERENCE_ACTIVE_YES);
		searchQuery.append(QUOT_VALUE);



		if(logger.isDebugEnabled())
		{
			logger.debug("searchQuery Final: "+ searchQuery);
		}

		List<String> childObjects = executeQueryforId(searchQuery.toString(),context);
		if(childObjects == null) return null;
		String result = null;
		// Null and empty ids are skipped, and null is returned when no entry has a value.
		for (String object : childObjects)
		{
            if(object!=null && !"".equals(object))
            {
                result = object;
                break;
            }
		}
		
		//returning the first non-empty id in the list
		return result;
	}
	
}
