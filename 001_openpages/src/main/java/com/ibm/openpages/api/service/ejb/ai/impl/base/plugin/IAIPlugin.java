package com.ibm.openpages.api.service.ejb.ai.impl.base.plugin;

import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIModelOutputResultsImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIApiUtil;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIModelOutputResults;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIPredictionInput;
import com.openpages.aurora.service.util.SimpleTraceLogUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.springframework.http.HttpStatus;

/**
 * Contract for one AI service backend. AIFactory keeps a single instance per service type and
 * hands it to every caller, so it is shared across calls.
 */
public interface IAIPlugin {

    /**
     * Test the connection to the service plugin
     * @param options
     * @throws Exception
     */
    void testConnection(IAIOptions options) throws Exception;

    /**
     * Get the model predictions for the inputs
     *
     * @param options
     * @return
     */
    IAIModelOutputResults getPredictionResults(IAIOptions options);

    /**
     * Mini util with the basic function needed from the plugin
     * @param options
     * @return
     */
    IAIApiUtil getAIApiUtil(IAIOptions options);

    /**
     * create options empty options object for specific plugin
     * @return IAIOptions
     */
    IAIOptions createAIOptions();

    /**
     * return the configuration Object class type
     * @return Type clazz
     */
    Type getConfigurationClass();

    /**
     * Validate all the inputs before execution of the prediction request
     * @param options
     * @param logger
     * @return non-null result if invalid inputs found
     */
    default IAIModelOutputResults validateInputs(IAIOptions options, Logger logger) {
        // verify all required fields are populated
        List<IAIPredictionInput> modelInputs = options.getInputMap();
        // A required input counts as missing only when its value is null. An empty string passes.
        long numRequiredInputsWithoutValues = modelInputs.stream().filter(field -> field.isRequired() && field.getValue() == null).count();
        // Returns a 400 result instead of throwing. A null return means every required input has a
        // value.
        if (numRequiredInputsWithoutValues > 0) {
            IAIModelOutputResults modelOutputResult = new AIModelOutputResultsImpl();
            modelOutputResult.setStatus(HttpStatus.BAD_REQUEST);
            modelOutputResult.setErrorMessage("Bad Request - incomplete input fields");
            // The filter is run again only under debug, so the normal path makes a single counting
            // pass.
            if (logger.isDebugEnabled()) {
                List<IAIPredictionInput> invalidFields = modelInputs.stream().filter(field -> field.isRequired() && field.getValue() == null).collect(Collectors.toList());
                for (IAIPredictionInput input : invalidFields) {
                    SimpleTraceLogUtil.trace(logger, "getPredictionResults(Map<String, PredictionInputs>)", new Map.Entry[]{SimpleTraceLogUtil.getEntry(logger, input.getLabel(), " missing value")});
                }
            }
            return modelOutputResult;
        }
        return null;
    }
}
