/*
 * Runs Natural Language Understanding analysis through a wrapped classifier client and converts
 * HTTP client errors into AIApiResponseException. getPredictions builds an AnalyzeOptions request
 * from the first input value and the features chosen by getFeatures, then returns the JSON from
 * analyzeJson. testConnection sends a fixed sample text through getPredictions and reports every
 * failure as an AIApiResponseException.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.nlu.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiResponseError;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiResponseException;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIPredictionInputImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIPredictionInput;
import com.ibm.watson.natural_language_understanding.v1.model.AnalyzeOptions;
import com.ibm.watson.natural_language_understanding.v1.model.ClassificationsOptions;
import com.ibm.watson.natural_language_understanding.v1.model.Features;

import java.util.Arrays;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class NLUApiUtil extends AIApiUtil implements IAIApiUtil {

    /**
     * All requests go through this wrapped client, which is fixed at construction.
     */
    private final com.openpages.aurora.classifier.NLUApiUtil nluApiUtil;

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private static final Gson gson = new Gson();

    public NLUApiUtil() {
        // Calls the public getNluApiUtil, so a subclass that overrides it decides the client; the
        // log context tag of the three-argument constructor is not set on this path.
        nluApiUtil = getNluApiUtil();
    }

    public com.openpages.aurora.classifier.NLUApiUtil getNluApiUtil() {
        return new com.openpages.aurora.classifier.NLUApiUtil( null, null, null );
    }

    public NLUApiUtil( String authUrl, String nluUrl, String apiKey ) {
        nluApiUtil = new com.openpages.aurora.classifier.NLUApiUtil( authUrl, nluUrl, apiKey );
        // Tags the log4j thread context of the constructing thread with APIUTIL=NLU.
        ThreadContext.put( "APIUTIL", "NLU" );
    }

    @Override
    public String getPredictions( IAIOptions aiOptions ) throws Exception {
        // The cast requires an NLUOptions instance, not just any INLUOptions.
        INLUOptions nluOptions = (NLUOptions) aiOptions;

        // Built before the try, so bad advanced-options JSON surfaces directly as the
        // AIApiResponseException from getFeatures.
        Features features = getFeatures( nluOptions );

        // Only the first input entry is sent, and its value must be a String.
        AnalyzeOptions parameters = new AnalyzeOptions.Builder()
            .text( (String) nluOptions.getInputMap().get( 0 ).getValue() )
            .features( features )
            .build();

        try {
            return nluApiUtil.analyzeJson( parameters );
        }
        catch ( HttpClientErrorException e ) {
            AIApiResponseException exception = getApiResponseException( e );
            throw exception;
        }
        catch ( Exception e ) {
            throw e;
        }
    }

    public void testConnection( IAIOptions aiOptions ) throws Exception {
        String testString = "This is a test string for NLU to ensure we get a response";
        IAIPredictionInput predictionInput = new AIPredictionInputImpl();
        predictionInput.setLabel( "Description" );
        predictionInput.setRequired( true );
        predictionInput.setValue( testString );
        // This replaces the caller's input map with the single sample entry.
        aiOptions.setInputMap( Arrays.asList( predictionInput ) );
        // The AIApiResponseException catch must stay before the general one, or errors already
        // mapped with their HTTP status by getPredictions would be rewrapped as 400 with only the
        // message.
        try {
            getPredictions( aiOptions );
        }
        catch ( AIApiResponseException e ) {
            throw e;
        }
        catch ( HttpClientErrorException e ) {
            AIApiResponseException exception = getApiResponseException( e );
            throw exception;
        }
        catch ( Exception e ) {
            // Any other failure becomes a 400 Bad Request error carrying the exception's localized
            // message.
            throw new AIApiResponseException( new AIApiResponseError( String.valueOf( HttpStatus.BAD_REQUEST.value() ), e.getLocalizedMessage() ) );
        }
    }

    private AIApiResponseException getApiResponseException( HttpClientErrorException e ) throws Exception {
        // Checks run in order, so a body containing "context": is read as an AIApiResponseError
        // even if it also contains "error":; a body with none of the three markers keeps only the
        // HTTP status text.
        AIApiResponseError apiResponseError;
        // the error format is chosen by the fields present in the response body
        if ( e.getResponseBodyAsString().contains( "\"context\":" ) ) {
            apiResponseError = objectMapper.readValue( e.getResponseBodyAsString(), AIApiResponseError.class );
        }
        else if ( e.getResponseBodyAsString().contains( "\"trace\":" ) || e.getResponseBodyAsString().contains( "\"error\":" ) ) {
            NLUApiResponseError nluApiResponseError = objectMapper.readValue( e.getResponseBodyAsString(), NLUApiResponseError.class );
            apiResponseError = new AIApiResponseError( String.valueOf( nluApiResponseError.getStatusCode() ), nluApiResponseError.getError() );
        }
        else {
            apiResponseError = new AIApiResponseError();
            apiResponseError.setErrorMessage( e.getStatusText() );
        }
        AIApiResponseException exception = new AIApiResponseException( apiResponseError );
        // The HTTP status code is copied onto the exception in every branch.
        exception.setHttpStatus( e.getStatusCode().value() );
        return exception;
    }

    private Features getFeatures( INLUOptions nluOptions ) throws AIApiResponseException {
        Features features;
        if ( nluOptions.isAdvanced() ) {
            // A Gson parse failure is rethrown as an AIApiResponseException with the parser's
            // message and no HTTP status.
            try {
                features = gson.fromJson( nluOptions.getAdvancedOptions(), Features.class );
            }
            catch ( Exception ex ) {
                AIApiResponseError apiResponseError = new AIApiResponseError();
                apiResponseError.setErrorMessage( ex.getMessage() );
                throw new AIApiResponseException( apiResponseError );
            }
        }
        else {
            // Basic mode requests only classifications, using the configured model id.
            ClassificationsOptions categories = new ClassificationsOptions.Builder()
                .model( nluOptions.getModelId() )
                .build();

            features = new Features.Builder()
                .classifications( categories )
                .build();
        }
        return features;
    }

    public String getFeaturesJson( INLUOptions nluOptions ) throws AIApiResponseException {
        Features features = getFeatures( nluOptions );
        // Returns the string form of the same Features object getPredictions would send.
        return features.toString();
    }

}
