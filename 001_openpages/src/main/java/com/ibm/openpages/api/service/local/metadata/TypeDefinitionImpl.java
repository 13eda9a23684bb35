/*
 * Wraps an SDK ContentType and serves it through ITypeDefinition, passing most getters straight to
 * the wrapped type. Singular and plural localized labels are looked up through an I18NService by
 * the type's object id, either for the single locale held in localeId or for every locale in
 * I18NCache. When no label is found or the lookup throws, the plain name is used instead. The
 * constructor sets neither the service nor the locale, so callers must call setLocalizationService
 * and setLocaleId before asking for localized labels. Until then the single-label getters return
 * the name and the map getters leave every locale out.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.metadata.TypeDefinitionBase;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.ContentType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of <code>ITypeDefinition</code> which uses locally
 * instantiated services.
 */
public class TypeDefinitionImpl extends TypeDefinitionBase implements ITypeDefinition {

	/**
	 * Never null, because the constructor rejects null, so every delegating getter can dereference
	 * it without a check.
	 */
	private ContentType ct;

	/**
	 * Null until setLocalizationService is called; a lookup on null throws, which the label
	 * getters catch.
	 */
	private I18NService i18nService;

	/**
	 * Locale used only by getLocalizedLabel and getLocalizedPluralLabel; the map getters use each
	 * cached locale instead.
	 */
	private LocaleId localeId;

	public TypeDefinitionImpl(ContentType ct) {
		if(ct == null) {
			throw new OpenPagesException("Content type cannot be null.");
		}
		this.ct = ct;
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getName()
	 */
	public String getName() {
		return ct.getName();
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getLocalizedLabel()
	 */
	public String getLocalizedLabel() {
		String label = null;
		try {
			// The result is cast to I18NContentTypeString, so a string of another type throws
			// ClassCastException, which the catch below turns into the name fallback.
			I18NContentTypeString contentTypeString = (I18NContentTypeString) i18nService.getObjectString(ct.getObjectId(), localeId);
			label = contentTypeString == null ? null : contentTypeString.getSingularLabel();
		} catch (Exception e) {
			label = null;
		}
		// Both a missing label and a failed lookup end here; for a type whose singular label is
		// absent, the result is the value of getName().
		if (label == null) {
			label = getName();
		}
		return label;
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getLocalizedLabels()
	 */
	public Map<Locale, String> getLocalizedLabels() {
		Map<Locale, String> labels = new HashMap<Locale, String>();
		String label;
		List<OpenpagesLocale> locales = I18NCache.getLocales();
		// Each locale is tried on its own. A missing label stores the name, while an exception
		// drops only that locale from the map and the loop goes on.
		for (OpenpagesLocale locale : locales) {
			try {
				I18NContentTypeString contentTypeString = (I18NContentTypeString) i18nService.getObjectString(ct.getObjectId(),
						locale.getLocaleId());
				label = contentTypeString == null ? null : contentTypeString.getSingularLabel();
				if (label == null) {
					label = getName();
				}
				// Keyed by Java locale, so if two OpenpagesLocale entries share one Java locale,
				// the later one overwrites the earlier.
				labels.put(locale.getJavaLocale(), label);
			} catch (Exception e) {}
		}
		return labels;
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getLocalizedPluralLabel()
	 */
	public String getLocalizedPluralLabel() {
		String label = null;
		try {
			// Same lookup and fallback as getLocalizedLabel, but reads the plural label.
			I18NContentTypeString contentTypeString = (I18NContentTypeString) i18nService.getObjectString(ct.getObjectId(), localeId);
			label = contentTypeString == null ? null : contentTypeString.getPluralLabel();
		} catch (Exception e) {
			label = null;
		}
		if (label == null) {
			label = getName();
		}
		return label;
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getLocalizedPluralLabels()
	 */
	public Map<Locale, String> getLocalizedPluralLabels() {
		Map<Locale, String> labels = new HashMap<Locale, String>();
		String label;
		List<OpenpagesLocale> locales = I18NCache.getLocales();
		// Same per-locale handling as getLocalizedLabels, using the plural label.
		for (OpenpagesLocale locale : locales) {
			try {
				I18NContentTypeString contentTypeString = (I18NContentTypeString) i18nService.getObjectString(ct.getObjectId(),
						locale.getLocaleId());
				label = contentTypeString == null ? null : contentTypeString.getPluralLabel();
				if (label == null) {
					label = getName();
				}
				labels.put(locale.getJavaLocale(), label);
			} catch (Exception e) {}
		}
		return labels;
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getDescription()
	 */
	public String getDescription() {
		return ct.getDescription();
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getJspPath()
	 */
	public String getJspPath() {
		return ct.getJspPath();
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getId()
	 */
	public Id getId() {
		// Helper.convert wraps the SDK content type id in the API Id type.
		Id id = Helper.convert(ct.getContentTypeId());
		return id;
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getRootFolderPath()
	 */
	public String getRootFolderPath() {
		return ct.getRootFolderPath();
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getRootFolderId()
	 */
	public Id getRootFolderId() {
		Id id = Helper.convert(ct.getRootFolderId());
		return id;
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getIsTaggingEnabled()
	 */
	public boolean getIsTaggingEnabled() {
		return ct.getIsTaggingEnabled();
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getIsTitleEnabled()
	 */
	public boolean getIsTitleEnabled() {
		return ct.getIsTitleEnabled();
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getIsTitleRequired()
	 */
	public boolean getIsTitleRequired() {
		return ct.getIsTitleRequired();
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#getNameDisplay()
	 */
	public String getNameDisplay() {
		return ct.getNameDisplay().getLabel();
	}

	/**
	 * @see com.ibm.openpages.api.metadata.ITypeDefinition#hasFileTypes()
	 */
	public boolean hasFileTypes() {
		// Returns true only when the type code equals 1; every other code gives false.
		if (ct.getType() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Package-private, so only classes in this package can supply the localization service.
	 */
	void setLocalizationService(I18NService s) {
		this.i18nService = s;
	}

	public void setLocaleId(LocaleId localeId) {
		this.localeId = localeId;
	}

}
