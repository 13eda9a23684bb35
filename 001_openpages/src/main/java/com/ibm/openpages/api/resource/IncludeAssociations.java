package com.ibm.openpages.api.resource;

/**
 * Used in AssociationFilter to choose which direction (parent, child, both or none)
 * on the asociation tree should be used to select other GRC Objects.
 * 
 */
public enum IncludeAssociations {
  /**
   * Include no associations
   */
  NONE,
  /**
   * Only include parent associations
   */
  PARENT, 
  /**
   * Only include child associations
   */
  CHILD, 
  /**
   * Include parent and child associations
   */
  BOTH
}
