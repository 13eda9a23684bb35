package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.api.query.syntax.SortSpec;
import com.ibm.openpages.api.query.syntax.TableJoinSpec;
import com.ibm.openpages.api.query.syntax.TypeSpec;
import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.aurora.cache.CacheException;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.service.persistence.DataTypeUtil;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.repository.resource.ResourceManager;
import com.openpages.sdk.metadata.ContentTypeAssociationUtil;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.HierarchyTypeId;
import com.openpages.sdk.repository.LabelId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.antlr.runtime.tree.Tree;
import org.slf4j.Logger;

/**
 * Indirect Transformer is designed for indirect join (ANCESTOR) features in SQL queries. 
 * 
 * Indirect association/join is defined in, and highly dependent on, ContentTypeAssociationUtil. Indirect
 * ASSOCIATION_JOIN's in an indirect queries are defined by the TOP_PARENT_FIELD (Resource ID).
 *
 */
public class IndirectQueryTransformer implements IQueryTransformer
{
	private static final String ROWNUM_COL = "r_rownum";
	/**
	 * Upper bound for temprel.lvl in the recursive WITH clause.
	 */
	private final static int MAX_DEPTH_LEVELS         = 256;
	public static final String SOX_CURRENT = "SOX Current";
	/**
	 * Logger for this class.
	 */
	private static Logger logger = LoggerFactory.getSimpleLogger(IndirectQueryTransformer.class.getName());
	
	
	
	/**
	 * TypeManager for resolving, type names, ids, etc.
	 */
	private TypeManager typeManager;
	
	/**
	 * The ID of the actor doing the query.
	 */
	private final ActorId actorId;
	
	/**
	 * Resource manager associated with this transformer.
	 */
	private final ResourceManager rm;
	
	/**
	 * Hierarchy type ID to depict content type and instance in hierarchy
	 */
	private final HierarchyTypeId hierarchyId;
	
	/**
	 * Encoder uses the appropriate sql encoding.
	 */
	private final SqlEncoder sqlEncoder;
	
	/**
	 * Data type util uses the appropriate database.
	 */
	private final DataTypeUtil dbDataTypeUtil;
	
    /**
     * Row to start returning data from.
     */
    private final int startRow; 
	
	/**
	 * Constructor.
	 * 
	 * @param actorId - The ID of the actor doing the query.
	 */
	public IndirectQueryTransformer(ActorId actorId, TypeManager typeManager, ResourceManager rm, HierarchyTypeId hierarchyId, SqlEncoder sqlEncoder, int startRow)
	{
		this.typeManager = typeManager;
		this.actorId     = actorId;
		this.rm          = rm;
		this.hierarchyId = hierarchyId;
		this.sqlEncoder  = sqlEncoder;
		this.dbDataTypeUtil = PersistenceUtil.getDataTypeUtil();
		this.startRow  = startRow;
	}
	
	/**
	 * Main driver method for transforming the queryObject into an SQL query object. This method is only called when
	 * ANCESTOR associations/joins are referenced in a query.
	 * 
	 * @param queryObjects - The query objects to transform, there will only be one query object in this list.
	 * @param queryOptions - The query options to transform, the query 
	 * @return String - The query statement.
	 * @throws QueryException
	 */
	public String transform(List<QueryObject> queryObjects, QueryOptions queryOptions) throws QueryException
	{
		final DebugTimer physicalTransformTimer = new DebugTimer();
		physicalTransformTimer.start();
		String physicalQuery = "";
		try
		{			
			physicalQuery = "";
			// Exactly one query object is accepted. Any other count, including zero, is rejected
			// with the UNION message.
			if(queryObjects.size()==1)
			{
				// Build the Physical Model Query
				physicalQuery = buildPhysicalModelQuery(queryObjects.get(0), queryOptions);
			} else {
				// UNION is not supported with ancestor joins
				String msg = "Cannot use UNION with ANCESTOR type JOINs";
				throw new QueryException(Constants.QUERY_SQL_TRANSFORM_ERROR, msg, new IllegalArgumentException(msg));
			}
			
			physicalTransformTimer.stop();
			logger.debug("physical query: {}", physicalQuery);
			logger.debug("transform {}", physicalTransformTimer.toString());
		}
		catch(QueryException qe)
		{
			final String msg = "Failed to transform query.";
			logger.error(msg, qe);
			throw qe;
		}
		catch(Exception e)
		{
			final String msg = "Failed to transform query.";
			logger.error( msg, e);
			throw new QueryException(Constants.QUERY_SQL_TRANSFORM_ERROR, msg, e);
		}
		
		// Return the physical query.
		return physicalQuery;
	}

	/**
	 * Builds the database query.
	 * 
	 * @param queryObject - The query object to transform.
	 * @param queryOptions - The query options to transform, the query
	 * @return String - The query statement.
	 * @throws Exception
	 */
	private String buildPhysicalModelQuery(QueryObject queryObject, QueryOptions queryOptions) throws Exception
	{
		// Order matters. preProcessQuery must run first because it fills the clauses, the ancestor
		// instance id and the where text. buildSelectClause sets the function-query flag that
		// buildOuterWhereClause reads. ORDER BY goes inside the innermost select so ROWNUM numbers
		// rows in sorted order.
		final StringBuilder sb = new StringBuilder();
		// Initialize settings
		final ProcessedQueryInfo queryInfo = preProcessQuery(queryObject, queryOptions);
		// Build the temporary relation (temprel) clause
		buildTempRelationClause(sb, queryObject, queryOptions, queryInfo);
		// Build Select Clause.
		buildSelectClause(sb,queryObject.getSelectReferences(), queryInfo);
		// Build From Clause.
		buildFromClause(sb,queryObject, queryInfo);
		// Build Where Clause.
		buildWhereClause(sb,queryObject, queryOptions, queryInfo);
		// Build Group By Clause.
		buildGroupByClause(sb,queryObject, queryInfo);
		// Build Order By Clause.
		buildOrderByClause(sb, queryObject.getSortCriterias(), queryInfo);
		// Build the outer where clause to page query results
		buildOuterWhereClause(sb, queryObject, queryOptions, queryInfo);
		// Return String
		return sb.toString();
	}

	/**
	 * Builds the outer WHERE clause in the SELECT statement if not a SELECT SUM or 
	 * another function which does not need to be paged.
	 * 
	 * @param sb
	 * @param queryObject
	 * @param queryOptions
	 * @param queryInfo
	 */
	private void buildOuterWhereClause(StringBuilder sb,
			QueryObject queryObject, QueryOptions queryOptions,
			ProcessedQueryInfo queryInfo) 
	{
		if(!queryInfo.isFunctionQuery()) {
			// NON SUM or Function SELECT, close the two
			// wrapping SELECTs used for paging
			sb.append(" ")
			  .append(") ")
			  .append(queryInfo.getChildTypeQualifier())
			  .append(" ");
			// Closes the two "FROM (" subselects opened in buildSelectClause. Both use the child
			// qualifier as their alias.
			sb.append(" ")
			  .append(") ")
			  .append(queryInfo.getChildTypeQualifier())
			  .append(" ");	
			
			// Append Where Clause ROWNUM filters
			StringBuilder rowNumFilter = new StringBuilder();
			boolean needsAnd = false;
			boolean needsWhere = false;
			// startRow is 1-based, so a value of 1 or less adds no lower bound. With startRow 11
			// and page size 10 the filter is "r_rownum >= 11 AND r_rownum < 21". A page size of 0
			// means no upper bound. If neither bound applies, no WHERE is written.
			if(this.startRow > 1) {
				rowNumFilter.append(ROWNUM_COL)
						.append(" ")
						.append(">=")
						.append(" ")
						.append(this.startRow);
				needsAnd = true;
				needsWhere = true;
			}
			if(queryOptions.getPageSize()!=0) {
				if(needsAnd) {
					rowNumFilter.append(" ")
								.append("AND")
								.append(" ");
				}
				rowNumFilter.append(ROWNUM_COL)
						.append(" ")
						.append("<")
						.append(" ")
						.append(this.startRow + queryOptions.getPageSize());				
				needsWhere = true;
			}
			if(needsWhere) {
				sb.append(" ")
				  .append("WHERE")
				  .append(" ");
				sb.append(rowNumFilter);
			}
		}
	}

	/**
	 * Pulls the query object apart and builds all of the pre-processed parameters
	 * needed to build the pre-processed query.
	 * 
	 * @param queryObject - The query object to transform.
	 * @param queryOptions - The query options to transform, the query
	 * @return ProcessedQueryInfo - The processed query information.
	 * @throws Exception
	 */
	private ProcessedQueryInfo preProcessQuery(QueryObject queryObject, QueryOptions queryOptions) throws Exception
	{
		Stack<String> stack = new Stack<String>();
		List<IClause> clauses = new ArrayList<IClause>();
		// Determine the parent and child content type IDs.  There will
		// only be 1 parent from clause and that will not be outer.
		final TypeSpec fromType = queryObject.getFromType();
		final String parentTypeName  = fromType.getName();
		final TypeManager.Table parent = typeManager.getTable(parentTypeName);
		final ContentTypeId parentTypeId = parent.getContentTypeId();
		TypeManager.Table child = null;
		String childTypeName = null;
		TypeSpec childType = null;
		// Exactly one join is allowed, and it must be an inner join. It supplies the child type.
		if(queryObject.getTableJoinSpecs()!=null) {
			if(queryObject.getTableJoinSpecsSize()>1) {
				throw new IllegalArgumentException("Multiple JOINS are not supported when using ANCESTOR join");
			}
			// Will only be one join as this is an indirect query (not an IQueryTransformer.UNION type query)
			for( TableJoinSpec tableJoinSpec : queryObject.getTableJoinSpecs() )
			{
				childType = tableJoinSpec.getJoinTable();
				childTypeName = childType.getName();
				child = typeManager.getTable(childTypeName);
				if(tableJoinSpec.isOuter()) {
					// Outer joins are not supported for ANCESTOR joins
					throw new QueryException(Constants.QUERY_ANCESTOR_OUTERJOIN_ERROR, null);
				}
			}
		} else {
			throw new IllegalArgumentException("No Table Join Specs in IndirectQueryTransformer");
		}
		// Collects every content type lying on an association path from the ancestor type to the
		// child type. This set becomes the IN list that bounds the temprel recursion, and an empty
		// set means the types are not related.
		final Set<ContentTypeId> allTypeIds = ContentTypeAssociationUtil.getAllContentTypesInPaths(parentTypeId, child.getContentTypeId());
		if(allTypeIds == null || allTypeIds.size() == 0) {
			// No Association Paths
			String msg = MessageFormat.format("No association paths found between types [{0}], [{1}] in ANCESTOR join",
					parentTypeName,
			    	childTypeName);
			throw new IllegalArgumentException(msg);
		}
		
		// Build the where clause into String
		String whereClause = "";
		if(queryObject.getWhereClauseTree()!=null) {
			whereClause = buildWhereClauseFromTree(queryObject, queryOptions, queryObject.getWhereClauseTree(), stack, clauses);
		}
		
		// Determine Parent Instance ID from WHERE clauses if it exists
		Long parentIdVal = null;
        // When several WHERE comparisons target the ancestor's Resource ID, the last one in clause
        // order wins. A non-numeric value makes parseLong throw, and transform wraps that as error
        // -60002.
        for(IClause iClause : clauses)
    	{
           	if(iClause instanceof RelationalOperator)
        	{
           		RelationalOperator relOp = (RelationalOperator)iClause;
           		if(isParentResourceIdOperator(queryObject, relOp)) {
           			parentIdVal = Long.parseLong(relOp.getValue());
           		}
           	}
    	}
        if(parentIdVal==null) {
        	logger.error("No [Resource ID] of the ancestor object type in WHERE clause for in ANCESTOR join. Scope query to the [Resource ID] of a single ancestor.");
        	List<Object> args = new ArrayList<Object>(1);
        	args.add(parentTypeName);
			throw new QueryException(Constants.QUERY_ANCESTOR_NOT_SCOPED_ERROR, args);
        }
        // Determine IS_PRIMARY restriction
        String is_not_primary = "NULL";
        if(queryOptions.getHonorPrimary()) {
        	is_not_primary = "0";
        }
		// Build Processed Query Info Object
        ProcessedQueryInfo queryInfo = new ProcessedQueryInfo(
			fromType,parent,childType,child,allTypeIds,stack,clauses,whereClause,parentIdVal,is_not_primary
        );
        return queryInfo;
	}

	/**
	 * Dynamically builds the "ORDER BY" clause of the SQL query statement.
	 * 
	 * @param sb - The string builder to populate.
	 * @param sortCriterias - The sort specifications.
	 * @throws Exception
	 */
	private void buildOrderByClause(StringBuilder sb, Iterable<SortSpec> sortCriterias, ProcessedQueryInfo queryInfo) throws Exception
	{
		// With no sort criteria, rows are numbered in whatever order the database returns them.
		if(!sortCriterias.iterator().hasNext())
		{
			// No "ORDER BY" clause.
			return;
		}
		
		// Build The "ORDER BY" Clause.
		sb.append(" ")
		  .append("ORDER BY")
		  .append(" ");
		int index = 0;
		for( SortSpec sortSpec : sortCriterias )
		{
			final ColumnReference columnReference = sortSpec.getColumnReference();
			// Validate columnReference
			validateColumnReferenceForClause(queryInfo, columnReference, "ORDER BY");
			// process column reference
			final TypeManager.Column column = typeManager.getColumn(columnReference);
			
			String columnFullyQualifiedName = column.getFQName();
			PropertyDefinitionVO pd = column.getPropertyDefinition();
			// For types 7 and 11 sorting is rejected. For type 5 the sort uses the first nested
			// column whose FQ name ends in "_ba" plus optional digits, such as "x_ba2". If none
			// matches, the column's own FQ name is kept. Case 5 falls through into the empty
			// default.
			switch(pd.getDataTypeId())
			{
				case 7: // unsupported sort field types
				case 11:
					String msg = new StringBuilder().append("Sorting on field ").append(columnReference.getName())
						.append(" of type ").append(columnReference.getTypeName())
						.append(" is not supported.").toString();
					logger.error(msg);
					List<Object> args = new ArrayList<Object>(2);
					args.add(columnReference.getName());
					args.add(pd.getDataTypeString());
					throw new QueryException(Constants.QUERY_SORT_NOT_SUPPORTED_ERROR, args);
				case 5: // reference the binary, backing field to get fqname for sorts
					for(TypeManager.Column nested : column.getNestedColumns())
					{
						final String fqname = nested.getFQName();
						if (fqname.matches(".+_ba\\d*$"))
						{
							columnFullyQualifiedName = fqname;
							break;
						}
					}
				default:
			}
						
			// Build the "ORDER BY" clause.
			sb.append( index > 0 ? "," : "");
			sb.append(columnFullyQualifiedName);
			String ordering = (sortSpec.isAscending()) ? "ASC" : "DESC";
			sb.append(" ")
			  .append(ordering);
			
			index++;
		}
	}

	/**
	 * Dynamically builds the "FROM" clause of the SQL query statement including the Inner WITH
	 * Select Statement for the temp relations (the parents).
	 * 
	 * @param sb - The string builder to populate.
	 * @param queryObject - The query object to transform.
	 */
	private void buildFromClause(StringBuilder sb, QueryObject queryObject, ProcessedQueryInfo queryInfo)
	{
		// SELECT Portion of parentary match in the temprelations to the childtypes
		// Use parameterized query build to suppor MessageFormatter
		sb.append(" ")
		  .append("FROM")
		  .append(" ");
		// The {n,number,#} patterns stop MessageFormat from inserting locale grouping separators,
		// so an id like 1234 is not written as "1,234". MessageFormat treats single quotes as
		// escapes, so any quote added to these templates must be doubled.
		final String dynamicFromSelect = 
			"( "+
			"SELECT DISTINCT childkey "+
			" FROM temprel "+
			" WHERE setid          = 1 "+
			" AND childcontenttype = {0,number,#} "+
			" AND is_not_primary   = NVL({1}, IS_NOT_PRIMARY) "+
			" ) cb,";
		// isNotPrimary is either "NULL" or "0" and goes into the NVL call unchanged.
		sb.append(MessageFormat.format(dynamicFromSelect, queryInfo.getChildTable().getContentTypeId().getId(), queryInfo.isNotPrimary()));
		sb.append(" ")
		  .append(queryInfo.getChildTable().getName());
		sb.append(" ")
		  .append(queryInfo.getChildTypeQualifier());
	}

	
	/**
	 * Dynamically builds the "GROUP BY" clause of the SQL query statement.
	 * 
	 * @param sb - The string builder to populate.
	 * @param queryObject - The query object to transform.
	 * @throws Exception
	 */
	private void buildGroupByClause(StringBuilder sb, QueryObject queryObject, ProcessedQueryInfo queryInfo) throws Exception
	{
		final List<ColumnReference> columns = queryObject.getGroupByReferences();
		if(columns.size() == 0)
		{
			// No "GROUP BY" columns.
			return;
		}
				
		sb.append(" ")
		  .append("GROUP BY")
		  .append(" ");
		int index = 0;
		for( ColumnReference columnReference : columns )
		{
			// Validate columnReference
			validateColumnReferenceForClause(queryInfo, columnReference, "GROUP BY");
			// process column reference
			final TypeManager.Column column = typeManager.getColumn(columnReference);
			
			String columnFullyQualifiedName = column.getFQName();
			PropertyDefinitionVO pd = column.getPropertyDefinition();
			// Same mapping as in ORDER BY, except that only type 11 is rejected here.
			switch(pd.getDataTypeId())
			{
				case 11: // unsupported group by field type
					List<Object> args = new ArrayList<Object>(2);
					args.add( columnReference.getName() );
					args.add( pd.getDataTypeString() );
					throw new QueryException(Constants.QUERY_GROUPBY_NOT_SUPPORTED_ERROR, args);
				case 5: // reference the binary, backing field to get fqname
					for(TypeManager.Column nested : column.getNestedColumns())
					{
						final String fqname = nested.getFQName();
						if (fqname.matches(".+_ba\\d*$"))
						{
							columnFullyQualifiedName = fqname;
							break;
						}
					}
				default:
			}
						
			// Build the "GROUP BY" clause.
			sb.append( index > 0 ? "," : "");
			sb.append(columnFullyQualifiedName); 
			index++;
		}
	}


	/**
	 * Validates the the column references in this clause have valid qualifiers.
	 * 
	 * @param queryInfo - The preProcessed query info
	 * @param columnReference - The column reference to validate
	 * @param clauseType - The type of clause (SELECT, WHERE, ORDER BY, ETC...) this will be used to identify the clause in error messages.
	 */
	private void validateColumnReferenceForClause(ProcessedQueryInfo queryInfo,  ColumnReference columnReference, String clauseType) 
	{
		// Ancestor fields are not supported in ANCESTOR Joins (ROLLUPs) with the exception of "Resource ID" in the where clause
		if(queryInfo.getParentTypeQualifier().equals(columnReference.getQualifierName())) {
			final String msg = MessageFormat.format(
				"Fields from ancestor object type [{1}] not allowed in {0} clause for ANCESTOR type join.", 
				clauseType,
				queryInfo.getParentTypeQualifier()
			);
			throw new IllegalArgumentException(msg);
		}
	}

	
	
	/**
	 * Dynamically builds the "WHERE" clause of the SQL query statement.
	 * 
	 * @param sb - The string builder to populate.
	 * @param queryObject - The query object to transform.
	 * @throws CacheException
	 */
	private void buildWhereClause(final StringBuilder sb, QueryObject queryObject, QueryOptions queryOptions, ProcessedQueryInfo queryInfo) throws CacheException
	{
		// Add the join columns of the temprel and the fromType paramters
		sb.append(" ")
		  .append("WHERE")
		  .append(" ");

		final String childResIdColName = TypeManager.getResourceIdFieldName(queryInfo.getChildTable());		
		// Joins the distinct temprel child keys to the child table by resource id, limiting
		// results to descendants of the ancestor instance.
		sb.append("cb")
		  .append(".")
		  .append("childkey")
		  .append("=");
		sb.append(queryInfo.getChildTypeQualifier())
		  .append(".")
		  .append(childResIdColName);

		final LabelId labelId = queryOptions.getLableId();		
        sb.append(" ")
          .append("AND")
          .append(" ")
          .append(queryInfo.getChildTypeQualifier())
          .append(".")
          .append("reporting_period_id")
          .append("=")
          .append(labelId.getId());
        
        // Add the from resource read access check
        sb.append(" ")
          .append("AND")
          .append(" ")
          .append("'Y'")
          .append("=")
          .append(queryInfo.getChildTypeQualifier())
          .append(".")
          .append("OP_FLAG_READ_ACCESS");
        
        // Validate WHERE clauses to make sure that only supported fields are referenced (proper qualifiers)
        List<IClause> allClauses = queryInfo.getClauses();
        
        // Of the ancestor type's fields, only Resource ID may appear in WHERE conditions.
        for(IClause iClause : allClauses)
    	{
        	// Validate Operators
           	if(iClause instanceof RelationalOperator)
        	{
           		final ColumnReference columnReference = queryObject.getWhereClauseColumnReference(((RelationalOperator)iClause).getColumnReferenceName());
           		if(columnReference.getQualifierName().equals(queryInfo.getParentTypeQualifier())) {
           			if(!columnReference.getName().equals("Resource ID")) {
           				// Fields other than the Top Parent Id field are not allowed from the Parent in an Ancestor Join Query
           				final String msg = MessageFormat.format(
           					"Fields other than [Resource ID] from ancestor object type [{1}] not allowed in {0} clause for ANCESTOR type join.", 
           					"WHERE",
           					queryInfo.getParentTypeQualifier()
           				);
           				throw new IllegalArgumentException(msg);
           			}
           		}
        	}
    	}
        
        // Process the custom where clause if there is one.
        Tree whereClause = queryObject.getWhereClauseTree();
        if(whereClause != null)
        {
        	// Add the custom where clause
        	if(queryInfo.getWhereClause() != null) {
	            sb.append(" ")
	              .append("AND")
	              .append(" ")
	              .append(queryInfo.getWhereClause());
        	}
        }
	}
	
	/**
	 * Dynamically builds the "SELECT" clause of the SQL query statement.
	 * There will be often a depth index, "ROWNUM" subselect for paging
	 * around the direct query.
	 * 
	 * @param sb - The String Builder for constructing the query
	 * @param selectReferences - The select colums
	 * @param queryInfo - The Processed Query Object
	 * @throws Exception
	 */
	private void buildSelectClause(StringBuilder sb, Iterable<ColumnReference> selectReferences, ProcessedQueryInfo queryInfo) throws Exception
	{
		if(!selectReferences.iterator().hasNext())
		{
			// No "SELECT" columns
			throw new QueryException(Constants.QUERY_REQUIRES_SELECT_COLUMNS_ERROR, null);
		}
		
		// Build the "SELECT" clause
		StringBuilder selectList = new StringBuilder();
		// The select list is built once, starting at index 0 so it has no leading comma. It is
		// then reused for the outer, middle and inner selects of the paging wrapper.
		buildSelectClause(selectList, selectReferences, 0, queryInfo);
		if(queryInfo.isFunctionQuery()) {
			// Simple, All Function returning query, no need to
			// wrap the select list with ROWNUM
			sb.append(" ")
			  .append("SELECT")
			  .append(" ");
			sb.append(selectList);
		} else {
			// Will select with ROWNUM to provide paging
			// Start for now with the Simple Build of Select List			
			sb.append(" ")
			  .append("SELECT")
			  .append(" ");
			sb.append(selectList);
			
			// wrap the first select in another one
			sb.append(" ")
			  .append("FROM")
			  .append(" (");
			  
			
			// Build the "SELECT" clause
			sb.append(" ")
            .append("SELECT")
            .append(" ");
			// ROWNUM is taken in the middle select over the sorted inner rows and aliased so the
			// outer WHERE can filter on it. A ROWNUM >= n test with n > 1 at the same level as the
			// ROWNUM would return no rows.
			sb.append(selectList);
			
			// Add the ROWNUM to help with paging
			sb.append(",")
			  .append("ROWNUM ")
			  .append(ROWNUM_COL);
			
			// wrap the first select in another one
			sb.append(" ")
			  .append("FROM")
			  .append(" (");
			    
			// Build the "SELECT" clause
			sb.append(" ")
            .append("SELECT")
            .append(" ");
			sb.append(selectList);
			
		}
	}
	
	
	
	/**
	 * Dynamically builds the "SELECT" clause of the SQL query statement.
	 * 
	 * @param sb - The String Builder for constructing the query
	 * @param columnReferences - The select colums
	 * @param index - The current index of the state process
	 * @param queryInfo - The Process Query Info
	 * @throws Exception
	 */
	private void buildSelectClause(final StringBuilder sb, Iterable<ColumnReference> columnReferences, int index,  ProcessedQueryInfo queryInfo) throws Exception
	{
		for( ColumnReference columnReference : columnReferences )
		{
			// Validate columnReference
			validateColumnReferenceForClause(queryInfo, columnReference, "SELECT");
			// Set the Function Query Value to true if that is the case
			if(columnReference.isFunctionColumn()) {
				queryInfo.setFunctionQuery(true);
			}
			
			if(columnReference.isStar())
			{
				// A star is expanded through typeManager and built recursively with the same
				// queryInfo.
				Iterable<ColumnReference> expandedStar = typeManager.expandStar(columnReference);
				buildSelectClause(sb, expandedStar, index, queryInfo);
				continue;
			}
			
			typeManager.addColumnReference(columnReference);
			final TypeManager.Column column = typeManager.getColumn(columnReference);
			
			// A column with nested columns contributes one select item per nested column. A
			// function column uses only its own FQ name.
			if( column.hasNestedColumns() && !columnReference.isFunctionColumn())
			{
				for(TypeManager.Column nestedColumn : column.getNestedColumns())
				{
					sb.append( index > 0 ? "," : "").append(nestedColumn.getFQName());
					index++;
				}
			}
			else
			{
				sb.append( index > 0 ? "," : "").append(column.getFQName());
				index++;
			}
		}
	}
	
	/**
	 * Builds a dynamic WITH select statment with the formatted type ID list for building parent instances
	 * based on their matach to the parent content type id (parent instance id). Used in building a hierarchical
	 * model for parental lineage to apply filters.
	 * 
	 * @param sb
	 * @param queryObject
	 * @param queryOptions
	 * @param queryInfo
	 * @throws Exception
	 */
	private void buildTempRelationClause(StringBuilder sb, QueryObject queryObject, QueryOptions queryOptions,  ProcessedQueryInfo queryInfo) throws Exception
	{
		// WITH Select Portion for temprel
		final String typeList = convertSetIntoString(queryInfo.getAllIndirectJoinTypeIds());
		// Recursive WITH clause. The anchor takes the direct children of the ancestor instance,
		// and each recursive step follows resrelationships from a found child to its own children.
		// Steps that lead back to the ancestor as parent are excluded. Only content types on an
		// association path are kept, and only setid 1 rows. The lvl column caps depth: since
		// TR.lvl + 1 must stay below 256, the deepest row has lvl 255.
		final String dynamicRelationshipQuery = 
			"WITH temprel (parentkey, childkey, lvl, setid, parentcontenttype, childcontenttype, is_not_primary) AS "+
			" (SELECT RR.parentid, "+
			"   RR.childid, "+
			"   1, "+
			"   RR.setid, "+
			"   RR.parentcontenttype, "+
			"   RR.childcontenttype, "+
			"   RR.is_not_primary "+
			" FROM resrelationships RR "+
			" WHERE RR.parentid     = {0,number,#} "+
			" AND RR.is_not_primary = NVL({1}, RR.is_not_primary) "+
			" AND RR.childcontenttype IN ({2}) "+
			" AND RR.setid = 1 "+
			" UNION ALL "+
			" SELECT C.parentid , "+
			"   C.childid , "+
			"   TR.lvl + 1, "+
			"   C.setid, "+
			"   C.parentcontenttype, "+
			"   C.childcontenttype, "+
			"   C.is_not_primary "+
			" FROM resrelationships C, "+
			"   temprel TR "+
			" WHERE TR.childkey               = C.parentid "+
			" AND C.setid                 = 1 "+
			" AND C.is_not_primary        = NVL({1}, C.is_not_primary) "+
			" AND C.parentid     != {0,number,#} "+
			" AND C.childcontenttype     IN ({2}) "+
			" AND TR.lvl              + 1 < {3,number,#} "+
			" )";
		// Arguments map in order: {0} is the ancestor instance id, {1} the NVL value, {2} the type
		// id list and {3} the depth cap.
		String formattedQuery = MessageFormat.format(dynamicRelationshipQuery, queryInfo.getParentInstanceId(), queryInfo.isNotPrimary(), typeList, MAX_DEPTH_LEVELS);
		sb.append(formattedQuery);
	}
	 
	 /**
	  * Joins the ids with commas in the set's iteration order. An empty set yields an empty
	  * string.
	  */
	 public static String convertSetIntoString(Set<ContentTypeId> idList)
	 {
	    StringBuilder sb = new StringBuilder();
	    boolean isFirst = true;
	    for (final ContentTypeId id : idList)
	    {
	      if (!isFirst)
	      {
	        sb.append(",");
	      }
	      else
	      {
	        isFirst = false;
	      }
	      sb.append(id);
	    }
	    return sb.toString();
	}
	    
	/**
	 * Dynamically builds the "WHERE" clause of the SQL query statement from tree.
	 * 
	 * @param queryObject - The query object to transform.
	 * @return String - The "WHERE" clause.
	 * @throws Exception
	 */

	private String buildWhereClauseFromTree(QueryObject queryObject, QueryOptions queryOptions, Tree tree, Stack<String> parentStack, List<IClause> allClauses ) throws Exception
	{
		// The tree is read in postfix order. Each child pushes its operand or built sub-clause
		// onto a local stack, then this node's own text is pushed as the operator and getClause
		// pops it back with its operands. A child that returns null (a comparison on the
		// ancestor's Resource ID) sets skippedResourceIdClause, and the node then yields the one
		// remaining operand. For example, "A AND [Resource ID] = 5" reduces to just A.
		String returnStr = null;
        final Stack<String> stack = new Stack<String>();
		boolean skippedResourceIdClause = false;
		
		
		for (int i = 0; i < tree.getChildCount(); i++ )
		{
			final Tree child = tree.getChild(i);
			final String text = child.getText();
			
			if ("COL".equals(text))
			{
				final String columnName = getColumnName(child);
				stack.push(columnName);
			}
			
			else if (text.endsWith("_LITERAL"))
			{
				final String value = child.getChild(0).getText();
				stack.push(value);
			}
			
			else if ("LITERAL_LIST".equals(text))
			{
				StringBuilder sb = new StringBuilder();
				for (int k = 0; k < child.getChildCount(); k++)
				{
					final Tree kchild = child.getChild(k);
					final String ktext = kchild.getText();
					
					if (ktext.endsWith("_LITERAL"))
					{
						// Only literal children are written, and a comma goes before every one
						// after the first.
						if (k > 0)
							sb.append(",");
						sb.append(kchild.getChild(0).getText());
					}
				}
				stack.push(sb.toString());
			}
			
			else
			{
				String value = buildWhereClauseFromTree(queryObject, queryOptions, child, stack, allClauses);
				if(value!=null) {
					stack.push(value);
				} else {
					skippedResourceIdClause = true;
				}
			}
		}

		if (!skippedResourceIdClause)
		{

			stack.push(tree.getText());
			final IClause clause = getClause(queryObject, queryOptions, stack);
			if(allClauses!=null) {
				allClauses.add(clause);
			}
			if (clause instanceof RelationalOperator) {
				RelationalOperator relOp = (RelationalOperator)clause;
				if(isParentResourceIdOperator(queryObject, relOp)) {
					// Parent Resource ID Fields are referenced by their join column to the temprel
					// and do not need to be sent to the query generator
					returnStr = null;
				} else {
					returnStr = clause.build();
				}				
			} else {
				returnStr = clause.build();
			}
         
		}
		else if (stack!=null && !stack.isEmpty())
		{
			returnStr = stack.pop();
		}
		return returnStr;
	}
	
	/**
	 * Determines if the operator is relational to a parent resource id.
	 * 
	 * @param queryObject
	 * @param relOp
	 * @return boolean
	 */
	private boolean isParentResourceIdOperator(QueryObject queryObject, RelationalOperator relOp) {
		boolean result = false;
		// Compared against the FROM type's correlation name, the same qualifier used by
		// validateColumnReferenceForClause.
		String parentType = queryObject.getFromType().getCorrelationName();
		final ColumnReference columnReference = queryObject.getWhereClauseColumnReference(relOp.getColumnReferenceName());
		if(columnReference.getQualifierName().equals(parentType)) {
		   	if(columnReference.getName().equals("Resource ID")) {
		   		// The operator references the Resource ID of the ancestor type
		   		result = true;
		   	}
		}					
		return result;
	}
	
	private IClause getClause(QueryObject queryObject, QueryOptions queryOptions, Stack<String> stack)
	{
		IClause clause = null;
        // Operands were pushed left then right, so the right operand comes off the stack first.
        // Binary operators pop the value before the column name.
        final	String operator = stack.pop();
        if ("AND".equals(operator) || "OR".equals(operator))
        {
        	final String rightOperand = stack.pop();
        	final String leftOperand = stack.pop();
        	clause = new LogicOperator(operator, rightOperand, leftOperand, queryObject, typeManager, sqlEncoder);
        }
        else if ("IS NULL".equals(operator) || "IS NOT NULL".equals(operator))
        {
        	final String columnReferenceName = stack.pop();
        	clause = new NullOperator(operator, columnReferenceName, queryObject, typeManager, sqlEncoder);
        }
        else if ("LIKE".equals(operator) || "NOT LIKE".equals(operator))
        {
        	final String value = stack.pop();
        	final String columnReferenceName = stack.pop();
        	clause = new LikeOperator(operator, value, columnReferenceName, queryObject, typeManager, sqlEncoder, queryOptions.isCaseInsensitive(), dbDataTypeUtil);
        }
        else if ("CONTAINS".equals(operator) || "NOT CONTAINS".equals(operator))
        {
        	final String value = stack.pop();
        	final String columnReferenceName = stack.pop();
        	clause = new ContainsOperator(operator, value, columnReferenceName, queryObject, typeManager, sqlEncoder);
        }
        else if ("IN".equals(operator) || "NOT IN".equals(operator))
        {
        	final String listValue = stack.pop();
        	final String columnReferenceName = stack.pop();
        	clause = new InOperator(operator, listValue, columnReferenceName, queryObject, typeManager, sqlEncoder, queryOptions.isCaseInsensitive(), dbDataTypeUtil);
        }
        else
        {
        	final String value = stack.pop();
        	final String columnReferenceName = stack.pop();
        	clause = new RelationalOperator(operator, value, columnReferenceName, queryObject, typeManager, sqlEncoder, queryOptions.isCaseInsensitive(), dbDataTypeUtil);
        }
        return clause;
	}
	
	/**
	 * One child is a bare column name. Three children are the table's name, the separator and the
	 * column. Square brackets are then stripped, so "[Name]" becomes "Name".
	 */
	private String getColumnName(Tree tree)
	{
		final int count = tree.getChildCount();
		String columnName = null;
		if (count == 1)
		{
			columnName = tree.getChild(0).getText();
		}
		else if (count == 3)
		{
			final Tree tableTree = tree.getChild(0);
			columnName = tableTree.getChild(0).getText();
			columnName += tree.getChild(1).getText();
			columnName += tree.getChild(2).getText();
		}
		else
		{
			final String msg = "Count should be 1 or 3.";
			logger.error(msg);
			throw new RuntimeException(msg);
		}
		columnName = columnName.replaceAll("\\[", "").replaceAll("\\]", "");
		return columnName;
	}
}
