package com.ibm.openpages.api.service.local.respview;

import java.util.Locale;

/**
 * Respview label: the metadata label, read and written to JSON the same way, with the locale
 * code the respview code matches on.
 */
public class LabelImpl
	extends com.ibm.openpages.api.service.local.metadata.LabelImpl
{
	private static final long serialVersionUID = 4127795102735618032L;

	/**
	 * No-arg constructor for Jackson
	 */
	public LabelImpl()
	{
		super();
	}

	public LabelImpl(Locale locale, String value)
	{
		super(locale, value);
	}

	/**
	 * The locale code, for example "en_US", as the I18N service names locales; null when the
	 * label has no locale.
	 */
	public String getLocaleString()
	{
		return getLocale() != null ? getLocale().toString() : null;
	}
}
