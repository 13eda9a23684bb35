/*
 * Shared search options for workflow finds, redeclaring the paging and sort settings it inherits
 * and adding a list of search conditions. Conditions can be replaced as a list or appended one by
 * one.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.rule.IBaseFindOptions;

import java.util.List;

public interface IWFBaseFindOptions extends IBaseFindOptions {
    @Override
    public void setSortFieldName(String sortFieldName);

    @Override
    public int getPageNum();

    @Override
    public void setPageNum(int pageNumber);

    public List<IWFSearchCondition> getConditions();

    public void addCondition(IWFSearchCondition condition);

    public void setConditions(List<IWFSearchCondition> conditions);

    @Override
    public void setResultsPerPage(int resultsPerPage);

    @Override
    public int getResultsPerPage();
}
