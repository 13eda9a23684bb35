// Stand-in for the platform's currency display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class CurrencyType extends AbstractDisplayType {

    public CurrencyType(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }

    public boolean getExchangeRateReadOnly() {
        return bool("exchangeRateReadOnly", true);
    }

    public boolean getShowConversion() {
        return bool("showConversion", true);
    }
}
