/*
 * Jackson bean for a connection block in ML JSON. Each snake_case key, such as endpoint_url or
 * api_key, maps onto a camelCase string field through @JsonProperty. There is no validation, so
 * any key missing from the JSON leaves its field null.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.generated;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Connection {

	@JsonProperty("endpoint_url")
	private String endpointUrl;
	@JsonProperty("auth_endpoint")
	private String authEndpoint;
	@JsonProperty("api_key")
	private String apiKey;
	/**
	 * Read from secret_access_key and kept as plain text in memory, as are api_key and
	 * access_key_id.
	 */
	@JsonProperty("secret_access_key")
	private String secretAccessKey;
	@JsonProperty("access_key_id")
	private String accessKeyId;
	/**
	 * Read from service_instance_id; like the others, it is stored as given, with no trimming or
	 * checks.
	 */
	@JsonProperty("service_instance_id")
	private String serviceInstanceId;

	public String getEndpointUrl() {
		return endpointUrl;
	}

	public void setEndpointUrl(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}

	public String getAuthEndpoint() {
		return authEndpoint;
	}

	public void setAuthEndpoint(String authEndpoint) {
		this.authEndpoint = authEndpoint;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getSecretAccessKey() {
		return secretAccessKey;
	}

	public void setSecretAccessKey(String secretAccessKey) {
		this.secretAccessKey = secretAccessKey;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getServiceInstanceId() {
		return serviceInstanceId;
	}

	public void setServiceInstanceId(String serviceInstanceId) {
		this.serviceInstanceId = serviceInstanceId;
	}
}
