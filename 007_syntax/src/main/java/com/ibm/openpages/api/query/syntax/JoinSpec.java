/*
 * Describes one join condition in a query: which association (parent, child or ancestor) links a
 * joined type to another type, named by predicateName, plus an optional depth level.
 * QueryObject.resolveTypes later fills typeName by looking predicateName up among the query's
 * correlation names.
 */
package com.ibm.openpages.api.query.syntax;

public class JoinSpec {
  private final AssociationPredicate predicate;
  
  private final String predicateName;
  
  /**
   * Neither constructor sets this, so it stays null until QueryObject.resolveTypes resolves
   * predicateName.
   */
  private String typeName;
  
  public static enum AssociationPredicate {
    PARENT, 
    CHILD, 
    ANCESTOR;
  }
  
  public JoinSpec(AssociationPredicate predicate, String predicateName) { 
    this.predicate = predicate;
    this.predicateName = predicateName;
    this.level = 0;
  }
  
  public JoinSpec(AssociationPredicate predicate, String predicateName, int level) {
    this.predicate = predicate;
    this.predicateName = predicateName;
    this.level = level;
  }
  
  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }
  
  public String getTypeName() {
    return this.typeName;
  }
  
  public String getPredicateName() {
    return this.predicateName;
  }
  
  public AssociationPredicate getAssociationPredicate() {
    return this.predicate;
  }
  
  private int level = 0;
  
  public int getLevel() {
    return this.level;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(this.predicate).append("(").append(this.predicateName).append(", ").append(this.level).append(")");
    return sb.toString();
  }
}
