/*
 * Builds configuration objects for API callers: exchange rates, responsive views with their
 * sections, fields, actions, labels and rules, dashboard views with tabs, panels and widgets, and
 * find options with their conditions. Every view and dashboard constructor receives the service
 * factory and session held here, so objects from one factory share that context. Most creators
 * check required arguments with Check first, then wrap any exception from the constructor in an
 * unchecked OpenPagesException. Exchange rates come in three overloads that narrow step by step
 * from a currency name to an ICurrency before the object is built.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IConfigurationFactory;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.IExchangeRate;
import com.ibm.openpages.api.configuration.IFindGroupCondition;
import com.ibm.openpages.api.configuration.IFindInCondition;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IFindSimpleCondition;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IDashboardPanel;
import com.ibm.openpages.api.respview.IDashboardTab;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.IDashboardWidget;
import com.ibm.openpages.api.respview.ILabel;
import com.ibm.openpages.api.respview.IRespView;
import com.ibm.openpages.api.respview.IRespViewAction;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewFieldRule;
import com.ibm.openpages.api.respview.IRespViewFieldRuleController;
import com.ibm.openpages.api.respview.IRespViewRuleCondition;
import com.ibm.openpages.api.respview.IRespViewSection;
import com.ibm.openpages.api.respview.RespViewActionType;
import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.respview.RespViewRuleConditionType;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.respview.DashboardPanelImpl;
import com.ibm.openpages.api.service.local.respview.DashboardTabImpl;
import com.ibm.openpages.api.service.local.respview.DashboardViewImpl;
import com.ibm.openpages.api.service.local.respview.DashboardWidgetImpl;
import com.ibm.openpages.api.service.local.respview.LabelImpl;
import com.ibm.openpages.api.service.local.respview.RespViewActionImpl;
import com.ibm.openpages.api.service.local.respview.RespViewFieldImpl;
import com.ibm.openpages.api.service.local.respview.RespViewFieldRuleControllerImpl;
import com.ibm.openpages.api.service.local.respview.RespViewFieldRuleImpl;
import com.ibm.openpages.api.service.local.respview.RespViewImpl;
import com.ibm.openpages.api.service.local.respview.RespViewSectionImpl;
import com.ibm.openpages.api.service.local.respview.RespViewUtil;
import com.openpages.sdk.OpenpagesSession;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConfigurationFactoryImpl implements IConfigurationFactory {

	/**
	 * Passed to each responsive view and dashboard object this factory creates; it is assigned
	 * only in the constructor.
	 */
	private IServiceFactory serviceFactory;
	
	
	/**
	 * Passed with the service factory to the same constructors and to RespViewUtil for rule
	 * conditions.
	 */
	private OpenpagesSession session;
	
	
	/**
	 * Package-private, so instances come from code in this package, which supplies the factory and
	 * session.
	 */
	ConfigurationFactoryImpl(IServiceFactory serviceFactory,OpenpagesSession session) {
		this.serviceFactory = serviceFactory;
		this.session = session;
	}

	@Override
	public IExchangeRate createExchangeRate(IConfigurationService configService, String currencyCode, double rate, Date startDate) {
		// Resolves the name to an ISOCurrencyCode first, so an unknown name fails with
		// ObjectNotFoundException before the configuration service is asked for the currency.
		return createExchangeRate(configService, getISOCurrencyCode(currencyCode), rate, startDate);
	}

	@Override
    public IExchangeRate createExchangeRate(IConfigurationService configService, ISOCurrencyCode isoCurrencyCode, double rate, Date startDate) {
        // The configuration service maps the code to its ICurrency, and the rate keeps that
        // currency rather than the code.
        ICurrency currency = configService.getCurrency(isoCurrencyCode);
        return createExchangeRate(currency, rate, startDate);
    }

    @Override
	public IExchangeRate createExchangeRate(ICurrency currency, double rate, Date startDate) {
	    // No argument is checked here; ExchangeRateImpl itself rejects a null currency.
	    return new ExchangeRateImpl(currency, rate, startDate);
	}

	/**
	 * Get hold of the currency code from the string name.
	 * 
	 * @param currencyCode The currency value.
	 * @return The ISO currency code matching the given name.
	 * @throws ObjectNotFoundException
	 */
	private ISOCurrencyCode getISOCurrencyCode(String currencyCode) throws ObjectNotFoundException {
		ISOCurrencyCode isoCode = null;
		try {
			// Enum valueOf needs an exact match on a constant name, case included, so any other
			// string is reported as not found.
			isoCode = ISOCurrencyCode.valueOf(currencyCode);
		} catch (IllegalArgumentException e) {
			throw new ObjectNotFoundException("Specified currency not found.", e);
		}
		return isoCode;
	}

    /*
     * (non-Javadoc)
     * @see com.ibm.openpages.api.configuration.IConfigurationFactory#createRespView(com.ibm.openpages.api.metadata.ITypeDefinition, com.ibm.openpages.api.respview.RespViewType, java.lang.String)
     */
	@Override
	public IRespView createRespView(ITypeDefinition typeDefinition, RespViewType viewType, String viewName) {
		Check.checkNotNull(typeDefinition,"The type definition cannot be null.");
		Check.checkNotNull(viewType, "The view type cannot be null.");
		Check.checkNotNull(viewName, "The view name cannot be null.");
		// Beyond being non-null, the view name only has to be non-empty; a name made of a single
		// space still passes.
		Check.checkArgument(!viewName.isEmpty(), "The view name cannot be empty");
		RespViewImpl respView = null;
		// Any exception from the view constructor, checked or not, is rethrown as
		// OpenPagesException with the original as its cause.
		try {
			respView = new RespViewImpl(serviceFactory, session, typeDefinition, viewType, viewName);
		} catch (Exception e) {
			throw new OpenPagesException("Unable to create responsive view.", e);
		}
		return respView;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.openpages.api.configuration.IConfigurationFactory#createRespViewSection(java.lang.String)
	 */
	@Override
	public IRespViewSection createRespViewSection(String sectionName) {		
		Check.checkNotNull(sectionName, "The section name cannot be null.");
		// Section names follow the same rule as view names: non-null and non-empty.
		Check.checkArgument(!sectionName.isEmpty(), "The section name cannot be empty");
		RespViewSectionImpl respViewSection = null;
		try {
			respViewSection = new RespViewSectionImpl(this.serviceFactory, this.session, sectionName);
		} catch (Exception e) {
			throw new OpenPagesException("Unable to create responsive view section.", e);
		}
		return respViewSection;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.openpages.api.configuration.IConfigurationFactory#createRespViewField(com.ibm.openpages.api.respview.RespViewFieldType, com.ibm.openpages.api.metadata.IFieldDefinition, com.ibm.openpages.api.metadata.ITypeDefinition, java.lang.String)
	 */
	@Override
	public IRespViewField createRespViewField(RespViewFieldType type, IFieldDefinition objectFieldDef, ITypeDefinition relationObjectDef, String fieldName) {
		Check.checkNotNull(type, "The field type cannot be null.");
        // Only one of the two branches runs, so a named field type does not also need a field
        // definition, an object field does not need a name, and any other type reaches the
        // constructor with neither checked. relationObjectDef is never checked here.
        if (type.isRelationship() ||
            type.equals(RespViewFieldType.help) ||
            type.equals(RespViewFieldType.group) ||
            type.equals(RespViewFieldType.comboField) ||
            type.equals(RespViewFieldType.tabGroup)) {
			// For relationship, help, group, combo and tab group fields an explicit field name is required.
			Check.checkNotNull(fieldName, "The field name cannot be null.");
		} else if (RespViewFieldType.object.equals(type)) {
			// Field definition required for field based on an object field definition.
			Check.checkNotNull(objectFieldDef, "The field definition cannot be null.");
		}
		
		RespViewFieldImpl respViewField = null;
		try {
			// Constructor failures are wrapped in OpenPagesException, as with views and sections.
			respViewField = new RespViewFieldImpl(serviceFactory, session, type,objectFieldDef, relationObjectDef, fieldName);
		} catch (Exception e) {
			throw new OpenPagesException("Unable to create responsive view field.", e);
		}
		
		return respViewField;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.openpages.api.configuration.IConfigurationFactory#createLabel(java.util.Locale, java.lang.String)
	 */
	@Override
	public ILabel createLabel(Locale locale, String value) {
		Check.checkNotNull(locale, "The locale cannot be null.");
		Check.checkNotNull(value, "The localized value cannot be null.");
		// Labels are built without the session or service factory, and any failure from LabelImpl
		// is not wrapped here.
		return new LabelImpl(locale, value);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.openpages.api.configuration.IConfigurationFactory#createRespViewAction(java.lang.String, com.ibm.openpages.api.respview.RespViewActionType)
	 */
	@Override
	public IRespViewAction createRespViewAction(String name, RespViewActionType actionType) {
		Check.checkNotNull(name, "The name cannot be null.");
		Check.checkNotNull(actionType, "The actionType value cannot be null.");
		IRespViewAction respViewAction = null;
		try {
			// Action constructor failures are wrapped in OpenPagesException, like the view and
			// section creators.
			respViewAction = new RespViewActionImpl(serviceFactory, session, name, actionType);
		} catch (Exception e) {
			throw new OpenPagesException("Unable to create responsive view action.", e);
		}
		return respViewAction;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.openpages.api.configuration.IConfigurationFactory#createRespViewRuleCondition(com.ibm.openpages.api.respview.RespViewRuleConditionType, com.ibm.openpages.api.metadata.ITypeDefinition, com.ibm.openpages.api.metadata.IFieldDefinition)
	 */
	@Override
	public IRespViewRuleCondition createRespViewRuleCondition(RespViewRuleConditionType type, ITypeDefinition typeDefinition, IFieldDefinition fieldDefinition) {
		Check.checkNotNull(type, "The type cannot be null.");
		Check.checkNotNull(typeDefinition, "The type definition Id cannot be null.");
		// fieldDefinition is not checked and may be null. Building the condition is delegated to
		// RespViewUtil with this factory's service factory and session, and its exceptions are not
		// wrapped here.
		return RespViewUtil.createRespViewRuleCondition(serviceFactory, session,type, typeDefinition, fieldDefinition);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.openpages.api.configuration.IConfigurationFactory#createRespViewFieldRule(java.lang.String, java.lang.String, java.lang.String, java.util.List)
	 */
	@Override
	public IRespViewFieldRule createRespViewFieldRule(String type, String condition,
	        String controllerName, List<IRespViewFieldRuleController> controllers) {
		Check.checkNotNull(type, "The type cannot be null");
		// Only the type is required; condition, controller name and the controller list are passed
		// on as given, null included.
		return new RespViewFieldRuleImpl(type, condition, controllerName,controllers);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.openpages.api.configuration.IConfigurationFactory#createRespViewFieldRuleController(java.lang.String, java.lang.Object)
	 */
	@Override
	public IRespViewFieldRuleController createRespViewFieldRuleController(String name, Object values) {
		Check.checkNotNull(name, "The name cannot be null");
		// values is an untyped Object and is not checked, so null reaches the controller.
		return new RespViewFieldRuleControllerImpl(name,values);
	}


	@Override
	public IDashboardView createDashboardView(Id profileId, String name) {
		Check.checkNotNull(profileId, "The profile ID cannot be null");
		Check.checkNotNull(name, "The name cannot be null");
		DashboardViewImpl dashbaord = null;
		try {
			// The dashboard is tied to the given profile id; constructor failures become
			// OpenPagesException.
			dashbaord = new DashboardViewImpl(serviceFactory, session, profileId, name);
		} catch (Exception e) {
			throw new OpenPagesException("Unable to create dashboard view.", e);
		}
		return dashbaord;
	}

	@Override
	public IDashboardTab createDashboardTab(IDashboardTab.DashboardTabType type, String name) {
		Check.checkNotNull(type, "The dashboard tab type cannot be null");
		Check.checkNotNull(name, "The name cannot be null");
		// The tab, panel and widget creators follow the same pattern: type and name must be
		// non-null, and constructor failures are wrapped.
		DashboardTabImpl tab = null;
		try {
			tab = new DashboardTabImpl(serviceFactory, session, type, name);
		} catch (Exception e) {
			throw new OpenPagesException("Unable to create dashboard tab", e);
		}
		return tab;
	}

	@Override
	public IDashboardPanel createDashboardPanel(IDashboardPanel.DashboardPanelType type, String name) {
		Check.checkNotNull(type, "The dashboard panel type cannot be null");
		Check.checkNotNull(name, "The name cannot be null");
		DashboardPanelImpl panel = null;
		try {
			panel = new DashboardPanelImpl(serviceFactory, session, type, name);
		} catch (Exception e) {
			throw new OpenPagesException("Unable to create dashboard tab", e);
		}
		return panel;
	}

	@Override
	public IDashboardWidget createDashboardWidget(IDashboardWidget.DashboardWidgetType type, String name) {
		Check.checkNotNull(type, "The dashboard widget type cannot be null");
		Check.checkNotNull(name, "The name cannot be null");
		DashboardWidgetImpl widget = null;
		try {
			widget = new DashboardWidgetImpl(serviceFactory, session, type, name);
		} catch (Exception e) {
			throw new OpenPagesException("Unable to create dashboard tab", e);
		}
		return widget;
	}

	@Override
	public IFindOptions createFindOptions() {
		// Find options and conditions are built without the session, argument checks or exception
		// wrapping.
		return new FindOptionsImpl();
	}

	@Override
	public IFindGroupCondition createFindGroupCondition(IFindGroupCondition.LogicalOp op) {
		IFindGroupCondition grpCond = new FindGroupConditionImpl();
		// The operator is set after construction rather than passed in; a null op reaches
		// setLogicalOperator unchecked.
		grpCond.setLogicalOperator(op);
		return grpCond;
	}


    @Override
    public IFindSimpleCondition createFindSimpleCondition(String attribute,
            IFindSimpleCondition.RelationalOp relationalOperator, boolean invertMatch, String value) {
        // All four arguments go to the condition unchanged; none is checked here.
        return new FindSimpleConditionImpl(attribute, relationalOperator, invertMatch, value);
    }


    @Override
    public IFindInCondition createFindInCondition(String attribute, boolean invertMatch) {
        // The condition is built with only its attribute and inversion flag; no values are
        // supplied here.
        return new FindInConditionImpl(attribute, invertMatch);
    }
}
