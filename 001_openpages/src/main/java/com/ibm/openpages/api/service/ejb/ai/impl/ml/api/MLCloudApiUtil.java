/*
 * Gets and caches IAM access tokens for the ML service by trading an API key in a form-encoded
 * post to authUrl. connect returns the token from getAuthenticationTokenFromMap when one is
 * present. Otherwise, while holding the shared tokenMap lock, it drops this key's entry, posts the
 * grant type, API key and response type, and stores the access token with the IamToken expiration
 * under mapKey. setupAuthHeader puts the result on the shared ML query headers as a bearer
 * credential.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.api;

import com.ibm.cloud.sdk.core.security.IamToken;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiResponseException;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.util.StringUtil;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

public class MLCloudApiUtil extends MLApiUtil {
	private static Logger logger = LoggerFactory.getSimpleLogger(MLCloudApiUtil.class); 
	
	/**
	 * Form-encoded, no-cache headers shared by all instances and set once in the static block.
	 */
	private static final HttpHeaders HEADERS_IAM_AUTH = new HttpHeaders();
	
	private static final String GRANT_TYPE = "grant_type";
	private static final String REQUEST_GRANT_TYPE = "urn:ibm:params:oauth:grant-type:apikey";
	
	private static final String API_KEY = "apikey";
	
	private static final String RESPONSE_TYPE = "response_type";
	private static final String CLOUD_IAM = "cloud_iam";
	
	static {
		HEADERS_IAM_AUTH.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		HEADERS_IAM_AUTH.setCacheControl(CacheControl.noCache());
	}
	
	public MLCloudApiUtil() {
		super();
	}

	public MLCloudApiUtil(String authUrl, String mlUrl, String apiKey) {
		super(authUrl, mlUrl, apiKey);
		this.mapKey = this.authUrl + "_" + apiKey;
	}
	
	@Override
	public String connect() throws Exception{
		// check if key exists in the map and not expired
		String token = getAuthenticationTokenFromMap();
		if (StringUtil.isGood(token)) {
			return token;
		}
		
		//Sync access
		synchronized(tokenMap) {
			// remove token regardless, we need a fresh one
			tokenMap.remove(mapKey); 

			// LinkedMultiValueMap keeps insertion order, so the form fields go out in the order
			// they are added.
			MultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
			body.add(GRANT_TYPE, REQUEST_GRANT_TYPE);
			body.add(API_KEY, apiKey);
			body.add(RESPONSE_TYPE, CLOUD_IAM);
			
			HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(body, HEADERS_IAM_AUTH);
			
			try {
				ResponseEntity<String> response = apiUtil.post(this.authUrl, request, String.class, "Could not authenticate with IBM IAM on Cloud.");
				String iamTokenResponse = response.getBody();
				
				IamToken iam = gson.fromJson(iamTokenResponse, IamToken.class);
				// Unlike the CP4D path, the expiry comes from the IamToken response's expiration
				// field, not from decoding the token.
				ImmutablePair<String, Long> pair = new ImmutablePair<String, Long>(iam.getAccessToken(), iam.getExpiration());
				
				tokenMap.put(mapKey, pair);
			} catch (HttpClientErrorException e) {
				// HTTP client errors become AIApiResponseException; other failures are logged and
				// rethrown as is.
				AIApiResponseException exception = getApiResponseException(e);
				throw exception;
			} catch (Exception e) {
				logger.error("Could not get IAM token.", e);
				throw e;
			}
			
			// Returns the token stored above while still holding the lock.
			return tokenMap.get(mapKey).getKey();
		}
	}
	
	@Override
	protected void setupAuthHeader() throws Exception {
		// Every call goes through connect, so a cached token is reused until the cache lookup
		// stops returning it.
		HEADERS_ML_QUERY_APPLICATION_JSON.setBearerAuth(this.connect());
	}
}
