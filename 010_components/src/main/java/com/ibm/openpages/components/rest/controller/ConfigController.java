/*
 * Serves REST endpoints that read, validate, update, list and delete JSON configurations. Each
 * request first resolves a ConfigService from the Spring context by a path prefix, falling back to
 * the injected application service. It wraps that service in an access strategy that knows the
 * file names and hands the strategy to the inherited AppRestController handlers. Each endpoint has
 * two forms. With only configId, the id is the service prefix, the file prefix and the metadata
 * prefix. With folder/configId, the folder picks the service, file location and metadata file, and
 * configId names the config file.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.components.apps.AppRestController;
import com.openpages.apps.common.ApplicationConfigService;
import com.openpages.apps.common.ConfigService;
import com.openpages.apps.common.MultiFileConfigService;
import com.openpages.apps.common.SimpleException;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.repository.resource.ResourceNotFoundException;
import com.openpages.sdk.admin.configuration.ConfigValidationException;
import com.openpages.sdk.admin.configuration.IConfig;
import com.openpages.sdk.repository.ResourceSummary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/")
public class ConfigController extends AppRestController {

	/**
	 * Fallback service used when no bean is named after the request prefix.
	 */
	@Autowired
	private ApplicationConfigService applicationConfigService;

	/**
	 * Used to look up per-prefix config services by bean name at request time.
	 */
	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * Looks up the bean named prefix plus ConfigService, for example riskConfigService for prefix
	 * risk. A bean of that name that is not a ConfigService throws SimpleException. A missing bean
	 * or a null lookup falls back to applicationConfigService.
	 */
	protected ConfigService getConfigService(String configPrefix) throws Exception {
		ConfigService configService = null;
		String configServiceName = "" + configPrefix + "ConfigService";
		try {
			if (applicationContext.getBean(configServiceName) != null) {
				if (!(applicationContext.getBean(configServiceName) instanceof ConfigService)) {					
					throw new SimpleException("The following class must be an instance of ConfigService: " + configServiceName);
				} else {
					configService = (ConfigService) applicationContext.getBean(configServiceName);
				}
			} else {
				configService = applicationConfigService;
			}
		} catch (NoSuchBeanDefinitionException e) {
			configService = applicationConfigService;
		}
		return configService;
	}

	/**
	 * A multi-file service gets a strategy bound to two file names; any other service gets the
	 * generic strategy, which takes no folder or prefixes. With folder dash, configFilePrefix main
	 * and configMetaFilePrefix dash, the names are dash/main_config.json and
	 * dash_config_metadata.json, so the metadata name never carries the folder path.
	 */
	protected IConfigServiceAccessStrategy getConfigServiceAccessStrategy(ConfigService cs, String folder, String configFilePrefix, String configMetaFilePrefix) {
		IConfigServiceAccessStrategy configServiceAccessStrategy = null;
		if (cs instanceof MultiFileConfigService) {
			String path = "";
			// The single-segment routes pass a null folder here, which keeps the config file name
			// free of any path.
			if (StringUtil.isGood(folder)) {
				path = folder + "/";
			}
			configServiceAccessStrategy = new MultiFileConfigServiceAccessStrategy((MultiFileConfigService) cs, path + configFilePrefix + "_config.json", configMetaFilePrefix
					+ "_config_metadata.json");
		} else {
			configServiceAccessStrategy = new ConfigServiceAccessStrategy(cs);
		}
		return configServiceAccessStrategy;
	}

	/**
	 * Single-segment form: configId picks the service, the config file and the metadata file.
	 */
	@RequestMapping(value = "{configId}/reloadConfig", method = RequestMethod.GET)
	public String reloadConfig(Model model, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.reloadConfig(getConfigServiceAccessStrategy(getConfigService(configId), null, configId, configId), model, request, response);
	}

	/**
	 * Folder form: folder picks the service and the metadata file, and configId picks the config
	 * file inside the folder.
	 */
	@RequestMapping(value = "{folder}/{configId}/reloadConfig", method = RequestMethod.GET)
	public String reloadConfig(Model model, @PathVariable String folder, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.reloadConfig(getConfigServiceAccessStrategy(getConfigService(folder), folder, configId, folder), model, request, response);
	}

	@RequestMapping(value = "{configId}/fetchConfig", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public IConfig fetchConfig(Model model, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.fetchConfig(getConfigServiceAccessStrategy(getConfigService(configId), null, configId, configId), model, request, response);
	}

	@RequestMapping(value = "{folder}/{configId}/fetchConfig", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public IConfig fetchConfig(Model model, @PathVariable String folder, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.fetchConfig(getConfigServiceAccessStrategy(getConfigService(folder), folder, configId, folder), model, request, response);
	}

	/**
	 * Combines config and metadata under the keys config and configMetadata by calling both fetch
	 * endpoints, so the service and strategy are resolved twice.
	 */
	@RequestMapping(value = "{configId}/config", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Map<String, Object> get(Model model, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, Object> configResponse = new HashMap<String, Object>();

		configResponse.put("config", fetchConfig(model, configId, request, response));
		configResponse.put("configMetadata", fetchConfigMetadata(model, configId, request, response));

		return configResponse;
	}

	@RequestMapping(value = "{folder}/{configId}/config", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Map<String, Object> get(Model model, @PathVariable String folder, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, Object> configResponse = new HashMap<String, Object>();

		configResponse.put("config", fetchConfig(model, folder, configId, request, response));
		configResponse.put("configMetadata", fetchConfigMetadata(model, folder, configId, request, response));

		return configResponse;
	}

	@RequestMapping(value = "{configId}/fetchConfigMetadata", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Map<String, Object> fetchConfigMetadata(Model model, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.fetchConfigMetadata(getConfigServiceAccessStrategy(getConfigService(configId), null, configId, configId), model, request, response);
	}

	@RequestMapping(value = "{folder}/{configId}/fetchConfigMetadata", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Map<String, Object> fetchConfigMetadata(Model model, @PathVariable String folder, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return super.fetchConfigMetadata(getConfigServiceAccessStrategy(getConfigService(folder), folder, configId, folder), model, request, response);
	}

	/**
	 * The stored config is read only to learn its class. readConfig then converts the request body
	 * into an instance of that class before it goes to the inherited update.
	 */
	@RequestMapping(value = "{configId}/updateConfig", method = RequestMethod.PUT, headers = { "Accept=application/json" })
	public String updateConfig(Model model, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> data) throws Exception {
		ConfigService cs = getConfigService(configId);
		IConfig config = cs.readConfig(data, cs.getConfig(configId + "_config.json", request).getClass(), request);
		return super.updateConfig(getConfigServiceAccessStrategy(cs, null, configId, configId), model, request, response, config);
	}

	/**
	 * On success the response comes from get, so the client sees the config and metadata as
	 * fetched after the update. On ConfigValidationException the submitted config is sent back
	 * with the metadata instead. Other exceptions propagate.
	 */
	@RequestMapping(value = "{folder}/{configId}/updateConfig", method = RequestMethod.PUT, headers = { "Accept=application/json" }, produces = { "application/json" })
	@ResponseBody
	public Map<String, Object> updateConfig(@PathVariable String folder, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response,
			@RequestBody Map<String, Object> data) throws Exception {
		Map<String, Object> configResponse = new HashMap<String, Object>();

		ConfigService cs = getConfigService(folder);
		IConfig config = cs.readConfig(data, cs.getConfig(folder + "/" + configId + "_config.json", request).getClass(), request);
		try {
			super.updateConfig(getConfigServiceAccessStrategy(cs, folder, configId, folder), request, response, config);
		} catch (ConfigValidationException e) {
			configResponse.put("config", config);
			configResponse.put("configMetadata", fetchConfigMetadata(null, folder, configId, request, response));
			return configResponse;
		}

		return get(null, folder, configId, request, response);
	}

	/**
	 * Only admins may delete; anyone else gets a plain Exception before any service lookup. The
	 * file removed is folder/configId_config.json.
	 */
	@RequestMapping(value = "{folder}/{configId}/deleteConfig", method = RequestMethod.DELETE)
	public void deleteConfig(@PathVariable String folder, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(!isCurrentUserAdmin()){
			throw new Exception("This operation is not allowed.");
		}
		ConfigService cs = getConfigService(folder);
		cs.deleteConfig(folder + "/" + configId + "_config.json", request);
	}

	@RequestMapping(value = "{configId}/validateConfig", method = RequestMethod.PUT, headers = { "Accept=application/json" })
	public String validateConfig(Model model, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> data) throws Exception {

		ConfigService cs = getConfigService(configId);
		IConfig config = cs.readConfig(data, cs.getConfig(configId + "_config.json", request).getClass(), request);
		return super.validateConfig(getConfigServiceAccessStrategy(cs, null, configId, configId), model, request, response, config);
	}

	/**
	 * Returns the submitted config and metadata whether or not validation passes. The catch
	 * returns the same map that finally fills, and finally runs before the method exits, so both
	 * outcomes give the same shape. Other exceptions still propagate after finally has run.
	 */
	@RequestMapping(value = "{folder}/{configId}/validateConfig", method = RequestMethod.PUT, headers = { "Accept=application/json" }, produces = { "application/json" })
	@ResponseBody
	public Map<String, Object> validateConfig(@PathVariable String folder, @PathVariable String configId, HttpServletRequest request, HttpServletResponse response,
			@RequestBody Map<String, Object> data) throws Exception {

		Map<String, Object> configResponse = new HashMap<String, Object>();

		ConfigService cs = getConfigService(folder);
		IConfig config = cs.readConfig(data, cs.getConfig(folder + "/" + configId + "_config.json", request).getClass(), request);

		try {
			super.validateConfig(getConfigServiceAccessStrategy(getConfigService(folder), folder, configId, folder), request, response, config);
		} catch (ConfigValidationException e) {
			return configResponse;
		} finally {
			configResponse.put("config", config);
			configResponse.put("configMetadata", fetchConfigMetadata(null, folder, configId, request, response));
		}

		return configResponse;
	}

	/**
	 * Lists the configs in a folder. It works only for admins and only when the folder's service
	 * is a MultiFileConfigService; either failure is logged and thrown. The result holds a configs
	 * array whose entries carry the file name plus a name and id derived from it.
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "{folder}/configlist", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Map<String, Object> getList(Model model, @PathVariable String folder, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (!isCurrentUserAdmin()) {
			Exception e = new Exception("This operation is not allowed.");
			LoggerFactory.getLogger().error(e);
			throw e;
		}

		if (!(getConfigService(folder) instanceof MultiFileConfigService)) {
			Exception e = new Exception("Config service instance must be a MultiFileConfigService");
			LoggerFactory.getLogger().error(e);
			throw e;
		}

		MultiFileConfigService cs = (MultiFileConfigService) getConfigService(folder);

		Map<String, Object> data = new HashMap<String, Object>();

		try {
			List<ResourceSummary> files = cs.getFiles(folder, request);

			JSONArray array = new JSONArray();
			for (int i = 0; i < files.size(); i++) {
				JSONObject item = new JSONObject();
				String fileName = files.get(i).getName();
				// The name is the trimmed file name up to the first match of _config.json, so
				// main_config.json yields main. split takes a regular expression, so the dot
				// matches any character. A name without the suffix is kept whole.
				String tmpName = fileName.trim();
				tmpName = tmpName.split("_config.json")[0];
				item.put("filename", fileName);
				item.put("name", tmpName);
				item.put("id", tmpName);
				array.add(item);
			}
			data.put("configs", array);

			return data;
		} catch (ResourceNotFoundException e) {
			LoggerFactory.getLogger().error(e);
		}

		return data;
	}
}
