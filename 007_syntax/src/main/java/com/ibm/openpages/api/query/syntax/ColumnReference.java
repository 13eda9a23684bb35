package com.ibm.openpages.api.query.syntax;

/**
 * A column named in a query, optionally qualified and optionally wrapped in a function. The
 * qualifier and the type name may be filled in later, by QueryObject.resolveTypes.
 */
public class ColumnReference {
  /**
   * The SQL function name of every count column.
   */
  public static final String KEYWORD_COUNT = "count";
  
  private static final String STAR = "*";
  
  private String qualifierName;
  
  private String typeName;
  
  private final String name;
  
  private final String functionName;
  
  public ColumnReference(String name) {
    this(null, null, name, null);
  }
  
  public ColumnReference(String qualifierName, String name) {
    this(qualifierName, null, name, null);
  }
  
  public ColumnReference(String qualifierName, String typeName, String name) {
    this(qualifierName, typeName, name, null);
  }
  
  public ColumnReference(String qualifierName, String typeName, String name, String functionName) {
    this.qualifierName = qualifierName;
    this.typeName = typeName;
    this.name = name;
    this.functionName = functionName;
  }
  
  public String getName() {
    return this.name;
  }
  
  public String getQualifierName() {
    return this.qualifierName;
  }
  
  public void setQualifierName(String qualifierName) {
    this.qualifierName = qualifierName;
  }
  
  public String getTypeName() {
    return this.typeName;
  }
  
  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }
  
  /**
   * Null for a plain column.
   */
  public String getFunctionName() {
    return this.functionName;
  }
  
  public boolean isFunctionColumn() {
    return this.functionName != null;
  }
  
  public boolean isCount() {
    return KEYWORD_COUNT.equals(this.functionName);
  }
  
  /**
   * Only a plain "*" or "T.*"; a count over a star is a function column instead.
   */
  public boolean isStar() {
    return !isFunctionColumn() && STAR.equals(this.name);
  }
  
  public boolean isCountStar() {
    return isCount() && STAR.equals(this.name);
  }
  
  /**
   * Type, name and function, for example "count(Risk.Resource ID)" or "Risk.Resource ID". The
   * qualifier is left out, so every correlation name of one type shares the key.
   */
  public String getKey() {
    String key = this.typeName + "." + this.name;
    return isFunctionColumn() ? this.functionName + "(" + key + ")" : key;
  }
  
  /**
   * The field name, for example "Resource ID" or "Base Form:Amount", or for a function column
   * the function over it, for example "count(Resource ID)".
   */
  public String getResultColumnName() {
    return isFunctionColumn() ? this.functionName + "(" + this.name + ")" : this.name;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (this.qualifierName != null) {
      sb.append(this.qualifierName).append(".");
    }
    sb.append(this.name);
    return isFunctionColumn() ? this.functionName + "(" + sb + ")" : sb.toString();
  }
}
