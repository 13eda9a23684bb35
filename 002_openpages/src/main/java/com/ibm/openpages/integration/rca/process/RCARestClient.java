/*
 * REST client for the RCA API, built on Apache Wink. createResource builds each request from the
 * base URL, adds the API key and organization headers and sends any cookies kept from earlier.
 * processResponse returns the body or throws RestException, and saves Set-Cookie values for the
 * next request. The last URI and the cookies are instance state, so one instance carries one
 * session.
 */
package com.ibm.openpages.integration.rca.process;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;
import org.apache.wink.common.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

	public class RCARestClient implements RCAApiConstants {
		
		private static final Logger slf4jLogger = LoggerFactory.getLogger(RCARestClient.class);

		protected RestClient client;
		private String authHeader;
		private String orgId = null;
		private String _url = null;

		private URI _lastUri;
		private String cookies;
		
		/**
		 * The Authorization value is "Api " followed by the key, unchanged.
		 */
		protected static String getBasicAuthEncodedString(String apiKey)
		{
			return "Api " + apiKey;
		}

		public RCARestClient(String url, String apiKey, String orgId) {
			_url = url;
			this.authHeader = getBasicAuthEncodedString(apiKey);
			this.orgId = orgId;

			ClientConfig clientConfig = new ClientConfig();

			// extend the time out
			clientConfig = clientConfig.readTimeout(6000000);

			this.client = new RestClient(clientConfig);
		}
		
		public Resource createResource(String path) throws MalformedURLException, URISyntaxException {
			URL url = new URL(_url + path);
			
			// The multi-argument URI constructor quotes illegal characters, such as spaces in the
			// path or query, that new URI(String) would reject.
			_lastUri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			Resource resource = client.resource(_lastUri.toURL().toString());
			if(cookies != null) resource  = resource.cookie(cookies);

			resource.header("Authorization", this.authHeader);
			resource.header("X-Rca-Org", this.orgId);

			slf4jLogger.debug("RCARestClient createResource; url = {}; orgId = {}", 
					_lastUri.toURL().toString(),
					this.orgId);
			return resource;
		}

		public String processResponse (ClientResponse response) {
			// This message covers a null response; an error status replaces it with the status
			// code and message.
			String message = MessageFormat.format("Failed to access {0}\n\tThe response is null", _lastUri);

			if (response != null) {
				if (!HttpStatus.valueOf(response.getStatusCode()).isError()) {
					//extract cookie
					List<String> setCookieParams = response.getHeaders().get("Set-Cookie");
					if(setCookieParams!=null && setCookieParams.size()> 0){
						this.cookies = extractCookie(setCookieParams);
					}
					//extract response
					return response.getEntity(String.class);
				}

				message = MessageFormat.format("Failed to access {0}\n\t HTTP Status code: {1}, Message: {2}", _lastUri, response.getStatusCode(), response.getMessage());
			}

			throw new RestException(message, response);
		}
		/**
		 * The body must be shaped as {RCA_PAGEDLIST:{RCA_LIST:[...]}}; the method returns the
		 * jsonObjectKey member of each list element.
		 */
		public List<JSONObject> processResponseJSONList (ClientResponse response, String jsonObjectKey) throws IOException{
			String responseString = processResponse(response);
			JSONObject responseJson = JSONObject.parse(responseString);
			JSONObject rcaPagedList = (JSONObject)responseJson.get(RCA_PAGEDLIST);
			return RCAImportUtil.getJsonSafeArray(rcaPagedList,RCA_LIST,jsonObjectKey);
		}
		/**
		 * Keeps each header's part before its first ';', joined by "; ", so "a=1; Path=/" and
		 * "b=2" give "a=1; b=2".
		 */
		private static String extractCookie(List<String> setCookieParams)
		{
			StringBuilder buf = new StringBuilder();
			for (String s : setCookieParams)
			{
				if (buf.length() > 0 ) buf.append("; ");

				int sep = s.indexOf(";");
				if( sep > 0 ) {
					s = s.substring(0, sep);
				}

				buf.append(s);
			}
			return buf.toString();

		}
		
	}
