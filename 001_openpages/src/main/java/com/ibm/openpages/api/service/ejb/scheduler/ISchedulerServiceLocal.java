/*
 * Local business view of ISchedulerService for callers in the same application.
 */
package com.ibm.openpages.api.service.ejb.scheduler;

import javax.ejb.Local;

@Local
public interface ISchedulerServiceLocal extends ISchedulerService
{}
