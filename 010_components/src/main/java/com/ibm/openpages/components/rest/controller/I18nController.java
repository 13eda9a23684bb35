/*
 * Serves translated strings over REST and changes the signed-in user's locale. Both lookup
 * endpoints resolve a locale first, then pass the requested keys to getI18nStringMap, which
 * returns a map from key to translated text. A key can name a numbered error string, a System
 * Fields label, or an application text. setLocale updates the user record and the session locale
 * inside one transaction. After the commit it refreshes the user held in the request context and
 * the locale used by Struts.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.openpages.components.common.bean.I18NRequestBean;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.user.UserClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.TransactionUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OPTransaction;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NErrorString;
import com.openpages.sdk.i18n.I18NLocaleCache;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("i18n")
public class I18nController extends BaseRestController {

	/**
	 * Keys that start with this prefix are looked up in the "System Fields" bundle. The rest of
	 * the key is the field name, matched without regard to case.
	 */
	public static final String SYSTEM_FIELD_LABEL_PREFIX = "system.field.label.";

	/**
	 * The .* pattern lets the path variable take the whole rest of the path, dots included, so
	 * dotted keys arrive intact.
	 */
	@RequestMapping(value = "key/{keyStr:.*}", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Map<String, String> getI18nStringByGetWithUrlPath(
			HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "locale", required = false) String localeCode,
			@PathVariable String keyStr) throws OpenpagesServiceException,
			OpenpagesSessionException, LocaleNotFoundException {
		// Commas separate the keys, and spaces around each comma are dropped, so "a.b , c.d"
		// becomes ["a.b", "c.d"]. Spaces at the very start or end of the whole string are kept.
		List<String> keys = Arrays.asList(keyStr.split("\\s*,\\s*"));
		OpenpagesLocale locale = getLocale(request, localeCode);
		Map<String, String> i18nMap = getI18nStringMap(request, keys, locale);
		return i18nMap;
	}

	@RequestMapping(value = "keys", method = RequestMethod.POST, consumes="application/json", produces = "application/json")
	@ResponseBody
	public Map<String, String> getI18nStringByPostWithRequestBody(
			HttpServletRequest request, HttpServletResponse response,
			@RequestBody I18NRequestBean i18nRequest) throws OpenpagesServiceException,
			OpenpagesSessionException, LocaleNotFoundException {
		// The locale code may be absent, in which case getLocale keeps the current user's locale.
		OpenpagesLocale locale = getLocale(request, i18nRequest.getLocaleCode());
		Map<String, String> i18nMap = getI18nStringMap(request, i18nRequest.getKeys(), locale);
		return i18nMap;
	}

	@RequestMapping(value = "locale/{argLocaleId}", method = RequestMethod.PUT, produces = "application/json")
	@ResponseBody
	public void setLocale(HttpServletRequest request,
			HttpServletResponse response, @PathVariable long argLocaleId)
			throws Exception {
		// The change is made on a clone of the context's user. The context's user is replaced only
		// after the commit, with a fresh copy read from the security service.
		User user = (User) HttpContext.getUserContext(request).getUser()
				.clone();
		LocaleId localeId = new LocaleId(argLocaleId);
		user.setLocaleId(localeId); // Set new locale id
		OpenpagesSession opSession = HttpContext.getOpenpagesSession(request);
		OPTransaction opTransaction = TransactionUtil
				.getTransaction(request);
		// The user record and the session locale change together: a failure inside the try rolls
		// back the transaction and rethrows the original exception.
		try {
			// update locale id in the user info
			opTransaction.begin();
			UserClient.updateUser(user, request);
			opSession.changeLocaleId(localeId);
			opTransaction.commit();
			SecurityService security = HttpContext
					.getSecurityService(request);
			User userChanged = security.getUser(user.getActorId());
			HttpContext.getUserContext(request).setUser(userChanged);
			HttpContext.setMenuItemBean(null, request);

			OpenpagesLocale locale = I18NClient
					.getLocale(localeId, request);

			// An id that doesn't resolve to a locale falls back to the default locale, so the
			// session attribute below is still set.
			if (locale == null) {
				locale = I18NClient.getDefaultLocale();
			}
			HttpSession session = request.getSession();
			// This is the session key Struts uses for the user's locale, so Struts-rendered pages
			// follow the new setting.
			session.setAttribute("org.apache.struts.action.LOCALE", locale.getJavaLocale());

		} catch (Exception exception) {
			opTransaction.rollback();
			throw exception;
		}		
	}

	/**
	 * The user's locale is replaced only when the code contains an underscore and is found in
	 * I18NLocaleCache. For example, "fr_FR" found gives that locale, while "fr" or an unknown
	 * "xx_YY" keeps the current user's locale.
	 */
	private OpenpagesLocale getLocale(HttpServletRequest request,
			String localeCode) throws OpenpagesSessionException,
			OpenpagesServiceException, LocaleNotFoundException {
		OpenpagesLocale locale = I18NClient.getCurrentUserLocale(request);
		if (!StringUtil.isEmpty(localeCode)) {
			if (localeCode.contains("_")) {
				OpenpagesLocale udl = I18NLocaleCache.getLocale(localeCode);
				if (udl != null) {
					locale = udl;
				}
			}
		}
		return locale;
	}

	/**
	 * Keys are handled one by one, and each kept key is put under its own name. Duplicate keys
	 * collapse to one entry, and HashMap does not keep the request order.
	 */
	private Map<String, String> getI18nStringMap(HttpServletRequest request,
			List<String> keys, OpenpagesLocale locale) throws OpenpagesServiceException,
			OpenpagesSessionException, LocaleNotFoundException {
		HashMap<String, String> i18nMap = new HashMap<String, String>();
		I18NErrorString errorMessage;
		for (String key : keys) {
			String localizedString = "";
			// A key with a colon is treated as an error reference only if its first part is
			// "error". "error:42" looks up error string 42 in the given locale. A key like
			// "foo:bar", a non-numeric id, or an id with no string all map to "".
			String[] keyParts = key.split(":");
			if (keyParts.length > 1) {
				if (keyParts[0].equalsIgnoreCase("error")) {
					try {
						errorMessage = I18NCache.getErrorString(Integer.parseInt(keyParts[1]), locale.getLocaleId());
					    if (errorMessage != null) {
					    	localizedString = errorMessage.getTranslatedString();
					    }
					} catch (NumberFormatException e) {}
				}
			}
			else if (key.startsWith(SYSTEM_FIELD_LABEL_PREFIX)) {
				// "system.field.label.Name" yields the field name "Name". If no property matches
				// or the bundle is missing, the value stays "".
				String fieldName = key.substring(SYSTEM_FIELD_LABEL_PREFIX.length());
				MetaDataService metaDataService = HttpContext
						.getMetadataService(request);
				try {
					BundleType bundleType = metaDataService
							.getBundleType("System Fields");
					for (PropertyType prop : bundleType.getPropertyTypes()) {
						if (prop.getName().equalsIgnoreCase(fieldName)) {
							localizedString = I18NClient
									.getPropertyTypeSingularLabel(prop,
											request);
							key = SYSTEM_FIELD_LABEL_PREFIX + fieldName;
							break;
						}
					}
				} catch (BundleTypeNotFoundException e) {}
			} else {
				// When no text is found, a key made only of letters, digits and dots maps to
				// itself: "Save" gives "Save". A key like "Save As" gets no entry in the map at
				// all.
				localizedString = I18NClient.getApplicationText(key, locale);
				if (StringUtil.isEmpty(localizedString)) {
					// if not I18N key, continue else treat as english text
					if (!key.matches("[a-zA-Z0-9.]+")) {
						continue;
					}
					localizedString = key;
				}
			}
			i18nMap.put(key, localizedString);
		}
		return i18nMap;
	}
}
