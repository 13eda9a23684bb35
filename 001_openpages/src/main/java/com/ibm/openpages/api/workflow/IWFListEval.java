/*
 * Holds an ordered list of eval units as one eval.
 */
package com.ibm.openpages.api.workflow;

import java.util.List;

public interface IWFListEval extends IWFEvalUnit {
    List<IWFEvalUnit> getEvals();

    void setEvals(List<IWFEvalUnit> evals);
}
