/*
 * Exposes REST endpoints under "featurecfg" to read, delete and save feature configurations. Each
 * handler creates its own FeatureConfigService and hands the work to it. The controller itself
 * only maps request parameters onto the service call and, for deletes, picks the HTTP status.
 */
package com.ibm.openpages.components.rest.controller;

import com.openpages.apps.common.featureconfig.FeatureConfig;
import com.openpages.apps.common.featureconfig.FeatureConfigService;
import com.openpages.apps.common.featureconfig.FeatureConfigurations;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller that returns the FeatureConfig(s) for a given feature and category
 */
@Controller
@RequestMapping("featurecfg")
public class FeatureConfigurationController extends BaseRestController
{

	@RequestMapping (method = RequestMethod.GET, produces = "application/json")
	public @ResponseBody FeatureConfigurations getConfigByCategory(HttpServletRequest req, @RequestParam(value = "featureID", required = false) String featureID,
			@RequestParam(value = "appID", required = false, defaultValue = "OP") String appID, @RequestParam(value = "categoryID", required = false) String categoryID, HttpServletResponse resp) throws Exception
	{
		// When a categoryID is supplied it replaces appID, so appID=X&categoryID=Y looks up Y.
		// With neither parameter, appID defaults to "OP".
		if (categoryID != null) {
			appID = categoryID;
		}

		// A new service is created for each request, so nothing is shared between calls.
		FeatureConfigService service =new FeatureConfigService();
		return service.getConfig(req, featureID, appID, resp);
	}

    /**
     * Delete the feature config for the given feature id (and category id)
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, headers = "Accept=application/json")
    public ResponseEntity<FeatureConfigurations> deleteFeature(@PathVariable(value = "id") String id, @RequestParam(value = "appID", required = false, defaultValue = "OP") String appID,
    		@RequestParam(value = "categoryID", required = false) String categoryID, HttpServletRequest req) throws Exception
    {  	
		FeatureConfigService service =new FeatureConfigService();
		// The service reports its outcome as an HTTP-style status code. Here categoryID is passed
		// separately rather than folded into appID as the GET handler does.
		int status=service.deleteFeature(id, appID, categoryID, req);
		
		// Only 404 maps to Not Found; any other status the service returns yields 204 No Content
		// with an empty body.
		if (status == 404) {
            return new ResponseEntity <> (HttpStatus.NOT_FOUND);
        }else{
            return new ResponseEntity <> (HttpStatus.NO_CONTENT);
        }
    }

    /**
     * Create or update a given filter configuration with the given id
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.POST, headers = "Accept=application/json")
    public @ResponseBody FeatureConfig saveFilterConfiguration(@PathVariable(value = "id") String id, @RequestBody FeatureConfig featureConfig, @RequestParam(value = "appID", required = false, defaultValue = "OP") String appID,
            HttpServletRequest req) throws Exception
    {	
		FeatureConfigService service =new FeatureConfigService();
		// The path id and the request body go to the service as separate arguments, and the
		// FeatureConfig it returns is serialized back as the JSON response.
		return service.saveFilterConfiguration(id, featureConfig, appID, req);
    }
}
