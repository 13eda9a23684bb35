package com.ibm.openpages.api.service.local.metadata;

import com.openpages.sdk.metadata.EnumVal;

import java.util.Locale;
import java.util.Map;

/**
 * Interface for providing labels for enumeration values.
 */
public interface IEnumValLabelProvider {

    /**
     * Returns the localized label of the enumeration value in
     * the current session locale.
     * 
     * @param enumVal the enumeration value
     * 
     * @return the label.
     */
    String getLocalizedLabel(EnumVal enumVal);

    
    /**
     * Returns the localized labels of the enumeration value
     * in all locales defined in the system.
     * 
     * @param enumVal the enumeration value
     * 
     * @return a map of labels, where the key is Locale and 
     * the value is the label string.
     */
    Map<Locale,String> getLocalizedLabels(EnumVal enumVal);
}
