// Stand-in for the platform's NLU client: trades the API key for a token at the token service, then asks the language service to analyze the text, over HTTP (Spring's RestTemplate).
package com.openpages.aurora.classifier;

import com.google.gson.Gson;
import com.ibm.cloud.sdk.core.security.IamToken;
import com.ibm.watson.natural_language_understanding.v1.model.AnalyzeOptions;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class NLUApiUtil {

    private static final String VERSION = "2022-04-07";

    private final RestTemplate restTemplate = new RestTemplate();
    private final String authUrl;
    private final String nluUrl;
    private final String apiKey;

    /** The token service's address, the language service's base address and the API key. */
    public NLUApiUtil(String authUrl, String nluUrl, String apiKey) {
        this.authUrl = authUrl;
        this.nluUrl = nluUrl;
        this.apiKey = apiKey;
    }

    /**
     * The service's JSON answer to POST {base}/v1/analyze with the options' text and features; an error answer is
     * thrown as Spring's HttpClientErrorException or HttpServerErrorException, with its body.
     */
    public String analyzeJson(AnalyzeOptions options) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(token());
        String base = nluUrl.endsWith("/") ? nluUrl.substring(0, nluUrl.length() - 1) : nluUrl;
        return restTemplate.postForObject(base + "/v1/analyze?version=" + VERSION,
            new HttpEntity<String>(options.toString(), headers), String.class);
    }

    private String token() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("grant_type", "urn:ibm:params:oauth:grant-type:apikey");
        form.add("apikey", apiKey);
        String answer = restTemplate.postForObject(authUrl, new HttpEntity<MultiValueMap<String, String>>(form, headers),
            String.class);
        return new Gson().fromJson(answer, IamToken.class).getAccessToken();
    }
}
