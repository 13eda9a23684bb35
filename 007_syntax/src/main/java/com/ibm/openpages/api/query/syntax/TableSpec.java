/*
 * Holds a table name with an optional alias; hasAlias is true while the alias is non-null, and
 * toString prints the literal text null when no alias is set.
 */
package com.ibm.openpages.api.query.syntax;

public class TableSpec {
  private final String tableName;
  
  private String aliasName;
  
  public TableSpec(String tableName) {
    this.tableName = tableName;
  }
  
  public String getTableName() {
    return this.tableName;
  }
  
  public boolean hasAlias() {
    boolean result = false;
    if (this.aliasName != null) {
      result = true;
    }
    return result;
  }
  
  public String getAliasName() {
    return this.aliasName;
  }
  
  public void setAliasName(String aliasName) {
    this.aliasName = aliasName;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(this.tableName).append(" -->> ");
    sb.append(this.aliasName == null ? "null" : this.aliasName);
    return sb.toString();
  }
}
