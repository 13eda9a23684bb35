// Stand-in for the platform's administration service: settings, processes, object profiles, display types,
// currencies, security rules and the global search status.
package com.openpages.sdk.admin;

import com.openpages.sdk.security.ActorId;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyCache;
import com.openpages.sdk.admin.currency.CurrencyId;
import com.openpages.sdk.admin.currency.CurrencyOptions;
import com.openpages.sdk.admin.currency.ExchangeRate;
import com.openpages.sdk.admin.currency.ExchangeRateOptions;
import com.openpages.sdk.admin.currency.ExchangeRateSummary;
import com.openpages.sdk.admin.displaytype.DisplayTypeHelper;
import com.openpages.sdk.admin.globalsearch.GlobalSearchStatus;
import com.openpages.sdk.admin.objectprofile.CopyProfileViewValidationError;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileAssignments;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileObjectTypeId;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.LogOptions;
import com.openpages.sdk.admin.process.Process;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessLauncher;
import com.openpages.sdk.admin.process.ProcessLog;
import com.openpages.sdk.admin.process.ProcessOptions;
import com.openpages.sdk.admin.process.ProcessStore;
import com.openpages.sdk.admin.process.ProcessType;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryCache;
import com.openpages.sdk.admin.registry.RegistryEntry;
import com.openpages.sdk.admin.registry.RegistryEntryOptions;
import com.openpages.sdk.admin.registry.RegistryEntrySummary;
import com.openpages.sdk.admin.rls.RLSContentTypeRules;
import com.openpages.sdk.admin.rls.RLSStore;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentTypeId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdminService {

    private final OpenpagesSession session;

    public AdminService(OpenpagesSession session) {
        this.session = session;
    }

    private AuroraAccessToken token() {
        return session.getAuroraSession().getAccessToken();
    }

    /** Settings, profiles, currencies and security rules change only with the ADMIN permission (code -8 otherwise). */
    private void checkAdmin() {
        if (!SecurityHelper.hasPermission(session.getUserName(), "ADMIN")) {
            throw new IllegalOperationException(-8L);
        }
    }

    // settings

    public void setEntryValue(String path, String value) {
        checkAdmin();
        RegistryCache.getCache().setRegistryEntry(new RegistryEntrySummary(path, value, false, false));
    }

    public List<RegistryEntry> getEntries(RegistryEntryOptions options) {
        return RegistryCache.getCache().getEntries(options);
    }

    /** Whether the server is in system administration mode, when only administrators work. */
    public boolean isInSystemAdministrationMode() {
        return Registry.getBooleanValue("/OpenPages/Platform/System Administration Mode", false);
    }

    public void setSystemAdministrationMode(boolean on) {
        checkAdmin();
        RegistryCache.getCache().setRegistryEntry(
                new RegistryEntrySummary("/OpenPages/Platform/System Administration Mode", String.valueOf(on), false, false));
    }

    public GlobalSearchStatus getGlobalSearchStatus() {
        boolean enabled = Registry.getBooleanValue("/OpenPages/Platform/Global Search/Enabled", false);
        return new GlobalSearchStatus(enabled, enabled,
                Registry.getStringValue("/OpenPages/Platform/Global Search/Mode", "NORMAL"));
    }

    // processes

    /** Runs the process at once, recording its status and log; returns its id once it has ended. */
    public ProcessId launchProcess(AbstractExternalProcess process) {
        return ProcessLauncher.run(process, token());
    }

    public List<ProcessType> getProcessTypes() {
        return new ArrayList<ProcessType>(ProcessStore.getTypes());
    }

    public List<Process> getProcessList(ProcessOptions options) {
        return ProcessStore.find(options);
    }

    /** The newest process of a type, or null. */
    public Process getLatestProcess(int processType) {
        ProcessOptions options = new ProcessOptions();
        options.addProcessType(processType);
        List<Process> found = ProcessStore.find(options);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<ProcessLog> getProcessLogs(ProcessId processId, LogOptions options) {
        return ProcessStore.logs(processId, options);
    }

    /** Ends a process that has not ended, as terminated by a user. */
    public void terminateProcess(ProcessId processId) {
        ProcessStore.finish(processId, 14);
    }

    // object profiles

    public List<ObjectProfile> getObjectProfiles() {
        return ObjectProfileCache.getProfiles();
    }

    public List<ObjectProfile> getObjectProfiles(ActorId actorId, boolean onlyEnabled) {
        return ProfileAssignments.getProfiles(actorId, onlyEnabled);
    }

    public ObjectProfile getObjectProfile(ObjectProfileId profileId) {
        return ObjectProfileCache.getProfile(profileId);
    }

    public ObjectProfile getObjectProfile(String name) {
        return ObjectProfileCache.getProfile(name);
    }

    public ObjectProfile getDefaultObjectProfile() {
        return ObjectProfileCache.getDefaultProfile();
    }

    public ObjectProfile getFallbackObjectProfile() {
        return ObjectProfileCache.getFallbackProfile();
    }

    public ProfileObjectType getObjectProfileObjectType(ObjectProfileId profileId, ProfileObjectTypeId objectTypeId) {
        for (ProfileObjectType objectType : ObjectProfileCache.getProfile(profileId).getObjectTypes()) {
            if (objectType.getObjectTypeId().equals(objectTypeId)) {
                return objectType;
            }
        }
        return null;
    }

    public IProfileView getObjectProfileView(ObjectProfileId profileId, ProfileViewId viewId) {
        return ObjectProfileCache.getView(profileId, viewId);
    }

    public ObjectProfile getPreferredObjectProfile(ActorId actorId) {
        return ProfileAssignments.getPreferred(actorId);
    }

    public void setPreferredObjectProfile(ActorId actorId, ObjectProfileId profileId) {
        ProfileAssignments.setPreferred(actorId, profileId);
    }

    public void enableObjectProfile(ObjectProfileId profileId) {
        checkAdmin();
        ProfileAssignments.setDisabled(profileId, false);
    }

    public void disableObjectProfile(ObjectProfileId profileId) {
        checkAdmin();
        ProfileAssignments.setDisabled(profileId, true);
    }

    public void associateActorsToObjectProfile(ObjectProfileId profileId, List<ActorId> actorIds) {
        checkAdmin();
        for (ActorId actorId : actorIds) {
            ProfileAssignments.associate(actorId, profileId);
        }
    }

    public void associateObjectProfilesToActor(ActorId actorId, List<ObjectProfileId> profileIds) {
        checkAdmin();
        for (ObjectProfileId profileId : profileIds) {
            ProfileAssignments.associate(actorId, profileId);
        }
    }

    public void disassociateActorsFromObjectProfile(ObjectProfileId profileId, List<ActorId> actorIds) {
        checkAdmin();
        for (ActorId actorId : actorIds) {
            ProfileAssignments.disassociate(actorId, profileId);
        }
    }

    public void disassociateObjectProfilesFromActor(ActorId actorId, List<ObjectProfileId> profileIds) {
        checkAdmin();
        for (ObjectProfileId profileId : profileIds) {
            ProfileAssignments.disassociate(actorId, profileId);
        }
    }

    public Map<ObjectProfileId, List<CopyProfileViewValidationError>> copyProfileView(ObjectProfileId sourceProfileId,
            ProfileViewId viewId, ProfileObjectTypeId objectTypeId, List<ObjectProfileId> targetProfileIds,
            boolean validateOnly) {
        checkAdmin();
        return ProfileAssignments.copyView(sourceProfileId, viewId, objectTypeId, targetProfileIds, validateOnly);
    }

    /** The display type catalogue entry of an id. */
    public DisplayType getDisplayType(ObjectId displayTypeId) {
        DisplayType type = DisplayTypeHelper.getDisplayType(displayTypeId);
        if (type == null) {
            throw new IllegalArgumentException("No display type " + displayTypeId);
        }
        return type;
    }

    // currencies

    public Currency getBaseCurrency() {
        return CurrencyCache.getBaseCurrency();
    }

    public Currency getCurrency(String isoCode) {
        return CurrencyCache.getCurrency(isoCode);
    }

    public Currency getCurrency(CurrencyId currencyId) {
        return CurrencyCache.getCurrency(currencyId);
    }

    public List<Currency> getCurrencies(CurrencyOptions options) {
        return CurrencyCache.getCurrencies(options.getOnlyEnabled());
    }

    public void enableCurrency(CurrencyId currencyId) {
        checkAdmin();
        CurrencyCache.setEnabled(currencyId, true);
    }

    public void disableCurrency(CurrencyId currencyId) {
        checkAdmin();
        CurrencyCache.setEnabled(currencyId, false);
    }

    public ExchangeRate getExchangeRate(CurrencyId currencyId) {
        return CurrencyCache.getCurrentExchangeRate(currencyId);
    }

    public ExchangeRate getExchangeRate(CurrencyId currencyId, Date date) {
        return CurrencyCache.getExchangeRate(currencyId, date);
    }

    public List<ExchangeRate> getExchangeRateHistory(CurrencyId currencyId) {
        return CurrencyCache.getHistory(currencyId);
    }

    /** The current rate of every currency (of the enabled ones only, if asked) that has one. */
    public List<ExchangeRate> getExchangeRates(ExchangeRateOptions options) {
        List<ExchangeRate> rates = new ArrayList<ExchangeRate>();
        for (Currency currency : CurrencyCache.getCurrencies(options.getOnlyEnabled())) {
            if (!CurrencyCache.getHistory(currency.getCurrencyId()).isEmpty()) {
                rates.add(CurrencyCache.getCurrentExchangeRate(currency.getCurrencyId()));
            }
        }
        return rates;
    }

    public void setExchangeRates(List<ExchangeRateSummary> rates) {
        checkAdmin();
        CurrencyCache.addRates(rates);
    }

    // record level security

    public List<RLSContentTypeRules> getAllRLSRules() {
        return RLSStore.getAll();
    }

    public RLSContentTypeRules getRLSRules(ContentTypeId contentTypeId) {
        return RLSStore.get(contentTypeId);
    }

    public RLSContentTypeRules saveRLSRules(RLSContentTypeRules rules) {
        checkAdmin();
        return RLSStore.save(rules);
    }

    /** Puts the saved rules in force; the stand-in's saved rules are in force once saved. */
    public void applyRLSRules() {
        checkAdmin();
    }
}
