/*
 * Field wrapper over an SDK CurrencyProperty that exposes the base amount, exchange rate and local
 * amount as Doubles and the base and local currencies as ICurrency objects. The amount and rate
 * getters read each sub-property's derived value. The currency getters turn the stored integer
 * code into a Currency looked up through the session's admin service. The setters write through to
 * the same property after a read-only check and then mark the field changed. The field holds no
 * value of its own, so reads reflect the property's current state, and the session is used for
 * each currency lookup.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.CurrencyImpl;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyId;
import com.openpages.sdk.repository.CurrencyProperty;
import com.openpages.sdk.repository.Property;

import java.math.BigDecimal;

/**
 * CurrencyField is used to retrieve and set the value of a currency binding
 * definition.
 * 
 */
public class CurrencyFieldImpl extends FieldImpl implements ICurrencyField {
  /**
   * The backing sdk currency property this field wraps.
   */
  private final CurrencyProperty currencyProperty;

  /**
   * The backing session associated with this field. Note this session must
   * remain alive for as long as this field is used.
   */
  private final OpenpagesSession session;

  /**
   * Construct an currency field used to wrap sdk currency properties.
   * 
   * @param session the session used to retrieve currency values.
   * @param fieldBinding the IFieldDefinition.
   * @param currencyProperty the property associated with this currency
   */
  public CurrencyFieldImpl(final OpenpagesSession session,
      final IFieldDefinition fieldBinding,
      final CurrencyProperty currencyProperty) {
    // The property goes to the parent as well as being kept here. getDataType must report
    // CURRENCY_TYPE, so a definition of any other type is rejected before the field is built.
    super(fieldBinding, currencyProperty);

    Check.checkNotNull(session, "session cannot be null."); //$NON-NLS-1$
    Check.checkArgument(getDataType() == DataType.CURRENCY_TYPE,
        "invalid datatype."); //$NON-NLS-1$

    this.session = session;
    this.currencyProperty = currencyProperty;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isNull() {
    // The field counts as null only when all three numeric parts are empty. The currency codes are
    // not consulted, so a field holding only a local currency still reports null.
    return getBaseAmount() == null && getExchangeRate() == null
        && getLocalAmount() == null;
  }

  /** {@inheritDoc} */
  @Override
  public Double getBaseAmount() {
    Double baseAmount = null;

    final Property property = this.currencyProperty.getBaseAmountProperty();

    if (property != null) {
      // The derived value is cast straight to Double, so the property is expected to hold a Double
      // or null here.
      baseAmount = (Double) property.getDerivedValue();
    }

    return baseAmount;
  }

  /** {@inheritDoc} */
  @Override
  public Double getExchangeRate() {
    Double exchangeRate = null;

    final Property property =
        this.currencyProperty.getExchangeRateProperty();

    if (property != null) {
      exchangeRate = (Double) property.getDerivedValue();
    }

    return exchangeRate;
  }

  /** {@inheritDoc} */
  @Override
  public ICurrency getBaseCurrency() {

    final Property property = this.currencyProperty.getBaseCodeProperty();

    if (property == null) {
      return null;
    }

    // The base code is an integer currency id, and a missing property or a null code both return
    // null without any lookup.
    final Integer value = (Integer) property.getValue();

    if (value == null) {
      return null;
    }

    // Any failure from the admin service lookup, or from wrapping its result, is rethrown as
    // OpenPagesException with the cause attached.
    try {
      final Currency sdkCurrency =
          session.getAdminService().getCurrency(
              new CurrencyId(value.intValue()));
      ICurrency currency = new CurrencyImpl(sdkCurrency);

      return currency;
    } catch (final Exception e) {
      throw new OpenPagesException(
          "failed to get currency value.", e); //$NON-NLS-1$
    }
  }

  /** {@inheritDoc} */
  @Override
  public Double getLocalAmount() {
    Double localAmount = null;
    final Property property = this.currencyProperty.getLocalAmountProperty();

    if (property != null) {
      localAmount = (Double) property.getDerivedValue();
    }

    return localAmount;
  }

  /** {@inheritDoc} */
  @Override
  public ICurrency getLocalCurrency() {
    final Property property = this.currencyProperty.getLocalCodeProperty();

    if (property == null) {
      return null;
    }

    final Integer value = (Integer) property.getValue();

    if (value == null) {
      return null;
    }

    try {
      final Currency sdkCurrency =
          session.getAdminService().getCurrency(
              new CurrencyId(value.intValue()));

      ICurrency currency = new CurrencyImpl(sdkCurrency);

      return currency;
    } catch (final Exception e) {
      throw new OpenPagesException(
          "failed to get currency value.", e); //$NON-NLS-1$
    }
  }

  /**
   * Sets the local amount.
   * 
   * @param localAmount Local amount
   */
  @Override
  public void setLocalAmount(final Double localAmount) {
    Check.checkArgument(!isReadOnly(),
        "Cannot modify field.  IField is readOnly."); //$NON-NLS-1$

    if (localAmount != null) {
      // A non-null amount is passed as a BigDecimal built from the exact binary double, so 0.1
      // becomes 0.1000000000000000055511151231257827021181583404541015625. A null amount instead
      // clears the local amount sub-property directly.
      this.currencyProperty.setLocalAmount(new BigDecimal(
          localAmount.doubleValue()));
    } else {
      this.currencyProperty.getLocalAmountProperty().setValue(null);
    }

    setChanged();
  }

  /** {@inheritDoc} */
  @Override
  public void setLocalCurrency(final ICurrency currency) {
    Check.checkArgument(!isReadOnly(),
        "Cannot modify field.  IField is readOnly."); //$NON-NLS-1$

    // The currency can be cleared only while no local amount is set, so to clear both, clear the
    // amount first.
    if (getLocalAmount() != null) {
      Check.checkNotNull(currency,
          "local currency cannot be null if local amount is set."); //$NON-NLS-1$
    }

    if (currency != null) {
      final CurrencyId currencyId =
          Helper.convert(CurrencyId.class, currency.getId());

      // The API id is converted to an SDK CurrencyId, and its id is narrowed with an int cast
      // before it is stored as the local code.
      this.currencyProperty.setLocalCode((int) currencyId.getId());
    } else {
      this.currencyProperty.getLocalCodeProperty().setValue(null);
    }

    setChanged();
  }

  /**
   * Sets the exchange rate.
   * 
   * @param exchangeRate Exchange rate
   */
  @Override
  public void setExchangeRate(final Double exchangeRate) {
    Check.checkArgument(!isReadOnly(),
        "Cannot modify field.  IField is readOnly."); //$NON-NLS-1$
    // Unlike the local amount, the exchange rate cannot be cleared, because null is rejected here.
    Check.checkNotNull(exchangeRate, "exchangeRate cannot be null."); //$NON-NLS-1$

    this.currencyProperty.setExchangeRate(new BigDecimal(
        exchangeRate.doubleValue()));

    setChanged();
  }
}
