/*
 * Root of every evaluation type; getEvalType tells callers which concrete eval they hold.
 */
package com.ibm.openpages.api.workflow;

public interface IWFEvalUnit {
    WFEvalType getEvalType();
}
