package com.ibm.openpages.api.service.local.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.respview.ILabel;

import java.io.Serializable;
import java.util.Locale;

/**
 * Implementation of the respview {@link ILabel} interface, and so of the metadata label: one
 * localized text and its locale. Workflow definitions keep these labels in respview label lists.
 * Jackson reads and writes the two fields, the locale in its "en_US" form.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class LabelImpl implements ILabel, Serializable {

	private static final long serialVersionUID = -3208419712093488124L;

	private Locale locale;
	private String value;

	/**
	 * No-arg constructor for Jackson
	 */
	public LabelImpl() {
	}

	/**
	 * A null locale marks the default text of a key.
	 */
	public LabelImpl(Locale locale, String value) {
		this.locale = locale;
		this.value = value;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public String getValue() {
		return value;
	}
}
