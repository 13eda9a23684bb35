package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.configuration.SortField;

import java.util.List;

/**
 * The Boolean and Integer setters here accept null, unlike the primitive setters on IWFAction.
 */
public interface IWFObjectsEval extends IWFEvalUnit {
    /**
     * Type of GRC object to search for
     */
    String getObjectType();

    void setObjectType(String objectType);

    WFObjectReferenceType getReferenceType();

    void setReferenceType(WFObjectReferenceType referenceType);

    Boolean getHonorPrimary();

    void setHonorPrimary(Boolean honorPrimary);

    Integer getLevel();

    void setLevel(Integer level);

    List<String> getReferencePaths();

    void setReferencePaths(List<String> referencePaths);

    IWFConditionEval getCondition();

    void setCondition(IWFConditionEval when);

    /**
     * How many objects to return. By default, when set to 0 -
     * return all objects that fit the filter criterias
     */
    Integer getResultsPerPage();

    void setResultsPerPage(Integer resultsPerPage);

    List<SortField> getSortFields();

    void setSortFields(List<SortField> sortFields);
}
