/*
 * Builds the WHERE clause for one parsed query. The user's condition tree is walked bottom-up; a
 * shared stack holds column names, literals and built sub-clauses until each operator node turns
 * them into an IClause that yields SQL. After the condition come a reporting-period filter on the
 * from table, filters for each table join spec and a read-access flag test. The clause is
 * therefore never empty, even without a user condition.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.JoinSpec;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.api.query.syntax.TableJoinSpec;
import com.ibm.openpages.api.query.syntax.TypeSpec;
import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.service.persistence.DataTypeUtil;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.sdk.repository.LabelId;

import java.util.Stack;

import org.antlr.runtime.tree.Tree;
import org.apache.commons.logging.Log;

public class WhereClauseBuilder implements IClause{
	
    private static Log logger = LoggerFactory.getLogger(WhereClauseBuilder.class.getName());	
	
	private final QueryObject queryObject;
	private TypeManager typeManager;
	private final QueryOptions queryOptions;
	private final ActorId actorId;
	private final SqlEncoder sqlEncoder;
	private final DataTypeUtil dbDataTypeUtil;
	
	
	public WhereClauseBuilder(QueryObject queryObject,
			TypeManager typeManager,
			QueryOptions queryOptions,
			ActorId actorId,
			SqlEncoder sqlEncoder) {
		this.queryObject = queryObject;
		this.typeManager = typeManager;
		this.queryOptions = queryOptions;
		this.actorId = actorId;
		this.sqlEncoder = sqlEncoder;
		// Fetched once per builder and passed to every LIKE, IN and comparison operator it
		// creates.
		this.dbDataTypeUtil = PersistenceUtil.getDataTypeUtil();
	}

	@Override
	public String build() throws Exception{

	    StringBuilder sb = new StringBuilder();
		
		sb.append(" ").append("WHERE").append(" ");

		Tree whereClause = queryObject.getWhereClauseTree();


		if (whereClause != null){
			
			Stack<String> stack = new Stack<String>();
			String value = buildWhereClauseFromTree(whereClause, stack);
		
			sb.append(value);

			// This AND links the user condition to the mandatory filters; without a tree, the
			// WHERE starts directly with the reporting-period test.
			sb.append(" ").append("AND").append(" ");
		}
		
		LabelId labelId = queryOptions.getLableId();
		TypeSpec fromType = queryObject.getFromType();		
		String fromTable = fromType.getCorrelationName();
		// Label id 5 with correlation name T gives "T.reporting_period_id=5".
		sb.append(fromTable).append(".").append("reporting_period_id").append("=").append(labelId.getId());
		
		// A direct join (CHILD or PARENT) adds only an is_primary test, and only when honorPrimary
		// is set; every other join goes through appendIndirectJoin whatever the flag.
		for (TableJoinSpec tableJoinSpec : queryObject.getTableJoinSpecs()) {
			
			boolean isJoinDirect = isJoinDirect(tableJoinSpec);
			
			if (isJoinDirect  && queryOptions.getHonorPrimary()) {
				appendPrimaryFilter(sb, tableJoinSpec);
			} else if (!isJoinDirect) {
				appendIndirectJoin(sb, tableJoinSpec, labelId, queryOptions.getHonorPrimary());
			}
		}
		
		sb.append(" ").append("AND").append(" ");
		sb.append("'Y'").append("=").append(fromTable).append(".").append("OP_FLAG_READ_ACCESS");

		return sb.toString();
		
	}
	

	
	/**
	 * Restricts the joined table to the same reporting period and requires
	 * OP_RPS_AUX.IS_REL_PARENT_CHILD, called with named arguments, to return 'Y'. The ancestor's
	 * resource id is qualified by the predicate name and the child's by the join table's
	 * correlation name. honorPrimary sets only p_is_primary_only, and the other flags are fixed.
	 * The joined table must also pass its own read-access flag.
	 */
	private void appendIndirectJoin(StringBuilder sb, TableJoinSpec tableJoinSpec, 
	        LabelId labelId, boolean honorPrimary) throws Exception {
	    
		TypeManager.Table child = typeManager.getTable(tableJoinSpec.getJoinTable().getName());
		TypeManager.Table ancestor = typeManager.getTable(tableJoinSpec.getJoinSpec().getTypeName());
		
		String ancestorViewQualifier = new StringBuilder().append(tableJoinSpec.getJoinSpec().getPredicateName()).append(".").toString();
		String childViewQualifier = new StringBuilder().append(tableJoinSpec.getJoinTable().getCorrelationName()).append(".").toString();
		
		sb.append(" ").append("AND").append(" ");
		sb.append(childViewQualifier).append("reporting_period_id").append("=").append(labelId.getId());
		
		
		sb.append(" ").append("AND").append(" ");
		sb.append("OP_RPS_AUX.IS_REL_PARENT_CHILD").append(" (");
		
		sb.append("p_resource_id_prnt").append(" => ").append(ancestorViewQualifier).append(TypeManager.getResourceIdFieldName(ancestor)).append(",");
		sb.append("p_resource_id_chld").append(" => ").append(childViewQualifier).append(TypeManager.getResourceIdFieldName(child)).append(",");
		sb.append("p_reporting_period_id").append(" => ").append(ancestorViewQualifier).append("reporting_period_id").append(",");
		sb.append("p_is_primary_only").append(" => ");

		if (honorPrimary){
		    sb.append("'Y'");
		}else{
		    sb.append("'N'");
		}
		
		sb.append(",");

		sb.append("p_is_connectby_up").append(" => ").append("'Y'").append(",");
		sb.append("p_result_for_null_resource").append(" => ").append("'N'").append(",");
		sb.append("p_set_id").append(" => ").append(1).append(",");
		sb.append("p_is_fm_prnt_pushed_down").append(" => ").append("'N'");
		sb.append(") = ").append("'Y'");
		
		sb.append(" ").append("AND").append(" ");
		sb.append("'Y'").append("=").append(childViewQualifier).append("OP_FLAG_READ_ACCESS");
	}

	/**
	 * Requires is_primary = 'Y' on the relation table that getRelation finds for the two types in
	 * the join.
	 */
	private void appendPrimaryFilter(StringBuilder sb, TableJoinSpec tableJoinSpec) throws Exception {
		TypeManager.Relation relation = getRelation(tableJoinSpec);
		
		String rtTableTableName = relation.getTableName();
		
		sb.append(" ").append("AND").append(" ");
		sb.append(rtTableTableName).append(".").append("is_primary").append("=").append("'Y'");
		
	}
	
	/**
	 * Post-order walk: each child pushes one string (column name, literal text, joined literal
	 * list, or a nested subtree's SQL). The node's own text then goes on as the operator, and
	 * getClause pops it with its operands. Each call leaves the stack as it found it, so the
	 * caller can push the returned SQL as a single operand. Example: node "=" with a COL child
	 * [Name] and a literal child pushes "Name", the literal, then "=", giving a
	 * RelationalOperator.
	 */
	private String buildWhereClauseFromTree(Tree tree, Stack<String> stack) throws Exception {
		
		for (int i=0; i<tree.getChildCount(); i++){
			
			Tree child = tree.getChild(i);
			String text = child.getText();
			
			if ("COL".equals(text)){
				String columnName = getColumnName(child);
				stack.push(columnName);
			}
			else if (text.endsWith("_LITERAL")){
				String value = child.getChild(0).getText();
				stack.push(value);				
			}
			else if ("LITERAL_LIST".equals(text)){
				// Literal children are joined with commas into one operand, e.g. a, b and c give
				// "a,b,c"; other children are skipped.
				StringBuilder sb = new StringBuilder();
				for (int k=0; k<child.getChildCount(); k++){
					Tree kchild = child.getChild(k);
					String ktext = kchild.getText();
					if (ktext.endsWith("_LITERAL")){
						if (k > 0){
							sb.append(",");
						}
						sb.append(kchild.getChild(0).getText());
					}					
				}
				
				stack.push(sb.toString());
			}
			else{
				String value = buildWhereClauseFromTree(child, stack);
				stack.push(value);
			}
		}
		
		// The current node's text is taken as the operator, so the tree's root must itself be an
		// operator node.
		stack.push(tree.getText());
		
		IClause clause = getClause(stack);
		
		String value = clause.build();
		
		return value;
	}
	
	/**
	 * Pops the operator and then its operands in reverse push order: the right operand before the
	 * left for AND and OR, the value before the column name, a single column name for null tests.
	 * Any unlisted operator falls through to RelationalOperator. If the operands don't match what
	 * was pushed, pop takes entries belonging to an outer call or throws EmptyStackException.
	 */
	private IClause getClause(Stack<String> stack) {
		IClause clause = null;
		String operator = stack.pop();
		
		if ("AND".equals(operator) || "OR".equals(operator)){
			String rightOperand = stack.pop();
			String leftOperand = stack.pop();
			clause = new LogicOperator(operator, rightOperand, leftOperand, queryObject, typeManager,sqlEncoder);	
		}
		else if ("IS NULL".equals(operator) || "IS NOT NULL".equals(operator)){
			String columnReferenceName = stack.pop();
			clause = new NullOperator(operator, columnReferenceName, queryObject, typeManager,sqlEncoder);
		}
		else if ("LIKE".equals(operator) || "NOT LIKE".equals(operator)){
			String value = stack.pop();
			String columnReferenceName = stack.pop();
			clause = new LikeOperator(operator, value, columnReferenceName, queryObject, typeManager,sqlEncoder,queryOptions.isCaseInsensitive(), dbDataTypeUtil);
		}
		else if ("CONTAINS".equals(operator) || "NOT CONTAINS".equals(operator)){
			String value = stack.pop();
			String columnReferenceName = stack.pop();
			clause = new ContainsOperator(operator, value, columnReferenceName, queryObject, typeManager,sqlEncoder);
		}
		else if ("IN".equals(operator) || "NOT IN".equals(operator)){
			String listValue = stack.pop();
			String columnReferenceName = stack.pop();
			clause = new InOperator(operator, listValue, columnReferenceName, queryObject, typeManager,sqlEncoder,queryOptions.isCaseInsensitive(), dbDataTypeUtil);
		}
		else {
			String value = stack.pop();
			String columnReferenceName = stack.pop();
			clause = new RelationalOperator(operator, value, columnReferenceName, queryObject, typeManager,sqlEncoder,queryOptions.isCaseInsensitive(), dbDataTypeUtil);
		}
		
		return clause;
		
	}
	
	/**
	 * Accepts one child (a bare name) or three (the qualifier's first child followed by the second
	 * and third children's texts); any other count logs and throws. Brackets are removed, so [T],
	 * . and [Name] give "T.Name".
	 */
	private String getColumnName(Tree tree) {
		int count = tree.getChildCount();
		String columnName = null;
		if (count == 1){
			columnName = tree.getChild(0).getText();
		}else if (count == 3){
			Tree tableTree = tree.getChild(0);
			columnName = tableTree.getChild(0).getText();
			columnName = new StringBuilder().append(columnName).append(tree.getChild(1).getText()).toString();
			columnName = new StringBuilder().append(columnName).append(tree.getChild(2).getText()).toString();
		}
		else{
			String msg = "Count should be 1 or 3.";
		    logger.error(msg);       
			throw new RuntimeException(msg);
		}		
		columnName = columnName.replaceAll("\\[", "").replaceAll("\\]", "");
		return columnName;
	}

	private TypeManager.Relation getRelation(TableJoinSpec tableJoinSpec) throws Exception{
		String joinTableName = tableJoinSpec.getJoinTable().getName();
		JoinSpec joinSpec = tableJoinSpec.getJoinSpec();
		String predicateTypeName = joinSpec.getTypeName();
		JoinSpec.AssociationPredicate associationPredicate = joinSpec.getAssociationPredicate();
		
		// With a CHILD predicate the join table is the parent and the predicate type the child;
		// for any other predicate the roles swap.
		TypeManager.Table parent =  associationPredicate == JoinSpec.AssociationPredicate.CHILD ? typeManager.getTable(joinTableName) : typeManager.getTable(predicateTypeName);
		TypeManager.Table child = associationPredicate == JoinSpec.AssociationPredicate.CHILD ? typeManager.getTable(predicateTypeName) : typeManager.getTable(joinTableName);
		
        TypeManager.Relation relation = typeManager.getRelation( parent, child );

		return relation;
	}
	
	private boolean isJoinDirect(TableJoinSpec tableJoinSpec) {
		JoinSpec joinSpec = tableJoinSpec.getJoinSpec();
		boolean isJoinDirect = joinSpec.getAssociationPredicate() == JoinSpec.AssociationPredicate.CHILD || joinSpec.getAssociationPredicate() == JoinSpec.AssociationPredicate.PARENT;
		return isJoinDirect;
	}
	
}
