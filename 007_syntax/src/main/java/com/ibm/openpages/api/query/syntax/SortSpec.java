/*
 * Pairs a column reference with its sort direction for one sort entry; QueryObject creates these
 * and resolves their columns in resolveTypes.
 */
package com.ibm.openpages.api.query.syntax;

public class SortSpec {
  private final ColumnReference columnReference;
  
  private final boolean ascending;
  
  public SortSpec(ColumnReference columnReference, boolean ascending) {
    this.columnReference = columnReference;
    this.ascending = ascending;
  }
  
  public ColumnReference getColumnReference() {
    return this.columnReference;
  }
  
  public boolean isAscending() {
    return this.ascending;
  }
  
  public String toString() {
    return this.columnReference.toString() + " " + isAscending();
  }
}
