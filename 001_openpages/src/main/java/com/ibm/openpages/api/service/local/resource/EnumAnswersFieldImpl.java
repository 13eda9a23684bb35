/*
 * A field holding an ordered list of answer options, kept either as an unresolved enum type id or
 * as a resolved list. A constructor given a materialized EnumType converts it to the list at once;
 * otherwise the raw value is kept. Every read or edit first calls materialize, which fetches the
 * enum type from the repository service on first need. Edits mark the field changed. The field is
 * also the label provider for its own answer values, looking up localized labels through the
 * session's i18n service and falling back to the value's name.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IEnumAnswer;
import com.ibm.openpages.api.resource.IEnumAnswersField;
import com.ibm.openpages.api.service.local.metadata.IEnumValLabelProvider;
import com.openpages.aurora.common.objectid.EnumTypeId;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NEnumValString;
import com.openpages.sdk.i18n.I18NObjectString;
import com.openpages.sdk.i18n.I18NPropertyTypeString;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.EnumValId;
import com.openpages.sdk.repository.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnumAnswersFieldImpl extends FieldImpl implements IEnumAnswersField, IEnumValLabelProvider {

	/**
	 * Once true, enumValues is authoritative and value is null or no longer used.
	 */
	private boolean isMaterialized;
	private final OpenpagesSession session;
	/**
	 * Before materialization this must be an ObjectId whose id names the enum type, because isNull
	 * and materialize cast it that way.
	 */
	private Object value;
	private List<IEnumAnswer> enumValues;

	public EnumAnswersFieldImpl(OpenpagesSession session, IFieldDefinition fieldDefinition,
	                            Object value, boolean isMaterialized) {

		super(fieldDefinition);
		Check.checkArgument(checkType(getDataType()), "invalid datatype.");

		this.isMaterialized = isMaterialized;
		this.session = session;
		this.value = value;
		// If the field is flagged materialized but the value is not an EnumType, enumValues stays
		// null and isNull reports true.
		if (isMaterialized && value instanceof EnumType) {
			populateEnumValues((EnumType) value);

			this.value = null;
		}
	}

	public EnumAnswersFieldImpl(OpenpagesSession session, IFieldDefinition fieldDefinition,
	                            Object value, boolean isMaterialized, Property property) {

		super(fieldDefinition, property);
		Check.checkArgument(checkType(getDataType()), "invalid datatype.");

		this.isMaterialized = isMaterialized;
		this.session = session;
		this.value = value;
		if (isMaterialized && value instanceof EnumType) {
			populateEnumValues((EnumType) value);

			this.value = null;
		}
	}

	@Override
	public boolean isNull() {
		if (isMaterialized) {
			return enumValues == null;
		} else {
			// An ObjectId with id 0 counts as no value.
			return value == null || ((ObjectId) value).getId() == 0;
		}
	}

	@Override
	public List<IEnumAnswer> getEnumAnswers() {
		materialize();

		List<IEnumAnswer> ret = null;

		if (enumValues != null) {
			// A read-only view over the live list, so later edits through this field show through
			// it. Returns null, not an empty list, when there is no list.
			ret = Collections.unmodifiableList(enumValues);
		}

		return ret;
	}

	@Override
	public void appendEnumAnswer(String name, int value, boolean isHidden, String description, Integer score, List<String> requires) {
		materialize();
		// Appends at the end. With no list the index is 0, and insertEnumAnswer creates the empty
		// list first.
		insertEnumAnswer(enumValues != null ? enumValues.size() : 0, name, value, isHidden, description, score, requires);
	}


	@Override
	public void insertEnumAnswer(int index, String name, int value, boolean isHidden, String description, Integer score, List<String> requires) {
		materialize();

		// clearEnumAnswers creates the list and also sets the materialized and changed flags.
		if (this.enumValues == null) {
			clearEnumAnswers();
		}

		EnumVal sdkVal = new EnumVal(name, value);
		sdkVal.setIsHidden(isHidden);
		sdkVal.setDescription(description);
		sdkVal.setScore(score);
		// A null requires means neither flag is set, and strings other than these two are ignored.
		sdkVal.setIsCommentRequired(requires != null ? requires.contains("comment") : false);
		sdkVal.setIsAttachmentRequired(requires != null ? requires.contains("attachment") : false);

		IEnumAnswer val = new EnumAnswerValueImpl(sdkVal, this);
		// The index must be between 0 and the list size, or List.add throws
		// IndexOutOfBoundsException.
		enumValues.add(index, val);
		setChanged();
	}

	@Override
	public IEnumAnswer removeEnumAnswerById(Id id) {
		materialize();

		if (this.enumValues != null) {
			for (IEnumAnswer val : enumValues) {
				// Removes only the first match and returns it. Returning right after the removal
				// ends the loop, so the iterator is not advanced over the changed list. Returns
				// null when nothing matches.
				if (val.getId().equals(id)) {
					enumValues.remove(val);
					setChanged();

					return val;
				}
			}
		}

		return null;
	}

	@Override
	public IEnumAnswer removeEnumAnswerByName(String name) {
		materialize();

		if (this.enumValues != null) {
			for (IEnumAnswer val : enumValues) {
				// Same as removal by id, but with an exact, case-sensitive name match.
				if (val.getName().equals(name)) {
					enumValues.remove(val);
					setChanged();

					return val;
				}
			}
		}

		return null;
	}

	@Override
	public void clearEnumAnswers() {
		// Skips materialize: any stored list or unresolved id is replaced by an empty list, and
		// the field is marked changed.
		enumValues = new ArrayList<>();
		value = null;
		isMaterialized = true;
		setChanged();
	}

	private boolean checkType(DataType dataType) {
		return dataType == DataType.ENUM_ANSWERS_TYPE;
	}

	private void materialize() {
		// A null value leaves the field unmaterialized, with enumValues null.
		if (!isMaterialized && value != null) {
			EnumTypeId enumTypeId = new EnumTypeId(((ObjectId) value).getId());
			try {
				EnumType sdkValue = session.getRepositoryService().getEnumMetadataValue(enumTypeId);

				populateEnumValues(sdkValue);
			} catch (Exception e) {
				// Any failure, including a bad cast while populating, is wrapped. isMaterialized
				// stays false, so the next call fetches again.
				throw new OpenPagesException("Failed to get enum type value.", e);
			}

			isMaterialized = true;
		}
	}

	private void populateEnumValues(EnumType sdkValue) {
		// A null EnumType leaves enumValues unchanged; on a first load it stays null, so
		// getEnumAnswers returns null.
		if (sdkValue != null) {
			enumValues = new ArrayList<>();
			for (Object val : sdkValue.getValues()) {
				// Each entry of getValues is cast to EnumVal.
				EnumVal sdkVal = (EnumVal) val;
				this.enumValues.add(new EnumAnswerValueImpl(sdkVal, this));
			}
		}
	}

	@Override
	public String getLocalizedLabel(EnumVal enumVal) {
		EnumValId enumValId = enumVal.getEnumValId();
		// Falls back to the value's own name when the lookup finds no label or fails.
		String label = getLocalizedLabel(enumValId);

		if (label == null) {
			label = enumVal.getName();
		}

		return label;
	}

	@Override
	public Map<Locale, String> getLocalizedLabels(EnumVal enumVal) {
		Map<Locale, String> labels = new HashMap<>();
		// Makes one entry per configured locale. A locale whose lookup throws gets no entry, while
		// a string of neither known kind maps to null.
		List<OpenpagesLocale> locales = I18NCache.getLocales();
		EnumValId enumValId = enumVal.getEnumValId();
		for (OpenpagesLocale locale : locales) {
			try {
				String label = null;
				I18NService i18nService = session.getI18NService();

				I18NObjectString objectString = i18nService.getObjectString(enumValId, locale.getLocaleId());

				// Property type strings supply their singular label, and enum value strings supply
				// their label.
				if ((Object) objectString instanceof I18NPropertyTypeString) {
					I18NPropertyTypeString propertyTypeString = (I18NPropertyTypeString) (Object) objectString;
					label = (propertyTypeString == null) ? null : propertyTypeString.getSingularLabel();
				} else if ((Object) objectString instanceof I18NEnumValString) {
					I18NEnumValString enumTypeString = (I18NEnumValString) (Object) objectString;
					label = (enumTypeString == null) ? null : enumTypeString.getLabel();
				}
				labels.put(locale.getJavaLocale(), label);
			} catch (Exception e) {
			}
		}
		return labels;
	}

	/**
	 * Uses the session's own locale. Any exception yields null, which the caller replaces with the
	 * name.
	 */
	private String getLocalizedLabel(ObjectId objectId) {
		String label = null;
		try {
			I18NService i18NService = session.getI18NService();

			LocaleId localeId = session.getLocaleId();

			I18NObjectString objectString = i18NService.getObjectString(objectId, localeId);

			if ((Object) objectString instanceof I18NPropertyTypeString) {
				I18NPropertyTypeString propertyTypeString = (I18NPropertyTypeString) (Object) objectString;
				label = (propertyTypeString == null) ? null : propertyTypeString.getSingularLabel();
			} else if ((Object) objectString instanceof I18NEnumValString) {
				I18NEnumValString enumTypeString = (I18NEnumValString) (Object) objectString;
				label = (enumTypeString == null) ? null : enumTypeString.getLabel();
			}
		} catch (Exception e) {
			label = null;
		}

		return label;
	}
}
