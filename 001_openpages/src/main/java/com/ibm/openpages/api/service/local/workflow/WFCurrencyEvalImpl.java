/*
 * An evaluation unit made of three sub-units: a local currency, a local amount and an exchange
 * rate. The copy constructor clones each sub-unit, freezing cascades to all three, and
 * clearAppProperties reaches every sub-unit that is set. equals and hashCode cover the three
 * sub-units. Setters accept the IWFEvalUnit interface but store AbstractWFEvalUnit, so each one
 * casts its argument.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.openpages.api.workflow.IWFCurrencyEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.Objects;

/**
 * {@link IWFCurrencyEval} implementation.
 */
public class WFCurrencyEvalImpl extends AbstractWFEvalUnit implements IWFCurrencyEval
{
    private static final long serialVersionUID = 6882086691672605726L;

    private AbstractWFEvalUnit localCurrency;
    private AbstractWFEvalUnit localAmount;
    private AbstractWFEvalUnit exchangeRate;

    public WFCurrencyEvalImpl()
    {
    }

    /**
     * Creates a {@link WFCurrencyEvalImpl} from another {@link WFCurrencyEvalImpl}. Clones any sub-fields.
     * 
     * @param from {@link WFCurrencyEvalImpl}
     */
    protected WFCurrencyEvalImpl(WFCurrencyEvalImpl from)
    {
        super(from);
        // cloneWFObject returns null for null, so a part left unset in the source stays unset in
        // the copy.
        this.localCurrency = cloneWFObject(from.localCurrency);
        this.localAmount = cloneWFObject(from.localAmount);
        this.exchangeRate = cloneWFObject(from.exchangeRate);
    }

    /**
     * Creates a copy of this object with all the properties cloned.
     * 
     * @return {@link WFCurrencyEvalImpl}
     */
    @Override
    public WFCurrencyEvalImpl clone()
    {
        return new WFCurrencyEvalImpl(this);
    }

    /**
     * Property-name constants. The two base constants have no matching field in this class.
     */
    public static final String LOCAL_CURRENCY = "localCurrency";

    public static final String LOCAL_AMOUNT = "localAmount";

    public static final String BASE_CURRENCY = "baseCurrency";

    public static final String BASE_AMOUNT = "baseAmount";

    public static final String EXCHANGE_RATE = "exchangeRate";

    @Override
    @JsonIgnore
    public void setObjectInstanceReadOnly()
    {
        super.setObjectInstanceReadOnly();
        // Each sub-unit is frozen along with this object; null sub-units are skipped.
        setObjectInstanceReadOnly(localCurrency);
        setObjectInstanceReadOnly(localAmount);
        setObjectInstanceReadOnly(exchangeRate);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Requires an exact class match, so a subclass instance is never equal.
        if (obj == null || !obj.getClass().equals(this.getClass()))
        {
            return false;
        }
        WFCurrencyEvalImpl o = (WFCurrencyEvalImpl) obj;
        // All three sub-units must match in their own slots; equal units placed in different slots
        // do not count.
        return Objects.equals(this.localCurrency, o.localCurrency)
            && Objects.equals(this.localAmount, o.localAmount)
            && Objects.equals(this.exchangeRate, o.exchangeRate);
    }

    @Override
    public int hashCode()
    {
        // The weights 2, 3 and 5 make the slot matter: a unit hashing to 10 gives 20 as the local
        // currency alone but 30 as the local amount alone.
        return (localCurrency != null ? localCurrency.hashCode() * 2 : 0)
            + (localAmount != null ? localAmount.hashCode() * 3 : 0)
            + (exchangeRate != null ? exchangeRate.hashCode() * 5 : 0);
    }

    @Override
    public void clearAppProperties(boolean clearLabels)
    {
        // Checked first, so a frozen object throws before any sub-unit is cleared.
        checkReadOnlyMode();
        super.clearAppProperties(clearLabels);
        // Each sub-unit is cleared only if it is set.
        if (localCurrency != null)
        {
            localCurrency.clearAppProperties(clearLabels);
        }
        if (localAmount != null)
        {
            localAmount.clearAppProperties(clearLabels);
        }
        if (exchangeRate != null)
        {
            exchangeRate.clearAppProperties(clearLabels);
        }
    }

    @Override
    public WFEvalType getEvalType()
    {
        return WFEvalType.currency;
    }

    @Override
    public IWFEvalUnit getLocalCurrency()
    {
        // Returns the stored sub-unit itself; once this object is frozen, the sub-unit is frozen
        // too.
        return localCurrency;
    }

    @Override
    public void setLocalCurrency(IWFEvalUnit localCurrency)
    {
        checkReadOnlyMode();
        // Null is accepted; an IWFEvalUnit that is not an AbstractWFEvalUnit throws
        // ClassCastException.
        this.localCurrency = (AbstractWFEvalUnit) localCurrency;
    }

    @Override
    public IWFEvalUnit getLocalAmount()
    {
        return localAmount;
    }

    @Override
    public void setLocalAmount(IWFEvalUnit localAmount)
    {
        checkReadOnlyMode();
        this.localAmount = (AbstractWFEvalUnit) localAmount;
    }

    @Override
    public IWFEvalUnit getExchangeRate()
    {
        return exchangeRate;
    }

    @Override
    public void setExchangeRate(IWFEvalUnit exchangeRate)
    {
        checkReadOnlyMode();
        this.exchangeRate = (AbstractWFEvalUnit) exchangeRate;
    }
}
