package com.ibm.openpages.env.comparison.engine;

/**
 * Declaration order matters, because RuleResult sorts by it: ERROR sorts before WARN, and WARN
 * before INFO.
 */
public enum Level {
  // Define the enumerated elements
  ERROR, WARN, INFO;
}
