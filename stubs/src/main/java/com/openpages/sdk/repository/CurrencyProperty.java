// Stand-in for the platform's CurrencyProperty: a currency field, its value a bundle of local amount and code, exchange rate, base amount and code.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.PropertyType;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CurrencyProperty extends Property {

    static final String LOCAL_AMOUNT = "LA";
    static final String LOCAL_CODE = "LC";
    static final String EXCHANGE_RATE = "ER";
    static final String BASE_AMOUNT = "BA";
    static final String BASE_CODE = "BC";

    public CurrencyProperty() {
    }

    public CurrencyProperty(PropertyType propertyType) {
        super(newValue(propertyType), propertyType);
    }

    private static Bundle newValue(PropertyType propertyType) {
        String prefix = propertyType == null ? "" : propertyType.getName() + " ";
        ArrayList<Property> parts = new ArrayList<Property>();
        for (String part : new String[] {LOCAL_AMOUNT, LOCAL_CODE, EXCHANGE_RATE, BASE_AMOUNT, BASE_CODE}) {
            Property p = new Property();
            p.setName(prefix + part);
            parts.add(p);
        }
        return new Bundle(parts, null);
    }

    private Property part(String suffix) {
        Object value = getValue();
        if (!(value instanceof Bundle)) {
            return null;
        }
        for (Property p : ((Bundle) value).getProperties()) {
            if (p.getName() != null && p.getName().endsWith(suffix)) {
                return p;
            }
        }
        return null;
    }

    public Property getLocalAmountProperty() {
        return part(LOCAL_AMOUNT);
    }

    public Property getLocalCodeProperty() {
        return part(LOCAL_CODE);
    }

    public Property getExchangeRateProperty() {
        return part(EXCHANGE_RATE);
    }

    public Property getBaseAmountProperty() {
        return part(BASE_AMOUNT);
    }

    public Property getBaseCodeProperty() {
        return part(BASE_CODE);
    }

    public void setLocalCode(int code) {
        getLocalCodeProperty().setValue(Integer.valueOf(code));
    }

    public void setExchangeRate(BigDecimal rate) {
        getExchangeRateProperty().setValue(rate);
        computeBaseAmount();
    }

    public void setLocalAmount(BigDecimal amount) {
        getLocalAmountProperty().setValue(amount);
        computeBaseAmount();
    }

    /** The base amount is the local amount times the exchange rate (a rate of 1 when none is set). */
    private void computeBaseAmount() {
        Object amount = getLocalAmountProperty().getValue();
        if (amount == null) {
            getBaseAmountProperty().setValue(null);
            return;
        }
        Object rate = getExchangeRateProperty().getValue();
        BigDecimal local = new BigDecimal(amount.toString());
        BigDecimal factor = rate == null ? BigDecimal.ONE : new BigDecimal(rate.toString());
        getBaseAmountProperty().setValue(local.multiply(factor));
    }

    @Override
    public boolean isModified() {
        return super.isModified() || (getValue() instanceof Bundle && ((Bundle) getValue()).isModified());
    }

    @Override
    public Object getDerivedValue() {
        Property base = getBaseAmountProperty();
        return base == null ? null : base.getDerivedValue();
    }

    @Override
    Property newInstance() {
        return new CurrencyProperty();
    }
}
