/*
 * Runs CPDLdapUserSyncJob end to end. Each test seeds groups and users both in the platform,
 * through the security service, and in a DirectoryServer. It then defines the job with its
 * settings, runs it at once through the scheduler service, polls its process until it finishes,
 * and reads users, memberships and profiles back. One Quartz scheduler and one service factory,
 * signed in as the administrator, are shared by all tests for the class's lifetime, while each
 * test opens its own directory and closes it afterwards. Nothing created in the platform is
 * removed between tests, so each test uses its own group and user names.
 */
package com.ibm.openpages.ldapsync.cpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.configuration.IProfile;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.process.IProcessInfo;
import com.ibm.openpages.api.process.ProcessStatus;
import com.ibm.openpages.api.scheduler.ISchedJobInstance;
import com.ibm.openpages.api.scheduler.JobDetailCategory;
import com.ibm.openpages.api.scheduler.JobDetailType;
import com.ibm.openpages.api.security.GroupInfo;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.security.UserInfo;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ISchedulerService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.scheduler.SchedJobConfigurationImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedJobDetailImpl;
import com.openpages.aurora.service.common.OpenpagesStartup;

import directory.standin.DirectoryServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;

/**
 * Runs the sync job the way the scheduler does (a job definition with its settings, run at once through the
 * scheduler service) against the directory stand-in, and reads the result through the security and configuration
 * services.
 */
class CPDLdapUserSyncJobTest {

    /**
     * Sign-in for the shared service factory; every platform object the tests create or read goes
     * through this account.
     */
    private static final String ADMIN = "OpenPagesAdministrator";
    private static final String ADMIN_PASSWORD = "OpenPages.Admin1";

    /**
     * Started once in startScheduler and shut down in stopScheduler with shutdown(true), which
     * waits for running jobs to complete.
     */
    private static Scheduler quartz;
    private static IServiceFactory services;
    /**
     * Shared across tests; run increments it before use, so the job definitions are named
     * Directory sync 1, 2 and so on, and no two share a name.
     */
    private static int runs;

    /**
     * Replaced by startDirectory before each test, so directory content never carries over between
     * tests.
     */
    private DirectoryServer directory;

    @BeforeAll
    static void startScheduler() throws Exception {
        quartz = OpenpagesStartup.startScheduler();
        Context context = new Context();
        context.put("com.ibm.openpages.sdk.service.username", ADMIN);
        context.put("com.ibm.openpages.sdk.service.password", ADMIN_PASSWORD);
        services = ServiceFactory.getServiceFactory(context);
    }

    @AfterAll
    static void stopScheduler() throws Exception {
        quartz.shutdown(true);
    }

    @BeforeEach
    void startDirectory() throws Exception {
        // The directory accepts the same account and secret that run writes into cpd_user and
        // cpd_password. Group 10000, All users, exists in every test, and
        // excludedGroupsAreLeftAlone names it in exclude_groups.
        directory = new DirectoryServer("sync", "sync-secret", null);
        directory.addGroup(10000, "All users");
    }

    @AfterEach
    void stopDirectory() {
        directory.close();
    }

    @Test
    void aMissingUserIsCreatedInItsGroupWithTheDefaultProfile() throws Exception {
        // The platform group is created first so that its Id can find it again after the run. The
        // directory user belongs to both Auditors and All users. The expected first and last names
        // show the three-word full name split after its first word. With no default_profile
        // setting, the profile is expected to be Default.
        IGroup auditors = group("Auditors");
        directory.addGroup(10001, "Auditors");
        directory.addUser("1001", "alima", "Ana Maria Lima", "alima@example.com", "enabled");
        directory.addMember(10001, "alima");
        directory.addMember(10000, "alima");

        assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, run());

        IUser user = security().getUser("alima");
        assertEquals("Ana", user.getFirstName());
        assertEquals("Maria Lima", user.getLastName());
        assertEquals("alima@example.com", user.getEmailAddress());
        assertTrue(user.isMember(security().getGroup(auditors.getId())));
        assertEquals("Default", configuration().getPreferredProfile(user).getName());
    }

    @Test
    void existingUsersAreRegroupedAndDisabledAsInTheDirectory() throws Exception {
        // Three platform users. One is listed and enabled in the directory group but starts
        // outside Reviewers. One starts in Reviewers but is absent from the directory. One starts
        // in Reviewers and is listed in the directory but disabled there.
        IGroup reviewers = group("Reviewers");
        user("bsouza");
        IUser leaving = user("cmoura");
        IUser disabled = user("dreis");
        reviewers.addMember(leaving);
        reviewers.addMember(disabled);
        IProfile questionnaires = configuration().getProfile("Questionnaires");
        directory.addGroup(10002, "Reviewers");
        directory.addUser("1002", "bsouza", "Bia Souza", "bsouza@example.com", "enabled");
        directory.addUser("1003", "dreis", "Davi Reis", "dreis@example.com", "disabled");
        directory.addMember(10002, "bsouza");
        directory.addMember(10002, "dreis");

        // run takes extra settings as name/value pairs; default_profile here names the
        // Questionnaires profile, which is then looked for by Id among the enabled user's
        // profiles.
        assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, run("default_profile", "Questionnaires"));

        // The group and users are read again through new service instances, so the checks see the
        // state the job left rather than objects fetched before it ran.
        IGroup group = security().getGroup(reviewers.getId());
        assertTrue(security().getUser("bsouza").isMember(group));
        assertFalse(security().getUser("cmoura").isMember(group));
        assertTrue(security().getUser("dreis").isMember(group));
        assertFalse(security().getUser("dreis").isEnabled());
        assertTrue(security().getUser("bsouza").isEnabled());
        assertTrue(configuration().getProfiles(security().getUser("bsouza")).stream()
            .anyMatch(profile -> profile.getId().equals(questionnaires.getId())));
    }

    @Test
    void aDirectoryGroupMissingHereDoesNotStopTheOtherGroupsAndDisabledUsers() throws Exception {
        // Contractors exists only in the directory, with no platform group of that name. The
        // expectations show its member is still created, the Editors member missing from the
        // directory's Editors group is removed, and the user disabled in the directory is disabled
        // here.
        IGroup editors = group("Editors");
        IUser leaving = user("icastro");
        user("jlopes");
        editors.addMember(leaving);
        directory.addGroup(10005, "Contractors");
        directory.addGroup(10006, "Editors");
        directory.addUser("1006", "kalves", "Kai Alves", "kalves@example.com", "enabled");
        directory.addUser("1007", "jlopes", "Jo Lopes", "jlopes@example.com", "disabled");
        directory.addMember(10005, "kalves");

        assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, run());

        assertTrue(userExists("kalves"));
        assertFalse(security().getUser("icastro").isMember(security().getGroup(editors.getId())));
        assertFalse(security().getUser("jlopes").isEnabled());
    }

    @Test
    void excludedGroupsAreLeftAlone() throws Exception {
        // exclude_groups is one comma-and-space separated string. The existing Managers member
        // must keep the group, and the directory-only member, who belongs to no other group, must
        // not be created.
        IGroup managers = group("Managers");
        IUser member = user("emello");
        managers.addMember(member);
        directory.addGroup(10003, "Managers");
        directory.addUser("1004", "fnunes", "Flor Nunes", "fnunes@example.com", "enabled");
        directory.addMember(10003, "fnunes");

        assertEquals(ProcessStatus.STATUS_FINISHED_SUCCESS, run("exclude_groups", "All users, Managers"));

        assertTrue(security().getUser("emello").isMember(security().getGroup(managers.getId())));
        assertFalse(userExists("fnunes"));
    }

    @Test
    void aWrongPasswordEndsTheRunBeforeAnyChange() throws Exception {
        // cpd_password replaces the correct secret because run adds settings to the same map after
        // the defaults, and a later put overwrites the value.
        directory.addGroup(10004, "Testers");
        directory.addUser("1005", "gpaiva", "Gil Paiva", "gpaiva@example.com", "enabled");
        directory.addMember(10004, "gpaiva");

        // A failed run plus a user who never appears shows that nothing was created before the
        // sign-in failed.
        assertEquals(ProcessStatus.STATUS_FINISHED_ERROR, run("cpd_password", "not-the-secret"));

        assertFalse(userExists("gpaiva"));
    }

    /** Defines the job with the directory's address and sign-in (and the given settings), runs it and waits for its end. */
    private ProcessStatus run(String... settings) throws Exception {
        SchedJobDetailImpl job = new SchedJobDetailImpl();
        job.setName("Directory sync " + (++runs));
        job.setCategory(JobDetailCategory.custom);
        job.setType(JobDetailType.standard);
        job.setJobClass(CPDLdapUserSyncJob.class.getName());
        job.setEnabled(true);
        job.setConfigurable(true);
        // LinkedHashMap keeps the defaults first; an overriding setting keeps its key's original
        // position and only changes the value.
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("cpd_host", directory.getAddress());
        values.put("cpd_user", "sync");
        values.put("cpd_password", "sync-secret");
        // Settings are read in pairs, key then value; an odd count throws
        // ArrayIndexOutOfBoundsException when the last key has no value.
        for (int i = 0; i < settings.length; i += 2) {
            values.put(settings[i], settings[i + 1]);
        }
        SchedJobConfigurationImpl configuration = new SchedJobConfigurationImpl();
        for (Map.Entry<String, String> value : values.entrySet()) {
            // Each item is typed "String", including list-like values such as exclude_groups.
            configuration.addConfigurationItem(null, value.getKey(), "String", value.getValue(), false);
        }
        job.setJobConfiguration(configuration);
        ISchedulerService scheduler = services.createSchedulerService();
        // The Id of the created definition both starts the run and finds its instances.
        Id jobId = scheduler.createJob(job).getId();
        scheduler.runJobNow(jobId);
        // Polls every 100 ms for up to 30 seconds. An empty instance list means no instance has
        // started yet; once one appears, only the first instance's process is checked.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            List<ISchedJobInstance> instances = scheduler.getJobInstances(jobId).getInstances();
            if (!instances.isEmpty()) {
                IProcessInfo process = services.createProcessService().getProcess(instances.get(0).getJobInstanceProcId());
                if (process.isFinished()) {
                    return process.getStatus();
                }
            }
            Thread.sleep(100);
        }
        // Reaching the deadline fails the test rather than returning any status.
        throw new AssertionError("The job did not finish");
    }

    private static IGroup group(String name) {
        return security().createGroup(new GroupInfo(name));
    }

    private static IUser user(String name) {
        // The name fills the first three UserInfo arguments, with a fixed password and US locale.
        // The user starts with no groups; tests add memberships afterwards.
        UserInfo info = new UserInfo(name, name, name, null, "Pass.word1", Locale.US);
        info.setEmail(name + "@example.com");
        return security().createUser(info, new ArrayList<IGroup>());
    }

    private static boolean userExists(String name) {
        // A null result and any RuntimeException from getUser both count as the user not existing.
        try {
            return security().getUser(name) != null;
        }
        catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Each call gets a new service object from the shared factory, so no test holds a service
     * across a run.
     */
    private static ISecurityService security() {
        return services.createSecurityService();
    }

    private static IConfigurationService configuration() {
        return services.createConfigurationService();
    }
}
