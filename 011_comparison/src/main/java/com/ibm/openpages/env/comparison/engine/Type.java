package com.ibm.openpages.env.comparison.engine;

/**
 * Declaration order sets the sort order in RuleResult.compareTo: ADD first, CONFLICT last.
 */
public enum Type {
  // Define the enumerated elements 
  ADD, UPDATE, NOTPRESENT, REMOVE, CONFLICT;
}
