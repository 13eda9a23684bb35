// Stand-in for the platform's APIUtil: GET and POST of an HTTP API (hands on to Spring's RestTemplate); a failure is logged with the caller's message and thrown on.
package com.openpages.aurora.service.util;

import com.openpages.aurora.common.logging.LoggerFactory;

import org.slf4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class APIUtil {

    private static final Logger logger = LoggerFactory.getSimpleLogger(APIUtil.class);

    private final RestTemplate restTemplate = new RestTemplate();

    public <T> ResponseEntity<T> get(String url, HttpEntity<?> request, Class<T> responseType, String errorMessage) {
        return exchange(url, HttpMethod.GET, request, responseType, errorMessage);
    }

    public <T> ResponseEntity<T> post(String url, HttpEntity<?> request, Class<T> responseType, String errorMessage) {
        return exchange(url, HttpMethod.POST, request, responseType, errorMessage);
    }

    private <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> request, Class<T> responseType,
            String errorMessage) {
        try {
            return restTemplate.exchange(url, method, request, responseType);
        }
        catch (RestClientException e) {
            logger.error(errorMessage, e);
            throw e;
        }
    }
}
