package com.ibm.openpages.api.configuration;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * <p>
 * This class is used to represent a Reporting Period.
 * </p>
 *
 */
public interface IReportingPeriod {
    
    /**
     * @return the creation date of the Reporting Period
     */
    public Date getCreationDate();

    /**
     * @return the finalized date of this Reporting Period
     */
    public Date getFinalizedDate();

    /**
     * @return the label of the Reporting Period.
     */
    public String getLabel();

    /**
     * @return the id of this Reporting Period. 
     */
    public Id getId();

    /**
     * @return the date the reporting period was last modified
     */
    public Date getLastModifiedDate();
    
    /**
     * @return the description for the reporting period
     */
    public String getDescription();
}
