/*
 * Holds one join of a query: the joined type, the JoinSpec naming the association to another type,
 * and whether the join is outer. QueryObject.addTableJoinSpec registers the joined type under its
 * correlation name.
 */
package com.ibm.openpages.api.query.syntax;

public class TableJoinSpec {
  private final TypeSpec joinTable;
  
  private final JoinSpec joinSpec;
  
  private final boolean outerJoin;
  
  public TableJoinSpec(TypeSpec joinTable, JoinSpec joinSpec, boolean outer) {
    this.joinTable = joinTable;
    this.joinSpec = joinSpec;
    this.outerJoin = outer;
  }
  
  public TypeSpec getJoinTable() {
    return this.joinTable;
  }
  
  public JoinSpec getJoinSpec() {
    return this.joinSpec;
  }
  
  public boolean isOuter() {
    return this.outerJoin;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(this.joinTable).append(" -> ").append(this.joinSpec);
    return sb.toString();
  }
}
