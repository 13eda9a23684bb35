/*
 * Publication state of a RespView definition, as used by the view filter.
 */
package com.ibm.openpages.api.respview;

public enum RespViewState {	Published, Draft }
