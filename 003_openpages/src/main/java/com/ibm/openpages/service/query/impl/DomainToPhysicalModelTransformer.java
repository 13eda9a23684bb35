/*
 * Turns the parsed QueryObject list into one SQL string over the physical tables. For each select
 * it appends the SELECT, FROM with joins, WHERE, GROUP BY and ORDER BY clauses, in that order,
 * into one StringBuilder. Every domain type, column and relation is resolved through the shared
 * TypeManager, and the WHERE text comes from WhereClauseBuilder. A single select is returned bare;
 * two or more are each wrapped in parentheses and joined with UNION. Errors reach the caller as
 * QueryException: existing ones unchanged, all others wrapped with QUERY_SQL_TRANSFORM_ERROR.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.JoinSpec;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.api.query.syntax.SortSpec;
import com.ibm.openpages.api.query.syntax.TableJoinSpec;
import com.ibm.openpages.api.query.syntax.TypeSpec;
import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class DomainToPhysicalModelTransformer implements IQueryTransformer {

    private static Logger logger = LoggerFactory.getSimpleLogger(DomainToPhysicalModelTransformer.class.getName());

    /**
     * This is used for every table, column and relation lookup. buildSelectClause registers each
     * selected column through addColumnReference before the WHERE builder, which receives this
     * same manager, runs.
     */
    private TypeManager typeManager;
    /**
     * This is only passed on to WhereClauseBuilder; nothing else in this class reads it.
     */
    private final ActorId actorId;

    public DomainToPhysicalModelTransformer(ActorId actorId, TypeManager typeManager) {
        this.actorId = actorId;
        this.typeManager = typeManager;
    }

    @Override
    public String transform(List<QueryObject> queryObjects, QueryOptions queryOptions) throws QueryException {

        DebugTimer physicalTransformTimer = new DebugTimer();
        physicalTransformTimer.start();

        try {
            // build a physical query for each part of the union (select)
            String physicalQuery = "";
            // An empty list returns "" without an error. Example with two selects: (SELECT ...)
            // UNION (SELECT ...).
            if (queryObjects.size() == 1) {
                physicalQuery = buildPhysicalModelQuery(queryObjects.get(0), queryOptions);
            } else if (queryObjects.size() > 1) {
                for (int i = 0; i < queryObjects.size(); i++) {
                    QueryObject queryObject = queryObjects.get(i);
                    if (i > 0) physicalQuery += " UNION ";
                    physicalQuery += "(";
                    physicalQuery += buildPhysicalModelQuery(queryObject, queryOptions);
                    physicalQuery += ")";
                }
            }
            physicalTransformTimer.stop();
            logger.debug("physical query: {}", physicalQuery);
            logger.debug("transform {}", physicalTransformTimer.toString());
            return physicalQuery;
        } catch (QueryException qe) {
            // let the existing QueryException go to the real caller
            String msg = "Failed to transform query.";
            // The same exception object is logged and rethrown, so its error code and arguments
            // reach the caller unchanged.
            logger.error("Failed to transform query.", qe);
            throw qe;
        } catch (Exception e) {
            String msg = "Failed to transform query.";
            logger.error("Failed to transform query.", e);
            // Any other exception becomes a transform error, with the original attached as its
            // cause.
            throw new QueryException(Constants.QUERY_SQL_TRANSFORM_ERROR, "Failed to transform query.", e);
        }
    }

    /**
     * The clauses are appended in SQL order. buildFromClause also writes the joins, so the WHERE
     * text must follow it.
     */
    private String buildPhysicalModelQuery(QueryObject queryObject, QueryOptions queryOptions) throws Exception {
        StringBuilder sb = new StringBuilder();
        buildSelectClause(sb, queryObject.getSelectReferences());
        buildFromClause(sb, queryObject);
        buildWhereClause(sb, queryObject, queryOptions);
        buildGroupByClause(sb, queryObject);
        buildOrderByClause(sb, queryObject.getSortCriterias());
        return sb.toString();
    }

    private void buildSelectClause(StringBuilder sb, Iterable<ColumnReference> columnReferences) throws Exception {
        // An empty select list is rejected before anything is written to the builder.
        if (!columnReferences.iterator().hasNext()) throw new QueryException(Constants.QUERY_REQUIRES_SELECT_COLUMNS_ERROR, null);
        sb.append("SELECT").append(" ");
        buildSelectClause(sb, columnReferences, 0);
    }

    /**
     * index counts the columns already written and decides whether a comma comes first. Because it
     * is passed by value, the recursive call for a star cannot update the caller's copy.
     */
    private void buildSelectClause(StringBuilder sb, Iterable<ColumnReference> columnReferences, int index) throws Exception {
        for (ColumnReference columnReference : columnReferences) {

            if (columnReference.isStar()) {
                Iterable<ColumnReference> expandedStar = typeManager.expandStar(columnReference);
                int lengthBefore = sb.length();
                buildSelectClause(sb, expandedStar, index);
                // The recursion's own index is lost, so a longer builder is the sign that
                // something was written. Bumping index makes the next column start with a comma.
                // Example: for *, [Name], the star's columns are written first, then a comma and
                // the Name column.
                if (sb.length() > lengthBefore) index++;
                continue;
            }

            typeManager.addColumnReference(columnReference);
            TypeManager.Column column = typeManager.getColumn(columnReference);
            // A column with nested columns writes each nested column separately, unless it is a
            // function column, which keeps its single fully qualified name.
            if (column.hasNestedColumns() && !columnReference.isFunctionColumn()) {
                for (TypeManager.Column nestedColumn : column.getNestedColumns()) {
                    sb.append(index > 0 ? "," : "")
                            .append(nestedColumn.getFQName());
                    index++;
                }
            } else {
                sb.append(index > 0 ? "," : "")
                        .append(column.getFQName());
                index++;
            }
        }
    }

    private void buildFromClause(StringBuilder sb, QueryObject queryObject) throws Exception {
        sb.append(" ").append("FROM").append(" ");
        TypeSpec fromType = queryObject.getFromType();
        TypeManager.Table fromTable = typeManager.getTable(fromType.getName());
        // The physical table name is followed by the query's correlation name, which the syntax
        // parser may have renamed, e.g. Resource becomes Res.
        sb.append(fromTable.getName()).append(" ").append(fromType.getCorrelationName());
        buildJoinSpecClause(sb, queryObject);
    }

    private void buildJoinSpecClause(StringBuilder sb, QueryObject queryObject) throws Exception {
        for (TableJoinSpec tableJoinSpec : queryObject.getTableJoinSpecs()) {
            TypeSpec joinTableSpec = tableJoinSpec.getJoinTable();
            JoinSpec joinSpec = tableJoinSpec.getJoinSpec();
            // The predicate name is looked up as a type in this query to get its alias, which
            // qualifies the reporting period column below.
            String predicateName = queryObject.getTypeSpec(joinSpec.getPredicateName()).getCorrelationName();
            String predicateTypeName = joinSpec.getTypeName();
            JoinSpec.AssociationPredicate associationPredicate = joinSpec.getAssociationPredicate();
            logger.trace("Join Spec {}",joinSpec);
            // CHILD and PARENT joins go through the relation table with two JOINs; every other
            // predicate is handled by the ancestor branch below.
            if (associationPredicate == JoinSpec.AssociationPredicate.CHILD || associationPredicate == JoinSpec.AssociationPredicate.PARENT) {
                TypeManager.Relation relation = getRelation(tableJoinSpec);
                String relationTableName = relation.getTableName();
                String rtTableParentColumnName = new StringBuilder().append(relationTableName).append(".").append(relation.getParentColumnName()).toString();
                String rtTableChildColumnName = new StringBuilder().append(relationTableName).append(".").append(relation.getChildColumnName()).toString();
                String rtTableReportingPeriodColumnName = new StringBuilder().append(relationTableName).append(".").append(relation.getReportingPeriodColumnName()).toString();
                // The "Resource ID" column of the predicate type gives the id that the relation
                // row must match.
                ColumnReference columnReference = new ColumnReference(predicateName, predicateTypeName, "Resource ID");
                TypeManager.Column column = typeManager.getColumn(columnReference);
                // For CHILD, the predicate type is the child (see getRelation), so the relation's
                // child column matches its id and the parent column (rhs) links to the joined
                // table. PARENT swaps the two.
                String lhs = (associationPredicate == JoinSpec.AssociationPredicate.CHILD) ? rtTableChildColumnName : rtTableParentColumnName;
                String rhs = (associationPredicate == JoinSpec.AssociationPredicate.CHILD) ? rtTableParentColumnName : rtTableChildColumnName;
                // An outer join puts LEFT OUTER on both the relation table join and the joined
                // table join.
                if (tableJoinSpec.isOuter()) sb.append(" ").append("LEFT OUTER");
                sb.append(" ").append("JOIN").append(" ");
                sb.append(relationTableName);
                sb.append(" ").append("ON").append(" ");
                sb.append(lhs).append("=").append(column.getFQName());
                sb.append(" ").append("AND").append(" ");
                // The relation row must come from the predicate row's reporting period, and the
                // joined row is later tied to the same period.
                sb.append(rtTableReportingPeriodColumnName).append("=").append(
                        new StringBuilder()
                                .append(predicateName)
                                .append(".")
                                .append("reporting_period_id").toString());
                // Example: level 2 writes <relation>.distance=2, and level 0 writes
                // <relation>.distance > 0.
                int level = joinSpec.getLevel();

                String distanceColumnName = new StringBuilder()
                        .append(relationTableName)
                        .append(".")
                        .append("distance").toString();
                sb.append(" ").append("AND").append(" ");
                // level 0 matches any distance, otherwise the exact distance
                if (level == 0) sb.append(distanceColumnName).append(" > ").append(level);
                else sb.append(distanceColumnName).append("=").append(level);
                String joinTableName = joinTableSpec.getName();
                TypeManager.Table joinTable = typeManager.getTable(joinTableName);
                ColumnReference joinTableResourceIdColumnReference = new ColumnReference(joinTableSpec.getCorrelationName(), joinTableName, "Resource ID");
                TypeManager.Column joinTableResourceIdColumn = typeManager.getColumn(joinTableResourceIdColumnReference);
                if (tableJoinSpec.isOuter()) sb.append(" ").append("LEFT OUTER");
                sb.append(" JOIN ");
                sb.append(new StringBuilder().append(joinTable.getName()).append(" ").append(joinTableSpec.getCorrelationName()).toString());
                sb.append(" ON ");
                // The target table is matched by its own Resource ID column, qualified with its
                // alias, against rhs.
                sb.append(new StringBuilder().append(joinTableSpec.getCorrelationName()).append(".").append(joinTableResourceIdColumn.getName()).toString()).append("=").append(rhs);
                sb.append(" ").append("AND").append(" ");
                sb.append(new StringBuilder().append(joinTableSpec.getCorrelationName()).append(".").append("reporting_period_id").toString()).append("=").append(rtTableReportingPeriodColumnName);
                sb.append(" ").append("AND").append(" ");
                // Only target rows whose OP_FLAG_READ_ACCESS equals 'Y' are joined.
                sb.append("'Y'").append("=").append(joinTableSpec.getCorrelationName()).append(".").append("OP_FLAG_READ_ACCESS");
            } else { // ancestor / descendant relationship
                // get the join table e.g. Policy in: JOIN Policy AS P WITH Contains (FROM Res)
                String joinTableName = tableJoinSpec.getJoinTable().getName();
                TypeManager.Table joinTable = typeManager.getTable(joinTableName);

                String parentType = tableJoinSpec.getJoinSpec().getPredicateName();

                if (tableJoinSpec.isOuter()) {
                    // validation #1 outer joins are not supported here
                    throw new QueryException(Constants.QUERY_ANCESTOR_OUTERJOIN_ERROR, null);
                }

                // validation #2 ensure the parent is referenced in the WHERE clause at least once
                boolean isParentScoped = false;
                Iterable<ColumnReference> whereColumns = queryObject.getWhereClauseColumnReferences();
                for (ColumnReference col : whereColumns) {
                    // The match is exact and case-sensitive between the predicate name and the
                    // qualifier, so a differently cased qualifier does not count.
                    if (parentType.equals(col.getQualifierName())) {
                        isParentScoped = true;
                        break;
                    }
                }
                if (!isParentScoped) {
                    List<Object> args = new ArrayList<Object>(1);
                    args.add(parentType);
                    throw new QueryException(Constants.QUERY_ANCESTOR_NOT_SCOPED_ERROR, args);
                }

                // add the "ancestor" type as a plain table in the FROM list
                sb.append(" , ").append(joinTable.getName()).append(" ").append(tableJoinSpec.getJoinTable().getCorrelationName());
            }
        }
    }

    private void buildWhereClause(StringBuilder sb, QueryObject queryObject, QueryOptions queryOptions) throws Exception {
        // Oracle is the default; DB2 is chosen only when the environment reports it, and the
        // encoder is built for that dialect.
        DatabaseType dbType = DatabaseType.Oracle;
        if (AuroraEnv.isDB2()) dbType = DatabaseType.DB2;

		// create the sql encoder
		SqlEncoder sqlEncoder = new SqlEncoder(dbType);

		// Generate the WHERE clause of the query.
		IClause clause = new WhereClauseBuilder(queryObject, typeManager, queryOptions, actorId, sqlEncoder);
		// Whatever the builder returns is appended as is, directly after the FROM and join text.
		String whereClause = clause.build();
        sb.append(whereClause);
    }

    /**
     * The parent and child roles depend on the predicate. With join table B and predicate type A,
     * CHILD gives getRelation(B, A) and PARENT gives getRelation(A, B).
     */
    private TypeManager.Relation getRelation(TableJoinSpec tableJoinSpec) throws Exception {
        String joinTableName = tableJoinSpec.getJoinTable().getName();
        JoinSpec joinSpec = tableJoinSpec.getJoinSpec();
        String predicateTypeName = joinSpec.getTypeName();
        JoinSpec.AssociationPredicate associationPredicate = joinSpec.getAssociationPredicate();
        TypeManager.Table parent = associationPredicate == JoinSpec.AssociationPredicate.CHILD ? typeManager.getTable(joinTableName) : typeManager.getTable(predicateTypeName);
        TypeManager.Table child = associationPredicate == JoinSpec.AssociationPredicate.CHILD ? typeManager.getTable(predicateTypeName) : typeManager.getTable(joinTableName);
        return typeManager.getRelation(parent, child);
    }

    private void buildGroupByClause(StringBuilder sb, QueryObject queryObject) throws Exception {
        List<ColumnReference> columns = queryObject.getGroupByReferences();
        // With no GROUP BY references, no clause is written at all.
        if (columns.size() == 0) return;
        sb.append(" ").append("GROUP BY").append(" ");
        int index = 0;
        for (ColumnReference columnReference : columns) {
            // get the column
            TypeManager.Column column = typeManager.getColumn(columnReference);
            String columnFullyQualifiedName = column.getFQName();

            // validate the column or fix the column name
            PropertyDefinitionVO pd = column.getPropertyDefinition();
            // Data type 5 is grouped by the first nested column whose name ends in _ba with
            // optional digits, e.g. x.col_ba or x.col_ba2; if none matches, the column's own name
            // stays. Data type 11 is rejected with the column name and type string. Other types
            // pass unchanged.
            switch (pd.getDataTypeId()) {
                case 5:
                    for (TypeManager.Column nestedColumn:column.getNestedColumns()) {
                        String nestedColumnName = nestedColumn.getFQName();
                        if (nestedColumnName.matches(".+_ba\\d*$")) {
                            columnFullyQualifiedName = nestedColumnName;
                            break;
                        }
                    }
                    break;
                case 11:
                    List<Object> args = new ArrayList<Object>(2);
                    args.add(columnReference.getName());
                    args.add(pd.getDataTypeString());
                    throw new QueryException(Constants.QUERY_GROUPBY_NOT_SUPPORTED_ERROR ,args);
            }

            // A comma goes before every column except the first.
            sb.append(index > 0 ? "," : "");
            sb.append(columnFullyQualifiedName);
            index++;
        }
    }

    private void buildOrderByClause(StringBuilder sb, Iterable<SortSpec> sortCriterias) throws Exception {
        // An empty sort list writes nothing.
        if (!sortCriterias.iterator().hasNext()) return;
        sb.append(" ").append("ORDER BY").append(" ");
        int index = 0;
        for (SortSpec sortSpec : sortCriterias) {
            ColumnReference columnReference = sortSpec.getColumnReference();

            // get the column
            TypeManager.Column column = typeManager.getColumn(columnReference);
            String columnFullyQualifiedName = column.getFQName();

            // validate the column or fix the column name
            PropertyDefinitionVO pd = column.getPropertyDefinition();
            // Data type 5 gets the same nested _ba rewrite as in GROUP BY. Types 7 and 11 are
            // logged and rejected with the column name and type string.
            switch (pd.getDataTypeId()) {
                case 5:
                    for (TypeManager.Column nestedColumn:column.getNestedColumns()) {
                        String nestedColumnName = nestedColumn.getFQName();
                        if (nestedColumnName.matches(".+_ba\\d*$")) {
                            columnFullyQualifiedName = nestedColumnName;
                            break;
                        }
                    }
                    break;
                case 7:
                case 11:
                    String msg = new StringBuilder()
                            .append("Sorting on field ")
                            .append(columnReference.getName())
                            .append(" of type ")
                            .append(columnReference.getTypeName())
                            .append(" is not supported.")
                            .toString();
                    logger.error(msg);
                    List<Object> args = new ArrayList<Object>(2);
                    args.add(columnReference.getName());
                    args.add(pd.getDataTypeString());
                    throw new QueryException(Constants.QUERY_SORT_NOT_SUPPORTED_ERROR ,args);
            }

            sb.append(index > 0 ? "," : "");
            sb.append(columnFullyQualifiedName);

            // Each column gets its own direction, e.g. x.col_ba ASC,y.name DESC.
            String ordering = sortSpec.isAscending() ? "ASC" : "DESC";
            sb.append(" ").append(ordering);
            index++;
        }
    }
}
