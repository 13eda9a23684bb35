/*
 * Exposes configuration operations over an OpenPages session, covering currencies and exchange
 * rates, reporting periods, localized text, object profiles, row-level security rules, responsive
 * views, dashboards, admin mode and trace logging. Most methods follow one pattern: check
 * arguments with Check, convert API Ids to SDK ids through Helper, call a session SDK service,
 * wrap the results in Impl objects, and map SDK exceptions to ObjectNotFoundException,
 * AccessDeniedException or OpenPagesException. Responsive view and dashboard methods work through
 * a lazily created delegate. They read published views from the shared RespViewCache first,
 * initialize every returned view with the service factory and session, and call doRefresh on the
 * cache after each write. Publishing, bulk deletion and bulk enabling run inside
 * TransactionWrapper, and trace refresh writes registry entries before it rewrites the logging
 * file.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.AccessDeniedException;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.NotSupportedException;
import com.ibm.openpages.api.ObjectAlreadyExistsException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IApplicationText;
import com.ibm.openpages.api.configuration.IConfigProperties;
import com.ibm.openpages.api.configuration.IConfigurationFactory;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.IExchangeRate;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IProfile;
import com.ibm.openpages.api.configuration.IProfileFieldDefinition;
import com.ibm.openpages.api.configuration.IRLSAccess;
import com.ibm.openpages.api.configuration.IRLSRule;
import com.ibm.openpages.api.configuration.IRLSTypeDefinitionRules;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.configuration.ITextFormatter;
import com.ibm.openpages.api.configuration.Permissions;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.respview.DashboardList;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.IRespView;
import com.ibm.openpages.api.respview.RespViewFilter;
import com.ibm.openpages.api.respview.RespViewList;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ejb.configuration.IConfigurationSvcDelegate;
import com.ibm.openpages.api.service.ejb.configuration.client.ConfigurationSvcFactory;
import com.ibm.openpages.api.service.ejb.configuration.impl.RespViewExistsException;
import com.ibm.openpages.api.service.ejb.configuration.impl.RespViewNotFoundException;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.api.service.local.configuration.profile.ProfileType;
import com.ibm.openpages.api.service.local.resource.ResourceImpl;
import com.ibm.openpages.api.service.local.respview.DashboardViewImpl;
import com.ibm.openpages.api.service.local.respview.RespViewCache;
import com.ibm.openpages.api.service.local.respview.RespViewImpl;
import com.ibm.openpages.api.service.local.respview.RespViewUtil;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.openpages.aurora.cognos.CognosReportsUtil;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.logging.TraceUpdater;
import com.openpages.aurora.service.common.NotUpToDateException;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.ProfileNotFoundException;
import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyId;
import com.openpages.sdk.admin.currency.CurrencyNotFoundException;
import com.openpages.sdk.admin.currency.CurrencyOptions;
import com.openpages.sdk.admin.currency.ExchangeRate;
import com.openpages.sdk.admin.currency.ExchangeRateException;
import com.openpages.sdk.admin.currency.ExchangeRateOptions;
import com.openpages.sdk.admin.currency.ExchangeRateSummary;
import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.IProfileObjectField;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.admin.registry.RegistryException;
import com.openpages.sdk.admin.rls.RLSAccess;
import com.openpages.sdk.admin.rls.RLSContentTypeRules;
import com.openpages.sdk.admin.rls.RLSRule;
import com.openpages.sdk.admin.rls.RLSRuleException;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NErrorString;
import com.openpages.sdk.i18n.I18NOptions;
import com.openpages.sdk.i18n.KeyCategory;
import com.openpages.sdk.i18n.KeyCategoryId;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.LabelNotFoundException;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.SecurityService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Each instance is bound to one session, kept by BaseService, and to one service factory. The
 * metadata service is created once in the constructor, the delegate is created on first use, and
 * the security service is created anew on every call to getSecurityService.
 */
public class ConfigurationServiceImpl extends BaseService implements  IConfigurationService{
	/**
	 * setExchangeRates checks this permission path before it builds any rate summary, so a caller
	 * without it never reaches the admin service.
	 */
	private static final String PERMISSION_CURRENCIES = "All/SOX/Administration/Currencies";
	/**
	 * setAdminMode checks this permission path; a caller without it gets an AccessDeniedException
	 * built from the fixed error code in that method.
	 */
	private static final String PERMISSION_SYSTEM_ADMIN_MODE = "All/Administration/System Administration Mode";
    
    /**
     * meta data service
     */
	private final IMetaDataService metadata;
    /**
     * Passed to every view and dashboard through initialize, used for a fresh security service on
     * each getSecurityService call, and shared with ConfigurationFactoryImpl.
     */
    private IServiceFactory serviceFactory;
    /**
     * Stays null until getConfigurationSvc first runs; methods go through that getter rather than
     * this field so the delegate gets created.
     */
    private IConfigurationSvcDelegate configurationSvc;
    /**
     * Appended to AuroraEnv.getOpenpagesHomeDir() in refreshTraceOptions to locate the live
     * logging configuration file.
     */
    private static final String loggingConfigurationFilePath = "/aurora/conf/auroralogging.properties"; //$NON-NLS-1$
    /**
     * Appended to the same home directory to place the backup copy, which refreshTraceOptions
     * writes only while the file does not yet exist.
     */
    private static final String loggingConfigurationBackupFilePath = "/aurora/conf/auroralogging-backup.properties"; //$NON-NLS-1$

    /**
     * Builds the delegate from the session on the first call and returns the same instance
     * afterwards. An OpenPagesException from the factory passes through unchanged, and any other
     * exception is wrapped, so callers only ever see OpenPagesException from here.
     */
    IConfigurationSvcDelegate getConfigurationSvc() {
        if (configurationSvc == null) {
            try
            {
                configurationSvc = new ConfigurationSvcFactory(
                	session).getConfigurationSvc();
            }
            catch (OpenPagesException e)
            {
                // Rethrown as is so the generic catch below does not wrap an already translated
                // API exception a second time.
                throw e;
            }
            catch (Exception ose)
            {
                throw new OpenPagesException("Failed to instancicate ConfigurationSvc", ose);
            }
        }
        return configurationSvc;
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.local.BaseService#BaseService(com.openpages.sdk.OpenpagesSession)
	 */
	public ConfigurationServiceImpl(OpenpagesSession session, IServiceFactory serviceFactory) {
		// BaseService keeps the session, and every SDK call in this class goes through it.
		super(session);
		this.serviceFactory = serviceFactory;
		// Created once and shared by each ProfileDefinitionGenerator, RLSTypeDefinitionImpl and
		// ProfileFieldDefinitionImpl this class builds.
		metadata = serviceFactory.createMetaDataService();
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getCurrency(com.ibm.openpages.api.configuration.ISOCurrencyCode)
	 */
	@Override
	public ICurrency getCurrency(ISOCurrencyCode currencyCode) {
		// A null code is rejected before any SDK call, so the name() call below cannot fail.
		Check.checkNotNull(currencyCode, "currencyCode cannot be null."); //$NON-NLS-1$
		
		// The enum constant's name is the string the admin service looks up, so a constant that
		// has no matching currency there ends in ObjectNotFoundException.
		String isoCode = currencyCode.name();
		try {
			Currency sdkCurrency = session.getAdminService().getCurrency(isoCode);
			return new CurrencyImpl(sdkCurrency);
		}
		catch (CurrencyNotFoundException e) {
			// This catch comes before the generic one so a missing currency is reported as not
			// found rather than as a general failure; swapping the two would not compile, since
			// the generic catch would already cover it.
			throw new ObjectNotFoundException("failed to get currency for isoCode [" + isoCode + "]", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (Exception e) {
			throw new OpenPagesException("failed to get currency for isoCode [" + isoCode + "]", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getCurrencies(boolean)
	 */
	@Override
	public List<ICurrency> getCurrencies(boolean onlyEnabled) {
		// Returned empty, not null, when the admin service reports no currencies.
		List<ICurrency> list = new ArrayList<ICurrency>();
		try {
			CurrencyOptions options = new CurrencyOptions();
			// When true only enabled currencies come back; when false the admin service applies no
			// enabled filter.
			options.setOnlyEnabled(onlyEnabled);
			List<Currency> sdkCurrencies = session.getAdminService().getCurrencies(options);
			for (Currency sdkCurrency : sdkCurrencies) {
				ICurrency currency = new CurrencyImpl(sdkCurrency);
				list.add(currency);
			}
			return list;
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get currencies.", e); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#enableCurrency(com.ibm.openpages.api.configuration.ICurrency)
	 */
	@Override
	public void enableCurrency(ICurrency currency) {
		Check.checkNotNull(currency, "currency cannot be null."); //$NON-NLS-1$
		
		// The API Id is converted to the SDK CurrencyId before the call; disableCurrency does the
		// same, so both act on the id of the given object rather than on its ISO code.
		CurrencyId currencyId = Helper.convert(CurrencyId.class, currency.getId());
		try {
			session.getAdminService().enableCurrency(currencyId);
		}
		catch (CurrencyNotFoundException e) {
			throw new ObjectNotFoundException("failed to enable currency id [" + currency.getId() + "]", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (Exception e) {
			throw new OpenPagesException("failed to enable currency id [" + currency.getId() + "]", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#disableCurrency(com.ibm.openpages.api.configuration.ICurrency)
	 */
	@Override
	public void disableCurrency(ICurrency currency) {
		Check.checkNotNull(currency, "currency cannot be null."); //$NON-NLS-1$
		
		// The same conversion as enableCurrency, so a currency object fetched by getCurrency can
		// be passed straight here.
		CurrencyId currencyId = Helper.convert(CurrencyId.class, currency.getId());
		try {
			session.getAdminService().disableCurrency(currencyId);
		}
		catch (CurrencyNotFoundException e) {
			throw new ObjectNotFoundException("failed to disable currency id [" + currency.getId() + "]", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (Exception e) {
			throw new OpenPagesException("failed to disable currency id [" + currency.getId() + "]", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public void addExchangeRate(ICurrency currency, Date startDate,
			Date endDate) {
		Check.checkNotNull(currency, "currency cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(startDate, "startDate cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(endDate, "endDate cannot be null."); //$NON-NLS-1$
		throw new NotSupportedException("addExchangeRage is currently not supported."); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getExchangeRate(com.ibm.openpages.api.configuration.ICurrency, java.util.Date)
	 */
	@Override
	public double getExchangeRate(ICurrency currency, Date date) {
		// Both arguments are checked before the id conversion, so a null date never reaches the
		// admin service.
		Check.checkNotNull(currency, "currency cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(date, "date cannot be null."); //$NON-NLS-1$
		
		CurrencyId currencyId = Helper.convert(CurrencyId.class, currency.getId());
		try {
			// This overload asks for the rate in force on the given date, while
			// getCurrentExchangeRate calls the single-argument form.
			ExchangeRate sdkExchangeRate =  session.getAdminService().getExchangeRate(currencyId, date);
			return	sdkExchangeRate.getRate();
		}
		catch (CurrencyNotFoundException e) {
			throw new ObjectNotFoundException("currency not found: " + currencyId, e); //$NON-NLS-1$
		}
		catch (ExchangeRateException e) {
			// A missing rate for an existing currency is also reported as ObjectNotFoundException;
			// the message tells the two cases apart.
			throw new ObjectNotFoundException("exchange rate not found: " + currencyId, e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get exchange rate for currency id [" + currencyId + "] on date [" + date + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getCurrentExchangeRate(com.ibm.openpages.api.configuration.ICurrency)
	 */
	@Override
	public double getCurrentExchangeRate(ICurrency currency) {
		Check.checkNotNull(currency, "currenty cannoot null."); //$NON-NLS-1$
		
		CurrencyId currencyId = Helper.convert(CurrencyId.class, currency.getId());
		try {
			// No date is passed, so the admin service chooses which rate is current; the exception
			// mapping matches the dated overload.
			ExchangeRate sdkExchangeRate =  session.getAdminService().getExchangeRate(currencyId);
			return	sdkExchangeRate.getRate();
		}
		catch (CurrencyNotFoundException e) {
			throw new ObjectNotFoundException("currency not found: " + currencyId, e); //$NON-NLS-1$
		}
		catch (ExchangeRateException e) {
			throw new ObjectNotFoundException("exchange rate not found: " + currencyId, e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get exchange rate for currency id [" + currencyId + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getBaseCurrency()
	 */
	@Override
	public ICurrency getBaseCurrency() {
		try {
			 // The admin service decides which currency is the base; it is wrapped like any other
			 // currency.
			 Currency sdkBaseCurrency = session.getAdminService().getBaseCurrency();
			 return new CurrencyImpl(sdkBaseCurrency); 
		}
		catch (CurrencyNotFoundException e) {
			throw new ObjectNotFoundException("sdk base currency not found.", e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get the base currency.", e); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getExchangeRateHistory(com.ibm.openpages.api.configuration.ICurrency)
	 */
	@Override
	public List<IExchangeRate> getExchangeRateHistory(ICurrency currency) {
		Check.checkNotNull(currency, "currency cannot be null."); //$NON-NLS-1$
		
		// Built up in the order the admin service returns the history entries.
		List<IExchangeRate> list = new ArrayList<IExchangeRate>();
		CurrencyId currencyId = Helper.convert(CurrencyId.class, currency.getId());
		try {
			List<ExchangeRate> sdkExchangeRateHistories = session.getAdminService().getExchangeRateHistory(currencyId);
			for (ExchangeRate sdkExchangeRateHistory : sdkExchangeRateHistories) {
				 // Every history entry is paired with the caller's own currency object rather than
				 // a freshly fetched one, so the entries share that object.
				 IExchangeRate exchangeRate = new ExchangeRateImpl(sdkExchangeRateHistory, currency);
				 list.add(exchangeRate);
			}
			return list;
		}
		catch (CurrencyNotFoundException e) {
			throw new ObjectNotFoundException("currency not found: " + currencyId, e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get exchange rate history for currency id [" + currencyId + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getExchangeRates(boolean)
	 */
	@Override
	public List<IExchangeRate> getExchangeRates(boolean onlyEnabled) {
		List<IExchangeRate> list = new ArrayList<IExchangeRate>();
		try {
			ExchangeRateOptions options = new ExchangeRateOptions();
			options.setOnlyEnabled(onlyEnabled);
			// Returns the rates filtered by the enabled flag; each rate only carries a currency
			// id, which is resolved below.
			List<ExchangeRate> sdkExchangeRates = session.getAdminService().getExchangeRates(options);
			for (ExchangeRate sdkExchangeRate : sdkExchangeRates) {
				CurrencyId currencyId = sdkExchangeRate.getCurrencyId();
				// One extra admin call per rate resolves its currency; if any of them is missing,
				// the whole list fails with ObjectNotFoundException and no partial list is
				// returned.
				Currency sdkCurrency = session.getAdminService().getCurrency(currencyId);
				ICurrency currency = new CurrencyImpl(sdkCurrency);
				IExchangeRate exchangeRate = new ExchangeRateImpl(sdkExchangeRate, currency);
				list.add(exchangeRate);
			}
			return list;
		}
		catch (CurrencyNotFoundException e) {
			throw new ObjectNotFoundException("Currency not found.", e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get exchangeRates.", e); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#setExchangeRates(java.util.List)
	 */
	@Override
	public void setExchangeRates(List<IExchangeRate> exchangeRates) {
		List<ExchangeRateSummary> rates;
		try {
			SecurityService ss = session.getSecurityService();
			// The permission is checked first, so nothing is converted or sent when it is missing.
			if(! ss.hasPermission(PERMISSION_CURRENCIES)) {
				// Thrown as a java.lang.SecurityException, which the first catch below rethrows
				// unchanged instead of wrapping.
				throw new SecurityException("Forbidden to set exchange rates."); //$NON-NLS-1$
			}
			rates = new ArrayList<ExchangeRateSummary>();
			for (IExchangeRate exchangeRate : exchangeRates) {
				ExchangeRateSummary rate = new ExchangeRateSummary();
				// The cast requires currency objects built by this service as CurrencyImpl; any
				// other ICurrency raises ClassCastException, which the generic catch wraps as
				// OpenPagesException.
				rate.setCurrencyId(((CurrencyImpl)exchangeRate.getCurrency()).getCurrencyId()); 
				rate.setRate(exchangeRate.getRate());
				// The rate's start date is sent as its as-of date; no end date is passed on.
				rate.setAsOfDate(exchangeRate.getStartDate());
				rates.add(rate);
			}
			// All summaries go in one admin call, so a list of three rates is one request, not
			// three.
			session.getAdminService().setExchangeRates(rates);
		}
		catch (SecurityException e) {
			throw e;
		}
		catch (CurrencyNotFoundException e) {
			throw new ObjectNotFoundException("Currency not found.", e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to set exchange rates.", e); //$NON-NLS-1$
		}
	}

	@Override
	public void setExchangeRate(IExchangeRate exchangeRate) {
		// Wrapping the single rate in a list reuses the batch path, so the same permission check
		// and exception mapping apply.
		List<IExchangeRate> exchangeRates = new ArrayList<IExchangeRate>();
		exchangeRates.add(exchangeRate);
		setExchangeRates(exchangeRates);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getReportingPeriods()
	 */
	@Override
	public List<IReportingPeriod> getReportingPeriods() {
		List<IReportingPeriod> reportingPeriods = new ArrayList<IReportingPeriod>();
		try {
			// Each repository label is exposed as a reporting period, in the order the repository
			// returns them.
			List<Label> labels = session.getRepositoryService().getLabelList();
			for (Label label : labels) {
				ReportingPeriodImpl reportingPeriod = new ReportingPeriodImpl(label);
				reportingPeriods.add(reportingPeriod);
			}
			return reportingPeriods;
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get the reporting periods.", e); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getReportingPeriod(java.lang.String)
	 */
	@Override
	public IReportingPeriod getReportingPeriod(String reportingPeriodLabel) {
		Check.checkNotNull(reportingPeriodLabel, "reportingPeriodLabel cannot be null."); //$NON-NLS-1$
		
		try {
			// The lookup is by label name; a name with no label becomes ObjectNotFoundException,
			// and other failures are reported as an invalid label.
			Label label = session.getRepositoryService().getLabel(reportingPeriodLabel);
			return new ReportingPeriodImpl(label);
		}
		catch (LabelNotFoundException e) {
			throw new ObjectNotFoundException("failed to get period: " + reportingPeriodLabel, e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Invalid label [" + reportingPeriodLabel + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getCurrentReportingPeriod()
	 */
	@Override
	public IReportingPeriod getCurrentReportingPeriod() {
		
		try {
			// The current period is fetched through the fixed label id written here rather than by
			// name.
			Label label = session.getRepositoryService().getLabel(new LabelId(-1L));
			return new ReportingPeriodImpl(label);
		}
		catch (LabelNotFoundException e) {
			throw new ObjectNotFoundException("failed to create current period.", e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Could not find the current reporting period.", e); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * Fallback for text lookups when the session carries no locale; it returns the id of the i18n
	 * service's default locale.
	 */
	private LocaleId getDefaultLocaleId() throws LocaleNotFoundException,
			OpenpagesSessionException, OpenpagesServiceException {
		return session.getI18NService().getDefaultLocale().getLocaleId();
	}
	    
    /* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getLocalizedApplicationText(java.lang.String)
	 */
	public String getLocalizedApplicationText(String key) {
		Check.checkNotNull(key, "key cannot be null."); //$NON-NLS-1$
    	
    	// The session's own locale wins; the default is fetched only when this is null.
    	LocaleId localeId = session.getLocaleId();
    	try {
    		if (localeId == null) {
    			localeId = getDefaultLocaleId();
    		}
			// The string key and the resolved locale id go to the i18n service, which returns the
			// translated entry.
			I18NApplicationString localizedString =  session.getI18NService().getApplicationString(key, localeId);  
			return localizedString.getTranslatedString();
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get localized application text for key [" + key + "]", e);    		 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getLocalizedApplicationText(com.ibm.openpages.api.metadata.Id)
	 */
	public String getLocalizedApplicationText(Id keyId) {
		Check.checkNotNull(keyId, "key cannot be null."); //$NON-NLS-1$
    	
    	LocaleId localeId = session.getLocaleId();
    	try {
    		if (localeId == null) {
    			localeId = getDefaultLocaleId();
    		}
			// Same flow as the string-key overload, except that the API Id is first converted to
			// an SDK KeyId.
			I18NApplicationString localizedString =  session.getI18NService().getApplicationString(Helper.convert(KeyId.class, keyId), localeId);
			return localizedString.getTranslatedString();
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get localized application text for key [" + keyId + "]", e);    		 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
    }
    
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getLocalizedApplicationText(java.lang.String, java.util.Locale)
	 */
	public String getLocalizedApplicationText(String key, java.util.Locale locale) {	
		Check.checkNotNull(key, "key cannot be null."); //$NON-NLS-1$
		
    	try {
    		// The locale is resolved through its toString form, so Locale("en", "US") is looked up
    		// as "en_US"; a null locale fails with NullPointerException and is wrapped.
    		LocaleId localeId = session.getI18NService().getLocale(locale.toString()).getLocaleId();
			I18NApplicationString localizedString =  session.getI18NService().getApplicationString(key, localeId);
			return localizedString.getTranslatedString();
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get localized application text for key [" + key + "]", e);
		}
    }

    /* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getLocalizedApplicationTexts(java.util.Set)
	 */
	public List<IApplicationText> getLocalizedApplicationTexts(Set<String> categoryFilters) {
    	try {
    		// Chooses the session locale when set, otherwise the default, then delegates to the
    		// private overload that does the work.
    		return getLocalizedApplicationTexts(categoryFilters, session.getLocaleId() != null ? session.getLocaleId() : getDefaultLocaleId());
    	}
    	catch (Exception e) {
    		throw new OpenPagesException("Failed to get localized application texts", e);  //$NON-NLS-1$ 
    	}
    }

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getLocalizedApplicationTexts(java.util.Set, java.util.Locale)
	 */
	public List<IApplicationText> getLocalizedApplicationTexts(Set<String> categoryFilters, Locale locale) {
		// Only the locale is checked here; the null check on the category set happens in the
		// private overload.
		Check.checkNotNull(locale, "locale cannot be null."); //$NON-NLS-1$
    	try {
    		LocaleId localeId = session.getI18NService().getLocale(locale.toString()).getLocaleId();
    		return getLocalizedApplicationTexts(categoryFilters, localeId);
    	}
    	catch (Exception e) {
    		throw new OpenPagesException("Failed to get localized application texts for locale [" + locale + "]", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}   	
    }

    /**
     * Turns category names into key category ids, then fetches every application string for that
     * locale and those categories in a single i18n call.
     */
    private List<IApplicationText> getLocalizedApplicationTexts(Set<String> categoryFilters, LocaleId localeId) throws OpenpagesSessionException, OpenpagesServiceException {
    	Check.checkNotNull(categoryFilters, "categoryFilters cannot be null."); //$NON-NLS-1$
    	List<IApplicationText> applicationTexts = new ArrayList<IApplicationText>();
    	
    	Set<KeyCategoryId> categoryFilterIds = new HashSet<KeyCategoryId>();
    	for (String category : categoryFilters) {
    		// Names for which getKeyCategory returns null are skipped silently, so an unknown name
    		// narrows nothing and raises no error.
    		KeyCategory keyCategory = session.getI18NService().getKeyCategory(category);
    		if (keyCategory != null) {
    			categoryFilterIds.add(keyCategory.getKeyCategoryId());
    		}
    	}
    	
    	I18NOptions options = new I18NOptions();
    	options.setLocaleId(localeId);
    	// The filter set may end up empty when the input is empty or every name is unknown; it is
    	// passed on as is.
    	options.setCategoryFilters(categoryFilterIds);
    	    	
    	List<I18NApplicationString> applicationStrings =  session.getI18NService().getApplicationStrings(options);
    	for (I18NApplicationString appString : applicationStrings) {
    		// Each string is wrapped together with the i18n service handle.
    		applicationTexts.add(new ApplicationTextImpl(appString, session.getI18NService()));
    	}
    	
    	return applicationTexts;
    }
    
    /* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getLocalizedErrorText(int)
	 */
    public String getLocalizedErrorText(int errorCode) {
    	Check.checkNotNull(errorCode, "errorCode cannot be null."); //$NON-NLS-1$
    	LocaleId localeId = session.getLocaleId();
    	try {
    		if (localeId == null) {
    			localeId = getDefaultLocaleId();
    		}
			// The numeric code goes directly to the i18n service, which resolves it against the
			// chosen locale.
			I18NErrorString localizedString =  session.getI18NService().getErrorString(errorCode, localeId);  
			return localizedString.getTranslatedString();
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get localized error text for error code [" + errorCode + "]", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
    }

    public ITextFormatter createTextFormatter(String inMessageTemplate)
    {
        // Not implemented; always returns null.
        return null;
    }
    
    public ITextFormatter createTextFormatter(String inMessageTemplate, List<String> arguments)
    {
        // Not implemented; always returns null.
        return null;
    }
    
    public IConfigProperties getConfigProperties(){
    	// A new properties object is built on every call; nothing is cached in this service.
    	return new ConfigPropertiesImpl();
    }

    /* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getProfiles()
	 */
    public List<IProfile> getProfiles() {		
    	List<IProfile> profiles = new ArrayList<IProfile>();
		try {
			// Each SDK profile is wrapped through createProfile, so every IProfile gets its own
			// generator.
			List<ObjectProfile> objectProfiles = session.getAdminService().getObjectProfiles();
			for (ObjectProfile objectProfile : objectProfiles) {
				IProfile profile = createProfile(objectProfile);
				profiles.add(profile);
			}
			return profiles;
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get profiles.", e);
		}
	}

    /**
     * Looks the profile up by name and builds either a summary or a full ProfileType, depending on
     * isSummary.
     */
    public ProfileType getProfileType(String profileName, boolean isSummary){
    	ProfileType profileType = null;
    	
    	try {
    		ObjectProfile objectProfile = session.getAdminService().getObjectProfile(profileName);
			// A fresh generator over the shared metadata service is built for each call.
			ProfileDefinitionGenerator generator=new ProfileDefinitionGenerator(metadata);
			if (isSummary) {
				profileType = generator.getProfileTypeSummary(objectProfile);
			} else {
				profileType = generator.getProfileType(objectProfile);
			}
			
			return profileType;
    	} catch (ProfileNotFoundException e){
    		throw new ObjectNotFoundException("Failed to get profile", e);
    	} catch (Exception e){
			throw new OpenPagesException("Failed to get profiles.", e);
		}
    }
    
    /**
     * Same as the name-based overload, except the lookup goes by profile id after converting it to
     * ObjectProfileId.
     */
    public ProfileType getProfileType(Id profileId, boolean isSummary){
    	ProfileType profileType = null;
    	
    	try {
			ObjectProfileId id = Helper.convert(ObjectProfileId.class, profileId);
    		ObjectProfile objectProfile = session.getAdminService().getObjectProfile(id);
			ProfileDefinitionGenerator generator=new ProfileDefinitionGenerator(metadata);
			if (isSummary) {
				profileType = generator.getProfileTypeSummary(objectProfile);
			} else {
				profileType = generator.getProfileType(objectProfile);
			}
			
			return profileType;
    	} catch (ProfileNotFoundException e){
    		throw new ObjectNotFoundException("Failed to get profile", e);
    	} catch (Exception e){
			throw new OpenPagesException("Failed to get profiles.", e);
		}
    }

    /**
     * return summaries of all profiles
     */
    public List<ProfileType> getProfileSummaries(){
    	// Always builds summaries, never full types, with a new generator for each profile.
    	List<ProfileType> profiles = new ArrayList<ProfileType>();
    	try {
			List<ObjectProfile> objectProfiles = session.getAdminService().getObjectProfiles();
			for (ObjectProfile objectProfile : objectProfiles) {
				ProfileDefinitionGenerator generator=new ProfileDefinitionGenerator(metadata);
				ProfileType profileType = generator.getProfileTypeSummary(objectProfile);
				profiles.add(profileType);
			}
			return profiles;
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get profiles.", e); //$NON-NLS-1$
		}
    }
    
   /* (non-Javadoc)
   	 * @see com.ibm.openpages.api.service.IConfigurationService#getProfile(java.lang.String)
   	 */
	@Override
	public IProfile getProfile(String name) {
		Check.checkNotNull(name, "name cannot be null."); //$NON-NLS-1$
		
		try {
			// Lookup by name; a missing profile becomes ObjectNotFoundException.
			ObjectProfile objectProfile = session.getAdminService().getObjectProfile(name);
			return createProfile(objectProfile);
		}
		catch (ProfileNotFoundException e) {
			throw new ObjectNotFoundException("Failed to get the profile for name [" + name + "].", e);
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get the profile for name [" + name + "].", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getProfile(com.ibm.openpages.api.metadata.Id)
	 */
	@Override
	public IProfile getProfile(Id profileId) {
		Check.checkNotNull(profileId, "Id cannot be null."); //$NON-NLS-1$
		
		try {
			// Lookup by id, converted to ObjectProfileId before the admin call.
			ObjectProfile objectProfile = session.getAdminService().getObjectProfile(Helper.convert(ObjectProfileId.class, profileId));
			return createProfile(objectProfile);
		}
		catch (ProfileNotFoundException e) {
			throw new ObjectNotFoundException("Failed to get the profile for Id [" + profileId + "].", e);
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to get the profile for Id [" + profileId + "].", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getProfiles(com.ibm.openpages.api.security.IUser)
	 */
	@Override
	public List<IProfile> getProfiles(IUser user) {
		Check.checkNotNull(user, "user cannot be null."); //$NON-NLS-1$
    	// The user's API id is converted to an SDK ActorId before any call.
    	ActorId actorId = Helper.convert(ActorId.class, user.getId());
    	
    	List<IProfile> profiles = new ArrayList<IProfile>();
    	try {
			// Fetches the profiles linked to that actor, with the flag set to true.
			List<ObjectProfile> objectProfiles = session.getAdminService().getObjectProfiles(actorId, true);
			for (ObjectProfile objectProfile : objectProfiles) {
				IProfile profile = createProfile(objectProfile);
				profiles.add(profile);
			}
    		return profiles;
    	}
    	catch (ActorNotFoundException e) {
    		throw new ObjectNotFoundException("Failed to get profiles for user id [" + user.getId() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
    	}
    	catch (Exception e) {
    		throw new OpenPagesException("Failed to get profiles for user id [" + user.getId() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getPreferredProfile(com.ibm.openpages.api.security.IUser)
	 */
	@Override
	public IProfile getPreferredProfile(IUser user) {
		Check.checkNotNull(user, "user cannot be null."); //$NON-NLS-1$
    	ActorId actorId = Helper.convert(ActorId.class, user.getId());
    	
    	try {
			// The admin service picks the preferred profile; a missing profile and a missing user
			// both become ObjectNotFoundException.
			ObjectProfile objectProfile = session.getAdminService().getPreferredObjectProfile(actorId);
			return createProfile(objectProfile);
		}
    	catch (ProfileNotFoundException e) {
    		throw new ObjectNotFoundException("Failed to get the profile for user id [" + user.getId() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}
    	catch (ActorNotFoundException e) {
    		throw new ObjectNotFoundException("Failed to get profiles for user id [" + user.getId() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
    	}
    	catch (Exception e) {
    		throw new OpenPagesException("Failed to get the preferred profile for user id [" + user.getId() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#setPreferredProfile(com.ibm.openpages.api.configuration.IProfile)
	 */
	@Override
	public void setPreferredProfile(IProfile profile) {
		Check.checkNotNull(profile, "profile cannot be null.");
		try
		{
			// Resolves the current user through a fresh security service and delegates to the
			// two-argument overload.
			setPreferredProfile(profile, getSecurityService().getCurrentUser());
		}
		catch (OpenPagesException e)
		{
			// Re-throw OpenPagesException if the error was handled above
			throw e;
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to set preferred profile. [" + profile.getId().toString() + "].", e);
		}
	}

	/**
	 * Set the profile as preferred for the specified user.
	 * 
	 * @param profile 				profile to set as preferred
	 * @param user 					user to set the profile as preferred for
	 * 
	 * @exception	ObjectNotFoundException				Object referenced in request cannot be found (for example, the supplied user does not exist).
	 * @exception 	OpenPagesException 					Wrapper for any other failure.
	 */
	@Override
	public void setPreferredProfile(IProfile profile, IUser user) {
		Check.checkNotNull(profile, "profile cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(user, "user cannot be null."); //$NON-NLS-1$
				
		try
		{
			// Both ids are converted inside the try, so a failed conversion is wrapped like any
			// other error.
			ActorId actorId = Helper.convert(ActorId.class, user.getId());
			ObjectProfileId profileId = Helper.convert(ObjectProfileId.class, profile.getId());
			// A missing actor and a missing profile both map to ObjectNotFoundException with the
			// same message.
			session.getAdminService().setPreferredObjectProfile(actorId, profileId);
		}
		catch (ActorNotFoundException e)
		{
			throw new ObjectNotFoundException("Failed to set preferred profile.", e);
		}
		catch (ProfileNotFoundException e)
		{
			throw new ObjectNotFoundException("Failed to set preferred profile.", e);
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to set preferred profile.", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#disableProfile(com.ibm.openpages.api.configuration.IProfile)
	 */
	@Override
	public void disableProfile(IProfile profile) {
		Check.checkNotNull(profile, "profile cannot be null."); //$NON-NLS-1$
    	
    	try {
    		ObjectProfileId profileId = Helper.convert(ObjectProfileId.class, profile.getId());
    		// The profile object only supplies its id; the admin service disables the stored
    		// profile with that id.
    		session.getAdminService().disableObjectProfile(profileId);
		}
    	catch (ProfileNotFoundException e) {
    		throw new ObjectNotFoundException("Failed to disable profile id [" + profile.getId().toString() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}
		catch (Exception e) {
			throw new OpenPagesException("Failed to disable profile id [" + profile.getId().toString() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#enableProfile(com.ibm.openpages.api.configuration.IProfile)
	 */
	@Override
	public void enableProfile(IProfile profile) {
		Check.checkNotNull(profile, "profile cannot be null."); //$NON-NLS-1$
    	
    	try {
    		ObjectProfileId profileId = Helper.convert(ObjectProfileId.class, profile.getId());
    		// Mirror of disableProfile, with the same exception mapping.
    		session.getAdminService().enableObjectProfile(profileId);
    	}
    	catch (ProfileNotFoundException e) {
    		throw new ObjectNotFoundException("Failed to enable profile id [" + profile.getId().toString() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}
		catch (Exception e) {
			throw new OpenPagesException("Failed to enable profile id [" + profile.getId().toString() + "].", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getDefaultProfile()
	 */
	@Override
	public IProfile getDefaultProfile() {
		try {
			// The admin service decides which profile is the default.
			ObjectProfile objectProfile = session.getAdminService().getDefaultObjectProfile();
			return createProfile(objectProfile);
    	} catch (ProfileNotFoundException e) {
    		throw new ObjectNotFoundException("Failed to get default profiles.", e);
		}
    	catch (Exception e) {
			throw new OpenPagesException("Failed to get default profiles.", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.service.IConfigurationService#getPreferredProfile()
	 */
	@Override
	public IProfile getPreferredProfile() {
		try {
			// Every failure, including not-found from the one-argument lookup, is wrapped here, so
			// callers of this overload get OpenPagesException rather than ObjectNotFoundException.
			return getPreferredProfile(getSecurityService().getCurrentUser());
		} catch (Exception e) {
			throw new OpenPagesException("Failed to getPreferredProfile.", e);
		}
	}
	
	@Override
	public void setAdminMode(boolean isAdminMode) {
		try {
			SecurityService ss = session.getSecurityService();
			// Permission is checked before the admin call, so a user without it cannot switch the
			// mode either way.
			if(! ss.hasPermission(PERMISSION_SYSTEM_ADMIN_MODE)) {
				ErrorCode ec = new ErrorCode(-233L);
				throw new AccessDeniedException(ec, null, null);
				}
			(session.getAdminService()).setSystemAdministrationMode(isAdminMode);
		}
		catch (AccessDeniedException ade) {
			// Rethrown unchanged so the generic catch does not wrap the permission error.
			throw ade;
		}
		catch (IllegalOperationException e) {
			// An SDK IllegalOperationException raised by the admin service is also reported as
			// access denied.
			throw new AccessDeniedException("Failed to set admin mode.", e); //$NON-NLS-1$
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to set admin mode.", e); //$NON-NLS-1$
		}
	}

	@Override
	public boolean isAdminMode() {
		try {
			// Read-only query; failures are wrapped in OpenPagesException.
			return (session.getAdminService()).isInSystemAdministrationMode();
		}
		catch (Exception e) {
			throw new OpenPagesException("Failed to verify if is in adminMode.", e); //$NON-NLS-1$
		}
	}

	/**
	 * Create an instance object fromn an entity object.
	 * 
	 * @param 	objectProfile 	reference to profile
	 * @return 	created instance
	 */
	private IProfile createProfile(ObjectProfile objectProfile) {
		// Each profile gets its own generator over the shared metadata service, handed to
		// ProfileImpl.
		IProfileDefinitionGenerator generator=new ProfileDefinitionGenerator(metadata);
		return new ProfileImpl(objectProfile, generator);
	}

	@Override
	public List<IProfileFieldDefinition> getProfileFields(String profileName,
			String objectName, String viewName) {
		List<IProfileFieldDefinition> fields = null;
		// All three names must be non-null; they are checked before any SDK call.
		Check.checkNotNull(profileName, "Profile name cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(objectName, "Object name cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(viewName, "View name cannot be null."); //$NON-NLS-1$
		try {
			ObjectProfile objectProfile = session.getAdminService().getObjectProfile(profileName);
			// The object type is resolved twice, through the SDK metadata service for its content
			// type id and through the API metadata service for the type definition that each field
			// wrapper needs.
			ContentTypeId id = session.getMetaDataService().getContentType(objectName).getContentTypeId();
			
			ITypeDefinition objectTypeDef = metadata.getType(objectName);
			ProfileObjectType profileObject = objectProfile.getObjectType(id);
			Id profileObjectTypeId = Helper.convert(profileObject.getObjectTypeId());
			
			// Matches viewName against each view's type name or its name; see getView.
			IProfileView view = this.getView(profileObject, viewName);
			
			if(view == null) {
				// Thrown inside the try; the first catch rethrows it unchanged so it is not
				// wrapped as a general failure.
				throw new ObjectNotFoundException("Failed to get the profile fields for view ["+viewName+"].");
			}
			// Only a FieldView yields fields; when the matched view is of another kind, fields
			// stays null and null is returned.
			if(view instanceof FieldView) {
				FieldView fv = (FieldView)view;
				List<ProfileFieldOrder> viewFields = fv.getFields();
				fields = new ArrayList<IProfileFieldDefinition>(viewFields.size());
				
				for(ProfileFieldOrder field : viewFields) {
					// Looks up each ordered field by id in the profile's object type.
					IProfileObjectField profField = profileObject.getField(field.getFieldId());
					// The cast assumes every field in the view is a PropertyTypeField; any other
					// field kind raises ClassCastException, which becomes OpenPagesException.
					PropertyTypeField ptfield = (PropertyTypeField)profField;
					ProfileFieldDefinitionImpl pfDef = new ProfileFieldDefinitionImpl(session, objectTypeDef, ptfield, profileObjectTypeId);
					// The view's position for the field is copied over, so callers can rebuild the
					// view's order.
					pfDef.setObjectOrder(field.getObjectOrder());
					fields.add(pfDef);
				}
			}
			
			return fields;
		} catch(ObjectNotFoundException onfe) {
			throw onfe;
		} catch(ContentTypeNotFoundException ctnfe){
			throw new ObjectNotFoundException("Failed to get the profile fields for type [" + objectName + "].", ctnfe);
		}
		catch(ProfileNotFoundException pnfe) {
			throw new ObjectNotFoundException("Failed to get the profile fields for profile [" + profileName + "].", pnfe);
		} catch (Exception e) {
			throw new OpenPagesException("Failed to get the profile fields for name [" + profileName + "].", e);
		}
	}
	

	/**
	 * Scans the views in list order and returns the first one whose view type name or plain name
	 * equals viewType, skipping null entries; null if nothing matches. With views A (type "X",
	 * name "Detail") then B (type "Detail"), asking for "Detail" returns A, because A is reached
	 * first and its name matches.
	 */
	private IProfileView getView(ProfileObjectType profileObject, String viewType) {
		IProfileView view = null;
		List<IProfileView> viewList = profileObject.getViews();
		int numViews = viewList.size();
		for(int i=0; view == null && i < numViews; i++) {
			IProfileView aView = viewList.get(i);
			if(aView != null) {
				String viewName = aView.getName();
				String viewTypeName = aView.getViewTypeName();
				// Within one view the type name is tested before the plain name; across views,
				// list order decides.
				if(viewTypeName != null && viewTypeName.equals(viewType)) {
					view = aView;
					break;
				} else if(viewName != null && viewName.equals(viewType)){
					view = aView;
					break;
				}
			}
		}
		return view;
	}

	/**
	 * return security service 
	 */
	private ISecurityService getSecurityService() {
		// A new security service comes from the factory on every call; nothing is cached.
		return this.serviceFactory.createSecurityService();
	}

	
	@Override
	public IRLSTypeDefinitionRules getRLSRules(ITypeDefinition typedefinition) {
		RLSContentTypeRules rlscontentyperules = null;
		IRLSTypeDefinitionRules rules = null;
		try {
			// The type definition's id is converted to an SDK ContentTypeId, and the admin service
			// returns that type's rules.
			rlscontentyperules = session.getAdminService().getRLSRules(Helper.convert(ContentTypeId.class, typedefinition.getId()));
			// Wrapped with the shared metadata service; only the two SDK exception types are
			// mapped, so other runtime errors pass through unwrapped.
			rules = new RLSTypeDefinitionImpl(rlscontentyperules, metadata);
			return rules;	
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException("Failed to get RLS Rules.", e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException("Failed to get RLS Rules.", e);
		}
	}


	@Override
	public List<IRLSTypeDefinitionRules> getAllRLSRules() {
		List<IRLSTypeDefinitionRules> rlscontentyperules = new ArrayList<IRLSTypeDefinitionRules>();
		try {
			// Every type's rules arrive in one admin call and are wrapped one by one.
			List<RLSContentTypeRules> rlsrules = session.getAdminService().getAllRLSRules(); 
			for (RLSContentTypeRules rl : rlsrules) {
				rlscontentyperules.add(new RLSTypeDefinitionImpl(rl, metadata));
			}
			return rlscontentyperules;
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException("Failed to get All RLS Rules.", e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException("Failed to get All RLS Rules.", e);
		}
	}


	@Override
	public IRLSTypeDefinitionRules saveRLSRules(IRLSTypeDefinitionRules rules) {
		RLSContentTypeRules rlscontentyperules = null; 
		try {
			// Builds an SDK rule set from the API object: type id, enabled flag, then each rule
			// with its conditions, description, enabled flag, name, operator code and access
			// entries.
			RLSContentTypeRules rl = new RLSContentTypeRules();
			RLSRule r = null;
			rl.setContentTypeId(Helper.convert(ContentTypeId.class, rules.getTypeDefinition().getId()));
			rl.setEnabled(rules.isEnabled());
			List<RLSRule> set = new ArrayList<RLSRule>();
			
			for (IRLSRule irl : rules.getRules()) {
				r = new RLSRule();
				r.setConditions(irl.getConditions());
				r.setDescription(irl.getDescription());
				r.setEnabled(irl.isEnabled());
				r.setName(irl.getName());
				// The API operator becomes the SDK's numeric code through setLogicalOperator,
				// which maps AND to 1 and OR to 2.
				r.setRbsLogicalOperator(this.setLogicalOperator(irl.getLogicalOperatorType()));
				
				//set <IRLSAccess> access
				List<RLSAccess> access =  new ArrayList<RLSAccess>();
				for(IRLSAccess iac: irl.getAccess()){
					// Each access entry gets its numeric code from setAccessType, and the entry's
					// enabled flag becomes its selected state.
					RLSAccess rlsaccess = new RLSAccess(this.setAccessType(iac.getPermission()));
					rlsaccess.setSelected(iac.isEnabled());
					access.add(rlsaccess);
				}
				r.setAccess(access);
				
				set.add(r);	
			}
			// The full rule list replaces the set's rules in one step before saving.
			rl.setRules(set);
			// The admin service returns the stored rules, which are wrapped below instead of the
			// input.
			rlscontentyperules = session.getAdminService().saveRLSRules(rl);
	
		} 	catch (OpenpagesServiceException e) {
			throw new OpenPagesException("Failed to save RLS Rules.", e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException("Failed to save RLS Rules.", e);
		} catch (RLSRuleException e) {
			throw new OpenPagesException("Failed to save RLS Rules.", e);
		}
		
		
		// Reached only when the save succeeded, since every mapped exception above throws.
		return new RLSTypeDefinitionImpl(rlscontentyperules, metadata);
	}


	@Override
	public void applyRLSRules() {
		try {
			// saveRLSRules does not call this; applying is a separate call the caller makes after
			// saving.
			session.getAdminService().applyRLSRules();
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException("Failed to apply RLS Rules.", e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException("Failed to apply RLS Rules.", e);
		}
	}
	
	/**
	 * Maps each permission constant to the numeric code the SDK rule expects: READ 1, WRITE 2,
	 * MANAGE 3, DELETE 4, ASSOCIATE 5, CREATE 7, FOLDERBASEDSECURITY 99999. Any other constant
	 * throws OpenPagesException, and a null permission fails in the switch with
	 * NullPointerException.
	 */
	private Integer setAccessType(Permissions type){
		Integer i = null;
		switch (type) {
	        case FOLDERBASEDSECURITY:
	        	i = 99999;
				break;
	        case READ:
				i = 1;
				break;
			case WRITE:
				i = 2;
				break;
			case MANAGE:
				i = 3;
				break;
			case DELETE:
				i = 4;
				break;
			case ASSOCIATE:
				i = 5;
				break;	
			case CREATE:
				i = 7;
				break;	
			default:
				throw new OpenPagesException("Invalid logical operator " +type );
		}
		return i;
		
	}
	
	/**
	 * Maps AND to 1 and OR to 2; any other constant throws, and null fails in the switch with
	 * NullPointerException.
	 */
	private Integer setLogicalOperator(LogicalOperatorType logicalOperator){
		Integer i = null;
		switch (logicalOperator) {
	        case AND:
	        	i = 1;
				break;
	        case OR:
				i = 2;
				break;
			default:
				throw new OpenPagesException("Invalid logical operator " +logicalOperator );
			}
			return i;
		
		}
	

	@Override
	public IConfigurationFactory getConfigurationFactory() {
		// A new factory is built on every call, sharing this service's factory and session.
		return new ConfigurationFactoryImpl(this.serviceFactory, this.session);
	}

	@Override
	public void associateUsersToProfile(Id profileId, List<Id> userIds) {
		// Both arguments are checked; the list contents are not checked here.
		Check.checkNotNull(profileId, "profile id cannot be null.");
		Check.checkNotNull(userIds, "userId list cannot be null."); //$NON-NLS-1$
    	
    	try {
    		// Every user id is converted to an ActorId, then one admin call links them all to the
    		// profile.
    		List<ActorId> actorIds = Helper.convertList(ActorId.class, userIds);
    		ObjectProfileId objectProfileId = Helper.convert(ObjectProfileId.class, profileId);
    		session.getAdminService().associateActorsToObjectProfile(objectProfileId, actorIds);
    	} catch (ActorNotFoundException e){
    		throw new ObjectNotFoundException("Failed to associate users to profile.", e);
    	} catch (ProfileNotFoundException e){
    		throw new ObjectNotFoundException("Failed to associate users to profile.", e);
    	} catch (Exception e){
			throw new OpenPagesException("Failed to associate users to profile.", e);
		}
	}

	@Override
	public void associateProfilesToUser(Id userId, List<Id> profileIds) {
		Check.checkNotNull(profileIds, "profile ids cannot be null.");
		Check.checkNotNull(userId, "userId cannot be null."); //$NON-NLS-1$
    	
    	try {
    		// The reverse direction: many profiles are linked to one actor in a single admin call.
    		List<ObjectProfileId> objectProfileIds =  Helper.convertList(ObjectProfileId.class, profileIds);
    		ActorId actorId = Helper.convert(ActorId.class, userId);
    		session.getAdminService().associateObjectProfilesToActor(actorId, objectProfileIds);
    	} catch (ActorNotFoundException e){
    		throw new ObjectNotFoundException("Failed to associate profile to user.", e);
    	} catch (ProfileNotFoundException e){
    		throw new ObjectNotFoundException("Failed to associate profile to user.", e);
    	} catch (Exception e){
			throw new OpenPagesException("Failed to associate profile to user.", e);
		}
	}

	@Override
	public void disassociateUsersFromProfile(Id profileId, List<Id> userIds) {
		Check.checkNotNull(profileId, "profile id cannot be null.");
		Check.checkNotNull(userIds, "userId list cannot be null."); //$NON-NLS-1$
    	
    	try {
    		// Same conversions as associateUsersToProfile, but it removes the links; the error
    		// messages are shared with the associate method.
    		List<ActorId> actorIds = Helper.convertList(ActorId.class, userIds);
    		ObjectProfileId objectProfileId = Helper.convert(ObjectProfileId.class, profileId);
    		session.getAdminService().disassociateActorsFromObjectProfile(objectProfileId, actorIds);
    	} catch (ActorNotFoundException e){
    		throw new ObjectNotFoundException("Failed to associate users to profile.", e);
    	} catch (ProfileNotFoundException e){
    		throw new ObjectNotFoundException("Failed to associate users to profile.", e);
    	} catch (Exception e){
			throw new OpenPagesException("Failed to associate users to profile.", e);
		}
	}

	@Override
	public void disassociateProfilesFromUser(Id userId, List<Id> profileIds) {
		Check.checkNotNull(profileIds, "profile ids cannot be null.");
		Check.checkNotNull(userId, "userId cannot be null."); //$NON-NLS-1$
    	
    	try {
    		// Removes the links between the listed profiles and one actor in a single call.
    		List<ObjectProfileId> objectProfileIds =  Helper.convertList(ObjectProfileId.class, profileIds);
    		ActorId actorId = Helper.convert(ActorId.class, userId);
    		session.getAdminService().disassociateObjectProfilesFromActor(actorId, objectProfileIds);
    	} catch (ActorNotFoundException e){
    		throw new ObjectNotFoundException("Failed to associate profile to user.", e);
    	} catch (ProfileNotFoundException e){
    		throw new ObjectNotFoundException("Failed to associate profile to user.", e);
    	} catch (Exception e){
			throw new OpenPagesException("Failed to associate profile to user.", e);
		}
	}
	
    /*****************************************
     * Responsive Views related methods
     *****************************************/
	
	/**
	 * Create a new responsive view 
	 */
	public IRespView createRespView(IRespView respView)
	{
		Check.checkNotNull(respView, "The responsive view input cannot be null."); //$NON-NLS-1$
		try
		{
			// Picks the cache refresh flag from the requested rule order: a negative order gives
			// 1, any other order gives 10. For example, ruleOrder -1 gives flag 1, and the refresh
			// below is keyed by the new view's id and type; ruleOrder 2 gives flag 10, keyed by
			// the type definition id and view type.
			int cacheRefreshFlag = ((respView.getRuleOrder() < 0) ? 1 : 10);
			((RespViewImpl)respView).initialize(serviceFactory, session);
			((RespViewImpl)respView).validate();
			// The delegate returns a separate object, which needs its own initialize before it is
			// cached or returned.
			RespViewImpl view = (RespViewImpl)getConfigurationSvc().createRespView(respView);
			view.initialize(serviceFactory, session);
			// Refreshed only after the create succeeded, so a failed create leaves the cache
			// untouched.
			RespViewCache.getCache().doRefresh(cacheRefreshFlag, cacheRefreshFlag == 1 ? new Object[] {view.getId(), view.getRespViewType()} : new Object[] {view.getTypeDefinition().getId(), view.getRespViewType()});
			
			// Alerts held on the input object are copied to the returned view, so the caller still
			// sees them on the object it gets back.
			if (((RespViewImpl)respView).hasAlerts())
			{
			    view.addAlerts(((RespViewImpl)respView).getAlerts());
			}
			
			return view;
		}
		catch (RespViewExistsException e)
		{
			// A duplicate view becomes ObjectAlreadyExistsException, carrying the delegate's error
			// code and the requested name.
			throw new ObjectAlreadyExistsException(e.getErrorCode(), respView.getName());
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			// The delegate's IllegalOperationException is translated to AccessDeniedException,
			// keeping its error code and parameters.
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to create a responsive view", ose);
		}
	}
	
	/**
	 * Returns the published Task view named by a workflow activity, with the activity's guidance,
	 * section and field overrides applied. It returns null when the activity names no view, and
	 * also when the lookup throws ObjectNotFoundException.
	 */
	public IRespView getRespViewForWFActivity(IWFActivity activity, Id resourceContentTypeId, RespViewState viewState) {
		RespViewImpl view = null;
		String viewName = activity.getViewName();
		if (viewName != null && !viewName.isEmpty())
		{
			try
			{
			    // Check the cache first
				view = RespViewCache.getCache().getPublishedViewByName(resourceContentTypeId, viewName, RespViewType.Task);
				if (view == null)
				{
				    // On a cache miss the published view comes from a configuration service
				    // created by the factory, and a disabled view is turned into
				    // ObjectNotFoundException so the method returns null.
				    view = (RespViewImpl)serviceFactory.createConfigurationService().getRespView(serviceFactory.createMetaDataService().getType(resourceContentTypeId), RespViewType.Task, viewName, RespViewState.Published);
				    // block anything that is disabled
				    if (!view.isEnabled()) throw new ObjectNotFoundException();
				}
				// Overrides are applied in place of a plain initialize.
				view.initializeWithWFOverrides(serviceFactory, session, activity.getGuidanceOverride(), activity.getSectionOverrides(), activity.getObjectFieldOverrides());
			}
			catch (ObjectNotFoundException e)
			{
				// Nothing to be done
				return null;
			}
			catch (Exception ose)
			{
				throw new OpenPagesException("Failed to retrieve a responsive view", ose);
			}
		}
		return view;
	}
	

	/**
	 * Retrieve the responsive view instance given its ID
	 */
	public IRespView getRespView(Id respViewId, RespViewState viewState)
	{
		Check.checkNotNull(respViewId, "The responsive view ID cannot be null."); //$NON-NLS-1$
		try
		{
			RespViewImpl view = null;
			// Only published reads use the cache; a draft or null state always goes to the
			// delegate.
			if (RespViewState.Published.equals(viewState)) view = RespViewCache.getCache().getPublishedTaskView(respViewId); // check the cache first
			if (view == null) view = (RespViewImpl)getConfigurationSvc().getRespView(respViewId, viewState); 
			// Views from the cache and from the delegate alike are initialized before they are
			// returned.
			view.initialize(serviceFactory, session);

			return view;
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified responsive view not found", e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to retrieve a responsive view", ose);
		}
	}
	
	/**
	 * Retrieve the responsive view instance given the object type, view type, and view name
	 */
	public IRespView getRespView(ITypeDefinition typeDefinition, RespViewType viewType, String viewName, RespViewState viewState)
	{
		Check.checkNotNull(typeDefinition, "The type definition ID cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(viewType, "The view type cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(viewName, "The view name cannot be null."); //$NON-NLS-1$
		try
		{
			RespViewImpl view = null;
			// Same cache-then-delegate order as the id-based overload, keyed by type id, view type
			// and name.
			if (RespViewState.Published.equals(viewState)) view = RespViewCache.getCache().getPublishedRespView(typeDefinition.getId(), viewType, viewName); // check the cache first
			if (view == null) view = (RespViewImpl)getConfigurationSvc().getRespView(typeDefinition.getId(), viewType, viewName, viewState); 
			view.initialize(serviceFactory, session);
			

			return view;
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified responsive view not found", e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to retrieve a responsive view", ose);
		}
	}
	
	/**
	 * Update the client edited properties of the given view
	 */
	public IRespView updateRespView(IRespView respView)
	{
		Check.checkNotNull(respView, "The responsive view input cannot be null."); //$NON-NLS-1$
		try
		{
			// A changed rule order gives flag 10 and a type-wide refresh keyed by type definition
			// id and view type; otherwise flag 3 refreshes only this view's id. The flag is read
			// before initialize and validate run.
			int cacheRefreshFlag = ((RespViewImpl)respView).isChanged("ruleOrder") ? 10 : 3;
			((RespViewImpl)respView).initialize(serviceFactory, session);
			((RespViewImpl)respView).validate();
			// The delegate returns the stored view; it is initialized separately from the input.
			RespViewImpl view = (RespViewImpl)getConfigurationSvc().updateRespView(respView);
			view.initialize(serviceFactory, session);
			RespViewCache.getCache().doRefresh(cacheRefreshFlag, cacheRefreshFlag == 3 ? respView.getId() : new Object[] {respView.getTypeDefinition().getId(), respView.getRespViewType()});
			
			if (((RespViewImpl)respView).hasAlerts())
			{
			    view.addAlerts(((RespViewImpl)respView).getAlerts());
			}
			
			return view;
		}
		catch (NotUpToDateException e)
		{
			// The delegate's stale-version error becomes the SDK NotUpToDateException with code
			// -20, keeping its parameters.
			throw new com.openpages.sdk.common.NotUpToDateException(-20, e.getParameters(), e);
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified responsive view not found", e);
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to retrieve a responsive view", ose);
		}
	}
	
	

	/**
	 * Non-static inner class, so execute can call this service's getRespView and delegate;
	 * publishRespView reads the result through getPublishedView after the transaction completes.
	 */
	public class RespViewPublishCommand implements TransactionWrapper.Command
	{
		private Id respViewId;
		private IRespView publishedView;
		
		public RespViewPublishCommand(Id respViewId)
		{
			this.respViewId = respViewId;
		}

		@Override
		public void execute() throws Exception
		{
			// The draft state skips the cache, so the draft comes straight from the delegate.
			IRespView draftView = getRespView(respViewId, RespViewState.Draft);
			// The draft is saved first only when one exists and publishMetadata returns true, so
			// the publish step below picks up the refreshed content.
			if (draftView.hasDraft() && ((RespViewImpl)draftView).publishMetadata())
			{
				// Now update with latest metadata
				getConfigurationSvc().updateRespView(draftView);
			}
			
			// Publishing returns the new published view, initialized here before it is stored.
			RespViewImpl view = (RespViewImpl)getConfigurationSvc().publishDraftViewContent(respViewId);
			view.initialize(serviceFactory, session);
			
			// Kept on the command so the caller can read it after the transaction wrapper returns.
			publishedView = view;
		}
		
		public IRespView getPublishedView() {return publishedView;}
	}

	/**
	 * Publishes a responsive view
	 */
	public IRespView publishRespView(final Id respViewId)
	{
		Check.checkNotNull(respViewId, "The responsive view ID cannot be null."); //$NON-NLS-1$
		try
		{
			RespViewPublishCommand cmd = new RespViewPublishCommand(respViewId);
			// The draft read, the optional update and the publish all run inside one
			// TransactionWrapper execution.
			TransactionWrapper.execute(cmd, session);

			// The cache is refreshed by view id only after the transaction returns.
			RespViewCache.getCache().doRefresh(3, respViewId);
			
			return cmd.getPublishedView();
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified responsive view not found", e);
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to publish a responsive view", ose);
		}
	}
	
	public IRespView revertDraftRespView(Id respViewId)
	{
		Check.checkNotNull(respViewId, "The responsive view ID cannot be null."); //$NON-NLS-1$
		try
		{
			// The delegate discards the draft and returns the resulting view, which is initialized
			// and then refreshed in the cache by its id.
			RespViewImpl view = (RespViewImpl)getConfigurationSvc().revertDraftViewContent(respViewId);
			view.initialize(serviceFactory, session);
			RespViewCache.getCache().doRefresh(3, respViewId);
			
			return view;
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified responsive view not found", e);
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to revert draft of a responsive view", ose);
		}
	}

	/**
	 * Delete an existing responsive view. 
	 */
	public void deleteRespViews(Set<Id> respViewIds)
	{
		// A null set is rejected; an empty set runs an empty transaction and still triggers the
		// cache refresh.
		Check.checkNotNull(respViewIds, "The responsive view IDs cannot be null."); //$NON-NLS-1$

		try
		{
			// All deletions share one TransactionWrapper execution, one delegate call per id.
			TransactionWrapper.execute(new TransactionWrapper.Command(){

				@Override
				public void execute() throws Exception
				{
					for (Id respViewId : respViewIds)
					{
						getConfigurationSvc().deleteRespView(respViewId);
					}
				}}, session);
			
			// One refresh with flag 2 covers the whole id set, and it runs only after the
			// transaction returns.
			RespViewCache.getCache().doRefresh(2, respViewIds);
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to delete a view", ose);
		}
	}

	/**
	 * Returns a list of responsive views satisfying the given search filter
	 */
	public List<IRespView> getRespViews(RespViewFilter filter)
	{
		Check.checkNotNull(filter, "The responsive view filter cannot be null."); //$NON-NLS-1$
		try
		{
			List<IRespView> respViews = null;
			// The cache answers when it reports the filter as applicable; otherwise the delegate
			// runs the search.
			if (RespViewCache.getCache().isApplicable(filter)) respViews = (List<IRespView>) RespViewCache.getCache().getRespViews(filter); // use the cache when it applies
			else respViews = getConfigurationSvc().getRespViews(filter);
			
			// Every result is initialized, whether it came from the cache or from the delegate.
			for (IRespView respView : respViews)
			{
				((RespViewImpl)respView).initialize(serviceFactory, session);
			}
			
			return respViews;
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to search responsive views", ose);
		}
	}

	@Override
	public com.ibm.openpages.api.respview.RespViewList getRespViews(IFindOptions options, RespViewState state) {
		Check.checkNotNull(options, "The responsive view options cannot be null."); //$NON-NLS-1$
		try
		{
			RespViewList respViews = null;
			
			// This overload always asks the delegate and never consults the cache.
			respViews = getConfigurationSvc().getRespViews(options, state);
			
			for (IRespView view : respViews.getRespViews())
			{
				((RespViewImpl)view).initialize(serviceFactory, session);
			}
			
			return respViews;
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to search responsive views", ose);
		}
	}
	
	/**
	 * Reorder the responsive view rules of a given object type and view type.
	 */
	public void reorderRespViewRules(ITypeDefinition typeDefinition, RespViewType viewType, java.util.Map<Id, Integer> orders)
	{
		Check.checkNotNull(typeDefinition, "Input type definition cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(viewType, "Input view type cannot be null"); //$NON-NLS-1$
		Check.checkNotNull(orders, "Input orders cannot be null"); //$NON-NLS-1$
		try
		{
			// The delegate stores the new orders; the cache is then refreshed with flag 10 for the
			// whole type and view type pair.
			getConfigurationSvc().reorderRespViewRules(typeDefinition.getId(), viewType, orders);
			RespViewCache.getCache().doRefresh(10, new Object[] {typeDefinition.getId(), viewType});
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to reorder responsive views", ose);
		}
	}
	
	public Id getApplicableTaskView(IGRCObject grcObject)
	{
		Check.checkNotNull(grcObject, "Input GRC object cannot be null."); //$NON-NLS-1$
		try
		{
			// The cast requires a GRC object built as ResourceImpl; any other implementation
			// raises ClassCastException, which is wrapped as OpenPagesException.
			return RespViewUtil.getApplicableTaskView(((ResourceImpl)grcObject).getResource(), serviceFactory, session);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to find applicable task view.", e);
		}
	}
	
	public Id getApplicableGridView(ITypeDefinition typeDefinition)
	{
		Check.checkNotNull(typeDefinition, "Input typeDefinition cannot be null."); //$NON-NLS-1$
		try
		{
			// RespViewUtil picks the grid view for the type; this method only adds argument checks
			// and exception wrapping.
			return RespViewUtil.getApplicableGridView(typeDefinition.getId(), serviceFactory, session);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to find applicable grid view.", e);
		}
	}
	
	public Id getApplicableAdminView(ITypeDefinition typeDefinition)
	{
		Check.checkNotNull(typeDefinition, "Input typeDefinition cannot be null."); //$NON-NLS-1$
		try
		{
			// Same as the profile overload below, without a profile name.
			return RespViewUtil.getApplicableAdminView(typeDefinition.getId(), serviceFactory, session);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to find applicable admin view.", e);
		}
	}
	
	public Id getApplicableAdminView(ITypeDefinition typeDefinition, String profileName)
	{
		Check.checkNotNull(typeDefinition, "Input typeDefinition cannot be null."); //$NON-NLS-1$
		try
		{
			// The profile name is passed through unchecked; only the type definition must be
			// non-null.
			return RespViewUtil.getApplicableAdminView(typeDefinition.getId(), profileName, serviceFactory, session);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to find applicable admin view.", e);
		}
	}
	
	public Id getApplicableCreationView(ITypeDefinition typeDefinition, ITypeDefinition parentTypeDefinition)
	{
		Check.checkNotNull(typeDefinition, "Input typeDefinition cannot be null."); //$NON-NLS-1$
		try
		{
			// The parent type is optional; a null parent sends a null id.
			return RespViewUtil.getApplicableCreationView(typeDefinition.getId(), parentTypeDefinition == null ? null : parentTypeDefinition.getId(), serviceFactory, session);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to find applicable creation view.", e);
		}
	}
	
	public Id getApplicableCreationView(ITypeDefinition typeDefinition, ITypeDefinition parentTypeDefinition, String profileName)
	{
		Check.checkNotNull(typeDefinition, "Input typeDefinition cannot be null."); //$NON-NLS-1$
		try
		{
			// Same null handling of the parent as the overload above, with an unchecked profile
			// name added.
			return RespViewUtil.getApplicableCreationView(typeDefinition.getId(), parentTypeDefinition == null ? null : parentTypeDefinition.getId(), profileName, serviceFactory, session);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new OpenPagesException("Failed to find applicable creation view.", e);
		}
	}
	
	/**
	 * Enables or disables every id in one transaction, then refreshes the cache per changed view
	 * outside the transaction.
	 */
	public void enableRespViews(Set<Id> ids, boolean enable) {
		Check.checkNotNull(ids, "The responsive view IDs cannot be null."); //$NON-NLS-1$
		// Filled inside the transaction and read after it; declared final so the anonymous command
		// can write to it.
		final Map<Id,RespViewType> toRefresh = new HashMap<Id, RespViewType>();
		
		try {
			TransactionWrapper.execute(new TransactionWrapper.Command(){

				@Override
				public void execute() throws Exception {
					for (Id id : ids)
					{
						// The delegate returns the view's type; ids for which it returns null are
						// not recorded and so are not refreshed.
						RespViewType type = getConfigurationSvc().enableRespView(id, enable);
						if (type != null)
						{
							toRefresh.put(id, type);
						}
					}
				}}, session);
		} catch (OpenPagesException e) {
			throw e;
		} catch (Exception e) {
			throw new OpenPagesException("Failed to enable resp views", e);
		}
		
		// Refresh the cache for every changed view that is not a dashboard
		toRefresh.keySet().stream().filter(id-> !RespViewType.Dashboard.equals(toRefresh.get(id))).forEach(id->
		    RespViewCache.getCache().doRefresh(3, id)
		);
	}
	
	public IDashboardView getDashboard(Id dashboardId, RespViewState viewState) {
		Check.checkNotNull(dashboardId, "The responsive view ID cannot be null."); //$NON-NLS-1$
		try
		{
			DashboardViewImpl dashboard = null;
			// Only published reads try the cache, keyed by dashboard id; every other state goes to
			// the delegate.
			if (RespViewState.Published.equals(viewState)) dashboard = RespViewCache.getCache().getPublishedDashboard(dashboardId); // check the cache first
			if (dashboard == null) dashboard = (DashboardViewImpl)getConfigurationSvc().getDashboard(dashboardId, viewState); 
			dashboard.initialize(serviceFactory, session);

			return dashboard;
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified responsive view not found", e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to retrieve a responsive view", ose);
		}
	}

	@Override
	public IDashboardView getDashboard(Id profileId, String viewName, RespViewState viewState) {
		Check.checkNotNull(profileId, "The profile ID cannot be null."); //$NON-NLS-1$
		Check.checkNotNull(profileId, "The view name cannot be null."); //$NON-NLS-1$
		try
		{
			DashboardViewImpl dashboard = null;
			// The cache is keyed by profile id and view name for this lookup.
			if (RespViewState.Published.equals(viewState)) dashboard = RespViewCache.getCache().getPublishedDashboard(profileId, viewName); // check the cache first
			if (dashboard == null) dashboard = (DashboardViewImpl)getConfigurationSvc().getDashboard(profileId, viewName, viewState); 
			dashboard.initialize(serviceFactory, session);

			return dashboard;
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified responsive view not found", e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to retrieve a responsive view", ose);
		}
	}
	

	@Override
	public IDashboardView createDashboard(IDashboardView dashboard)
	{
		Check.checkNotNull(dashboard, "The dashboard cannot be null."); //$NON-NLS-1$
		try
		{
			((DashboardViewImpl)dashboard).initialize(serviceFactory, session);
			((DashboardViewImpl)dashboard).validate();
			DashboardViewImpl view = (DashboardViewImpl)getConfigurationSvc().createDashboard(dashboard);
			view.initialize(serviceFactory, session);
			
			// Unlike createRespView, dashboards always refresh with flag 1, keyed by the new
			// dashboard's id and type.
			RespViewCache.getCache().doRefresh(1, new Object[] {view.getId(), view.getRespViewType()});
			
			if (((DashboardViewImpl)dashboard).hasAlerts())
			{
			    // Alerts held on the input are copied onto the returned dashboard, matching
			    // createRespView.
			    view.addAlerts(((DashboardViewImpl)dashboard).getAlerts());
			}
			
			return view;
		}
		catch (RespViewExistsException e)
		{
			throw new ObjectAlreadyExistsException(e.getErrorCode(), dashboard.getName());
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to create a dashboard", ose);
		}
	}

	@Override
	public com.ibm.openpages.api.respview.DashboardList getDashboards(IFindOptions options, com.ibm.openpages.api.respview.RespViewState state) {
		Check.checkNotNull(options, "The dashboard view options cannot be null."); //$NON-NLS-1$
		try
		{
			DashboardList dashboards = null;
			
			// Always read from the delegate; every returned dashboard is then initialized.
			dashboards = getConfigurationSvc().getDashboards(options, state);
			
			for (IDashboardView dashboard : dashboards.getDashboards())
			{
				((DashboardViewImpl)dashboard).initialize(serviceFactory, session);
			}
			
			return dashboards;
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to search dashboard views", ose);
		}
	}

	@Override
	public IDashboardView updateDashboard(IDashboardView dashboard) {
		Check.checkNotNull(dashboard, "The responsive view input cannot be null."); //$NON-NLS-1$
		try
		{
			((DashboardViewImpl)dashboard).initialize(serviceFactory, session);
			((DashboardViewImpl)dashboard).validate();
			DashboardViewImpl view = (DashboardViewImpl)getConfigurationSvc().updateDashboard(dashboard);
			view.initialize(serviceFactory, session);
			// Refreshes with flag 3 keyed by the returned dashboard's id, whatever fields changed.
			RespViewCache.getCache().doRefresh(3, view.getId());
			
			if (((DashboardViewImpl)dashboard).hasAlerts())
			{
			    view.addAlerts(((DashboardViewImpl)dashboard).getAlerts());
			}
			
			return view;
		}
		catch (NotUpToDateException e)
		{
			// The delegate's stale-version error becomes the SDK NotUpToDateException with code
			// -20, as in updateRespView.
			throw new com.openpages.sdk.common.NotUpToDateException(-20, e.getParameters(), e);
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified dashboard view not found", e);
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to update the dashboard view", ose);
		}
	}

	/**
	 * Dashboard counterpart of RespViewPublishCommand; it reads the draft, saves it first when
	 * needed, publishes, and keeps the result for publishDashboard.
	 */
	public class DashboardPublishCommand implements TransactionWrapper.Command
	{
		private Id dashboardId;
		private IDashboardView publishedDashboard;
		
		public DashboardPublishCommand(Id dashboardId)
		{
			this.dashboardId = dashboardId;
		}

		@Override
		public void execute() throws Exception
		{
			// The draft state skips the dashboard cache, so the draft is read from the delegate.
			IDashboardView draftView = getDashboard(dashboardId, RespViewState.Draft);
			// The draft is saved first only when it exists and publishMetadata returns true.
			if (draftView.hasDraft() && ((DashboardViewImpl)draftView).publishMetadata())
			{
				// Now update with latest metadata
				getConfigurationSvc().updateDashboard(draftView);
			}
			
			// The published dashboard is initialized before it is kept on the command.
			DashboardViewImpl view = (DashboardViewImpl)getConfigurationSvc().publishDraftDashboardContent(dashboardId);
			view.initialize(serviceFactory, session);
			
			publishedDashboard = view;
		}
		
		public IDashboardView getPublishedView() {return publishedDashboard;}
	}

	/**
	 * Publishes a dashboard view
	 */
	public IDashboardView publishDashboard(final Id dashboardId)
	{
		Check.checkNotNull(dashboardId, "The dashboard view ID cannot be null."); //$NON-NLS-1$
		try
		{
			DashboardPublishCommand cmd = new DashboardPublishCommand(dashboardId);
			// Draft read, optional update and publish run inside one TransactionWrapper execution.
			TransactionWrapper.execute(cmd, session);

			// Refreshed by dashboard id with flag 3 after the transaction returns.
			RespViewCache.getCache().doRefresh(3, dashboardId);
			
			return cmd.getPublishedView();
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified dashboard view not found", e);
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to publish a dashboard view", ose);
		}
	}
	
	public IDashboardView revertDraftDashboard(Id dashboardId)
	{
		Check.checkNotNull(dashboardId, "The responsive view ID cannot be null."); //$NON-NLS-1$
		try
		{
			// The delegate drops the draft and returns the dashboard, which is initialized and
			// then refreshed in the cache.
			DashboardViewImpl dashboard = (DashboardViewImpl)getConfigurationSvc().revertDraftDashboardContent(dashboardId);
			dashboard.initialize(serviceFactory, session);
			RespViewCache.getCache().doRefresh(3, dashboardId);
			
			return dashboard;
		}
		catch (RespViewNotFoundException e)
		{
			throw new ObjectNotFoundException("Specified responsive view not found", e);
		}
		catch (com.openpages.aurora.service.common.IllegalOperationException e)
		{
			throw new AccessDeniedException(new ErrorCode(e.getErrorCode()), e.getParameters(), e);
		}
		catch (OpenPagesException e)
		{
			throw e;
		}
		catch (Exception ose)
		{
			throw new OpenPagesException("Failed to revert draft of a responsive view", ose);
		}
	}
	/**
	 * Integrate the Cognos service; only supported on Cloud Pak.
	 */
	@Override
	public void integrateCognosService() {
		// Checked before any work, so when AuroraEnv.isCloudPak() is false the call fails with
		// NotSupportedException.
		if(!AuroraEnv.isCloudPak()) {
			throw new NotSupportedException("integrateCognosService is not supported.");
		}
		try {
			CognosReportsUtil.integrateCognosService(this.session);
		} catch (Exception e) {
			// Any failure from the integration call is wrapped with the shared request-failed
			// message naming this method.
			throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,"integrateCognosService"), e);
		}
	}

	/**
	 * Update OpenPages logging settings in registry.
	 * @param traceMap OpenPages logging settings from UI.
	 */
	private void updateTraceInRegistry(Map<String, String> traceMap) {

		try {
			// Writes each entry under the trace registry path with its key appended, so key "Foo"
			// is stored at ".../Trace/Foo". The first failing write stops the loop, and entries
			// written before it stay written.
			traceMap.entrySet().forEach(traceLog -> {
				try {
					session.getAdminService().setEntryValue("/OpenPages/Applications/Common/Administration/Trace/" + traceLog.getKey(), traceLog.getValue());
				} catch ( OpenpagesSessionException | OpenpagesServiceException | RegistryException e1) {
					// A checked exception cannot leave the lambda, so each one is turned into
					// OpenPagesException here and wrapped again by the outer catch.
					throw new OpenPagesException("failed to update trace log status for " + traceLog.getKey(), e1);
				}
			});
		}catch(Exception e) {
			throw new OpenPagesException("failed to update trace log status", e);
		}
	}

	/**
	 * Check if the current user has the required permission
	 * @param permissionName Required permission.
	 * @param functionName Instance Function that permission is applied.
	 */
	private void checkPermission(String permissionName, String functionName) {
	    // A super administrator passes without any permission lookup; each getSecurityService call
	    // here creates a new security service.
	    if(getSecurityService().isSuperAdministrator(getSecurityService().getCurrentUser())) {
	        return;
	    }
		IApplicationPermission applicationPermission = getSecurityService().getApplicationPermission(permissionName);
		if (!getSecurityService().hasPermission(applicationPermission)) {
			// Otherwise the named permission must be held, or AccessDeniedException names the
			// function that was refused.
			throw new AccessDeniedException(Messages.getMessage(Messages.OP_API_ERR_ACCESS_DENIED, functionName));
		}
	}


	/**
	 * refresh logging config from registry and refresh aurora service to reflect logging settings.
	 */
	@Override
	public void refreshTraceOptions(Map<String, String> uiTraceMap) {
		// When TraceUpdater reports no refresh is needed, the method does nothing at all: no
		// permission check, no registry write and no file change.
		if (TraceUpdater.shouldRefreshTrace(null)) {
			// Permission is checked before the registry write, so a refused call changes nothing.
			checkPermission("All/SOX/Administration/Logs", "refreshTraceOptions");
			
			// The registry is updated first; a failure here aborts before any file is touched.
			updateTraceInRegistry(uiTraceMap);
			
			String configurationFilePath = AuroraEnv.getOpenpagesHomeDir() + loggingConfigurationFilePath; 
			String auroraLoggingBackupPath = AuroraEnv.getOpenpagesHomeDir() + loggingConfigurationBackupFilePath; 
			File configurationFile = new File(configurationFilePath);
			File auroraLoggingBackupFile = new File(auroraLoggingBackupPath);
			
			try {
				
				// The backup is made only while none exists, so it keeps the file as it was before
				// the first refresh and later refreshes never overwrite it.
				if (!auroraLoggingBackupFile.exists()) {
					auroraLoggingBackupFile.createNewFile(); 
					// Copies the live configuration file over the empty file that was just
					// created.
					FileUtils.copyFile(configurationFile, auroraLoggingBackupFile);
				}
				
				// Rewrites the logging configuration; any failure here or in the backup step is
				// wrapped in OpenPagesException.
				TraceUpdater.updateConfigurationFile(null, true);
			} catch (Exception e) {
			    throw new OpenPagesException(e);
			}
		}

		
	}
	
}
