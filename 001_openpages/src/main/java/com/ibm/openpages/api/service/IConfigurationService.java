package com.ibm.openpages.api.service;

import com.ibm.openpages.api.configuration.IApplicationText;
import com.ibm.openpages.api.configuration.IConfigProperties;
import com.ibm.openpages.api.configuration.IConfigurationFactory;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.IExchangeRate;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IProfile;
import com.ibm.openpages.api.configuration.IProfileFieldDefinition;
import com.ibm.openpages.api.configuration.IRLSTypeDefinitionRules;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.respview.DashboardList;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.IRespView;
import com.ibm.openpages.api.respview.RespViewFilter;
import com.ibm.openpages.api.respview.RespViewList;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.workflow.IWFActivity;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 *
 * A {@code IConfigurationService} object represents configuration such as reporting periods, currencies, profiles and views in OpenPages. 
 *
 */
public interface IConfigurationService {

	/**
	 * sets the {@code IConfigurationService} instance to administrative mode.
	 * 
	 * @param adminMode true if admin mode is enabled, false otherwise.
	 */
	void setAdminMode(boolean adminMode);

	/**
	 * Informs whether the context is in admin mode.
	 * @return true if admin mode is enabled, false otherwise.
	 */
	boolean isAdminMode();

	/**
	 * gets the {@code ICurrency} object for the specified {@code ISOCurrencyCode} code.
	 *
	 * @param i18nCode one of the {@code ISOCurrencyCode} Currency Code.
	 *
	 * @return the {@code ICurrency} object for specified currency code.
	 */
	ICurrency getCurrency(ISOCurrencyCode i18nCode);

	/**
	 * gets the {@code ICurrency} objects of the system. 
	 *
	 * @param includeDisabled whether to include the disabled Currencies or not.
	 *
	 * @return the {@code ICurrency} objects.
	 */
	List<ICurrency> getCurrencies(boolean includeDisabled);

	/**
	 * enables a disabled {@code ICurrency}.
	 *
	 * @param currency whose state is to be changed.
	 */
	void enableCurrency(ICurrency currency);

	/**
	 * disables a enabled {@code ICurrency}.
	 *
	 * @param currency whose state is to be changed.
	 */
	void disableCurrency(ICurrency currency);

	/**
	 * gets the base currency of the system.
	 *
	 * @return the {@code ICurrency} object.
	 */
	ICurrency getBaseCurrency();

	/**
	 * gets the exchange rate of the specified currency on the given date.
	 *
	 * @param toCurrency from which the exchange rate is to be fetched.
	 * @param toDate the date of the exchange rate.
	 *
	 * @return the exchange rate of the toCurrency on the given date.
	 */
	double getExchangeRate(ICurrency toCurrency, Date toDate);
	
	/**
	 * gets the current exchange rate of the specified currency.
	 *
	 * @param toCurrency from which the exchange rate is to be fetched.
	 *
	 * @return the current exchange rate.
	 */ 
	double getCurrentExchangeRate(ICurrency toCurrency);

	/**
	 * gets the {@code IExchangeRate} objects for the specified {@code ICurrency}. 
	 *
	 * @param fromCurrency from which the exchange rate is to be fetched.
	 *
	 * @return the list of {@code IExchangeRate} objects for the specified {@code ICurrency}. 
	 */
	List<IExchangeRate> getExchangeRateHistory(ICurrency fromCurrency);

	/**
	 * gets the exchange rate information.
	 *
	 * @param active whether to fetch only active entries.
	 *
	 * @return the exchange rate information based on whether the fetch is only active or not.
	 */
	List<IExchangeRate> getExchangeRates(boolean active);

	/**
	 * gets the reporting periods.
	 *
	 * @return the reporting periods in the system.
	 */
	List<IReportingPeriod> getReportingPeriods();
	
	/**
	 * gets the current reporting period.
	 *
	 * @return the {@code IReportingPeriod} object.
	 */
	IReportingPeriod getCurrentReportingPeriod();

	/**
	 * gets a reporting period.
	 *
	 * @param reportingPeriod name to be fetched.
	 *
	 * @return the {@code IReportingPeriod} object.
	 */
	IReportingPeriod getReportingPeriod(String reportingPeriod);
	
	/**
	 * gets localized text for the specified application text key.
	 *
	 * @param key for which text retrieval is to be performed.
	 *
	 * @return the localized text string for the key.
	 */
	String getLocalizedApplicationText(String key);
	
	/**
	 * gets localized text for the specified application text id.
	 *
	 * @param id for which the application text (or object) is to be retrieved.
	 *
	 * @return the localized text string for application text corresponding to the id.
	 */
	String getLocalizedApplicationText(Id id);

	/**
	 * gets localized text for the specified application text key in specified locale.
	 *
	 * @param key for which text retrieval is to be performed.
	 * @param locale in which the application text information to be fetched.
	 *
	 * @return the localized text string for the key.
	 */
	String getLocalizedApplicationText(String key, Locale locale);

	/**
	 * gets localized application text based on the keys specified.
	 *
	 * @param keys list of keys to get application text object
	 *
	 * @return {@link IApplicationText} objects list
	 *
	 */
	List<IApplicationText> getLocalizedApplicationTexts(Set<String> keys);
	/**
	 * gets localized application text objects based on the keys specified in specified locale.
	 *
	 * @param keys list of keys to get application text object
	 * @param locale in which the application text information to be fetched.
	 *
	 * @return {@link IApplicationText} objects list
	 *
	 */
	List<IApplicationText> getLocalizedApplicationTexts(Set<String> keys, Locale locale);

	/**
	 * gets localized text for the specified error code.
	 *
	 * @param errorCode for which localized text retrieval is to be performed.
	 *
	 * @return the {@link String} localized text for the specified error code.
	 */
	String getLocalizedErrorText(int errorCode);
	
	/**
	 *gets the configuration properties of the system.
	 *
	 * @return {@link IConfigProperties}
	 */
	IConfigProperties getConfigProperties();
	
	/**
	 * Gets a list of all the profiles for a given application
	 * @return {@link List}<{@link IProfile}>
	 */
	List<IProfile> getProfiles();
	
	/**
	 * Gets an {@link IProfile} by name.
	 * @param name - The profile name
	 * @return {@link IProfile}
	 */
	IProfile getProfile(String name);
	
	/**
	 * Gets an {@link IProfile} by id.
	 * @param id - The profile id
	 * @return {@link IProfile}
	 */
	IProfile getProfile(Id id);
	
	/**
	 * Gets the profiles for the user
	 * @param user - The user to get profiles for
	 * @return A list of {@link IProfile}
	 */
	List<IProfile> getProfiles(IUser user);
	
	/**
	 * Associates a list of users with the provided profile
	 * @param profileId profile id
	 * @param userIds list of userIds
	 */
	void associateUsersToProfile(Id profileId, List<Id> userIds);
	
	/**
	 * Associates a list of profiles with the provided user
	 * @param userId userId
	 * @param profileIds list of profile ids
	 */
	void associateProfilesToUser(Id userId, List<Id> profileIds);
	
	/**
	 * Disassociates the given profile(profile) from a given list of users(users)
	 * @param profile profile id
	 * @param users list of user ids
	 */
	void disassociateUsersFromProfile(Id profile, List<Id> users);
	
	/**
	 * Disassociates profiles(profiles) from a given user(user)
	 * @param user  userId
	 * @param profiles list of profile ids
	 */
	void disassociateProfilesFromUser(Id user, List<Id> profiles);
	
	/**
	 * Sets the preferred profile for this user
	 * @param profile  the profile
	 * @param user      the user
	 */
	void setPreferredProfile(IProfile profile, IUser user);
		
	/**
	 * Sets the current profile as the preferred profile for the logged in user
	 * @param profile - The {@link IProfile} that the logged in user would want to set to
	 */
	void setPreferredProfile(IProfile profile);

	/**
	 * Disables the provided profile.
	 * @param profile - The {@link IProfile} that would be disabled
	 */
	void disableProfile(IProfile profile);
	
	/**
	 * Enables the provided profile
	 * @param profile - The {@link IProfile} that would be Enabled
	 */
	void enableProfile(IProfile profile);
	
	/**
	 * Returns the default profile for an application
	 * @return {@link IProfile}
	 */
	IProfile getDefaultProfile();
	
	/**
	 * Returns the current preferred profile for the logged in user
	 * @return {@link IProfile}
	 */
	IProfile getPreferredProfile();
	
	/**
	 * Return the preferred profile for the provided user
	 * @param user
	 * @return IProfile
	 */
	IProfile getPreferredProfile(IUser user);

	/**
	 * Gets the fields applicable for the given profile
	 * @param profileName - The profile for which the fields will be returned
	 * @param typeName - Name of the {@link IGRCObject} type for which fields will be returned
	 * @param viewName - The name of the profile view whose fields will be returned
	 * @return List of gridfields that are applicable for the profile
	 */
	List<IProfileFieldDefinition> getProfileFields(String profileName, String typeName, String viewName);

	/**
	 * Get a specific RLS type definition rule.
	 * 
	 * @param typeDefinition type definition for RLS note
	 * @return {@link IRLSTypeDefinitionRules} rule
	 */
	IRLSTypeDefinitionRules getRLSRules(ITypeDefinition typeDefinition);

	/**
	 * Lists all the RLS type definition rules in the system.
	 * 
	 * @return a list of rules
	 */
	List<IRLSTypeDefinitionRules> getAllRLSRules();

	/**
	 * Save an {@link IRLSTypeDefinitionRules} rule to the domain.
	 * 
	 * @param newRule the new rule to save
	 * @return the saved rule
	 */
	IRLSTypeDefinitionRules saveRLSRules(IRLSTypeDefinitionRules newRule);
	
    /**
     * Perform an RLS rule application to the database. This will enable all rules that have not yet been applied.
     */
	void applyRLSRules();
	
	/**
	 * Replaces the current set of exchange rates for the provided currency(source currency).
	 * 
	 * @param exchangeRates - The {@link List}<{@link IExchangeRate}> that would define today's and the future set of exchange rates.
	 */
	void setExchangeRates(List<IExchangeRate> exchangeRates);
	
	/**
	 * Replaces the current exchange rate for the provided currency(source currency).
	 * 
	 * @param exchangeRate - The {@link IExchangeRate} that would replace today's exchange rate.
	 */
	void setExchangeRate(IExchangeRate exchangeRate);

	/**
	 * Gets the configuration factory for creating new configuration objects
	 * @return the configuration factory
	 */
	IConfigurationFactory getConfigurationFactory();
	
	
	/**
	 * Creates a new respview in the draft state.<br>
	 * <b>Note:</b> Set the target location of the new respview through the <code>targetLtcRef</code> property of the <code>respView</code> object.
	 * 
	 * @param respView - The new respview (not persisted) that is to be created.
	 * @return An {@link IRespView} that contains the data of created respview object.
	 */
	IRespView createRespView(IRespView respView);
	
	/**
	 * Retrieves an {@link IRespView} that describes an end-to-end layout, including low-level characteristics such as the size, color, and location of elements in the application window. 
	 * An {@link IRespView} reflects what an end user sees and provides the templates for various panels and document displays.
	 * Three types of Display Views are supported: Task View, Grid View, and Admin View.
	 * 
	 * 
	 * @param activity - The workflow activity.
	 * @param objectId - The grc object Id.
	 * @param state - The respview state (i.e. draft, preview, published).
	 * @return the respview
	 */
	IRespView getRespViewForWFActivity(IWFActivity activity, Id objectId, RespViewState state);
	
	/**
	 * Retrieves an {@link IRespView} that describes an end-to-end layout, including low-level characteristics such as the size, color, and location of elements in the application window. 
	 * An {@link IRespView} reflects what an end user sees and provides the templates for various panels and document displays.
	 * Three types of Display Views are supported: Task View, Grid View, and Admin View.
	 * 
	 * 
	 * @param respViewId - The id of respview to get.
	 * @param state - The respview state (i.e. draft, preview, published).
	 * @return the respview
	 */
	IRespView getRespView(Id respViewId, RespViewState state);

	/**
	 * Retrieves an {@link IRespView} that describes an end-to-end layout, including low-level characteristics such as the size, color, and location of elements in the application window. 
	 * An {@link IRespView} reflects what an end user sees and provides the templates for various panels and document displays.
	 * Three types of Display Views are supported: Task View, Grid View, and Admin View.
	 * 
	 * 
	 * @param typeDef - The typdefinition of the respview to get.
	 * @param type - The respview type (task,grid, admin)
	 * @param name - The name of the resp view to be fetched.
	 * @param state - The respview state (i.e. draft, preview, published).
	 * @return the respview
	 */
	
	IRespView getRespView(ITypeDefinition typeDef, RespViewType type, String name, RespViewState state);

	/**
	 * Updates the respview in draft state.
	 *  
	 * @param respView - The respview to update.
	 * @return An {@link IRespView} that contains the data of updated respview object.
	 */
	IRespView updateRespView(IRespView respView);

	/**
	 * Publishes a respView to the 'Published State'. 
	 *  
	 * @param respViewId - The id of respview to publish.
	 * @return An {@link IRespView} that contains the data of published respview object.
	 */
	IRespView publishRespView(Id respViewId);

	/**
	 * Reverts the draft changes made to a respview. 
	 * 
	 * @param respViewId - The id of respview to revert.
	 * @return An {@link IRespView} that contains the data of reverted respview object.
	 */
	IRespView revertDraftRespView(Id respViewId);
	
	/**
	 * Deletes the given respviews.
	 * @param respViewIds - A set of respView ids to delete.
	 */
	void deleteRespViews(Set<Id> respViewIds);
	
	/**
	 * Gets respviews with the given filters.
	 * @param filter -  The {@link RespViewFilter}
	 */
	List<IRespView> getRespViews(RespViewFilter filter);
	
	
	
/**
 * Get the respview list using the provided filter options and with the requested state filter applied
 * @param options
 * @param state
 * @return the respview list
 */
	RespViewList getRespViews(IFindOptions options, RespViewState state);
	
	/**
	 * This provides a way to change the ranking of respViews rules for the provided typedefinition.
	 * 
	 * @param typeDef - The {@link ITypeDefinition}
	 * @param type - The respview type
	 * @param rankings - A map of respview ids and the new rank to be applied
	 */
	void reorderRespViewRules(ITypeDefinition typeDef, RespViewType type,
			Map<Id, Integer> rankings);
	
	/**
	 * Takes the object itself, unlike the grid and admin lookups below, which take only a type
	 * definition. Only an Id comes back; getRespView with a RespViewState loads the view.
	 */
	Id getApplicableTaskView(IGRCObject iGRCObject);
	
	/**
	 * Chosen from the type definition alone. Unlike admin and creation views, grid views have no
	 * overload that takes a name.
	 */
	Id getApplicableGridView(ITypeDefinition typedef);

	/**
	 * Unnamed form of the admin view lookup; the overload below adds a view name.
	 */
	Id getApplicableAdminView(ITypeDefinition typedef);

	/**
	 * Same lookup as the overload above, with a view name added.
	 */
	Id getApplicableAdminView(ITypeDefinition typedef, String name);

	/**
	 * The parent is given as a type definition, not an object, so only the parent's type can
	 * affect the result.
	 */
	Id getApplicableCreationView(ITypeDefinition typeDef, ITypeDefinition parent);
	
	/**
	 * Named form of the creation view lookup above.
	 */
	Id getApplicableCreationView(ITypeDefinition typeDef, ITypeDefinition parent, String name);
	
	/**
	 * Applies newState to every respview Id in the set in one call. The same method switches views
	 * both on and off.
	 */
	void enableRespViews(Set<Id> respViewIds, boolean newState);
	
	/**
	 * Gets a dashboard view 
	 * @param id
	 * @param state
	 * @return the dashboard view
	 */
	IDashboardView getDashboard(Id id, RespViewState state);

	/**
	 * Gets a dashboard view 
	 * 
	 * @param folderId - The container of the dashboard.
	 * @param name - The name of the dashboard to get.
	 * @param state - The state of the dashboard to get.
	 * @return the dashboard view
	 */
	IDashboardView getDashboard(Id folderId, String name, RespViewState state);
	
	/**
	 * Creates a new dashboard view in the draft state.<br>
	 * <b>Note:</b> Set the target location of the new dashboard through the <code>targetLtcRef</code> property of the <code>dashboard</code> object.
	 * 
	 * @param dashboard - The new dashboard view (not persisted) that is to be created.
	 * @return An {@link IDashboardView} that contains the data of created dashboard view object.
	 */
	IDashboardView createDashboard(IDashboardView dashboard);
	
	/**
	 * Gets the dashboards list with filter option
	 * 
	 * @param filter
	 * @param state
	 * @return the dashboard list
	 */
	DashboardList getDashboards(IFindOptions filter, RespViewState state);
	
	/**
	 * Updates the given dashboard
	 * @param dashboard The dashboard that will modified
	 * @return the updated dashboard
	 */
	IDashboardView updateDashboard(IDashboardView dashboard);
	
	/**
	 * Publishes a dashboard to {@link RespViewState#PUBLISHED} state
	 *
	 * @param dashboardId - The ID of the dashboard 	
	 * @return the published dashboard
	 */
	IDashboardView publishDashboard(Id dashboardId);

	
	/**
	 * Reverts the draft changes made to a dashboard view.
	 * 
	 * @param dashboardId The dashboard id	 
	 * @return the reverted dashboard
	 */
	IDashboardView revertDraftDashboard(Id dashboardId);
	
	/**
	 * This method will refresh the trace options to the cached entry in the system.
	 * 
	 * @param profileTraceLevels - A {@link Map} which contains the profile name as key and it's corresponding trace level as value.
	 */
	public void refreshTraceOptions(Map<String, String> profileTraceLevels);
	
	/**
	 * Installs the Cognos service job.
	 */
	void integrateCognosService();
}
