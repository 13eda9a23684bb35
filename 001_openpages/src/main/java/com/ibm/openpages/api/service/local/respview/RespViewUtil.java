/*
 * Static helpers for responsive views. They convert between the API's view types and states and
 * the persisted ids, strings and attribute names, and find a field by name and bundle inside lists
 * that may nest container fields. They also parse rule conditions from JSON with one shared
 * Jackson mapper and read or write localized labels through the session's I18N service. The
 * applicable-view lookups all delegate to the RespViewCache singleton. When persisting labels,
 * keys are registered with putKeys before their per-locale strings are fetched and updated.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.ILabel;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewRuleCondition;
import com.ibm.openpages.api.respview.RespViewRuleConditionType;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.common.objectid.RespViewTypeId;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class RespViewUtil {
	/**
	 * Shared by every call to the rule-condition po2Api to parse JSON.
	 */
	static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Returns the first match in list order, looking one level into object field containers. When
	 * the match came through a container's child, it recurses into that container and stores the
	 * container in outParent[0]. Example: fields [C (container with child F)] and fieldName "F"
	 * matches C through F; C's name differs, so outParent[0] = C and the recursion returns F. A
	 * null list gives an empty result.
	 */
	public static Optional<IRespViewField> getFieldFromFields(String bundleName, String fieldName, List<IRespViewField> fields, RespViewFieldImpl[] outParent) {
		Optional<IRespViewField> field = Optional.empty();
		if (fields == null)
			return field;

		// A field whose name is null never matches. Bundles are compared null-aware, so a null
		// bundleName matches only fields with a null bundle.
		Function<RespViewFieldImpl, Boolean> isSpecifiedField = (RespViewFieldImpl x) -> {
			return Optional.ofNullable(x.getName()).equals(Optional.of(fieldName))
					&& Optional.ofNullable(x.getBundle()).equals(Optional.ofNullable(bundleName));
		};

		field = fields.stream().filter(fieldItem -> {
			// Special handling to check if fieldName is present in a multi field field
			RespViewFieldImpl fieldImpl = (RespViewFieldImpl) fieldItem;
			// A container with null children falls through to the direct name comparison below.
			if (fieldImpl.getFieldType().isObjectFieldContainer() && fieldImpl.getFields() != null) {
				Optional<IRespViewField> nestedFieldName = fieldImpl.getFields().stream()
						.filter(nestedField -> isSpecifiedField.apply((RespViewFieldImpl) nestedField)).findFirst();

				if (nestedFieldName.isPresent()) {
					return true;
				}
			}

			return isSpecifiedField.apply(fieldImpl);
		}).findFirst();

		if (field.isPresent()) {
			RespViewFieldImpl x = (RespViewFieldImpl) field.get();
			// A container matched by its own name is returned as is; only a match through a child
			// triggers the descent.
			if (x.getFieldType().isObjectFieldContainer() && !x.getName().equals(fieldName)) {
				if (outParent != null)
					outParent[0] = x;
				field = getFieldFromFields(bundleName, fieldName, x.getFields(), outParent);
			}
		}

		return field;
	}


	/**
	 * Maps Task..Report to persisted ids 1..6; a null type gives null. po2Api(RespViewTypeId) is
	 * the inverse.
	 */
	public static RespViewTypeId api2Po(RespViewType apiType) {
		RespViewTypeId id = null;
		if (apiType != null) {
			switch (apiType) {
			case Task:
				id = new RespViewTypeId(1L);
				break;
			case Creation:
				id = new RespViewTypeId(2L);
				break;
			case Grid:
				id = new RespViewTypeId(3L);
				break;
			case Dashboard:
				id = new RespViewTypeId(4L);
				break;
			case Admin:
				id = new RespViewTypeId(5L);
				break;
			case Report:
				id = new RespViewTypeId(6L);
				break;
			}
		}
		return id;
	}


	/**
	 * Draft gives "draft" and Published gives "published"; null or any other state gives null.
	 */
	public static String api2Po(RespViewState apiState) {
		return RespViewState.Draft.equals(apiState) ? "draft"
				: (RespViewState.Published.equals(apiState) ? "published" : null);
	}


	/**
	 * A null JSON string gives null. With a factory, an InitializeVisitor walks the parsed
	 * condition tree and binds it to the type definition found for contentTypeId. Without a
	 * factory, the condition is returned as parsed. Parse failures propagate as Jackson or IO
	 * exceptions.
	 */
	public static IRespViewRuleCondition po2Api(String ruleJson, ContentTypeId contentTypeId, IServiceFactory factory, OpenpagesSession session) throws JsonParseException, JsonMappingException, IOException {
		RespViewRuleConditionImpl cond = null;
		if (ruleJson != null) {
			cond = mapper.readValue(ruleJson, RespViewRuleConditionImpl.class);
			if (factory != null)
				cond.accept(new InitializeVisitor(factory, session, factory.createMetaDataService().getType(Helper.convert(contentTypeId))));
		}

		return cond;
	}


	/**
	 * Falls back to the default locale when the session has no locale id, then compares each
	 * label's locale string with that locale code. The last matching label wins, and no match
	 * gives null. Each label must be a LabelImpl; any failure is wrapped in OpenPagesException.
	 */
	protected static String getLocalizedLabel(List<ILabel> labels, OpenpagesSession session) {
		String localizedLabel = null;

		try {

			OpenpagesLocale opUserLocale = session.getLocaleId() != null
					? session.getI18NService().getLocale(session.getLocaleId())
							: session.getI18NService().getDefaultLocale();
					String userLocale = opUserLocale.getLocaleCode();

					for (ILabel label : labels) {
						if (((LabelImpl) label).getLocaleString().equals(userLocale)) {
							localizedLabel = label.getValue();
						}
					}

					return localizedLabel;
		}
		catch (Exception e) {
			throw new OpenPagesException(e);
			}
	}

	/**
	 * Two passes. The first builds one views-category key for each entry whose label list is
	 * non-empty, using the first label's value as the key's default text; entries with null or
	 * empty lists are skipped. After putKeys, each label with a locale gets a copy of its
	 * application string, carrying the new translation and marked as overridden by the user. All
	 * copies are sent in one updateStrings call.
	 */
	public static void persistRespViewI18NKeysLabels(Map<String, List<ILabel>> i18NKeysLabels, OpenpagesSession session) throws Exception {
		List<I18NStringKey> i18AppKeys = new ArrayList<I18NStringKey>();
		List<I18NApplicationString> i18AppStrList = new ArrayList<I18NApplicationString>();
		for (String i18nKey : i18NKeysLabels.keySet()) {
			if (i18NKeysLabels.get(i18nKey) != null && !i18NKeysLabels.get(i18nKey).isEmpty()) {
				I18NStringKey i18nViewNameKey = new I18NStringKey(i18nKey,
						I18NApplicationStringKeyCache.CATEGORY_VIEWS_ID, "", i18NKeysLabels.get(i18nKey).get(0).getValue(), true);
				i18AppKeys.add(i18nViewNameKey);
			}
		}

		// Must come before the second loop, which fetches the application strings of these keys.
		session.getI18NService().putKeys(i18AppKeys);

		for (I18NStringKey i18nKey : i18AppKeys) {
			for (ILabel label : i18NKeysLabels.get(i18nKey.getName())) {
				if (label.getLocale() != null) {
					// The Java Locale is resolved through its toString form, for example en_US.
					LocaleId localeId = session.getI18NService().getLocale(label.getLocale().toString()).getLocaleId();
					// Cloning leaves the object returned by the service unchanged; only the copies
					// are modified and sent to updateStrings.
					I18NApplicationString appString = (I18NApplicationString) session.getI18NService()
							.getApplicationString(i18nKey.getName(), localeId).clone();
					appString.setTranslatedString(label.getValue());
					appString.setIsOverridenByUser(true);
					i18AppStrList.add(appString);
				}
			}
		}
		session.getI18NService().updateStrings(i18AppStrList);
	}

	/**
	 * Builds one label for each installed locale that has a string for the key, skipping locales
	 * where the lookup gives null. A null key gives an empty list.
	 */
	protected static List<ILabel> getLabels(String i18nKey, OpenpagesSession session) {
		List<ILabel> labels = new ArrayList<ILabel>();

		if (i18nKey != null) {
			try {
				List<OpenpagesLocale> locales = session.getI18NService().getLocales(null);
				for (OpenpagesLocale locale : locales) {
					I18NApplicationString appString = session.getI18NService().getApplicationString(i18nKey,
							locale.getLocaleId());
					if (appString != null)
						labels.add(new LabelImpl(locale.getJavaLocale(), appString.getTranslatedString()));
				}
			}
			catch (Exception e1) {
				throw new OpenPagesException(e1);
			}
		}

		return labels;
	}

	/**
	 * Reads through getNonCachedApplicationString rather than the cached lookup. A null key
	 * returns null, and service failures are wrapped in OpenPagesException.
	 */
	protected static I18NApplicationString getApplicationString(String i18nKey, LocaleId localeId, OpenpagesSession session) {

		if (i18nKey != null) {
			try {
				return session.getI18NService().getNonCachedApplicationString(i18nKey, localeId);
			}
			catch (Exception e1) {
				throw new OpenPagesException(e1);
			}
		}

		return null;
	}

	public static IRespViewRuleCondition createRespViewRuleCondition(IServiceFactory serviceFactory, OpenpagesSession session, RespViewRuleConditionType type, ITypeDefinition typeDefinition, IFieldDefinition fieldDefinition) {
		return new RespViewRuleConditionImpl(type, serviceFactory, session, typeDefinition, fieldDefinition);
	}

	public static Id getApplicableTaskView(Resource sdkResource, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception {
		return RespViewCache.getCache().getApplicableTaskView(sdkResource, serviceFactory, session);
	}

	public static Id getApplicableReportView(Id typeDefinitionId, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception {
		return RespViewCache.getCache().getApplicableReportView(typeDefinitionId, serviceFactory, session);
	}

	public static Id getApplicableGridView(Id typeDefinitionId, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception {
		return RespViewCache.getCache().getApplicableGridView(typeDefinitionId, serviceFactory, session);
	}

	/**
	 * Calls the cache with a null profile name.
	 */
	public static Id getApplicableAdminView(Id typeDefinitionId, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception {
		return RespViewCache.getCache().getApplicableAdminView(typeDefinitionId, null, serviceFactory, session);
	}

	public static Id getApplicableAdminView(Id typeDefinitionId, String profileName, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception {
		return RespViewCache.getCache().getApplicableAdminView(typeDefinitionId, profileName, serviceFactory, session);
	}

	public static Id getApplicableCreationView(Id typeDefinitionId, Id parentTypeDefinitionId, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception {
		return RespViewCache.getCache().getApplicableCreationView(typeDefinitionId, parentTypeDefinitionId, serviceFactory, session);
	}

	public static Id getApplicableCreationView(Id typeDefinitionId, Id parentTypeDefinitionId, String profileName, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception {
		return RespViewCache.getCache().getApplicableCreationView(typeDefinitionId, parentTypeDefinitionId, profileName, serviceFactory, session);
	}

	/**
	 * Ids 2 to 6 map to Creation through Report; 1 and any other id map to Task.
	 */
	public static RespViewType po2Api(RespViewTypeId id) {

		RespViewType ret = RespViewType.Task;

		if (id.getId() == 2L) {
			ret = RespViewType.Creation;
		} else if (id.getId() == 3L) {
			ret = RespViewType.Grid;
		} else if (id.getId() == 4L) {
			ret = RespViewType.Dashboard;
		} else if (id.getId() == 5L) {
			ret = RespViewType.Admin;
		} else if (id.getId() == 6L) {
			ret = RespViewType.Report;
		}

		return ret;
	}
	
	/**
	 * Translates an API attribute name into the persisted attribute used for queries, and returns
	 * null for unknown names. Example: "hasDraft" maps to "draftVersionId", but maps to "hasDraft"
	 * when sorting is true.
	 */
	public static String api2PoAttr(String api, boolean sorting) {
		String attributeName	= null;
		switch (api) {
		case "id":
			attributeName = "respViewId";
			break;
		case "name":
			attributeName = "name";
			break;
		case "default":
			attributeName = "isNotDefault";
			break;
		case "enabled":
			attributeName = "isDisabled";
			break;
		case "suppliedByVendor":
			attributeName = "isSuppliedByVendor";
			break;
		case "type":
			attributeName = "respViewTypeId";
			break;
		case "description":
			attributeName = "description";
			break;
		case "hasPublished":			
			attributeName = "publishedVersionId";
			break;
		case "hasDraft":
			attributeName = "draftVersionId";
			if (sorting) {
				attributeName = "hasDraft";
			}
			break;
		case "profileId":
			attributeName = "objectProfileId";
			break;
		case "profileName":
			attributeName = "objectProfileName";
			break;
		case "objectTypeId":
			attributeName = "assetTypeId";
			break;
		case "objectTypeName":
			attributeName = "assetTypeName";
			break;
		case "objectTypeLabel":
			attributeName = "assetTypeLabel";
			break;
		}
		return attributeName;
	}
	
	/**
	 * This method receive a list of labels and will return the en_US one
	 * @param lLabels - list of Labels
	 * @return - en_US Label object if it exists.
	 */
	public static ILabel  retrieveEN_USLabelFromListOfLabels (List<ILabel> lLabels) {
		if (lLabels == null) {
			return null;
		}
		// Uses Locale.equals, so only a label whose locale is exactly en_US matches, and the first
		// such label is returned.
		Locale locEN_US = new Locale("en", "US");
		for (ILabel l : lLabels) {
			if (locEN_US.equals(l.getLocale()))
				return l;
		}
		return null;
	}
}
