/*
 * Gets and caches bearer tokens for a CP4D endpoint by posting JSON credentials to an authorize
 * URL built from the ML base URL, then puts a credential on the shared ML query headers. connect
 * first asks getAuthenticationTokenFromMap for a cached token. Only on a miss does it lock the
 * shared tokenMap, drop this instance's entry and request a new token. The new token's expiry is
 * read from the returned JWT's payload. setupAuthHeader either builds a ZenApiKey header from
 * userName and apiKey without calling the service, or calls connect for a bearer token.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.api;

import com.ibm.cloud.sdk.core.security.Cp4dTokenResponse;
import com.ibm.cloud.sdk.core.security.JsonWebToken;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiResponseException;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.util.StringUtil;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

public class MLCP4DApiUtil extends MLApiUtil {
	private static Logger logger = LoggerFactory.getSimpleLogger(MLCP4DApiUtil.class);

	/**
	 * Shared by every instance and filled once in the static block below: a JSON content type with
	 * no-cache, used only for the authorize request.
	 */
	private static final HttpHeaders HEADERS_APPLICATION_JSON = new HttpHeaders();

	private static final String CP4D_AUTHENTICATION_URL_SUFFIX = "/icp4d-api/v1/authorize";

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String API_KEY = "api_key";

	private static final String ZEN_API_KEY_AUTH_PREIX = "ZenApiKey ";

	private String userName;
	private String password;
	private boolean useZenApiKey;

	static {
		HEADERS_APPLICATION_JSON.setContentType(MediaType.APPLICATION_JSON);
		HEADERS_APPLICATION_JSON.setCacheControl(CacheControl.noCache());
	}

	public MLCP4DApiUtil() {
		super();
	}

	public MLCP4DApiUtil(String mlUrl, String userName, String password, String apiKey, boolean useZenApiKey) {
		// The authorize URL is the ML base URL plus the fixed suffix, so mlUrl must not end in a
		// slash if a single separator is wanted.
		super(mlUrl + CP4D_AUTHENTICATION_URL_SUFFIX, mlUrl, apiKey);
		this.userName = userName;
		this.password = password;
		this.mapKey = authUrl + "_" + userName + "_" + (StringUtil.isGood(apiKey) ? apiKey : password);
		this.useZenApiKey = useZenApiKey;
	}

	@Override
	public String connect() throws Exception {
		// check if key exists in the map and not expired
		String token = getAuthenticationTokenFromMap();
		if (StringUtil.isGood(token)) {
			return token;
		}

		// Sync access
		synchronized (tokenMap) {
			// remove token regardless, we need a fresh one
			tokenMap.remove(mapKey);

			Map<String, String> body = new HashMap<>();
			// userName must be non-null here; an empty one is simply left out of the body.
			if (!userName.isEmpty()) {
				body.put(USERNAME, userName);
			}

			// Only one secret is sent: a usable API key wins, and the password is sent only when
			// there is none.
			if (StringUtil.isGood(apiKey)) {
				body.put(API_KEY, apiKey);
			} else {
				body.put(PASSWORD, password);
			}

			HttpEntity<Map<String, String>> request = new HttpEntity<Map<String, String>>(body,
					HEADERS_APPLICATION_JSON);

			try {
				ResponseEntity<String> response = apiUtil.post(authUrl, request, String.class,
						"Could not authenticate with IBM CP4D.");
				String cp4dTokenResponseString = response.getBody();

				// The expiry stored with the token comes from the JWT's own payload rather than
				// from a separate response field.
				Cp4dTokenResponse cp4dTokenResponse = gson.fromJson(cp4dTokenResponseString, Cp4dTokenResponse.class);
				JsonWebToken jsonWebToken = new JsonWebToken(cp4dTokenResponse.getToken());
				ImmutablePair<String, Long> pair = new ImmutablePair<String, Long>(cp4dTokenResponse.getToken(), 
						jsonWebToken.getPayload().getExpiresAt());

				tokenMap.put(mapKey, pair);
			} catch (HttpClientErrorException e) {
				// HTTP client errors are turned into AIApiResponseException by
				// getApiResponseException; any other failure is logged and rethrown unchanged.
				AIApiResponseException exception = getApiResponseException(e);
				throw exception;
			} catch (Exception e) {
				logger.error("Could not get CP4D token.", e);
				throw e;
			}

			// Reads back the pair just stored, still inside the lock, so the caller gets the token
			// from this request.
			return tokenMap.get(mapKey).getKey();
		}
	}
	
	@Override
	protected void setupAuthHeader() throws Exception {
		// Zen path: the header is "ZenApiKey " plus Base64 of "userName:apiKey". For example,
		// "u:k" encodes to "dTpr". No token request is made, and the bytes come from the platform
		// default charset.
		if (this.useZenApiKey) {
			String userNameColonApiKey = this.userName + ":" + this.apiKey;
			HEADERS_ML_QUERY_APPLICATION_JSON.add("Authorization",
					MLCP4DApiUtil.ZEN_API_KEY_AUTH_PREIX + Base64.getEncoder().encodeToString(userNameColonApiKey.getBytes()));
		} else {
			HEADERS_ML_QUERY_APPLICATION_JSON.setBearerAuth(this.connect());
		}
	}	
}
