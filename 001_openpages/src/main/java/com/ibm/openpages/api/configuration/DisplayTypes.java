package com.ibm.openpages.api.configuration;

/**
 * <p>
 * Names of display types and the keys of their parameters.
 * </p>
 *
 */
public interface DisplayTypes {
    
    /**
     * Keep the shared keys above their aliases: Java rejects a forward reference to a field by
     * simple name in another field's initializer.
     */
    public static final String SPAN_COLUMNS_KEY = "spanColumns";
    
    /**
     * Common Display Type Keys
     */
    public static final String COLUMNS_KEY = "columns";
    public static final String ROWS_KEY = "rows";
    
    /**
     * Single-Line Text Display Type Values
     */
    public static final String TEXT_BOX = "Text";
    /**
     * The aliases are compile-time constants and get inlined, so a caller compiled against an
     * older value keeps it until recompiled. Changing a shared key changes every alias that points
     * to it.
     */
    public static final String TEXT_BOX_COLUMNS_KEY = COLUMNS_KEY;
    /**
     * This literal is separate from URL_MAX_LENGTH_KEY, so editing one "maxLength" leaves the
     * other as it is.
     */
    public static final String TEXT_BOX_MAX_LENGTH_KEY = "maxLength";
    
    /**
     * Multi-Line Text Display Type Values
     */
    public static final String TEXT_AREA = "Text Area";
    public static final String TEXT_AREA_COLUMNS_KEY = COLUMNS_KEY;
    public static final String TEXT_AREA_ROWS_KEY = ROWS_KEY;
    
    /**
     * Rich-Text Display Type Values
     */
    public static final String RICH_TEXT = "Rich Text";
    public static final String RICH_TEXT_COLUMNS_KEY = COLUMNS_KEY;
    public static final String RICH_TEXT_COLUMN_UNIT_KEY = "columnUnit";
    public static final String RICH_TEXT_ROWS_KEY = ROWS_KEY;
    public static final String RICH_TEXT_ROW_UNIT_KEY = "rowUnit";
    
    /**
     * User Group Selector Display Type Values
     */
    public static final String USER_GROUP_SELECTOR = "User/Group Selector";

    /**
     * User Dropdown Display Type Values
     */
    public static final String USER_DROP_DOWN = "User Dropdown";

    /**
     * User Selector Display Type Values
     */
    public static final String USER_SELECTOR = "User Selector";

    /**
     * Group Selector Display Type Values
     */
    public static final String GROUP_SELECTOR = "Group Selector";
    
    /**
     * User/Group Selector Display Type Keys
     */
    public static final String SELECTOR_SPAN_COLUMNS_KEY = SPAN_COLUMNS_KEY;
    public static final String SELECTOR_MIN_ACCESS_KEY = "minimumAccess";
    public static final String SELECTOR_INCLUDE_DISABLED_KEY = "includeDisabled";
    public static final String SELECTOR_INCLUDE_SUBGROUPS_KEY = "includeSubGroups";
    public static final String SELECTOR_STARTING_GROUP_KEY = "startingGroup";

        
    /**
     * Boolean, Date and Numeric Display Type Values
     */
    public static final String BOOLEAN = "Boolean";
    public static final String DATE = "Date";
    public static final String INTEGER = "Integer";
    public static final String DECIMAL = "Decimal";
    
    /**
     * Currency Display Type Values
     */
    public static final String CURRENCY = "Currency";
    public static final String CURRENCY_SHOW_CONVERSION_KEY = "showConversion";
    public static final String CURRENCY_EXCHANGERATE_READONLY_KEY = "exchangeRateReadOnly";

    /**
     * Non-Numeric (String) Display Type Values
     */
    public static final String DEPRECATED_ENUMERATION = "Enumerated String";
    /**
     * ENUMERATION holds "List" and DEPRECATED_ENUMERATION holds "Enumerated String". The names of
     * the constants differ from the strings they hold.
     */
    public static final String ENUMERATION = "List";
    public static final String RADIO_CHECKBOX = "Radio Button/Checkbox";
    public static final String REFERENCE = "Reference";
    public static final String URL = "URL";
    public static final String URL_COLUMNS_KEY = COLUMNS_KEY;
    public static final String URL_MAX_LENGTH_KEY = "maxLength";
    public static final String SIBLING_OBJECT_SELECT_DROPDOWN = "Dropdown Sibling Object Selector";
    public static final String VALUE_SELECT_DROPDOWN = "Dropdown Value Selector";

    /**
     * Non-Value Type Values
     */
    public static final String IN_LINE = "Automatic";
    public static final String IN_LINE_HEIGHT_KEY = "height";
    public static final String LINK = "On Demand";
    public static final String LINK_RT = "On Demand Rich Text";
}
