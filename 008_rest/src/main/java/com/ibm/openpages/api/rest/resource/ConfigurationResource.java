package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IApplicationText;
import com.ibm.openpages.api.configuration.IConfigProperties;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.IExchangeRate;
import com.ibm.openpages.api.configuration.IProfileFieldDefinition;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.marshalling.ApplicationTextType;
import com.ibm.openpages.api.marshalling.CurrencyType;
import com.ibm.openpages.api.marshalling.ExchangeRateType;
import com.ibm.openpages.api.marshalling.LocalizedLabelType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.ProfileFieldDefinitionType;
import com.ibm.openpages.api.marshalling.ProfileType;
import com.ibm.openpages.api.marshalling.ReportingPeriodType;
import com.ibm.openpages.api.marshalling.SettingType;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rest.resource.utils.FieldHelper;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.rest.resource.utils.ProfileUtil;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.configuration.ConfigurationServiceImpl;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.OpenpagesLocale;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.wink.common.annotations.Workspace;
import org.apache.wink.server.utils.LinkBuilders;

/**
 * A REST resource for the controlling the current configuration of OpenPages. <br>
 * <br>
 * This resource is composed of the following methods:
 * <ul>
 * <li> adminMode - {@link #getSystemAdminMode(HttpServletRequest, HttpServletResponse, LinkBuilders)} - used to check whether the system is in admin mode,
 * and {@link #setSystemAdminMode(HttpServletRequest, HttpServletResponse, LinkBuilders, Boolean)} - used to change it
 * <li> currencies/{code}/exchangeRates - {@link #getExchangeRatesForCurrency(HttpServletRequest, HttpServletResponse, LinkBuilders, String, String, Boolean)} - provides information about
 * the exchange rates of a currency in the system.
 * <li> text/{textKey} - {@link #getLocalizedApplicationText(HttpServletRequest, HttpServletResponse, LinkBuilders, String)} - retrieves specific application text by key value
 * <li> text - {@link #getLocalizedApplicationTexts(HttpServletRequest, HttpServletResponse, LinkBuilders, boolean, String)} - retrieves all application text
 * <li> settings/{settingPath} - {@link #getSetting(HttpServletRequest, HttpServletResponse, LinkBuilders, String)} - retrieves a specific configuration setting
 * <li> reportingPeriods - {@link #getReportingPeriods(HttpServletRequest, HttpServletResponse, LinkBuilders)} - retrieves all existing reporting periods
 * <li> reportingPeriods/current - {@link #getCurrentReportingPeriod(HttpServletRequest, HttpServletResponse, LinkBuilders)} - retrieves the system's current reporting period
 * <li> reportingPeriods/{reportingPeriod} - {@link #getReportingPeriod(HttpServletRequest, HttpServletResponse, LinkBuilders, String)} - retrieves a specific reporting Period
 * <li> currencies - {@link #getCurrencies(HttpServletRequest, HttpServletResponse, LinkBuilders, Boolean)} - retrieves information about all, or only the enabled, currencies in OpenPages
 * <li> currencies/base - {@link #getBaseCurrency(HttpServletRequest, HttpServletResponse, LinkBuilders)} - retrieves information about the base currency
 * <li> currencies/{code} - {@link #getCurrency(HttpServletRequest, HttpServletResponse, LinkBuilders, String)} - retrieves information about a particular currency
 * </ul>
 */
@Workspace(workspaceTitle = "OpenPages", collectionTitle = "configuration")
@Path("/configuration")
public class ConfigurationResource extends BaseResource {

	/**
	 * Determines whether the system is in System Administrator mode.
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * 
	 * @return A {@link Boolean} indicating whether the system is in System Administrator mode or not.
	 * @throws Exception If an error occurs while determining System Administrator mode
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("adminMode")
	public Boolean getSystemAdminMode( @Context HttpServletRequest request,
    								   @Context HttpServletResponse response,
    								   @Context LinkBuilders linkBuilders ) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);

		IConfigurationService configurationService = factory.createConfigurationService();
		boolean isSAMEnabled = configurationService.isAdminMode();
		
		// Returns a boxed Boolean, so JSON gets a literal true or false.
		return new Boolean(isSAMEnabled);
	}
	
	/**
	 * Enables or disabled System Administrator mode for the system.
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param enable The mode to set (enable or disabling administration mode)
	 * 
	 * @return A {@link Response} indicating the result of the operation
	 * @throws Exception If an error occurs while modifying the administration mode for the system
	 */
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@Path("adminMode")
	public Response setSystemAdminMode( @Context HttpServletRequest request,
										@Context HttpServletResponse response,
					                    @Context LinkBuilders linkBuilders,
					                    @QueryParam("enable") Boolean enable) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		
		IConfigurationService configurationService = factory.createConfigurationService();
		
		// A missing enable parameter changes nothing and fails with IllegalArgumentException. Only
		// an explicit true or false reaches setAdminMode.
		if( enable != null ) {
			configurationService.setAdminMode(enable.booleanValue());
		} else {
			throw new IllegalArgumentException("Query parameter 'enable={true|false}' is required.");
		}
		
		return Response.ok().build();
	}
	
  	/**
	 * Retrieves information about the currencies in the system.
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param onlyEnabled An optional QueryParam indicating whether to retrieve only enabled currencies (where true) or all (false)
	 * 
	 * @return A {@link List} of {@link CurrencyType}s in the system
	 * @throws Exception If an error occurs while retrieving currencies
	 * @see CurrencyType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("currencies")
	public List<CurrencyType> getCurrencies( @Context HttpServletRequest request,
											 @Context HttpServletResponse response,
											 @Context LinkBuilders linkBuilders,
											 @QueryParam("onlyEnabled") Boolean onlyEnabled ) throws Exception {
    	IServiceFactory factory = getServiceFactory(request,response);

		IConfigurationService configurationService = factory.createConfigurationService();

		// A missing onlyEnabled parameter means all currencies; only an explicit true narrows the
		// result.
		boolean getOnlyEnabled = false; //Return all by default
		if( onlyEnabled != null ) {
			getOnlyEnabled = onlyEnabled;
		}
		List<ICurrency> currencies = configurationService.getCurrencies(getOnlyEnabled);
		
		List<CurrencyType> currencyBeans = new ArrayList<CurrencyType>();
		// One helper converts every currency so all entries use the same bean mapping.
		FieldHelper fieldHelper = new FieldHelper();
		for( ICurrency iCurrency : currencies ) {
			CurrencyType currencyBean = fieldHelper.getCurrencyType(iCurrency);
			currencyBeans.add(currencyBean);
		}
		
		return currencyBeans;
	}
	
	/**
	 * Retrieves the base currency for the system.
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * 
	 * @return A {@link CurrencyType} indicating the base currency for the system
	 * @throws Exception If an error occurs while retrieving the base currency
	 * @see CurrencyType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("currencies/base")
	public Object getBaseCurrency( @Context HttpServletRequest request,
								   @Context HttpServletResponse response,
								   @Context LinkBuilders linkBuilders ) throws Exception {
    	IServiceFactory factory = getServiceFactory(request,response);

		IConfigurationService configurationService = factory.createConfigurationService();
		FieldHelper fieldHelper = new FieldHelper();
		// The base currency is looked up directly by the service; no currency code is parsed here.
		ICurrency currency = configurationService.getBaseCurrency();	
		return fieldHelper.getCurrencyType(currency);
	}
	
	/**
	 * Retrieves information about a particular currency in the system.
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param currencyCode The code of the currency to retrieve. This must be the <b>CODE</b> (i.e. USD) as listed
	 * 				in {@link ISOCurrencyCode}
	 * 
	 * @return A {@link CurrencyType} representing the requested currency
	 * @throws Exception If an error occurs while retrieving the requested currency
	 * @see CurrencyType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("currencies/{code}")
	public Object getCurrency( @Context HttpServletRequest request,
							   @Context HttpServletResponse response,
							   @Context LinkBuilders linkBuilders,
							   @PathParam("code") String currencyCode) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
	
		IConfigurationService configurationService = factory.createConfigurationService();
		FieldHelper fieldHelper = new FieldHelper();
		ISOCurrencyCode isoCode = getISOCurrencyCode(currencyCode);
		ICurrency currency = configurationService.getCurrency(isoCode);	
		return fieldHelper.getCurrencyType(currency);
	}

	/**
	 * Sets the system status for a particular currency.
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param currencyCode The code (i.e. USD) of the currency to enable/disable. It's expected to be one from
	 * 				the {ISOCurrencyCode} list of available currencies
	 * @param enable A Boolean indicating whether to enable (where true) or disable (false) the specified currency
	 * 
	 * @return A {@link Response} indicating the result of the operation
	 * @throws Exception If an error occurs while modifying the system status for the specified currency
	 */
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@Path("currencies/{code}")
	public Response setCurrencyStatus( @Context HttpServletRequest request,
									   @Context HttpServletResponse response,
									   @Context LinkBuilders linkBuilders,
									   @PathParam("code") String currencyCode,
									   @QueryParam("enable") Boolean enable ) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
			
		//First, retrieve the currency
		IConfigurationService configurationService = factory.createConfigurationService();
		// The currency is resolved before the enable parameter is checked. An unknown code
		// therefore reports not found even when enable is also missing.
		ISOCurrencyCode isoCode = getISOCurrencyCode(currencyCode);
		ICurrency currency = configurationService.getCurrency(isoCode);	
		
		// If make sure the request is to enable/disable as expected
		if( enable != null ) {
			if( enable.booleanValue() ) {
				configurationService.enableCurrency(currency);
			} else {
				configurationService.disableCurrency(currency);
			}
		} else {
			throw new IllegalArgumentException("Query parameter 'enable={true|false}' is required.");
		}
		
		return Response.ok().build();
	}

	/**
	 * Retrieves the exchange rates for a particular currency
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param currencyCode The code of the currency to retrieve. This must be the <b>CODE</b> (i.e. USD) as listed
	 * 				in {@link ISOCurrencyCode}
	 * @param asOfDate An optional string-representation of the date (in the format of "yyyyMMddTHHmmssZ) to retrieve the currency's
	 * 					exchange rate at
	 * @param history A Boolean indicating that the call is to retrieve all historical exchange rates
	 * 						of the currency
	 * 
	 * @return A {@link List} of {@link ExchangeRateType}s representing the 'x to base' currency rates
	 * @throws ParseException If the specified date cannot be parsed
	 * @see ExchangeRateType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("currencies/{code}/exchangeRates")
	public List<ExchangeRateType> getExchangeRatesForCurrency( @Context HttpServletRequest request,
														   	   @Context HttpServletResponse response,
														   	   @Context LinkBuilders linkBuilders,
														   	   @PathParam("code") String currencyCode,
														   	   @QueryParam("date") String asOfDate,
														   	   @QueryParam("history") Boolean history ) throws ParseException {
		IServiceFactory factory = getServiceFactory( request, response );
		
		IConfigurationService configurationService = factory.createConfigurationService();
		FieldHelper fieldHelper = new FieldHelper();			
		ObjectFactory objectFactory = new ObjectFactory();
		ISOCurrencyCode isoCode = getISOCurrencyCode(currencyCode);
		ICurrency currency = configurationService.getCurrency(isoCode);	
		
		List<ExchangeRateType> exchangeRateBeans = new ArrayList<ExchangeRateType>();
		
		// The query options have a fixed precedence. A non-empty date wins even when history=true
		// is also sent, and history is considered only without a date. An empty "date=" counts as
		// absent and falls through to history or the current rate.
		if( ((asOfDate != null) && (!asOfDate.isEmpty())) ) {
			//User is looking for historical value at a specific date, per the REST API
			DateFormat dateFormat = new SimpleDateFormat( ContentsJsonResource.ISO8601_DATE_FORMAT );
			// The pattern expects a literal 'T' between date and time and a numeric offset such as
			// "+0100" or "-0500" for Z. A bare "Z" suffix does not match Z and fails with
			// ParseException. DateFormat.parse(String) need not consume the whole string, so text
			// after a valid prefix is ignored. The format is lenient by default, so out-of-range
			// fields roll over rather than fail.
			Date date = dateFormat.parse(asOfDate);
			
		    double fxRate = configurationService.getExchangeRate(currency, date);
		    
		    ExchangeRateType exchangeRateBean = objectFactory.createExchangeRateType();
		    // The code is taken from the resolved currency's enum name rather than the path
		    // string, so the response always carries the canonical code.
		    exchangeRateBean.setCurrencyCode(currency.getCurrencyCode().name());
		    exchangeRateBean.setRate(fxRate);
		    exchangeRateBeans.add(exchangeRateBean);
		} else if( (history != null) && (history == true) ) {
			//User is looking for all the historical exchange rates for the currency
			List<IExchangeRate> historicalRates = configurationService.getExchangeRateHistory(currency);
			// An empty history yields an empty list, not an error.
			for( IExchangeRate iExchangeRate : historicalRates ) {
				ExchangeRateType exchangeRateBean = objectFactory.createExchangeRateType();
				// Only history entries carry an id and start/end dates; the dated and current
				// branches return just the code and rate.
				exchangeRateBean.setId(iExchangeRate.getId().toString());
			    exchangeRateBean.setCurrencyCode(currency.getCurrencyCode().name());
			    exchangeRateBean.setRate(iExchangeRate.getRate());
			    XMLGregorianCalendar startDate = fieldHelper.getDate(iExchangeRate.getStartDate());
			    exchangeRateBean.setStartDate(startDate);
			    XMLGregorianCalendar endDate = fieldHelper.getDate(iExchangeRate.getEndDate());
			    exchangeRateBean.setEndDate(endDate);
			    exchangeRateBeans.add(exchangeRateBean);
			}			
		} else {
			//User wants the current-value of the exchange rate only
		    double fxRate = configurationService.getCurrentExchangeRate(currency);
		    
		    ExchangeRateType exchangeRateBean = objectFactory.createExchangeRateType();
		    exchangeRateBean.setCurrencyCode(currency.getCurrencyCode().name());
		    exchangeRateBean.setRate(fxRate);
		    exchangeRateBeans.add(exchangeRateBean);
		}
		
		return exchangeRateBeans;
	}
	
	/**
	 * Support method used to retrieve an {@link ISOCurrencyCode} type for the String-code provided.
	 * 
	 * @param currencyCode The String value of the currency to retrieve. This is expected to be the code (i.e. USD) as listed
	 * 				in {@link ISOCurrencyCode}
	 * @return An {@link ISOCurrencyCode} type representing the code provided
	 * @throws ObjectNotFoundException If the currency code is invalid
	 */
	private ISOCurrencyCode getISOCurrencyCode(String currencyCode) throws ObjectNotFoundException {
		ISOCurrencyCode isoCode = null;
		try {
			// Enum.valueOf matches the constant name exactly and case-sensitively, so "usd" or "
			// USD" is reported as not found. The IllegalArgumentException is rethrown as
			// ObjectNotFoundException with the original as cause. A null code makes valueOf throw
			// NullPointerException, which this catch does not translate.
			isoCode = ISOCurrencyCode.valueOf(currencyCode);
		} catch( IllegalArgumentException e ) {
			throw new ObjectNotFoundException("Specified currency not found.",e);
		}
		return isoCode;
	}

	/**
	 * Sets the exchange rates provided in the system. Note that these represent ACTIVE exchange rates to set on
	 * the system, which is different from <b>retrieving</b> an exchange rate.
	 * 
	 * @param exchangeRateTypes A {@link List} of {@link ExchangeRateType}s representing the exchange rates to set
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * 
	 * @return A {@link Response} indicating the result of the operation
	 * @throws Exception If an error occurs while setting the specified exchange rates
	 * @see ExchangeRateType
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("currencies/exchangeRates")
	public Response setExchangeRates(List<ExchangeRateType> exchangeRateTypes, @Context HttpServletRequest request,
									 @Context HttpServletResponse response,
									 @Context LinkBuilders linkBuilders ) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);	

		IConfigurationService configService = factory.createConfigurationService();
		
		List<IExchangeRate> exchangeRates = new ArrayList<IExchangeRate>();
		
		for( ExchangeRateType exchangeRateType : exchangeRateTypes ) {
            // Each rate takes its own currency code from the body, because this bulk endpoint has
            // no path code to match against. All rates are built before any is stored, so if
            // building one throws, setExchangeRates is never reached and none of the list is
            // applied.
            exchangeRates.add( createExchangeRate( exchangeRateType, exchangeRateType.getCurrencyCode(), configService ) );
		}
		
		// The whole list goes to the service in one call. An empty request list still makes this
		// call, with an empty list.
		configService.setExchangeRates( exchangeRates );
		
		return Response.status( Response.Status.OK ).build();
	}	

	/**
	 * Sets the exchange rate provided in the system. If the {@link ExchangeRateType}'s
	 * {@link ExchangeRateType#getCurrencyCode()} is given, it must match the currency code of the request.
	 * 
	 * @param exchangeRateType An {@link ExchangeRateType} representing the exchange rate to set. An example of what this might look
	 * like is: 
	 * <br>{@code <exchangeRate>
		<rate>0.785</rate>
		<currencyCode>GBP</currencyCode>
		</exchangeRate>}<br>
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param currencyCode The code of the currency whose exchange rate is being set. This must be the <b>CODE</b> (i.e. USD) as listed
	 * 				in {@link ISOCurrencyCode}
	 *
	 * @return A {@link Response} indicating the result of the operation
	 * @throws Exception If an error occurs while setting the specified exchange rate
	 * @see ExchangeRateType
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("currencies/{code}/exchangeRates")
	public Response setExchangeRate(ExchangeRateType exchangeRateType, @Context HttpServletRequest request,
									@Context HttpServletResponse response,
									@Context LinkBuilders linkBuilders,
									@PathParam("code") String currencyCode ) throws Exception {
		// The body's currency code is checked only when it is non-blank, so an omitted or
		// whitespace-only code is accepted and the path code is used. The comparison itself is
		// exact and untrimmed: "GBP" in the path with "GBP " or "gbp" in the body is rejected.
		if (exchangeRateType.getCurrencyCode() != null && exchangeRateType.getCurrencyCode().trim().length() > 0 && !currencyCode.equals(exchangeRateType.getCurrencyCode())) {
			throw new IllegalArgumentException("exchangeRateType.getCurrencyCode is wrong.");
		}
		
		IServiceFactory factory = getServiceFactory(request,response);	

		IConfigurationService configService = factory.createConfigurationService();
		
		// The path code, not the body's code, is what reaches the created rate, so after the check
		// above both agree or the body had none.
		IExchangeRate exchangeRate = createExchangeRate( exchangeRateType, currencyCode, configService );
		configService.setExchangeRate(exchangeRate);
		
		return Response.status( Response.Status.OK ).build();
	}	

	/**
	 * Support method used to build an {@link IExchangeRate} from the provided set of data
	 * 
	 * @param exchangeRateType The {@link ExchangeRateType} containing the exchange rate information to set
	 * @param currencyCode The code of the currency whose exchange rate information is being set. This is expected to be the <b>CODE</b> (i.e. USD) as listed
	 * 				in {@link ISOCurrencyCode}
	 * @param configService The {@link IConfigurationService}
	 * @return A {@link IExchangeRate} object representing the specified exchange rate information
	 */
    private IExchangeRate createExchangeRate( ExchangeRateType exchangeRateType, String currencyCode, IConfigurationService configService ) {
    	XMLGregorianCalendar startDate = exchangeRateType.getStartDate();

        // A missing start date is passed on as null rather than defaulted here. A present one is
        // turned into a Date through a GregorianCalendar that carries the XML value's offset, so
        // the instant is kept, not the wall-clock fields.
        IExchangeRate exchangeRate = configService.getConfigurationFactory().createExchangeRate( configService, 
        																						currencyCode, 
        																						exchangeRateType.getRate(), 
        																						startDate == null ? null : startDate.toGregorianCalendar().getTime() );
		return exchangeRate;
	}

	/**
	 * Retrieves the translated-value of a particular application text, based on a specific key identifier. This
	 * API is used to retrieve the localized-value of Application Texts. Be mindful, however, that each user has
	 * their locale set as part of their user settings, and the ultimate value of the Application Text returned
	 * to them will be in their specific locale. In other words, if the user set their locale to French, they will
	 * receive the French version of the Application Text specified.
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param textKey The key value of the Application Text to retrieve (i.e. AmountLabel)
	 * 
	 * @return A String value representing the localized-translated application text. This translation
	 * 			is based on the current user's locale setting.
	 * @throws Exception If an error occurs while retrieving the application text, or if the specified text
	 * 					is not found.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("text/{textKey}")
	public String getLocalizedApplicationText( @Context HttpServletRequest request,
											   @Context HttpServletResponse response,
											   @Context LinkBuilders linkBuilders,
											   @PathParam("textKey") String textKey) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);

		IConfigurationService configurationService = factory.createConfigurationService();
		String text = "";
		try {
			// Any OpenPagesException from the lookup is reported as not found. The original
			// exception is not attached as the cause, so its detail is lost. Other exception types
			// propagate unchanged.
			text = configurationService.getLocalizedApplicationText(textKey);
		} catch(OpenPagesException e) {
			throw new ObjectNotFoundException("Could not retrieve Application Text for specified key.");
		}

		return text;
	}
	
	/**
	 * Retrieve all, or a set of, Application Texts. This method will return all Application Texts specified
	 * by the {@code categoryFilters}, or all Application Texts if no category has been provided. Additionally,
	 * if the call requests {@code localizedLabels}, the final result will include a map of localized labels
	 * to those returned with those Application Texts.
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param includeLocalizedLabels An optional request to return all localized labels for any application texts
	 * 			returned from this method call
	 * @param categoryFilters An optional category value. If specified, the result will only return application texts
	 * 			that are part of that category. If not provided, this defaults to all application texts.
	 * 
	 * @return A {@link List} of {@link ApplicationTextType}s representing all the Application Texts requested.
	 * @throws Exception If an error occurs while retrieving the application texts
	 * @see ApplicationTextType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("text")
	public List<ApplicationTextType> getLocalizedApplicationTexts( @Context HttpServletRequest request,
											   @Context HttpServletResponse response,
											   @Context LinkBuilders linkBuilders,
											   @DefaultValue("false") @QueryParam("includeLocalizedLabels") boolean includeLocalizedLabels,
											   @DefaultValue("") @QueryParam("categoryFilters") String categoryFilters) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();


        // Keyed by text name, so the per-locale pass below can find each text, and
        // insertion-ordered so the response keeps the service's ordering. If the service returns
        // the same name twice, the later entry replaces the value but keeps the first position.
        Map<String, ApplicationTextType> texts = new LinkedHashMap<String, ApplicationTextType>();
        Set<String> categories = new HashSet<String>();
        // Categories are split on commas only, then trimmed. Blank entries are dropped and
        // duplicates collapse in the set. For example " Risk, ,Control,Risk" gives {Risk,
        // Control}. The default empty parameter yields an empty set, which the method's contract
        // treats as every category.
        StringTokenizer st = new StringTokenizer(categoryFilters, ",");
        while( st.hasMoreTokens() ) {
        	String category = st.nextToken().trim();
        	
        	if( !category.isEmpty() ) {
        		categories.add(category);
        	}
        }

		// This first call fixes which texts appear in the result. It runs without an explicit
		// locale, so the value used for localizedLabel is whatever the service returns for the
		// current user.
		List<IApplicationText> applicationTexts = configurationService.getLocalizedApplicationTexts(categories);

		for( IApplicationText applicationText : applicationTexts ) {
        	ApplicationTextType text = new ApplicationTextType();
        	text.setName(applicationText.getName());
        	text.setCategory(applicationText.getCategory());
        	text.setLocalizedLabel(applicationText.getValue());
        	texts.put(applicationText.getName(), text);
        }
        
        // The locale pass is skipped unless requested, because it makes one service call per
        // configured locale.
        if(includeLocalizedLabels) {
            //retrieve localized labels for all available locales
            List<OpenpagesLocale> locales = I18NCache.getLocales();
            for (OpenpagesLocale locale : locales) {
            	applicationTexts = configurationService.getLocalizedApplicationTexts(categories, locale.getJavaLocale());
                for (IApplicationText applicationText : applicationTexts) {
                	// Names returned for a locale but absent from the first call are ignored, so
                	// the locale pass never adds texts, only labels on existing ones.
                	ApplicationTextType text = texts.get(applicationText.getName());
                	if( text != null ) {
                		ApplicationTextType.LocalizedLabels labels = text.getLocalizedLabels();
                		// The labels container is created lazily. A text no locale returned keeps
                		// null localizedLabels rather than an empty container.
                		if( labels == null ) {
                			labels = new ApplicationTextType.LocalizedLabels();
                			text.setLocalizedLabels(labels);
                		}
	                	LocalizedLabelType label = new LocalizedLabelType();
	                	// The code is Locale.toString(), so it uses an underscore with language
	                	// before country, for example "fr_FR", or just "fr" when there is no
	                	// country.
	                	label.setLocaleISOCode(locale.getJavaLocale().toString());
	                	label.setLocalizedLabel(applicationText.getValue());
	                	labels.getLocalizedLabel().add(label);
                	}
                }
            }
        }
        
        // The values are copied into a new list, keeping the map's insertion order.
        return new ArrayList<ApplicationTextType>(texts.values());
	}
	
	/**
	 * Retrieve a Setting through this API
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param settingPath A value identifying the configuration setting to retrieve
	 * 
	 * @return A {@link SettingType} representing the requested configuration setting
	 * @throws Exception If an error occurs while retrieving the specified configuration setting
	 * @see SettingType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("settings/{settingPath}")
	public Object getSetting( @Context HttpServletRequest request,
							  @Context HttpServletResponse response,
							  @Context LinkBuilders linkBuilders,
							  @PathParam("settingPath") String settingPath) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();
		IConfigProperties properties = configurationService.getConfigProperties();
		
		String value = properties.getProperty(settingPath);
		// Only a null property counts as missing; a property set to an empty string is returned as
		// an empty value.
		if( value == null ) {
			throw new ObjectNotFoundException("Requested Setting was not found.");
		}
		
		ObjectFactory objectFactory = new ObjectFactory();
		SettingType settingBean = objectFactory.createSettingType();
		settingBean.setKey(settingPath);
		// The key echoed back is the requested path as given, not a normalized form.
		settingBean.setValue(value);

		return settingBean;
	}


	/**
	 * Retrieves all reporting periods in the system
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * 
	 * @return A {@link List} of {@link ReportingPeriodType}s in the system
	 * @throws Exception If an error occurs while retrieving reporting periods
	 * @see ReportingPeriodType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("reportingPeriods")
	public List<ReportingPeriodType> getReportingPeriods( @Context HttpServletRequest request,
						 						  @Context HttpServletResponse response,
						 						  @Context LinkBuilders linkBuilders) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();
		
		List<IReportingPeriod> allReportingPeriods = configurationService.getReportingPeriods();
		
		List<ReportingPeriodType> reportingPeriodBeans = new ArrayList<ReportingPeriodType>();
		for( IReportingPeriod iReportingPeriod : allReportingPeriods ) {
			ReportingPeriodType rpBean = createReportingPeriodBean(iReportingPeriod);
			reportingPeriodBeans.add(rpBean);
		}
		
		return reportingPeriodBeans;
	}
	
	/**
	 * Retrieves the "current" Reporting Period from the system
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * 
	 * @return A {@link ReportingPeriodType} indicating the system's current reporting period
	 * @throws Exception If an error occurs while retrieving the current reporting period
	 * @see ReportingPeriodType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("reportingPeriods/current")
	public Object getCurrentReportingPeriod( @Context HttpServletRequest request,
							  			 		 @Context HttpServletResponse response,
							  			 		 @Context LinkBuilders linkBuilders) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();
		
		IReportingPeriod currentRP = configurationService.getCurrentReportingPeriod();
		return createReportingPeriodBean(currentRP);
	}
	
	/**
	 * Retrieves a particular Reporting Period from the system
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param reportingPeriod The identifier of the reporting period to retrieve. This is expected to be the label
	 * 			of the reporting period.
	 * 
	 * @return A {@link ReportingPeriodType} representing the requested reporting period
	 * @throws Exception If an error occurs while retrieving the reporting period
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("reportingPeriods/{reportingPeriod}")
	public Object getReportingPeriod( @Context HttpServletRequest request,
							  		  @Context HttpServletResponse response,
							  		  @Context LinkBuilders linkBuilders,
							  		  @PathParam("reportingPeriod") String reportingPeriod) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();
		
		IReportingPeriod requestedRp = configurationService.getReportingPeriod(reportingPeriod);
		return createReportingPeriodBean(requestedRp);
	}
	
	/**
	 * Support method used to create the API object to return to the caller
	 * 
	 * @param iReportingPeriod The {@link IReportingPeriod} reference to use
	 * @return A {@link ReportingPeriodType} representing that reporting period
	 * @see ReportingPeriodType
	 */
	private ReportingPeriodType createReportingPeriodBean(IReportingPeriod iReportingPeriod) {
		FieldHelper fieldHelper = new FieldHelper();
		ObjectFactory objectFactory = new ObjectFactory();
		ReportingPeriodType rpBean = objectFactory.createReportingPeriodType();
		// The id is sent as its string form, as with profile and exchange-rate ids.
		rpBean.setId(iReportingPeriod.getId().toString());
		rpBean.setLabel(iReportingPeriod.getLabel());;
		rpBean.setDescription(iReportingPeriod.getDescription());
		// Each date goes through FieldHelper.getDate, which converts the Date values to the
		// XMLGregorianCalendar form the bean expects.
		rpBean.setCreationDate(fieldHelper.getDate(iReportingPeriod.getCreationDate()));
		rpBean.setModifiedDate(fieldHelper.getDate(iReportingPeriod.getLastModifiedDate()));
		rpBean.setFinalizedDate(fieldHelper.getDate(iReportingPeriod.getFinalizedDate()));
		
		return rpBean;
	}
	
	/**
	 * Retrieves all Profiles in the system
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * 
	 * @return A {@link List} of {@link ProfileType}s in the system
	 * @throws Exception If an error occurs while retrieving profiles
	 * @see ProfileType
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("profiles")
	public List<ProfileType> getProfiles( @Context HttpServletRequest request,
  								  		  @Context HttpServletResponse response,
  								  		  @Context LinkBuilders linkBuilders) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();
		
		ObjectFactory objectFactory = new ObjectFactory();
		List<ProfileType> profileBeans = new ArrayList<ProfileType>();
		// Profile summaries are only available on ConfigurationServiceImpl. The factory must hand
		// back that implementation or this cast throws ClassCastException.
		List<com.ibm.openpages.api.service.local.configuration.profile.ProfileType> profiles = ((ConfigurationServiceImpl)configurationService).getProfileSummaries();
		
		for( com.ibm.openpages.api.service.local.configuration.profile.ProfileType iProfile: profiles ) {
			ProfileType profileBean = createProfileBean(objectFactory, iProfile);
			profileBeans.add(profileBean);
		}
		
		return profileBeans;

	}
	
	/**
	 * Retrieves a particular {@link ProfileType} from the system
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param profileIdentifier The identifier of the profile to retrieve. This can either be the open pages id, or the profile's label
	 * 
	 * @return A {@link ProfileType} indicating the requested profile
	 * @throws Exception If an error occurs while retrieving the specified profile
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("profiles/{profile}")
	public ProfileType getProfile( @Context HttpServletRequest request,
  								   @Context HttpServletResponse response,
  								   @Context LinkBuilders linkBuilders,
  								   @PathParam("profile") String profileIdentifier) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();
		
		ObjectFactory objectFactory = new ObjectFactory();
		
		com.ibm.openpages.api.service.local.configuration.profile.ProfileType summaryProfile = null;

		// The identifier is tested as an OpenPages id first. Any label that also parses as an id
		// is looked up by id, never by label.
		if( IdentifierUtils.isOpenPagesId(profileIdentifier) ) {
			Id profileId = IdentifierUtils.getIdForString(profileIdentifier);
			// Passing true here and false in getProfileDefinition is the only difference between
			// the summary and the full profile lookups.
			summaryProfile = ((ConfigurationServiceImpl)configurationService).getProfileType(profileId, true);
		} else {
			summaryProfile = ((ConfigurationServiceImpl)configurationService).getProfileType(profileIdentifier,true);
		}
		
		return createProfileBean(objectFactory, summaryProfile);
	}
	
	/**
	 * Retrieves a complete version of a particular {@link ProfileType} from the system<br>
	 * <br>
	 * <b>Note:</b> This is an administrative call that will return information about all 'views' in the system.
	 * It is up to the caller to navigate this result set in order to find the information they need. This call
	 * should be used with caution as the result set can be very large.<br>
	 * 
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param profileIdentifier The identifier of the profile to retrieve. This can either be the open pages id, or the profile's label
	 * 
	 * @return The full profile definition for the specified profile. The result of this method represnt the entire definition for
	 * 		a profile, including all views.
	 * @throws Exception If an error occurs while retrieving the profile definition
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("profiles/{profile}/definition")
	public Object getProfileDefinition( @Context HttpServletRequest request,
  								   @Context HttpServletResponse response,
  								   @Context LinkBuilders linkBuilders,
  								   @PathParam("profile") String profileIdentifier) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();
		
		com.ibm.openpages.api.service.local.configuration.profile.ProfileType fullProfile = null;

		if( IdentifierUtils.isOpenPagesId(profileIdentifier) ) {
			Id profileId = IdentifierUtils.getIdForString(profileIdentifier);
			fullProfile = ((ConfigurationServiceImpl)configurationService).getProfileType(profileId, false);
		} else {
			fullProfile = ((ConfigurationServiceImpl)configurationService).getProfileType(profileIdentifier,false);
		}
		
		// The full definition is returned as the service's own profile type, without the
		// conversion to the API ProfileType used elsewhere.
		return fullProfile;
	}
	
	/**
	 * Support method used to create an API {@link ProfileType} for a particular profile reference
	 * 
	 * @param objectFactory The {@link ObjectFactory} to use to construct the {@link ProfileType}
	 * @param profileType The {@link ProfileType} that represents a complete profile definition
	 * 
	 * @return A {@link ProfileType} from the specified profile definition
	 */
	private ProfileType createProfileBean( ObjectFactory objectFactory, 
					 					   com.ibm.openpages.api.service.local.configuration.profile.ProfileType profileType ) {
		ProfileType profileBean = objectFactory.createProfileType();
		
		profileBean.setId(profileType.getId());
		profileBean.setName(profileType.getName());
		profileBean.setDescription(profileType.getDescription());
		profileBean.setIsDefault(profileType.isIsDefault());
		profileBean.setIsDeleted(profileType.isIsDeleted());
		profileBean.setIsFallback(profileType.isIsFallback());
		// The API exposes enabled while the service stores disabled, so the flag is inverted here.
		profileBean.setIsEnabled(!profileType.isIsDisabled());
		
		return profileBean;
	}
	
	/**
	 * Retrieves the ProfileFields available for a particular profile and view
	 * 
	 * @param request The {@link HttpServletRequest}
	 * @param response The {@link HttpServletResponse}
	 * @param linkBuilders The {@link LinkBuilders}.
	 * @param profileIdentifier The identifier (i.e. label or OpenPages ID) of the profile to retrieve
	 * @param objectType The Object-Type of the {@link ProfileType} to retrieve profile fields for
	 * @param view The view of the {@link ProfileType} to retrieve profile fields for
	 * 
	 * @return A {@link List} of {@link ProfileFieldDefinitionType} indicating the available profile fields
	 * 			for the specified view on the indicated profile
	 * @throws Exception If an error occurs while retrieving the profile field definition for the describe
	 * 			profile/view
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("profiles/fields")
	public Object getProfileFieldsForView( @Context HttpServletRequest request,
  								   		   @Context HttpServletResponse response,
  								   		   @Context LinkBuilders linkBuilders,
  								   		   @QueryParam("profile") String profileIdentifier,
  								   		   @QueryParam("type") String objectType,
  								   		   @QueryParam("view") String view) throws Exception {
		IServiceFactory factory = getServiceFactory(request,response);
		IConfigurationService configurationService = factory.createConfigurationService();
		

		ObjectFactory objectFactory = new ObjectFactory();
		List<ProfileFieldDefinitionType> profileFieldBeans = new ArrayList<ProfileFieldDefinitionType>();
		
		// Missing query parameters arrive as null and are passed to the service unchanged.
		List<IProfileFieldDefinition> profileFieldDefs = configurationService.getProfileFields(profileIdentifier,objectType,view);
		for( IProfileFieldDefinition iProfileFieldDefinition : profileFieldDefs ) {
			ProfileFieldDefinitionType profileFieldBean = createProfileFieldDefinitionBean(objectFactory,iProfileFieldDefinition);
			profileFieldBeans.add(profileFieldBean);
		}
		
		return profileFieldBeans;

	}
	
	/**
	 * Converts a {@link IProfileFieldDefinition} to an {@link ProfileFieldDefinitionType} representation
	 * 
	 * @param objectFactory The {@link ObjectFactory}
	 * @param iProfileFieldDefinition The {@link IProfileFieldDefinition} to convert
	 * @return A {@link ProfileFieldDefinitionType}
	 */
	private ProfileFieldDefinitionType createProfileFieldDefinitionBean( ObjectFactory objectFactory,
																		 IProfileFieldDefinition iProfileFieldDefinition ) {
		return ProfileUtil.getProfileFieldDefinition(objectFactory, iProfileFieldDefinition);
	}
}
