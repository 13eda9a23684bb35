/*
 * Remote business view of ISchedulerService; arguments and results are passed by value.
 */
package com.ibm.openpages.api.service.ejb.scheduler;

import javax.ejb.Remote;

@Remote
public interface ISchedulerServiceRemote extends ISchedulerService
{}
