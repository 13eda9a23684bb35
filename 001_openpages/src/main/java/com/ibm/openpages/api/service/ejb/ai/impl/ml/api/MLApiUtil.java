/*
 * Holds the shared REST logic for a machine-learning service. Subclasses supply connect and
 * setupAuthHeader. The URL constructor builds the base, deployment and model URLs. Each request
 * method calls setupAuthHeader, adds the id to the URL with the version and space_id parameters,
 * and sends the call through APIUtil. It turns an HttpClientErrorException into an
 * AIApiResponseException. Tokens are cached in a static map shared by all instances, keyed by each
 * instance's mapKey.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiResponseError;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiResponseException;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIPredictionInput;
import com.ibm.openpages.api.service.ejb.ai.impl.base.exception.AIPredictionException;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.Deployment;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.MLDeploymentType;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.Model;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.PredictionInput;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.PredictionInputs;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.util.APIUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.util.UriComponentsBuilder;

public abstract class MLApiUtil extends AIApiUtil implements  IAIApiUtil {

    private static Logger logger = LoggerFactory.getSimpleLogger(MLApiUtil.class);
    /**
     * Per-instance headers sent with every request; the no-argument constructor sets JSON content
     * type, JSON accept and no-cache.
     */
    protected final HttpHeaders HEADERS_ML_QUERY_APPLICATION_JSON = new HttpHeaders();

    private static final String DEFAULT_IAM_URL = "https://iam.cloud.ibm.com/identity/token";

    protected String authUrl;
    protected String apiKey;
    protected String mlDeploymentUrl;
    protected String mlModelUrl;
    protected String mlBaseUrl;
    protected APIUtil apiUtil;
    /**
     * Cutoff date that decides the FUNCTION payload shape in getPredictionsObject; if parsing the
     * default version fails, it stays at the class-load time.
     */
    private static Date currentApiVersionDate = new Date();
    private static final ObjectMapper objectMapper;
    protected String mapKey;
    /**
     * Values pair a token with its expiry in epoch seconds; getAuthenticationTokenFromMap compares
     * that expiry in seconds.
     */
    protected static Map<String, Map.Entry<String, Long>> tokenMap;

    static {
        SimpleDateFormat sdf = new SimpleDateFormat(MLConstants.API_VERSION_FORMAT);
        try {
            currentApiVersionDate = sdf.parse(MLConstants.DEFAULT_API_VERSION);
        } catch (ParseException e) {
            // should not happen
            logger.error("MLApiUtil: default API version date parsing failed on initialization", e);
        }
        objectMapper = new ObjectMapper();
        tokenMap = new ConcurrentHashMap<>();
    }

    protected Gson gson;

    /**
     * Sets headers only: apiUtil, gson and the URLs stay null, so request methods need the
     * three-argument constructor, which calls this one first.
     */
    public MLApiUtil() {
        HEADERS_ML_QUERY_APPLICATION_JSON.setContentType(MediaType.APPLICATION_JSON);
        HEADERS_ML_QUERY_APPLICATION_JSON.setCacheControl(CacheControl.noCache());
        HEADERS_ML_QUERY_APPLICATION_JSON.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
    }

    public MLApiUtil(String authUrl, String mlUrl, String apiKey) {
        this();
        apiUtil = new APIUtil();
        gson = new Gson();
        this.authUrl = authUrl;
        // A value StringUtil.isGood rejects falls back to the default cloud IAM token URL.
        if (!StringUtil.isGood(authUrl)) {
            this.authUrl = DEFAULT_IAM_URL;
        }
        if (StringUtil.isGood(mlUrl)) {
            // Only one trailing slash is removed.
            if (mlUrl.endsWith("/")) {
                mlUrl = mlUrl.substring(0, mlUrl.length() - 1);
            }
            if (!mlUrl.endsWith("/ml/v4")) {
                mlUrl = mlUrl + "/ml/v4";
            }
            mlBaseUrl = mlUrl + "/deployments/";
            mlDeploymentUrl = mlUrl + "/deployments/";
            mlModelUrl = mlUrl + "/models/";
        }
        this.apiKey = apiKey;
    }

    abstract  public String connect() throws Exception;

    /**
     * Returns the parsed body of GET models/{modelId}?version=&space_id=; a client error becomes
     * an AIApiResponseException, and other failures are logged and rethrown unchanged.
     */
    public Model getModel (MLCloudOptions options) throws Exception {
        setupAuthHeader();
        UriComponentsBuilder fullUrl = UriComponentsBuilder.fromHttpUrl(this.mlModelUrl);
        fullUrl = fullUrl.path(options.getModelId());
        fullUrl.queryParam("version", options.getApiVersion());
        fullUrl.queryParam("space_id", options.getSpaceId());
        HttpEntity<String> request = new HttpEntity<>("", HEADERS_ML_QUERY_APPLICATION_JSON);

        try {
            ResponseEntity<Model> response = apiUtil.get(fullUrl.toUriString(), request, Model.class, "Could not get ML model details.");
            Model model = response.getBody();
            return model;
        }  catch (HttpClientErrorException e) {
            AIApiResponseException exception = getApiResponseException(e);
            throw exception;
        } catch (Exception e) {
            logger.error("Failed Request: ", e);
            throw e;
        }
    }

    abstract protected void setupAuthHeader() throws Exception;



    /**
     * Same flow as getModel, but against deployments/{deploymentId}, and it accepts any
     * IMLOptions.
     */
    public Deployment getDeployment(IMLOptions options) throws Exception {
        setupAuthHeader();
        UriComponentsBuilder fullUrl = UriComponentsBuilder.fromHttpUrl(this.mlDeploymentUrl);
        fullUrl = fullUrl.path(options.getDeploymentId());
        fullUrl.queryParam("version", options.getApiVersion());
        fullUrl.queryParam("space_id", options.getSpaceId());
        HttpEntity<String> request = new HttpEntity<>("", HEADERS_ML_QUERY_APPLICATION_JSON);

        try {
            ResponseEntity<Deployment> response = apiUtil.get(fullUrl.toUriString(), request, Deployment.class, "Could not get ML deployment details.");
            Deployment deployment = response.getBody();
            return deployment;
        } catch (HttpClientErrorException e) {
            AIApiResponseException exception = getApiResponseException(e);
            throw exception;
        } catch (Exception e) {
            logger.error("Failed Request: ", e);
            throw e;
        }
    }

    /**
     * The checks run in order, so a body holding both "context" and "trace" is parsed as a single
     * error; a deployment-style body gives its first listed error; otherwise only the HTTP status
     * text is kept. If the body cannot be parsed, Jackson's exception propagates instead. The HTTP
     * status code is copied onto the result in every branch.
     */
    protected AIApiResponseException getApiResponseException(HttpClientErrorException e) throws Exception {
        AIApiResponseError apiResponseError;
        // deployment error message format and model error messages format is different
        if (e.getResponseBodyAsString().contains("\"context\":")) {
            apiResponseError = objectMapper.readValue(e.getResponseBodyAsString(), AIApiResponseError.class);
        } else if (e.getResponseBodyAsString().contains("\"trace\":")) {
            MLDeploymentApiResponseError deploymentApiResponseError = objectMapper.readValue(e.getResponseBodyAsString(), MLDeploymentApiResponseError.class);
            apiResponseError = deploymentApiResponseError.getErrors().get(0);
        } else {
            apiResponseError = new AIApiResponseError();
            apiResponseError.setErrorMessage(e.getStatusText());
        }
        AIApiResponseException exception = new AIApiResponseException(apiResponseError);
        exception.setHttpStatus(e.getStatusCode().value());
        return exception;
    }

    @Override
    public String getPredictions(IAIOptions aiOptions) throws Exception {

        // Options that are not MLCloudOptions fail here with a ClassCastException.
        MLCloudOptions options = (MLCloudOptions) aiOptions;

        setupAuthHeader();
        // Unlike getModel and getDeployment, only the version parameter is added, not space_id.
        String mlPredictionsUrl = this.mlDeploymentUrl + options.getDeploymentId() + "/predictions";
        UriComponentsBuilder fullUrl = UriComponentsBuilder.fromHttpUrl(mlPredictionsUrl);
        fullUrl.queryParam("version", options.getApiVersion());

        List<IAIPredictionInput> inputFieldsMap = options.getInputMap();

        PredictionInputs predictionInputs = getPredictionsObject(inputFieldsMap, options.getDeploymentType(), options.getApiVersion());


        HttpEntity<PredictionInputs> request = new HttpEntity<>(predictionInputs, HEADERS_ML_QUERY_APPLICATION_JSON);

        try {
            // The raw JSON response string is returned unparsed for the caller to interpret.
            ResponseEntity<String> response = apiUtil.post(fullUrl.toUriString(), request, String.class, "Could not get ML prediction.");
            String predictionsString = response.getBody();
            return predictionsString;
        } catch (HttpClientErrorException e)  {
            AIApiResponseException exception = getApiResponseException(e);
            throw exception;
        }  catch (Exception e) {
            logger.error("Failed Request: ", e);
            throw e;
        }
    }

    /**
     * Builds one PredictionInput whose fields are the input labels and whose values follow the
     * same order. Example with values a and b: MODEL sends [[a,b]]; FUNCTION sends [a,b] when
     * apiVersion is before the default version date, else [[a,b]]. apiVersion must match
     * API_VERSION_FORMAT or a ParseException is thrown, and a null deploymentType fails at the
     * switch.
     */
    private PredictionInputs getPredictionsObject(List<IAIPredictionInput> inputFieldsMap, MLDeploymentType deploymentType, String apiVersion) throws AIPredictionException, ParseException {
        List<Object> fieldValues =  inputFieldsMap.stream().map(field -> field.getValue()).collect(Collectors.toList());

        List<Object> predictionInputValues;
        switch (deploymentType){
            case MODEL:
                // Arrays.asList with the single List argument yields a one-element list, so the
                // values form a single row.
                predictionInputValues = Arrays.asList(fieldValues);
                break;
            case FUNCTION:
                SimpleDateFormat df = new SimpleDateFormat(MLConstants.API_VERSION_FORMAT);
                Date apiVersionDate = df.parse(apiVersion);
                if (apiVersionDate.before(currentApiVersionDate)) {
                    predictionInputValues = fieldValues;
                } else {
                    predictionInputValues = Arrays.asList(fieldValues);
                }
                break;
            default:
                throw new AIPredictionException("Deployment type invalid or not supported");
        }

        PredictionInputs predictionInputs = new PredictionInputs();
        List<String> fieldNames = inputFieldsMap.stream().map(field -> field.getLabel()).collect(Collectors.toList());

        PredictionInput predictionInput = new PredictionInput();
        predictionInput.setFields(fieldNames);
        predictionInput.setValues(predictionInputValues);
        predictionInputs.setInputData(Arrays.asList(predictionInput));
        return predictionInputs;
    }

    /**
     * Returns the cached token only if it expires more than 300 seconds from now. Example: now
     * 1000 s with expiry 1250 gives null, because 1250 is not above 1300, and the caller must
     * fetch a fresh token. mapKey must be set before calling, because ConcurrentHashMap rejects
     * null keys outside the try.
     */
    protected String getAuthenticationTokenFromMap(){
        Long nowPlus = new Date().getTime()/1000 + 300;
        Map.Entry<String, Long> tokenInfo = tokenMap.get(this.mapKey);
        try {
            // A null expiry throws inside the try, and the empty catch turns that into a null
            // result.
            if (tokenInfo != null && tokenInfo.getValue() > nowPlus) {
                return tokenInfo.getKey();
            }
        }
        catch (Exception e){ }
        return null;
    }


}
