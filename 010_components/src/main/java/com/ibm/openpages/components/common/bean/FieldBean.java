package com.ibm.openpages.components.common.bean;

import com.openpages.apps.common.classifier.ClassifierAttributesBean;
import com.openpages.apps.common.fielddependency.FieldDependenciesBean;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Transfer object for passing the definition of a field to the AJAX UI. Settings that apply to
 * some data or display types only are objects, so they stay out of the JSON until set.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FieldBean {

    /**
     * Field id built from the property type id and the object type id
     */
    private String id;
    /**
     * System name of the property
     */
    private String name;
    /**
     * Localized label of the field
     */
    private String label;
    /**
     * Guidance text shown with the field
     */
    private String description;
    /**
     * Name of the field group the property belongs to
     */
    private String bundle;
    /**
     * Data type code of the property
     */
    private int datatype;
    /**
     * Name of the display type the field is rendered with
     */
    private String displayType;
    private boolean required;
    private boolean readonly;
    private boolean visible;
    /**
     * Whether the field is shown in compact mode
     */
    private boolean compact;
    /**
     * Position of the field in its view
     */
    private int order;
    /**
     * Id of the profile field ordering this field, when it comes from a view
     */
    private String profileFieldId;
    private String columnWidth;
    private String columnSize;
    private String rowSize;
    /**
     * 1-based place of the field in the view's sort order
     */
    private String sortOrder;
    /**
     * Sort direction of the field in the view
     */
    private String sortDir;
    /**
     * Locale of the user, such as en-us
     */
    private String locale;
    private Object defaultValue;
    /**
     * Choices of enumerated and boolean fields
     */
    private List<OptionBean> options;
    private Boolean isMultiValued;
    /**
     * Longest text the field takes; not set for unlimited text
     */
    private Integer maxFieldLength;
    /**
     * Message shown when the value is not valid
     */
    private String invalidMessage;
    /**
     * Allowed range of a number field, shown as a hint
     */
    private String rangeMessage;
    /**
     * Token that stands for a long text value that was not loaded
     */
    private String nullValueToken;
    private Object max;
    private Object min;
    private Integer floatPrecision;
    private String dateFormat;
    private String formatDateStyle;
    private Integer timeStyle;
    private String dateHintText;
    private String displayFormatLength;
    /**
     * Whether a currency field is shown as two fields
     */
    private Boolean is2F;
    /**
     * ISO code of the base currency
     */
    private String baseCode;
    /**
     * Symbol of the base currency
     */
    private String baseSymbol;
    /**
     * Format string of a currency field
     */
    private String formatKey;
    /**
     * Formatted exchange rates keyed by currency ISO code
     */
    private Map<String, String> exchangeRateMap;
    /**
     * Fraction digits keyed by currency ISO code
     */
    private Map<String, String> currencyFractionDigitsMap;
    private Boolean exchangeRateReadOnly;
    /**
     * Label of the exchange rate column
     */
    private String erLabel;
    private Boolean enableEquationEditor;
    /**
     * Object type id the tree picker of the field selects
     */
    private Long treePickerTypeId;
    private Integer computationTimeout;
    private Boolean isComputed;
    private String popupSize;
    private PopupLinkAttributesBean popupLinkAttributes;
    private ClassifierAttributesBean classifierAttributes;
    /**
     * Dependencies of the field on controlling fields
     */
    private FieldDependenciesBean dependencyDefinition;
    /**
     * Report fragments shown in the same column as this one
     */
    private List<FieldBean> additionalReportFragments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getProfileFieldId() {
        return profileFieldId;
    }

    public void setProfileFieldId(String profileFieldId) {
        this.profileFieldId = profileFieldId;
    }

    public String getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(String columnWidth) {
        this.columnWidth = columnWidth;
    }

    public String getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(String columnSize) {
        this.columnSize = columnSize;
    }

    public String getRowSize() {
        return rowSize;
    }

    public void setRowSize(String rowSize) {
        this.rowSize = rowSize;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortDir() {
        return sortDir;
    }

    public void setSortDir(String sortDir) {
        this.sortDir = sortDir;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<OptionBean> getOptions() {
        return options;
    }

    public void setOptions(List<OptionBean> options) {
        this.options = options;
    }

    public Boolean getIsMultiValued() {
        return isMultiValued;
    }

    public void setIsMultiValued(boolean isMultiValued) {
        this.isMultiValued = isMultiValued;
    }

    public Integer getMaxFieldLength() {
        return maxFieldLength;
    }

    public void setMaxFieldLength(int maxFieldLength) {
        this.maxFieldLength = maxFieldLength;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    public String getRangeMessage() {
        return rangeMessage;
    }

    public void setRangeMessage(String rangeMessage) {
        this.rangeMessage = rangeMessage;
    }

    public String getNullValueToken() {
        return nullValueToken;
    }

    public void setNullValueToken(String nullValueToken) {
        this.nullValueToken = nullValueToken;
    }

    public Object getMax() {
        return max;
    }

    public void setMax(Object max) {
        this.max = max;
    }

    public Object getMin() {
        return min;
    }

    public void setMin(Object min) {
        this.min = min;
    }

    public Integer getFloatPrecision() {
        return floatPrecision;
    }

    public void setFloatPrecision(int floatPrecision) {
        this.floatPrecision = floatPrecision;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getFormatDateStyle() {
        return formatDateStyle;
    }

    public void setFormatDateStyle(String formatDateStyle) {
        this.formatDateStyle = formatDateStyle;
    }

    public Integer getTimeStyle() {
        return timeStyle;
    }

    public void setTimeStyle(int timeStyle) {
        this.timeStyle = timeStyle;
    }

    public String getDateHintText() {
        return dateHintText;
    }

    public void setDateHintText(String dateHintText) {
        this.dateHintText = dateHintText;
    }

    public String getDisplayFormatLength() {
        return displayFormatLength;
    }

    public void setDisplayFormatLength(String displayFormatLength) {
        this.displayFormatLength = displayFormatLength;
    }

    public Boolean getIs2F() {
        return is2F;
    }

    public void setIs2F(boolean is2F) {
        this.is2F = is2F;
    }

    public String getBaseCode() {
        return baseCode;
    }

    public void setBaseCode(String baseCode) {
        this.baseCode = baseCode;
    }

    public String getBaseSymbol() {
        return baseSymbol;
    }

    public void setBaseSymbol(String baseSymbol) {
        this.baseSymbol = baseSymbol;
    }

    public String getFormatKey() {
        return formatKey;
    }

    public void setFormatKey(String formatKey) {
        this.formatKey = formatKey;
    }

    public Map<String, String> getExchangeRateMap() {
        return exchangeRateMap;
    }

    public void setExchangeRateMap(Map<String, String> exchangeRateMap) {
        this.exchangeRateMap = exchangeRateMap;
    }

    public Map<String, String> getCurrencyFractionDigitsMap() {
        return currencyFractionDigitsMap;
    }

    public void setCurrencyFractionDigitsMap(Map<String, String> currencyFractionDigitsMap) {
        this.currencyFractionDigitsMap = currencyFractionDigitsMap;
    }

    public Boolean getExchangeRateReadOnly() {
        return exchangeRateReadOnly;
    }

    public void setExchangeRateReadOnly(boolean exchangeRateReadOnly) {
        this.exchangeRateReadOnly = exchangeRateReadOnly;
    }

    public String getErLabel() {
        return erLabel;
    }

    public void setErLabel(String erLabel) {
        this.erLabel = erLabel;
    }

    public Boolean getEnableEquationEditor() {
        return enableEquationEditor;
    }

    public void setEnableEquationEditor(boolean enableEquationEditor) {
        this.enableEquationEditor = enableEquationEditor;
    }

    public Long getTreePickerTypeId() {
        return treePickerTypeId;
    }

    public void setTreePickerTypeId(long treePickerTypeId) {
        this.treePickerTypeId = treePickerTypeId;
    }

    public Integer getComputationTimeout() {
        return computationTimeout;
    }

    public void setComputationTimeout(Integer computationTimeout) {
        this.computationTimeout = computationTimeout;
    }

    public Boolean getIsComputed() {
        return isComputed;
    }

    public void setIsComputed(boolean isComputed) {
        this.isComputed = isComputed;
    }

    public String getPopupSize() {
        return popupSize;
    }

    public void setPopupSize(String popupSize) {
        this.popupSize = popupSize;
    }

    public PopupLinkAttributesBean getPopupLinkAttributes() {
        return popupLinkAttributes;
    }

    public void setPopupLinkAttributes(PopupLinkAttributesBean popupLinkAttributes) {
        this.popupLinkAttributes = popupLinkAttributes;
    }

    public ClassifierAttributesBean getClassifierAttributes() {
        return classifierAttributes;
    }

    public void setClassifierAttributes(ClassifierAttributesBean classifierAttributes) {
        this.classifierAttributes = classifierAttributes;
    }

    public FieldDependenciesBean getDependencyDefinition() {
        return dependencyDefinition;
    }

    public void setDependencyDefinition(FieldDependenciesBean dependencyDefinition) {
        this.dependencyDefinition = dependencyDefinition;
    }

    public List<FieldBean> getAdditionalReportFragments() {
        return additionalReportFragments;
    }

    public void setAdditionalReportFragments(List<FieldBean> additionalReportFragments) {
        this.additionalReportFragments = additionalReportFragments;
    }
}
