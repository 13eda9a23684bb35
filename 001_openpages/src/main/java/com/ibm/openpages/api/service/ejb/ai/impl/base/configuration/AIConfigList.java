/*
 * Holds one result of a config search: the configs returned, a total count and a last row number.
 * Each value is stored as set, and nothing ties the counts to the list size.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import java.util.List;

/**
 * Implementation of IAIConfigList
 */
public class AIConfigList implements IAIConfigList {
    private long totalCount;
    /**
     * Only reachable through setReturnLastRow and getReturnLastRow.
     */
    private long lastRow;
    private List<IAIConfig> configurations;

    @Override
    public List<IAIConfig> getConfigurations() {
        return configurations;
    }

    @Override
    public void setConfigurations(List<IAIConfig> aiConfigs) {
        this.configurations = aiConfigs;
    }

    @Override
    public long getTotalCount() {
        return totalCount;
    }

    @Override
    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void setReturnLastRow(long lastRow) {
        this.lastRow = lastRow;
    }

    @Override
    public long getReturnLastRow() {
        return lastRow;
    }
}
