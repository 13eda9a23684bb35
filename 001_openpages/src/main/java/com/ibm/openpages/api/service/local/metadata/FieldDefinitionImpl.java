/*
 * Adapts an SDK PropertyType into the public IFieldDefinition view of one field, and passes itself
 * as the label provider to each EnumValueImpl it creates. Most getters read straight from the
 * wrapped PropertyType. Labels and guidance come from an I18NService, for the locale given through
 * setLocaleId or for every cached locale. Dependencies and the controller flag are fetched lazily
 * from the SDK MetaDataService set through setMetaDataService, and cached behind boolean flags.
 * The owning type definition is found by scanning the IMetaDataService types when none was passed
 * in.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IDisplayTypeAttributes;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.api.service.metadata.TypeDefinitionBase;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NEnumValString;
import com.openpages.sdk.i18n.I18NObjectString;
import com.openpages.sdk.i18n.I18NPropertyTypeString;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.EnumValId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.dependency.Dependency;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"javadoc","rawtypes"})
public class FieldDefinitionImpl
implements IFieldDefinition, IEnumValLabelProvider {

	// Filled by addFieldDependencies and by package code through addDependent; getDependencies
	// returns this list itself, not a copy.
	private List<IFieldDependency> dependents = new ArrayList<IFieldDependency>();

	// Cached result of setIsFieldAController, meaningful once flagIsControllerRetrieved is true;
	// setController can also overwrite it directly.
	private boolean isController = false;

	// Set only after a successful dependency fetch; if the SDK returns null the flag stays false,
	// so the next getDependencies call queries again.
	private boolean flagDependenciesRetrieved = false;
	private boolean flagIsControllerRetrieved = false;

	// Parsed on the first getDisplayTypeAttributes call that finds usable content, then reused by
	// later calls.
	private DisplayTypeAttributesImpl dtAttributes;

	protected PropertyType propertyType;
	// Prefix combined with the property name by Helper.makeSystemName to form the field's system
	// name.
	private String bundleTypeName;

	private I18NService i18nService;
	// SDK service used for the dependency and controller queries; it is injected after
	// construction, so those queries need setMetaDataService called first.
	private MetaDataService metaDataService;
	// Public metadata service, used only to locate the owning type when typeDefinition was not
	// supplied.
	private final IMetaDataService ms;

	// May be null at construction; getTypeDefinition resolves and caches it on demand.
	protected ITypeDefinition typeDefinition;

	// Locale for the single-label lookups; the per-locale map methods ignore it and iterate over
	// every locale in I18NCache.
	private LocaleId localeId;

	// A null bundle name or property type is rejected up front because the getters dereference
	// them; typeDefinition may be null and is resolved later.
	public FieldDefinitionImpl (String bundleTypeName, PropertyType propertyType, ITypeDefinition typeDefinition, IMetaDataService metaDataService) {

		if(bundleTypeName == null 
				|| propertyType == null) {
			throw new OpenPagesException("Invalid parameter.");
		}

		this.bundleTypeName = bundleTypeName;
		this.propertyType = propertyType;
		this.typeDefinition = typeDefinition;
		this.ms = metaDataService;
	}

	@Override
	public Id getId() {
		
		Id id = Helper.convert(this.propertyType.getObjectId());
		
		return id;
		
	}

	@Override
	public String getName() {
		
		return Helper.makeSystemName(this.bundleTypeName, this.propertyType.getName());
	
	}

	@Override
	public String getLocalizedLabel() {
		String label =  getLocalizedLabel(propertyType.getObjectId(), true);
		// A missing singular label for the current locale, or a failed lookup, falls back to the
		// system name.
		if (label == null) {
			label = getName();
		}
		return label;
	}

	@Override
	public Map<Locale, String> getLocalizedLabels() {

		Map<Locale, String> labels = getLocalizedLabels(propertyType.getObjectId(), true);
		return labels;
	}

	@Override
	public String getLocalizedGuidance() {
		// Guidance is read from the plural label slot of the property type string; missing
		// guidance becomes an empty string rather than null.
		String label = getLocalizedLabel(propertyType.getObjectId(), false);
		if (label == null) {
			label =  "";
		}
		return label;
	}

	@Override
	public Map<Locale, String> getLocalizedGuidances() {

		Map<Locale, String> labels = getLocalizedLabels(propertyType.getObjectId(), false);
		return labels;
	}
	
	@Override
	public DataType getDataType() {
		
		return convertDataType();
		
	}

	@Override
	public boolean isRequired() {
	
		return this.propertyType.getIsRequired();
		
	}

	@Override
	public String getDescription() {
		
		return this.propertyType.getDescription();
		
	}

	@Override
	public Object getMaxValue() {
		
		return this.propertyType.getMaxValue();
		
	}

	@Override
	public Object getMinValue() {
		
		return this.propertyType.getMinValue();
		
	}

	@Override
	public Object getDefaultValue() {
		// Stays null when the property has no stored default, whatever its data type.
		Object defaultValue = null;
		int dataTypeId = this.propertyType.getDataType();
		if(this.propertyType.getDefaultValue() != null) {
			switch (dataTypeId) {

			// date
			case 4:

				// Date defaults stored as java.sql.Timestamp are returned as java.util.Date with
				// the same millisecond time; other date objects pass through unchanged.
				defaultValue = this.propertyType.getDefaultValue();
				if(defaultValue instanceof Timestamp) {
					defaultValue = new Date(((Timestamp)defaultValue).getTime());
				}
				break;

			// enumeration
			case 7:

				// Enumeration defaults are turned from raw stored values into the matching EnumVal
				// objects, and the result is always a list, even for a single-valued field.
				EnumType enumType = this.propertyType.getEnumType();
				List<EnumVal> retValue = new ArrayList<EnumVal>();
				List<EnumVal> vals =  enumType.getValues(); 
				if(this.propertyType.getIsMultiValued()) {					
					// For a multi-valued field the stored default is a list of raw values; each
					// EnumVal whose value appears in it is kept, in the enum type's order. For
					// example, a stored default of [C, A] against values A, B, C yields the
					// EnumVals for A and C.
					List<Object> values = (List<Object>) this.propertyType.getDefaultValue();
					for (EnumVal val : vals) {
						if (values != null && values.contains(val.getValue())) {
							retValue.add(val);
						}
					}
				}else {
					// Single-valued: every EnumVal whose value equals the stored default is kept,
					// so no match gives an empty list.
					for (EnumVal val : vals) {
						if (val.getValue().equals(this.propertyType.getDefaultValue())) {
							retValue.add(val);
						}
					}
				}
				
				defaultValue = retValue;

				break;

			default:

				defaultValue = this.propertyType.getDefaultValue();

				break;
			}

		}

		return defaultValue;
	}


	@Override
	public List<IEnumValue> getEnumValues() {

		return this.getEnums();

	}

	@Override
	public IEnumValue getEnumValue(String systemName) {

		// Exact, case-sensitive match on the enum value name; returns the first match, or null
		// when none matches or the field has no enum type. Each call builds a new EnumValueImpl.
		Check.checkNotNull(systemName);
		IEnumValue foundValue = null;
		EnumType enumType = this.propertyType.getEnumType();
		if (enumType != null) {
			List<EnumVal> enumVals = enumType.getValues();
			for (EnumVal enumVal : enumVals) {
				if(systemName.equals(enumVal.getName())) {
					foundValue = new EnumValueImpl(enumVal, this);
					break;
				}
			}
		}

		return foundValue;
	}

	@Override
	public IEnumValue getEnumValue(String systemName,
			boolean caseSensitive) {

		Check.checkNotNull(systemName);
		IEnumValue foundValue = null;
		EnumType enumType = this.propertyType.getEnumType();
		// When case-insensitive, both sides are lowercased with the default locale before
		// comparing.
		String name = caseSensitive ? systemName : systemName.toLowerCase();
		if (enumType != null) {
			List<EnumVal> enumVals = enumType.getValues();
			for (EnumVal enumVal : enumVals) {				
				String enumValName = caseSensitive ? enumVal.getName() : enumVal.getName().toLowerCase();
				if(name.equals(enumValName)) {
					foundValue = new EnumValueImpl(enumVal, this);
					break;
				}
			}
		}

		return foundValue;
	}

	@Override
	public IEnumValue getEnumValueById(Id enumValueId) {

		Check.checkNotNull(enumValueId);

		IEnumValue foundValue = null;

		EnumType enumType = propertyType.getEnumType();
		if (enumType != null) {
			List<EnumVal> enumVals = enumType.getValues();
			for (EnumVal enumVal : enumVals) {
				// Each SDK enum id is converted with Helper.convert before comparing, so the
				// caller's Id must be in that converted form.
				Id convertedEnumId = Helper.convert(enumVal.getEnumValId());
				if (enumValueId.equals(convertedEnumId)) {
					foundValue = new EnumValueImpl(enumVal, this);
					break;
				}
			}

		}
		return foundValue;
	}

	@Override
	public List<IEnumValue> getDescendantEnumValuesByParentName(String systemName) {
		Check.checkNotNull(systemName);
		// The parent is found by exact, case-sensitive name before its whole subtree is collected.
		IEnumValue parent = getEnumValue(systemName);
		Check.checkNotNull(parent);

		return getDescendantEnumValues(parent);
	}

	@Override
	public List<IEnumValue> getDescendantEnumValuesByParentId(Id enumValueId) {
		Check.checkNotNull(enumValueId);
		IEnumValue parent = getEnumValueById(enumValueId);
		Check.checkNotNull(parent);

		return getDescendantEnumValues(parent);
	}

	// Depth-first: each child of parent is added, immediately followed by its own descendants, so
	// a subtree is listed before the next sibling. For A with children B and C, and D under B, the
	// result is B, D, C. Each recursion level rebuilds the full enum list through getEnums.
	private List<IEnumValue> getDescendantEnumValues(IEnumValue parent) {

		List<IEnumValue> descendants = new ArrayList<IEnumValue>();
		Iterator<IEnumValue> itr = getEnums().iterator();
		while (itr.hasNext()) {
			IEnumValue enumVal = itr.next();
			if (parent.getId().equals(enumVal.getParentId())) {
				descendants.add(enumVal);
				descendants.addAll(getDescendantEnumValues(enumVal));
			}
		}

		return descendants;
	}

	@Override
	public boolean isComputed() {

		return this.propertyType.getIsComputed();

	}
	
	@Override
	public List<IFieldDependency> getDependencies() {

		if (!this.flagDependenciesRetrieved) {
			this.addFieldDependencies();
		}
		return dependents;
	}

	@Override
	public int hashCode() {

		return this.getId().hashCode();
	}

	void setLocalizationService(I18NService i18nService) {

		this.i18nService = i18nService;
	}

	void setMetaDataService(MetaDataService metaDataService) {

		this.metaDataService = metaDataService;
	}


	void setLocaleId(LocaleId localeId) {

		this.localeId = localeId;
	}

	// Appends without checking for duplicates; entries added before the first getDependencies call
	// stay ahead of the fetched ones.
	void addDependent(IFieldDependency fieldDependency) {

		dependents.add(fieldDependency);
	}

	// Maps the SDK integer data type to the public DataType; an unknown code throws, which also
	// makes getDataType and isReadOnly fail for this field.
	private DataType convertDataType() {

		DataType dataType = DataType.STRING_TYPE;
		
		switch (this.propertyType.getDataType()) {
		case 6: dataType = DataType.BOOLEAN_TYPE;
		break;

		case 5: dataType = DataType.CURRENCY_TYPE;
		break;

		case 4: dataType = DataType.DATE_TYPE;
		break;

		case 2: dataType = DataType.FLOAT_TYPE;
		break;

		case 1:

			// Integer code 1 is reported as ID_TYPE only for these three system properties,
			// matched by exact name; every other integer field is INTEGER_TYPE.
			if( this.propertyType.getName().equals("Resource ID")
					|| this.propertyType.getName().equals("Workflow Instance ID")
					|| this.propertyType.getName().equals("Stage Instance ID")) {
				dataType = DataType.ID_TYPE;
			} else {
				dataType = DataType.INTEGER_TYPE;
			}
			break;

		case 3:

			// Code 3 is COMPUTED_FIELD_TYPE when the property is computed, otherwise a plain
			// string.
			dataType = this.propertyType.getIsComputed() ? DataType.COMPUTED_FIELD_TYPE
					: DataType.STRING_TYPE;
			break;

		case 8:

			// Code 8 is an answers enumeration only when the lookup points at the ENUMTYPES
			// table's ENUMTYPEID column; any other lookup makes it a reference.
			if("ENUMTYPES".equals(this.propertyType.getLookupTable()) && "ENUMTYPEID".equals(this.propertyType.getLookupColumn())) {
				dataType = DataType.ENUM_ANSWERS_TYPE;
			}else {
				dataType = DataType.REFERENCE_TYPE;
			}
			break;
		case 7:

			dataType = this.propertyType.getIsMultiValued() ? DataType.MULTI_VALUE_ENUM
					: DataType.ENUM_TYPE;
			break;
		case 10:
			dataType = DataType.REPORT_TYPE;
			break;
		case 11:

			// Code 11 is further split by the property's length qualifier.
			dataType = getLongStringDataTypeFromQualifier(); 
			break;
		case 12:
			dataType = DataType.CLASSIFIER_TYPE;

			break;		
		default:

			throw new OpenPagesException("Invalid data type: " + this.propertyType.getDataType());
		}

		return dataType;

	}

	private DataType getLongStringDataTypeFromQualifier() {
		
		// Qualifiers 1, 2 and 3 map to medium, large and unlimited strings; any other value
		// throws, so this initial value is never returned as is.
		DataType dataType = DataType.MEDIUM_STRING_TYPE;
		
		int lengthQualifier = this.propertyType.getLengthQualifier();
		
		switch (lengthQualifier) {
		case 1: dataType = DataType.MEDIUM_STRING_TYPE;
		break;
		case 2: dataType = DataType.LARGE_STRING_TYPE;
		break;
		case 3: dataType = DataType.UNLIMITED_STRING_TYPE;
		break;
		default: throw new OpenPagesException("Invalid property type length qualifier: " + lengthQualifier);
		}		
		
		return dataType;
	}

	@Override
	public String getLocalizedLabel(EnumVal enumVal) {
	
		EnumValId enumValId = enumVal.getEnumValId();
		String label = getLocalizedLabel(enumValId, true);
		// For enum values a missing label falls back to the value's system name.
		if (label == null) {
			label = enumVal.getName();
		}
		return label;
	}

	@Override
	public Map<Locale, String> getLocalizedLabels(EnumVal enumVal) {

		return getLocalizedLabels(enumVal.getEnumValId(), true);
	}

	// Reads one label for localeId; the kind of string returned decides its meaning: property type
	// strings give the singular label or the plural one used as guidance, enum value strings give
	// their label and ignore isSingular. Any exception, and any other string kind, yields null so
	// callers apply their own fallback.
	private String getLocalizedLabel(ObjectId objectId, boolean isSingular) {

		String label = null;

		try {

			I18NObjectString i18nObjstr = i18nService.getObjectString(objectId, localeId);

			if (i18nObjstr instanceof I18NPropertyTypeString) {

				I18NPropertyTypeString i18nPropTypeStr = (I18NPropertyTypeString) i18nObjstr;

				label =  (i18nPropTypeStr == null) ? null: 

					(isSingular ? i18nPropTypeStr.getSingularLabel() : i18nPropTypeStr.getPluralLabel());

			} else if (i18nObjstr instanceof I18NEnumValString) {

				I18NEnumValString i18NEnumValStr = (I18NEnumValString) i18nObjstr;

				label = (i18NEnumValStr == null) ? null : i18NEnumValStr.getLabel();
			}
		} catch (Exception e) {

			label = null;
		}

		return label;
	}

	// Builds a locale-to-label map across all I18NCache locales. Unlike the single lookup, a
	// missing property-type singular label becomes the system name and a missing plural an empty
	// string, while enum labels and unknown string kinds are stored as null. A locale whose lookup
	// throws is left out, so the map can have fewer entries than there are locales.
	private Map<Locale, String> getLocalizedLabels(ObjectId objectId, boolean isSingular) {

		Map<Locale, String> labels = new HashMap<Locale, String>();
		List<OpenpagesLocale> locales  = I18NCache.getLocales();
		for(OpenpagesLocale locale : locales) {
			try {

				String label = null;

				I18NObjectString i18nObjstr = i18nService.getObjectString(objectId, locale.getLocaleId());

				if (i18nObjstr instanceof I18NPropertyTypeString) {

					I18NPropertyTypeString i18nPropTypeStr = (I18NPropertyTypeString) i18nObjstr;

					label =  (i18nPropTypeStr == null) ? null: 

						(isSingular ? i18nPropTypeStr.getSingularLabel() : i18nPropTypeStr.getPluralLabel());
					
					if(null == label) {
						if(isSingular) {
							label = getName();
						} else {
							label = "";
						}
					}

				} else if (i18nObjstr instanceof I18NEnumValString) {

					I18NEnumValString i18NEnumValStr = (I18NEnumValString) i18nObjstr;

					label = (i18NEnumValStr == null) ? null : i18NEnumValStr.getLabel();
				}
				labels.put(locale.getJavaLocale(), label);
			} catch (Exception e) {
				// a locale whose string cannot be read is skipped
			}
		}

		return labels;
	}

	// Builds new EnumValueImpl wrappers in the enum type's order on each call; the list is empty
	// when the field has no enum type.
	private List<IEnumValue> getEnums() {

		List<IEnumValue> list = new ArrayList<IEnumValue>();
		EnumType enumType = this.propertyType.getEnumType();
		if (enumType != null) {

			List<EnumVal> enumVals = enumType.getValues();
			for (EnumVal enumVal : enumVals) {
				IEnumValue enumValue = new EnumValueImpl
						(enumVal, this);
				list.add(enumValue);
			}
		}
		return list;
	}

	// A field is read-only unless it belongs to a bundle and is not computed, report or classifier
	// typed; fields without a bundle are writable only when named Description, Comment or Title.
	// For example, a computed field in a bundle is read-only and a bundle-less Title field is
	// writable.
	@Override
	public boolean isReadOnly() {

		String systemName = this.getName();
		boolean readOnly = true;
		String bundleName = Helper.getBundleName(systemName);
		if (null == bundleName) {
			String propertyName = Helper.getPropertyName(systemName);
			// Exceptions -- Some property types are not part of a resource bundle.
			if (propertyName.equals("Description") || propertyName.equals("Comment") ||
					propertyName.equals("Title"))
				readOnly =  false;

		}
		else if (!com.ibm.openpages.api.metadata.DataType.COMPUTED_FIELD_TYPE.equals(this.getDataType())
				&& !DataType.REPORT_TYPE.equals(this.getDataType())
				&& !DataType.CLASSIFIER_TYPE.equals(this.getDataType()))
			readOnly =  false;

		return readOnly;
	}
	@Override
	public boolean isController() {

		// Queried on the first call and cached; a value from setController is replaced by a fresh
		// query while the flag is still false.
		if(!flagIsControllerRetrieved) {
			setIsFieldAController();
		}

		return isController;
	}

	void setController(boolean isController) {
		this.isController = isController;
	}

	// The SDK ContentTypeId is built by parsing the owning type's Id string as an integer, so that
	// Id must print as a decimal number, and getTypeDefinition may first have to search for the
	// type. SDK service and session failures are rethrown as OpenPagesException.
	private void addFieldDependencies(){
		ContentTypeId contentTypeId = new ContentTypeId(Integer.valueOf(
				getTypeDefinition().getId().toString()));
		PropertyTypeId propertyTypeId = propertyType.getPropertyTypeId();
		List<Dependency> dependencyList;

		try {
			dependencyList = metaDataService.getDependencies(contentTypeId, propertyTypeId);

			if (dependencyList == null) {
				return;
			}
			Iterator<Dependency> itrD = dependencyList.iterator();
			while (itrD.hasNext()) {

				Dependency dependency = itrD.next();

				FieldDependencyImpl fd = new FieldDependencyImpl (getTypeDefinition(), dependency);
				addDependent(fd);
			}
			// The cache flag is set only after every fetched dependency has been added.
			flagDependenciesRetrieved = true;
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException("Dependency retrieval error", e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException("Dependency retrieval error", e);
		}
	}

	private void setIsFieldAController() {
		// Reset before querying so a value left by setController cannot survive; any non-empty
		// result of getDependenciesByController then marks this field as a controller.
		this.isController = false;
		ContentTypeId contentTypeId = new ContentTypeId(
				Integer.valueOf(getTypeDefinition().getId().toString()));
		PropertyTypeId propertyTypeId = propertyType.getPropertyTypeId();
		List<Dependency> dependencyList;
		try {
			dependencyList = metaDataService.getDependenciesByController(contentTypeId, propertyTypeId);

			if ((dependencyList != null) && (dependencyList.size() > 0)) {
				this.isController = true;
			}
			flagIsControllerRetrieved = true;
		} catch (OpenpagesServiceException e) {
			throw new OpenPagesException("Dependency by Controller retrieval error", e);
		} catch (OpenpagesSessionException e) {
			throw new OpenPagesException("Dependency by Controller retrieval error", e);
		}
	}

	@Override
	public boolean isEncrypted() {

		return this.propertyType.getIsEncrypted();
	}

	@Override
	public IDisplayTypeAttributes getDisplayTypeAttributes() {
		
		// Returns null while the property has no content that StringUtil.isGood accepts; a parse
		// failure is wrapped together with the field's system name.
		if (dtAttributes == null && StringUtil.isGood(this.propertyType.getDtAttrContent())) {
			try {
				dtAttributes = DisplayTypeAttributesImpl.deserializeFromJson(this.propertyType.getDtAttrContent());
			} catch (IOException e) {
				throw new OpenPagesException("Failed to retrieve display type attributes on a field definition:" + getName(), e);
			}
		}
		return dtAttributes;
	}
	
	@Override
	public boolean getIsHierarchical() {
		
		return propertyType.getIsHierarchical();
	}
	
	// With no type supplied, scans every type from IMetaDataService, takes the first whose
	// getField finds this field's system name, and registers this instance on it through
	// TypeDefinitionBase.addField, so that type must be a TypeDefinitionBase. Returns null if no
	// type has the field, and the search runs again on the next call.
	private ITypeDefinition getTypeDefinition() {
		if (typeDefinition == null) {
			IFieldDefinition fieldDefinition = null;
			Iterator<ITypeDefinition>  itr = ms.getTypes().iterator();
			while (itr.hasNext()) {
				ITypeDefinition typeDefinition = itr.next();
				fieldDefinition = typeDefinition.getField(getName());
				if(fieldDefinition != null) {
					this.typeDefinition = typeDefinition;
					((TypeDefinitionBase)this.typeDefinition).addField(this);
					break;
				}
			}
		}
		return typeDefinition;
	}

}
