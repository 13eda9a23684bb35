// Stand-in for the platform's OpenpagesStartup: what the server does at start and stop; here, the start of the scheduler the scheduled jobs run on, and the removal of the log collector's work folder.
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

    /**
     * Creates the scheduler (once; jobs kept in memory), with the account its jobs sign in as, the system user, in its
     * context, and starts it.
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
        return scheduler;
    }

    /** Deletes the folder and all in it; a folder that is not there is left as it is. */
    public static void deleteLogCollectorTempDir(File folder) {
        FileUtils.deleteQuietly(folder);
    }
}
