/*
 * Names a query type and its optional correlation name, which QueryObject uses as the key for
 * binding columns to types.
 */
package com.ibm.openpages.api.query.syntax;

public class TypeSpec {
  private final String name;
  
  private String correlationName;
  
  public TypeSpec(String name) {
    this(name, null);
  }
  
  public TypeSpec(String name, String correlationName) {
    this.name = name;
    this.correlationName = correlationName;
  }
  
  public String getName() {
    return this.name;
  }
  
  /**
   * Falls back to the type name, so a type without an alias is keyed and qualified by its own
   * name, while hasCorrelationName still reports false for it.
   */
  public String getCorrelationName() {
    return this.correlationName == null ? this.name : this.correlationName;
  }
  
  public void setCorrelationName(String correlationName) {
    this.correlationName = correlationName;
  }
  
  public boolean hasCorrelationName() {
    boolean result = this.correlationName != null;
    return result;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("aliasName: ");
    if (this.correlationName != null) {
      sb.append(this.correlationName);
    }
    sb.append("\ntypeName: ").append(getName());
    return sb.toString();
  }
}
