/*
 * Serves the classifier configuration REST endpoints under the "classifier" path, plus a page that
 * opens the config editor. Each config handler wraps the injected ClassifierConfigService in a
 * MultiFileConfigServiceAccessStrategy and passes it to the inherited AppRestController method of
 * the same name. The strategy gets the file name from the path, or null for the variant without
 * one. The service setter must run before any handler, because it fills both the inherited
 * configService field and this class's own field.
 */
package com.ibm.openpages.components.classifier;

import com.ibm.openpages.components.apps.AppRestController;
import com.ibm.openpages.components.core.controller.IAppController;
import com.openpages.apps.common.classifier.ClassifierConfig;
import com.openpages.apps.common.classifier.ClassifierConfigService;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.sdk.admin.configuration.IConfig;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for JSON-RESTful services for managing and using the module's
 * Classifiers
 */
@Controller
@RequestMapping("classifier")
public class ClassifierController extends AppRestController implements IAppController {

	private ClassifierConfigService classifierConfigService;
	private final String editConfigURL = "/app/classifier/showConfig#/editconfig/{name}";

	@Autowired
	public void setClassifierConfigService(ClassifierConfigService classifierConfigService) {
		// Sets the inherited configService field too, so base-class code and the handlers here use
		// the same service instance.
		configService = classifierConfigService;

		this.classifierConfigService = classifierConfigService;
	}
	
	/**
	 * Displays the appConfig page, or the addNewApp page with an error
	 * message when the current user is not an administrator.
	 */
	@RequestMapping(value = "showConfig", method = RequestMethod.GET)
	public String showEditTemplatePage(Model model, HttpSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// Non-administrators get the addNewApp view with an error message instead of the config
		// page.
		if (!isCurrentUserAdmin()) {
			model.addAttribute("hasError", true); 
			
			// The localized message has a {0} placeholder, which is filled with the literal module
			// name "Classifier".
			String errorMessage = RequestUtil.getMessage(request,"com.exception.config.ui.invalid.access");
			errorMessage = errorMessage.replace("{0}","Classifier");
			model.addAttribute("errorMessage", errorMessage);
			return "addNewApp";
		}
		
		// Tells the shared appConfig view which app's configuration it is showing.
		model.addAttribute("appId", "classifier");
		
		return "appConfig";
	}
	
	/**
	 * The ".+" pattern keeps dots in the path variable, so a name like "a.json" reaches the
	 * strategy whole instead of being cut at the extension by Spring's suffix matching.
	 */
	@RequestMapping(value = "fetchConfig/{fileName:.+}", method = RequestMethod.GET, produces = "application/json")
	public @ResponseBody
	IConfig fetchConfig(Model model, @PathVariable String fileName, 
	        HttpServletRequest request, HttpServletResponse response) throws Exception {

		IConfigServiceAccessStrategy configServiceAccessStrategy = new MultiFileConfigServiceAccessStrategy(
				this.classifierConfigService, fileName);
		return super.fetchConfig(configServiceAccessStrategy, model, request, response);
	}

	/**
	 * Same flow as the named variant, but passes null as the file name, leaving the choice of file
	 * to the strategy.
	 */
	@Override
	@RequestMapping(value = "fetchConfig", method = RequestMethod.GET, produces = "application/json")
	public @ResponseBody
	IConfig fetchConfig(Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		IConfigServiceAccessStrategy configServiceAccessStrategy = new MultiFileConfigServiceAccessStrategy(
				this.classifierConfigService, null);
		return super.fetchConfig(configServiceAccessStrategy, model, request, response);
	}
	
	/**
	 * Metadata needs no file choice, so the call goes straight to the base class without building
	 * a strategy.
	 */
	@Override
	@RequestMapping(value = { "fetchConfigMetadata" }, method = { RequestMethod.GET }, produces = { "application/json" })
	public @ResponseBody
	Map<String, Object> fetchConfigMetadata(Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.fetchConfigMetadata(model, request, response);
	}
	
	/**
	 * Builds a strategy for the named file and hands it to the base reload logic, returning that
	 * method's view name.
	 */
	@RequestMapping(value = "reloadConfig/{fileName:.+}", method = RequestMethod.GET)
	public String reloadConfig(Model model, @PathVariable String fileName, HttpServletRequest request, HttpServletResponse response) throws Exception {
		

		// accessStrategy for singleFile and MultiFile configService...
		IConfigServiceAccessStrategy configServiceAccessStrategy = 
			new MultiFileConfigServiceAccessStrategy(this.classifierConfigService, fileName);
		return super.reloadConfig(configServiceAccessStrategy, model, request, response);
	}
	
	/**
	 * The PUT body is bound from JSON to a ClassifierConfig, which is validated against the file
	 * named in the path.
	 */
	@RequestMapping(value = "validateConfig/{fileName:.+}", method = RequestMethod.PUT, headers = "Accept=application/json" )
	public String validateConfig(Model model, @PathVariable String fileName, HttpServletRequest request, 
			HttpServletResponse response, @RequestBody ClassifierConfig config) throws Exception {
		
		IConfigServiceAccessStrategy configServiceAccessStrategy = 
				new MultiFileConfigServiceAccessStrategy(this.classifierConfigService, fileName);
		
		return super.validateConfig(configServiceAccessStrategy, model, request, response, config);
	}


	/**
	 * Validates the body with a null file name on the strategy, as the other no-name variants do.
	 */
	@RequestMapping(value = "validateConfig", method = RequestMethod.PUT, headers = "Accept=application/json" )
	public String validateConfig(Model model, HttpServletRequest request, 
			HttpServletResponse response, @RequestBody ClassifierConfig config) throws Exception {
		
		IConfigServiceAccessStrategy configServiceAccessStrategy = 
				new MultiFileConfigServiceAccessStrategy(this.classifierConfigService, null);
		
		return super.validateConfig(configServiceAccessStrategy, model, request, response, config);
	}

	// Update configuration flow

	@RequestMapping(value = "updateConfig/{fileName:.+}", method = RequestMethod.PUT, headers = "Accept=application/json" )
	public String updateConfig(Model model, @PathVariable String fileName, HttpServletRequest request, 
			HttpServletResponse response, @RequestBody ClassifierConfig config) throws Exception {
		
		// accessStrategy for singleFile and MultiFile configService...
		IConfigServiceAccessStrategy configServiceAccessStrategy = new MultiFileConfigServiceAccessStrategy(this.classifierConfigService, fileName);
		
		return super.updateConfig(configServiceAccessStrategy, model, request, response, config);
	}	

	
	/**
	 * Update without a file name in the path. The strategy gets null, and the base updateConfig
	 * does the saving.
	 */
	@RequestMapping(value = "updateConfig", method = RequestMethod.PUT, headers = "Accept=application/json" )
	public String updateConfig(Model model, HttpServletRequest request, 
			HttpServletResponse response, @RequestBody ClassifierConfig config) throws Exception {
		
		// accessStrategy for singleFile and MultiFile configService...
		IConfigServiceAccessStrategy configServiceAccessStrategy = 
				new MultiFileConfigServiceAccessStrategy(this.classifierConfigService, null);
		
		return super.updateConfig(configServiceAccessStrategy, model, request, response, config);
	}

	/**
	 * No per-request setup is done for this controller.
	 */
	@Override
	public void preHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
	}

	@Override
	public boolean ignoreCSRFToken() {
		// Answers false to the ignoreCSRFToken query from IAppController.
		return false;
	}
}
