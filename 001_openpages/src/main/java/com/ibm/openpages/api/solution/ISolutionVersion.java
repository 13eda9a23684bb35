/*
 * Declares no members; it only names the type of a solution version.
 */
package com.ibm.openpages.api.solution;

public interface ISolutionVersion {
}
