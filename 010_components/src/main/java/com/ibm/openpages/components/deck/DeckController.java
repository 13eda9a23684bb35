/*
 * Spring MVC controller under the "deck" path that serves card lists, single-card detail, card
 * widget data and card updates as JSON, and starts a report. Each handler hands the work to
 * DeckFetchService or DeckReportService, sets HTTP 500 for a platform runtime failure or 400 for
 * any other failure, then rethrows. When a fetched result has no session info, the controller adds
 * the current user's names and date patterns. Services arrive through setter injection, and an
 * update ends by running the single-card read to return the card's new state.
 */
package com.ibm.openpages.components.deck;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.components.apps.AppRestController;
import com.openpages.apps.common.IServiceHelper;
import com.openpages.apps.common.SimpleException;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesRuntimeException;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "deck")
public class DeckController extends AppRestController
{
	private DeckFetchService fetchService;
	
	private DeckReportService reportService;
	
	private IServiceHelper serviceHelper;
	
	private DeckConfigService deckConfigService;
	
	/**
	 * Map key under which fetchDeckCard stores the default session info.
	 */
	public static final String SESSION_INFO = "sessionInfo";
	
	@Autowired
	public void setDeckFetchService(DeckFetchService service)
	{
		fetchService = service;
	}
	

	@Autowired
	public void setDeckReportService(DeckReportService service) {
		this.reportService = service;
	}
	
	@Autowired
	public void setDeckConfigService(DeckConfigService deckConfigService) {
		this.deckConfigService = deckConfigService;
		// Also assigns the inherited configService field, so the base class works with the same
		// deck configuration service instance.
		configService = deckConfigService;
	}
	
	
	@Autowired
	public void setServiceHelper(IServiceHelper helper)
	{
		serviceHelper = helper;
	}

	
	@Deprecated
	@RequestMapping(method = RequestMethod.GET, produces={"application/json"})
	@ResponseBody
	public DeckMetaData fetchDeck(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		DeckMetaData data = null;
		return data;
	}

	
	/**
	 * Delegates to the base class; the override exists to bind it to this controller's
	 * "deck/reloadConfig" path.
	 */
	@RequestMapping(value = "reloadConfig", method = RequestMethod.GET)
	@Override
	public String reloadConfig(Model model,HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		 return super.reloadConfig(model, request, response);
	}

	@RequestMapping(value="card", method = RequestMethod.GET, produces={"application/json"})
	@ResponseBody
	public DeckCardData fetchDeckCards(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		DeckCardData data = null;
		// The narrower OpenpagesRuntimeException catch must come first so platform runtime
		// failures get 500 rather than falling into the general 400 branch.
		try
		{
			data = fetchService.fetchCardData(request, response);
		}
		catch(OpenpagesRuntimeException e)
		{
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());	
			throw e;
		}
		catch (Exception e)
		{
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}
		// A null result is replaced by an empty DeckCardData so the client always receives an
		// object with session info attached.
		if (data == null)
		{
			data = new DeckCardData();
		}
		
		// Session info from the fetch service is kept; defaults are built only when it supplied
		// none.
		if (data.getSessionInfo() == null)
			data.setSessionInfo(getDefaultSessionInfo(request, response));
		
		return data;
	}

	
	/**
	 * Builds the session info map: wraps the request's OpenpagesSession in a Context to reach the
	 * security service, copies the current user's user, first and last names, and adds four date
	 * patterns.
	 */
	private Map<String, Object> getDefaultSessionInfo(HttpServletRequest request, HttpServletResponse response)
	{
		Context context = new Context();
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		context.put("com.ibm.openpages.sdk.service.session", session);
		
		IServiceFactory serviceFactory = ServiceFactory.getServiceFactory(context);
		ISecurityService security = serviceFactory.createSecurityService();
		
		IUser user = security.getCurrentUser();
		
		Map<String, Object> appInfo = new HashMap<String, Object>();
		appInfo.put("userName", user.getName());
		appInfo.put("firstName", user.getFirstName());
		appInfo.put("lastName", user.getLastName());
		
		// Fallback patterns, returned as they stand when the locale lookup below throws.
		String yearFormat = "yyyy";
		String monthDayFormat = "dd MMM";
		String datePattern = "dd MMM yyyy";
		String dateTimePattern = "dd MMM yyyy hh:mm:ss";
		
		
		// All four pattern assignments share one try, so an exception partway leaves the earlier
		// ones updated and the later ones at their fallbacks; the three caught exceptions are
		// ignored.
		try {
			// Get Locale
			OpenpagesLocale openpagesLocale;
			openpagesLocale = I18NClient.getCurrentUserLocale(request);
			
			yearFormat = getMediumDateFormatForYear(openpagesLocale.getJavaLocale());
			monthDayFormat = getMediumDateFormatWithoutYear(openpagesLocale.getJavaLocale());
			// User's date and date-time format
			datePattern = I18NClient.getFormatString(2, -1, request);
			dateTimePattern = I18NClient.getFormatString(1, 0, request);
		} catch (OpenpagesSessionException e) {
		} catch (OpenpagesServiceException e) {
		} catch (LocaleNotFoundException e) {
		}

		appInfo.put("monthDayPattern", monthDayFormat);
		appInfo.put("yearPattern", yearFormat);
		appInfo.put("datePattern", datePattern);
		appInfo.put("dateTimePattern", dateTimePattern);

		return appInfo;
	}
	

	/**
	 * checkAccessible defaults to true; passing false skips the access check and is forwarded to
	 * the detail fetch.
	 */
	@RequestMapping(value="card/{id}", method = RequestMethod.GET, produces={"application/json"})
	@ResponseBody
	public Map<String, Object> fetchDeckCard(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value="checkAccessible", required=false, defaultValue="true") boolean checkAccessible,
			@PathVariable long id) throws Exception
	{
		Map<String, Object> results = null;
		
		// An inaccessible object is rejected before any detail fetch, with a localized message
		// from the deck configuration and status 400.
		if (checkAccessible && ! fetchService.isObjectAccessibleOnCard(request, response, id))
		{
			IConfigurationService configService = serviceHelper.getServiceFactory(request, deckConfigService.getDeckConfig(request)).createConfigurationService();
			String statusChanged = serviceHelper.getLocalizedApplicationText(configService, "deck.exception.fetch.data.statusChanged");
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw new SimpleException(statusChanged);
		}
		
		try
		{
			results = fetchService.fetchCardDetailData(request, response, id, checkAccessible);
		}
		catch(OpenpagesRuntimeException e)
		{
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			throw e;
		}
		catch (Exception e)
		{
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}
		if (results == null)
		{
			results = new HashMap<String, Object>();
		}
		
		// As with the card list, default session info fills in only when the fetch service put
		// none under SESSION_INFO.
		if (results.get(SESSION_INFO) == null)
			results.put(SESSION_INFO, getDefaultSessionInfo(request, response));
		
		return results;
	}
	
	@RequestMapping(value="cardWidget/{id}", method = RequestMethod.GET, headers="Accept=application/json")
	@ResponseBody
	public Map<String, Object> fetchDeckCardWidget(HttpServletRequest request, HttpServletResponse response,
			@PathVariable long id, @RequestParam Map<String, String> queryParams) throws Exception
	{
		Map<String, Object> results = null;
		
		// Every query parameter is passed on as one map; this handler sets no error status of its
		// own.
		results = fetchService.fetchCardDetailWidgetData(request, response, queryParams);
		
		return results;
	}

	@RequestMapping(value="card/{id}", method = RequestMethod.PUT, headers="Accept=application/json")
	@ResponseBody
	public Map<String, Object> updateDeckCard(HttpServletRequest request, HttpServletResponse response,
		@PathVariable long id, @RequestBody Map<String, Object> data) throws Exception
	{
		try
		{
			fetchService.updateCardData(request, response, id,  data);
		}
		catch(OpenpagesRuntimeException e)
		{
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());	
			throw e;
		}
		catch (Exception e)
		{
			response.setStatus(HttpStatus.BAD_REQUEST.value());
			throw e;
		}
	
		// Re-reads the card with checkAccessible false, so the response carries the card's data
		// after the update without repeating the access check.
		return fetchDeckCard(request, response, false, id);
	}
	
	
	@RequestMapping(value = "report", method = RequestMethod.GET, produces = { "application/json" })
	@ResponseBody
	public DeckCardData fetchReport(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// The report service is given the request and response; the handler itself returns null
		// data.
		DeckCardData data = null;
		try {
			reportService.invokeCognosReport(request, response);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			throw ex;
		}
		return data;
	}

	
	/**
	 * Returns the month-and-day part of the locale's medium date pattern, or "MMM dd" when the
	 * locale is null or no part matches.
	 */
	private static String getMediumDateFormatWithoutYear(Locale locale) {
		String retVal;

		if (locale != null) {
			retVal = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern();

			// Month and day part of the locale's medium date pattern, in either order
			String groupPattern = "(.*?)(M.*d|d.*M)(.*?)";
			Pattern r = Pattern.compile(groupPattern);
			Matcher m = r.matcher(retVal);

			// Group 2 spans from the first M to the last d, or from the first d to the last M; for
			// a pattern such as "MMM d, yyyy" it yields "MMM d", and for "dd MMM yyyy" it yields
			// "dd MMM".
			if (m.find()) {
				retVal = m.group(2);
			} else {
				retVal = "MMM dd";
			}
		} else {
			retVal = "MMM dd";
		}

		return retVal;
	}

	/**
	 * Both branches give "yyyy", so the result does not depend on the locale.
	 */
	private static String getMediumDateFormatForYear(Locale locale) {
		String retVal;

		if (locale != null) {
            retVal = "yyyy";
		} else {
			retVal = "yyyy";
		}
		return retVal;
	}
	
}
