package com.ibm.openpages.service.common;

import com.openpages.aurora.common.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.logging.Log;

/*
 * DataAccessRest Class
 *
 * Performs the REST requests of the remote services: a GET to the server named by host, protocol
 * and port, signed in with the given user name and password, answered with JSON.
 *
 */
public class DataAccessRest {

	protected static Log logger = LoggerFactory.getLogger(DataAccessRest.class
			.getName());

	private String host;
	private String protocol;
	private String port;
	private String userName;
	private String userPassword;

	public DataAccessRest(String host, String protocol, String port,
			String userName, String userPassword) {
		this.host = host;
		this.protocol = protocol;
		this.port = port;
		this.userName = userName;
		this.userPassword = userPassword;
	}

	/**
	 * Sends a GET to protocol://host:port followed by path and queryPart, as given (the caller
	 * encodes them), and returns the body of the response.
	 *
	 * @param path the resource path, e.g. /grc/api/types
	 * @param queryPart the text that follows the path
	 * @return the raw JSON of the response
	 * @throws IOException if the request fails or the status is not 200
	 */
	protected String fetchRawJson(String path, String queryPart)
			throws IOException {
		URL url = new URL(protocol + "://" + host + ":" + port + path
				+ queryPart);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept", "application/json");
			String credential = userName + ":" + userPassword;
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString(
							credential.getBytes(StandardCharsets.UTF_8)));

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				String msg = "Request to " + path + " failed with status "
						+ status + ".";
				logger.error(msg);
				throw new IOException(msg);
			}

			InputStream in = connection.getInputStream();
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
