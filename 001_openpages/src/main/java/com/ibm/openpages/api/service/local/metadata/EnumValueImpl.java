/*
 * Wraps an SDK enumeration value, reading id, name, description, index and hidden flag from it and
 * getting localized labels from the supplied label provider. Identity is the id alone: equals
 * compares ids, and hashCode and toString use the id's text.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.metadata.EnumVal;

import java.util.Locale;
import java.util.Map;

/**
 * Implements the {@link IEnumValue} interface
 */
public class EnumValueImpl implements IEnumValue
{
	/**
	 * The SDK record every accessor reads; it is set once in the constructor.
	 */
	protected EnumVal enumVal;
	private IEnumValLabelProvider labelProvider;

	/**
	 * Constructor for Enumeration values.
	 * 
	 * @param enumVal
	 *            The SDK-defined EnumVal value on which this object is based.
	 * @param labelProvider
	 *            A provider from which the localized labels will be retrieved
	 */
	public EnumValueImpl(EnumVal enumVal, IEnumValLabelProvider labelProvider)
	{
		// Both checks run before any field is set, so an object never exists with either one null.
		Check.checkNotNull(enumVal, "enumVal cannot be null.");
		Check.checkNotNull(labelProvider, "labelProvider cannot be null.");

		this.enumVal = enumVal;
		this.labelProvider = labelProvider;
	}

	public Id getId()
	{
		return Helper.convert(enumVal.getEnumValId());
	}

	public Id getParentId()
	{
		// Null when the value has no parent; otherwise the SDK id is converted the same way as in
		// getId.
		return enumVal.getParentEnumValId() == null ? null : Helper.convert(enumVal.getParentEnumValId());
	}

	public String getParentName()
	{
		return enumVal.getParentEnumValName();
	}

	public String getName()
	{
		return enumVal.getName();
	}

	public String getLocalizedLabel()
	{
		// Labels are not stored here; each call asks the provider, so results follow the
		// provider's current data.
		return labelProvider.getLocalizedLabel(enumVal);
	}

	public String getDescription()
	{
		return enumVal.getDescription();
	}

	public Map<Locale, String> getLocalizedLabels()
	{
		return labelProvider.getLocalizedLabels(enumVal);
	}

	public int getIndex()
	{
		return enumVal.getValue();
	}

	public boolean isHidden()
	{
		return enumVal.getIsHidden();
	}

	@Override
	public boolean equals(Object other)
	{
		boolean result = false;

		// Any IEnumValue with an equal id counts as equal, including other implementations.
		if (other instanceof IEnumValue)
		{
			IEnumValue that = (IEnumValue)other;
			result = this.getId().equals(that.getId());
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		// Built on the id's text, so two values whose ids give the same text hash alike.
		return toString().hashCode();
	}

	@Override
	public String toString()
	{
		return getId().toString();
	}
}
