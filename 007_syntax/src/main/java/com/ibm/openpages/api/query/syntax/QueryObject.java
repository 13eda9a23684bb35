/*
 * Collects the parsed pieces of one query (selected columns, FROM type, joins, where-clause
 * columns and tree, sort and group-by columns) and then binds each column to a type. Every FROM
 * and join type is indexed in allTypes by its correlation name, so resolveTypes must run only
 * after all types and columns have been added. resolveTypes first checks each join's predicate
 * name and level, then fills in qualifier and type name on every select, where, sort and group-by
 * column, throwing RuntimeException on the first unknown or ambiguous reference.
 */
package com.ibm.openpages.api.query.syntax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.Tree;

public class QueryObject {
  private List<ColumnReference> selectReferences = new ArrayList();
  
  private TypeSpec fromTypeSpec = null;
  
  /**
   * Keyed by TypeSpec.getCorrelationName(), which falls back to the type name; a second type with
   * the same key replaces the first.
   */
  private Map<String, TypeSpec> allTypes = new HashMap();
  
  private List<ColumnReference> groupByReferences = new ArrayList();
  
  private List<SortSpec> sortSpecs = new ArrayList();
  
  /**
   * Keyed by the qualifier-dot-name text at the time of adding, e.g. "r.Title", or just "Title"
   * when unqualified; a repeated key keeps only the latest reference, and the key is not updated
   * when resolution later sets the qualifier.
   */
  private Map<String, ColumnReference> whereClauseColumnReferences = new HashMap();
  
  private Tree whereClauseTree;
  
  private List<TableJoinSpec> tableJoinSpecs = new ArrayList();
  
  public void addTableJoinSpec(TableJoinSpec tableJoinSpec) {
    this.tableJoinSpecs.add(tableJoinSpec);
    addType(tableJoinSpec.getJoinTable());
  }
  
  public Iterable<TableJoinSpec> getTableJoinSpecs() {
    return this.tableJoinSpecs;
  }
  
  public int getTableJoinSpecsSize() {
    return this.tableJoinSpecs.size();
  }
  
  public void addSelectReference(ColumnReference columnReference) {
    this.selectReferences.add(columnReference);
  }
  
  /**
   * Returns its argument so callers can keep working with the same TypeSpec.
   */
  public TypeSpec addFromType(TypeSpec fromTypeSpec) {
    this.fromTypeSpec = fromTypeSpec;
    addType(fromTypeSpec);
    return fromTypeSpec;
  }
  
  public Iterable<ColumnReference> getSelectReferences() {
    return this.selectReferences;
  }
  
  public TypeSpec getFromType() {
    return this.fromTypeSpec;
  }
  
  public void addSortCriteria(ColumnReference columnReference, boolean ascending) {
    SortSpec sortSpec = new SortSpec(columnReference, ascending);
    this.sortSpecs.add(sortSpec);
  }
  
  public void addGroupByReference(String columnName) {
    addGroupByReference(null, columnName);
  }
  
  public void addGroupByReference(String qualifier, String columnName) {
    ColumnReference column = new ColumnReference(qualifier, columnName);
    this.groupByReferences.add(column);
  }
  
  public List<ColumnReference> getGroupByReferences() {
    return this.groupByReferences;
  }
  
  public Iterable<SortSpec> getSortCriterias() {
    return this.sortSpecs;
  }
  
  public void addWhereClauseColumnReference(ColumnReference columnReference) {
    String qualifierName = columnReference.getQualifierName();
    String key = (qualifierName == null ? "" : qualifierName + ".") + columnReference.getName();
    this.whereClauseColumnReferences.put(key, columnReference);
  }
  
  public ColumnReference getWhereClauseColumnReference(String columnReferenceName) {
    return this.whereClauseColumnReferences.get(columnReferenceName);
  }
  
  public Iterable<ColumnReference> getWhereClauseColumnReferences() {
    return this.whereClauseColumnReferences.values();
  }
  
  public void setWhereClauseTree(Tree whereClauseTree) {
    this.whereClauseTree = whereClauseTree;
  }
  
  public Tree getWhereClauseTree() {
    return this.whereClauseTree;
  }
  
  public void resolveTypes() {
    for (TableJoinSpec tableJoinSpec : this.tableJoinSpecs) {
      JoinSpec joinSpec = tableJoinSpec.getJoinSpec();
      String predicateName = joinSpec.getPredicateName();
      TypeSpec predicateTypeSpec = this.allTypes.get(predicateName);
      if (predicateTypeSpec == null) {
        throw new RuntimeException("Invalid predicate name [" + predicateName + "]in join specification.");
      }
      // Example: predicate "r" names type Risk; a join on table Risk with level 2 passes, while a
      // join on any other type with level 2 throws, and level 0 passes either way.
      joinSpec.setTypeName(predicateTypeSpec.getName());
      // A level constraint is only allowed when the join is on the same (recursive) type
      if (!tableJoinSpec.getJoinTable().getName().equals(joinSpec.getTypeName()) && 
        joinSpec.getLevel() > 0) {
        throw new RuntimeException("Syntax is invalid.  Join specification " + joinSpec.toString() + " cannot specify level constraint on non recursive type");
      }
    }
    
    for (ColumnReference columnReference : getSelectReferences()) {
      resolveType(columnReference);
    }
    for (ColumnReference columnReference : this.whereClauseColumnReferences.values()) {
      resolveType(columnReference);
    }
    for (SortSpec sortSpec : getSortCriterias()) {
      ColumnReference columnReference = sortSpec.getColumnReference();
      resolveType(columnReference);
    }

    for (ColumnReference columnReference : this.groupByReferences) {
      resolveType(columnReference);
    }
  }
  
  public TypeSpec getTypeSpec(String correlationName) {
    return this.allTypes.get(correlationName);
  }
  
  public Iterable<TypeSpec> getAllTypes() {
    return this.allTypes.values();
  }
  
  /**
   * An unqualified column is accepted only when exactly one type in the query lacks an explicit
   * correlation name; two such types throw for ambiguity, and none throws as well. E.g. FROM Risk
   * joined with Control AS c: "Title" binds to Risk, while "c.Title" binds to Control.
   */
  private void resolveType(ColumnReference columnReference) {
    String qualifierName = columnReference.getQualifierName();
    if (qualifierName == null) {
      TypeSpec candidateTypeSpec = null;
      for (TypeSpec typeSpec : this.allTypes.values()) {
        if (!typeSpec.hasCorrelationName()) {
          if (candidateTypeSpec != null) {
            throw new RuntimeException("Syntax is ambiguous.  Missing qualifier for column [" + columnReference.getName() + "].");
          }
            
          candidateTypeSpec = typeSpec;
        }
      }
      if (candidateTypeSpec == null) {
        throw new RuntimeException("Syntax is ambiguous. Missing qualifier for column [" + columnReference.getName() + "].");
      }
      // The chosen type has no explicit correlation name, so this is its type name, which is also
      // its key in allTypes.
      qualifierName = candidateTypeSpec.getCorrelationName();
      columnReference.setQualifierName(qualifierName);
    }
    TypeSpec typeSpec = this.allTypes.get(qualifierName);
    if (typeSpec != null) {
      columnReference.setTypeName(typeSpec.getName());
    } else {
      throw new RuntimeException("Invalid qualifier [" + qualifierName + "] specified.");
    }
  }
  
  private void addType(TypeSpec typeSpec) {
    this.allTypes.put(typeSpec.getCorrelationName(), typeSpec);
  }
}
