package com.ibm.openpages.api.configuration;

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

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Factory used to create new configuration objects (such as {@link IExchangeRate IExchangeRate}
 * or {@link IRespView IRespView}).
 * </p>
 * 
 * @see IConfigProperties
 */
public interface IConfigurationFactory {

    /**
     * Creates a new exchange rate.
     * 
     * @param configurationService configurationService used to look up the currency
     * @param currencyCode the code for the currency to use for this exchange rate
     * @param rate the rate
     * @param date the effective date of the exchange rate
     * @return A new exchange rate with specified properties
     */
    public IExchangeRate createExchangeRate(IConfigurationService configurationService, String currencyCode, double rate, Date date);

    /**
     * Creates a new exchange rate.
     * 
     * @param configurationService configurationService used to look up the currency
     * @param currencyCode the Currency to use for this exchange rate
     * @param rate the rate
     * @param date the effective date of the exchange rate
     * 
     * @return A new exchange rate with specified properties
     */
    public IExchangeRate createExchangeRate(IConfigurationService configurationService, ISOCurrencyCode currencyCode, double rate, Date date);

    /**
     * Creates a new exchange rate.
     * 
     * @param currency currency to use for this exchange rate
     * @param rate the rate
     * @param date the effective date of the exchange rate
     * 
     * @return A new exchange rate with specified properties
     */
    public IExchangeRate createExchangeRate(ICurrency currency, double rate, Date date);

    /**
     * Create a new instance of IRespView.
     * 
     * @param objectType the type definition of the type for which a view will be created
     * @param type the type of the view being constructed
     * @param name the name of the view
     * @return a new IRespView
     */
    public IRespView createRespView(ITypeDefinition objectType, RespViewType type, String name);

    /**
     * Create a new instance of IRespViewSection that can be associated to an IRespView created with this factory.
     * 
     * @param name the name of the section
     * @return a new instance of IRespViewSection for the provided name
     */
    public IRespViewSection createRespViewSection(String name);

    /**
     * Create a new instance of an IRespViewField that can be added to a section in an IRespView created with this factory.
     * 
     * @param fieldType the field type for the new field
     * @param fieldDefinition a field definition needed to create the respview field of the given type
     * @param template a template needed to create the type of RespView field
     * @param name name of the field
     * @return a new instance of IRespView Field with the given parameters
     */
    public IRespViewField createRespViewField(RespViewFieldType fieldType, IFieldDefinition fieldDefinition, ITypeDefinition template, String name);

    /**
     * Create a label for the corresponding locale
     * 
     * @param locale the locale of the label
     * @param value the string that provides the value for the label
     * @return ILabel label 
     */
    public ILabel createLabel(Locale locale, String value);

    /**
     * Create a new view action instance for a provided type.
     * 
     * @param name the name of the new view action
     * @param type type of the view action
     * @return a new IRespViewAction instance
     */
    public IRespViewAction createRespViewAction(String name, RespViewActionType type);

    /**
     * Create a new view rule condition instance for a provided type.
     * @param type type of the view rule condition
     * @param template typeDefinition
     * @param fieldDefinition the field definition of the dependent field
     * @return a new IRespViewRuleCondition instance
     */
    public IRespViewRuleCondition createRespViewRuleCondition(RespViewRuleConditionType type, ITypeDefinition template, IFieldDefinition fieldDefinition);

    /**
     * Create a  new view field rule instance
     * @param name name of the view field rule
     * @param description description of the view field rule
     * @param logicalOperatorType type of the logical operator
     * @param controllingFields controlling field rule conditions
     * @return a new IRespViewFieldRule instance with the given parameters
     */
    public IRespViewFieldRule createRespViewFieldRule(String name, String description, String logicalOperatorType, List<IRespViewFieldRuleController> controllingFields);

    /**
     * Create a new field rule controller instance
     * @param controllingFieldLabel controlling field label for the conditions
     * @param value value of the controlling field
     * @return a new IRespViewFieldRuleController instance
     */
    public IRespViewFieldRuleController createRespViewFieldRuleController(String controllingFieldLabel, Object value);

    /**
     * Creates a new IDashboardView.
     * @param viewId ID for view
     * @param name Title of view
     * @return IDashboardView
     */
    public IDashboardView createDashboardView(Id viewId, String name);

	/**
	 * Creates a new IDashboardTab
	 * @param type enum Tab type
	 * @param name Title of tab
	 * @return IDashboardTab
     */
    public IDashboardTab createDashboardTab(IDashboardTab.DashboardTabType type, String name);

	/**
	 * Create a new IDashboardPanel
	 * @param type enum Panel type
	 * @param name Title of Panel
	 * @return IDashboardPanel
     */
    public IDashboardPanel createDashboardPanel (IDashboardPanel.DashboardPanelType type, String name);

	/**
	 * Create a new IDashboardWidget
	 * @param type enum Widget type
	 * @param name Title of Widget
	 * @return IDashboardWidget
	 */
	public IDashboardWidget createDashboardWidget(IDashboardWidget.DashboardWidgetType type, String name);

    /**
     * <p>
     * Creates a new IFindOptions object
     * </p>
     *
     * @return a new IFindOptions object
     */
    public IFindOptions createFindOptions();


	/**
	 * <p>
	 * Creates a new IFindGroupCondition object.
	 * </p>
	 *
	 * @param logicalOp the operator for the group condition
	 * @return a new IFindGroupCondition object.
	 */
	public IFindGroupCondition createFindGroupCondition(IFindGroupCondition.LogicalOp logicalOp);


    /**
     * <p>
     * Creates a new IFindSimpleCondition object.
     * </p>
     *
     * @param fieldName The search field name. The field name should match the one retrieved from {@code IFieldDefinition.getName()}
     * @param relationalOperator the relational operator to use e.g. Equals, Like.
     * @param invertMatch boolean indicating if the match result should be inverted.
     * @param value the value to match against.
     * @return IFindSimpleCondition object.
     */
    public IFindSimpleCondition createFindSimpleCondition(String fieldName, IFindSimpleCondition.RelationalOp relationalOperator, boolean invertMatch, String value);


    /**
     * <p>
     * Creates a new IFindInCondition object.
     * </p>
     *
     *
     * @param fieldName The search field name. The field name should match the one retrieved from {@code IFieldDefinition.getName()}
     * @param invertMatch The invertMatch boolean indicating if the match result should be inverted.
     * @return an IFindInCondition object.
     */
    public IFindInCondition createFindInCondition(String fieldName, boolean invertMatch);

}
