// Stand-in for the platform's OpenpagesStartup: what the server does at start and stop; here, the start of the scheduler the scheduled jobs run on and of the calculation queue's jobs, and the removal of the log collector's work folder.
package com.openpages.aurora.service.common;

import com.openpages.aurora.service.security.SecurityUtil;

import java.io.File;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.StdSchedulerFactory;

public class OpenpagesStartup {

    /** The name the scheduled jobs' service looks the scheduler up by. */
    public static final String SCHEDULER_NAME = "OPScheduler";

    /** The program's manager of the calculation queue's jobs. */
    static final String CALCULATION_QUEUE_JOBS = "com.ibm.openpages.api.service.ejb.calc.impl.TBCalcQueueJobsManager";

    /**
     * Creates the scheduler (once; jobs kept in memory), with the account its jobs sign in as, the system user, in its
     * context, and starts it; starts the jobs that run the calculation queue.
     */
    public static synchronized Scheduler startScheduler() throws SchedulerException {
        Scheduler scheduler = SchedulerRepository.getInstance().lookup(SCHEDULER_NAME);
        if (scheduler == null) {
            Properties settings = new Properties();
            settings.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, SCHEDULER_NAME);
            settings.setProperty("org.quartz.threadPool.threadCount", "5");
            settings.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
            scheduler = new StdSchedulerFactory(settings).getScheduler();
            scheduler.getContext().put("com.ibm.openpages.sdk.service.username", SecurityUtil.SYSTEM_USER);
            scheduler.getContext().put("com.ibm.openpages.sdk.service.password", SecurityUtil.getSystemPassword());
        }
        scheduler.start();
        startCalculationQueue();
        return scheduler;
    }

    /** Starts the calculation queue's jobs (as many as the settings name; again, only those missing). */
    private static void startCalculationQueue() throws SchedulerException {
        try {
            Class<?> jobs = Class.forName(CALCULATION_QUEUE_JOBS);
            jobs.getMethod("startup").invoke(jobs.getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new SchedulerException("The calculation queue's jobs cannot start", e);
        }
    }

    /** Deletes the folder and all in it; a folder that is not there is left as it is. */
    public static void deleteLogCollectorTempDir(File folder) {
        FileUtils.deleteQuietly(folder);
    }
}
