/*
 * Runs AI predictions end to end against a scoring server started on this machine with one
 * deployment and one classifier. An administrator session supplies the access token for the
 * configuration manager, and each test stores a configuration whose URLs point at that server.
 * options() turns a stored configuration into plugin options, and predict() runs them through
 * AIEvaluator, whose result carries the HTTP status, the error message, the output values and the
 * alert. The ML tests first let the plugin record the deployment type and store it again; the
 * error cases set it directly. The server and the manager are shared, so each configuration is
 * stored under its own name.
 */
package com.ibm.openpages.api.service.ejb.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIAlertCriteria;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIAlertImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIAlertOperator;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIAlertType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIConfigurationType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AICustomAlertImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIEvaluator;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIPredictionInputImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIModelOutputResults;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.IAIPredictionInput;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.AIAppConfigFindOptionsImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.AIConfigImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.AIConfigManager;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.AIJsonConfigImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.AIOutputFieldImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.IAIConfig;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.IAIJsonConfig;
import com.ibm.openpages.api.service.ejb.ai.impl.base.configuration.IAIOutputField;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.ibm.openpages.api.service.ejb.ai.impl.factory.AIFactory;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.api.MLCloudOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.configuration.MLJsonConfigImpl;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.generated.MLDeploymentType;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.plugin.MLPlugin;
import com.ibm.openpages.api.service.ejb.ai.impl.nlu.api.NLUOptions;
import com.ibm.openpages.api.service.ejb.ai.impl.nlu.configuration.NLUJsonConfigImpl;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.service.security.KeyStoreUtil;
import com.openpages.aurora.service.util.ConfigurationUtil;
import com.openpages.sdk.OpenpagesSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

import ai.standin.ScoringServer;

/**
 * Predictions through the AI evaluator, with configurations stored by the configuration manager and pointed at
 * scoring services on this machine.
 */
class AIPredictionTest {

	/**
	 * Unique per run through System.nanoTime(); the server is built with it and store() encrypts
	 * it as the API key, so a request authenticates only when its configuration carries this
	 * value, as the wrong-key case shows.
	 */
	static final String KEY = "ai-key-" + System.nanoTime();

	static ScoringServer server;

	static OpenpagesSession session;

	static AIConfigManager manager;

	@BeforeAll
	static void servicesAndAdministrator() throws Exception {
		// The server takes this user name and password for password sign-in and KEY for API-key
		// sign-in.
		server = new ScoringServer("analyst", "Analyst.Pw1", KEY);
		// The deployment id and space match the defaults of mlJson; its three labels are the
		// ratings it can return.
		server.addDeployment("risk-rating", "space-1", "model", "High", "Medium", "Low");
		// The classifier id matches the NLU tests' model id; its three classes are the areas it
		// can return.
		server.addClassifier("control-areas", "Access control", "Change management", "Data backup");
		Context context = new Context();
		context.put(Context.SERVICE_USER_NAME, "OpenPagesAdministrator");
		context.put(Context.SERVICE_USER_PASSWORD, "OpenPages.Admin1");
		// Called for its effect: building the factory signs in and puts the session into the
		// context, which the next line reads.
		ServiceFactory.getServiceFactory(context);
		session = (OpenpagesSession) context.get(Context.SERVICE_SESSION);
		// The manager works with the session's access token, so configurations are stored as the
		// administrator.
		manager = new AIConfigManager(session.getAuroraSession().getAccessToken());
	}

	@AfterAll
	static void stopTheServer() {
		server.close();
	}

	/** A configuration stored and read back by name, its connection pointed at the server. */
	static IAIConfig store(String name, AIServiceType serviceType, AIJsonConfigImpl json, String apiKey) throws Exception {
		// Both the requests and the token calls of every configuration go to the local server.
		json.setBaseRequestUrl(server.getAddress());
		json.setAuthUrl(server.getAddress() + "/identity/token");
		// The key is stored encrypted with the keystore's properties; a null key stays null, as in
		// the password sign-in case.
		json.setApiKey(apiKey == null ? null : ConfigurationUtil.encrypt(apiKey, KeyStoreUtil.getKeyStoreProperties()));
		AIConfigImpl config = new AIConfigImpl();
		config.setName(name);
		config.setIsReady(true);
		config.setServiceType(serviceType);
		config.setConfigurationType(AIConfigurationType.SET_FIELDS);
		config.setAIJsonConfig(json);
		manager.add(config);
		// Reads the stored copy back by name and takes the first match, so if several
		// configurations share a name only the first one returned is used.
		return manager.get(new ArrayList<String>(List.of(name))).get(0);
	}

	static IAIOutputField output(String label, String jsonata) {
		IAIOutputField field = new AIOutputFieldImpl();
		field.setLabel(label);
		field.setJsonata(jsonata);
		return field;
	}

	static MLJsonConfigImpl mlJson(String deploymentId) {
		MLJsonConfigImpl json = new MLJsonConfigImpl();
		json.setDeploymentId(deploymentId);
		json.setSpaceId("space-1");
		json.setApiVersion("2021-05-01");
		// One output field, Rating, taken from the first value of the first prediction; the
		// confidence is the largest number at values[0][1].
		json.setOutputFields(List.of(output("Rating", "predictions[0].values[0][0]")));
		json.setConfidenceJsonata("$max(predictions[0].values[0][1])");
		return json;
	}

	/** The options of a prediction of the stored configuration on the given text, as its plugin takes them. */
	static IAIOptions options(IAIConfig config, String text) throws Exception {
		IAIJsonConfig json = config.getAIJsonConfig();
		// The options come from the plugin of the configuration's service type, and their class
		// decides the branch below.
		IAIOptions options = AIFactory.getPlugin(config.getServiceType()).createAIOptions();
		String apiKey = ConfigurationUtil.decrypt(json.getApiKey());
		// Any options that are not MLCloudOptions are cast to the NLU types, so only ML and NLU
		// configurations can be passed here; options of another kind would throw
		// ClassCastException.
		if (options instanceof MLCloudOptions) {
			MLJsonConfigImpl ml = (MLJsonConfigImpl) json;
			MLCloudOptions mlOptions = (MLCloudOptions) options;
			mlOptions.setUrlForRequest(ml.getBaseRequestUrl());
			mlOptions.setAuthenticationUrl(ml.getAuthUrl());
			mlOptions.setApiKey(apiKey);
			mlOptions.setUserName(ml.getUserName());
			// The password is decrypted only when it is set; the API-key configurations leave it
			// null.
			mlOptions.setPassword(ml.getPassword() == null ? null : ConfigurationUtil.decrypt(ml.getPassword()));
			mlOptions.setDeploymentId(ml.getDeploymentId());
			mlOptions.setSpaceId(ml.getSpaceId());
			mlOptions.setApiVersion(ml.getApiVersion());
			// The deployment type comes from the stored JSON, which is why the ML tests set it
			// before predicting.
			mlOptions.setDeploymentType(ml.getDeploymentType());
		}
		else {
			NLUJsonConfigImpl nlu = (NLUJsonConfigImpl) json;
			NLUOptions nluOptions = (NLUOptions) options;
			nluOptions.setUrlForRequest(nlu.getBaseRequestUrl());
			nluOptions.setAuthenticationUrl(nlu.getAuthUrl());
			nluOptions.setApiKey(apiKey);
			nluOptions.setModelId(nlu.getModelId());
		}
		options.setName(config.getName());
		options.setConfigurationType(config.getConfigurationType());
		for (IAIOutputField field : json.getOutputFields()) {
			// Copies each configured field into the AIOutputFieldImpl of the api package, a
			// different class from the configuration one imported above, hence the full name; the
			// list from getOutputFields is appended to in place.
			options.getOutputFields().add(new com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIOutputFieldImpl(field.getLabel(),
					field.getJsonata(), field.getTargetField()));
		}
		// The confidence path is passed apart from the output fields; the tests read its value at
		// index 1, after the single output field.
		options.setConfidenceJsonata(json.getConfidenceJsonata());
		options.setOpenPagesSession(session);
		// A single required input labelled Description carries the text to score.
		IAIPredictionInput input = new AIPredictionInputImpl();
		input.setLabel("Description");
		input.setRequired(true);
		input.setValue(text);
		options.setInputMap(List.of(input));
		return options;
	}

	static IAIModelOutputResults predict(IAIOptions options) {
		// AIEvaluator takes options keyed by a name and returns results under the same keys; one
		// entry, model, is sent and read back, so null comes back if the evaluator returns nothing
		// for it.
		Map<String, IAIModelOutputResults> results = new AIEvaluator().getPredictionResults(Map.of("model", options));
		return results.get("model");
	}

	/** The stored configuration learns its deployment's type from the service, then predicts on it. */
	static IAIModelOutputResults deployedAndPredicted(IAIConfig config, String text) throws Exception {
		((MLPlugin) AIFactory.getPlugin(config.getServiceType())).setDeploymentType(config);
		// The plugin has filled the deployment type into config; update stores it, and the re-read
		// below proves that the stored copy holds MODEL before predicting.
		manager.update(config);
		IAIConfig stored = manager.get(new ArrayList<String>(List.of(config.getName()))).get(0);
		assertEquals(MLDeploymentType.MODEL, ((MLJsonConfigImpl) stored.getAIJsonConfig()).getDeploymentType());
		return predict(options(stored, text));
	}

	@Test
	void aMachineLearningPredictionComesBackWithItsConfidence() throws Exception {
		IAIConfig config = store("AIT Risk rating", AIServiceType.ML_CLOUD, mlJson("risk-rating"), KEY);

		// The stored key matches the server's, so the prediction is expected to succeed.
		IAIModelOutputResults result = deployedAndPredicted(config, "High impact, and a high likelihood");

		// The error message is passed as the failure text, so a failing status also shows the
		// reason.
		assertEquals(HttpStatus.OK, result.getStatus(), result.getErrorMessage());
		assertEquals("Rating", result.getOutputResults().get(0).getLabel());
		assertEquals("High", result.getOutputResults().get(0).getOutputResult().asText());
		// Index 1 holds the confidence from the $max path, not a second output field; 0.6 is
		// expected for this text.
		assertEquals(0.6, result.getOutputResults().get(1).getOutputResult().asDouble());
	}

	@Test
	void aDeploymentOnTheDataPlatformSignsInWithTheUsersPassword() throws Exception {
		// Password sign-in: a user name and an encrypted password are set, and no API key is
		// stored for this ML_CP4D configuration.
		MLJsonConfigImpl json = mlJson("risk-rating");
		json.setUserName("analyst");
		json.setPassword(ConfigurationUtil.encrypt("Analyst.Pw1", KeyStoreUtil.getKeyStoreProperties()));
		IAIConfig config = store("AIT Risk rating on the data platform", AIServiceType.ML_CP4D, json, null);

		IAIModelOutputResults result = deployedAndPredicted(config, "low, low, medium");

		assertEquals(HttpStatus.OK, result.getStatus(), result.getErrorMessage());
		assertEquals("Low", result.getOutputResults().get(0).getOutputResult().asText());
	}

	@Test
	void aLanguageClassificationComesBackBestClassFirst() throws Exception {
		NLUJsonConfigImpl json = new NLUJsonConfigImpl();
		json.setModelId("control-areas");
		// Area is the name of the first classification and the confidence is that classification's
		// confidence; the expected area shows the best class comes first.
		json.setOutputFields(List.of(output("Area", "classifications[0].class_name")));
		json.setConfidenceJsonata("classifications[0].confidence");
		IAIConfig config = store("AIT Control area", AIServiceType.NLU_CLOUD, json, KEY);

		IAIModelOutputResults result = predict(options(config, "Access rights of leavers are removed; access reviews run monthly."));

		assertEquals(HttpStatus.OK, result.getStatus(), result.getErrorMessage());
		assertEquals("Access control", result.getOutputResults().get(0).getOutputResult().asText());
		assertEquals(0.6, result.getOutputResults().get(1).getOutputResult().asDouble());
	}

	@Test
	void aListKeepsItsRowsWhenItsFirstFieldFeedsACustomAlert() throws Exception {
		NLUJsonConfigImpl json = new NLUJsonConfigImpl();
		json.setModelId("control-areas");
		// Best is one number, the top confidence, while Area is a path over every classification,
		// so it yields one value per class.
		json.setOutputFields(List.of(output("Best", "classifications[0].confidence"), output("Area", "classifications.class_name")));
		json.setConfidenceJsonata("classifications.confidence");
		IAIOptions options = options(store("AIT Control areas", AIServiceType.NLU_CLOUD, json, KEY), "Access reviews run monthly.");
		// List output keeps Area as an array of rows rather than a single value.
		options.setIsListOutput(true);
		AICustomAlertImpl custom = new AICustomAlertImpl();
		custom.setOutputFieldName("Best");
		// A SUCCESS alert labelled Sure when Best is at least 0.5; the assertion on the label
		// below expects the best confidence to reach that.
		custom.setOperator(AIAlertOperator.GREATER_THAN_OR_EQUAL);
		custom.setValueToCompare(new BigDecimal("0.5"));
		AIAlertImpl alert = new AIAlertImpl();
		alert.setCriteria(AIAlertCriteria.CUSTOM);
		alert.setType(AIAlertType.SUCCESS);
		alert.setLabel("Sure");
		alert.setCustomAlert(custom);
		options.setAlerts(List.of(alert));

		IAIModelOutputResults result = predict(options);

		assertEquals(HttpStatus.OK, result.getStatus(), result.getErrorMessage());
		assertEquals("Access control", result.getOutputResults().get(1).getOutputResult().get(0).asText());
		// Three rows, one per class given to the classifier in @BeforeAll, with the best match
		// first.
		assertEquals(3, result.getOutputResults().get(1).getOutputResult().size());
		assertEquals("Sure", result.getAlertResult().getLabel());
	}

	@Test
	void onlyReadyConfigurationsComeBackForAnObjectType() throws Exception {
		store("AIT Ready", AIServiceType.ML_CLOUD, mlJson("risk-rating"), KEY);
		// Stored as ready like every store() configuration, then switched to not ready and
		// updated, so only the stored flag sets it apart from the first one.
		IAIConfig draft = store("AIT Not ready", AIServiceType.ML_CLOUD, mlJson("risk-rating"), KEY);
		draft.setIsReady(false);
		manager.update(draft);

		AIAppConfigFindOptionsImpl find = new AIAppConfigFindOptionsImpl();
		find.setObjectTypeName("SOXIssue");
		find.setReadyOnly(true);
		List<String> names = new ArrayList<String>();
		// Only the names are collected; configurations stored by other tests may be in the list as
		// well, which is why contains is checked rather than equality.
		manager.get(find).getConfigurations().forEach(config -> names.add(config.getName()));

		assertTrue(names.contains("AIT Ready"), names.toString());
		assertFalse(names.contains("AIT Not ready"), names.toString());
	}

	@Test
	void readyAndNotReadyConfigurationsOfAnObjectTypeComeBackWhenNotOnlyReadyOnesAreAsked() throws Exception {
		// Asset type id of the risk type, built from its content type id, which ties both
		// configurations below to that type.
		AssetTypeId risks = new AssetTypeId(session.getMetaDataService().getContentType("SOXRisk").getContentTypeId().getId());
		for (boolean ready : new boolean[] { true, false }) {
			AIConfigImpl config = new AIConfigImpl();
			config.setName(ready ? "AIT Risk ready" : "AIT Risk not ready");
			config.setAssetTypeId(risks);
			config.setIsReady(ready);
			config.setServiceType(AIServiceType.ML_CLOUD);
			config.setConfigurationType(AIConfigurationType.SET_FIELDS);
			// No URL or key is set, since these configurations are only found and never used for a
			// prediction.
			config.setAIJsonConfig(mlJson("risk-rating"));
			manager.add(config);
		}

		// The boolean is the ready-only flag: false is expected to return both names, true only
		// the ready one.
		List<String> all = manager.get("SOXRisk", false).stream().map(IAIConfig::getName).toList();
		List<String> readyOnly = manager.get("SOXRisk", true).stream().map(IAIConfig::getName).toList();

		assertTrue(all.containsAll(List.of("AIT Risk ready", "AIT Risk not ready")), all.toString());
		assertTrue(readyOnly.contains("AIT Risk ready") && !readyOnly.contains("AIT Risk not ready"), readyOnly.toString());
	}

	@Test
	void errorsOfTheServicesComeBackAsTheResultsStatusAndMessage() throws Exception {
		// Stored with a key the server does not know.
		IAIConfig wrongKey = store("AIT Wrong key", AIServiceType.ML_CLOUD, mlJson("risk-rating"), "not-the-key");
		((MLJsonConfigImpl) wrongKey.getAIJsonConfig()).setDeploymentType(MLDeploymentType.MODEL);
		// The deployment type was set just above on the in-memory copy only, which options()
		// reads; nothing is stored again.
		IAIModelOutputResults result = predict(options(wrongKey, "high"));
		// The server's refusal comes back as the status and message of the result rather than as
		// an exception.
		assertEquals(HttpStatus.BAD_REQUEST, result.getStatus());
		assertEquals("There was a problem calling the AI Model - Provided API key could not be found.", result.getErrorMessage());

		IAIConfig noDeployment = store("AIT No deployment", AIServiceType.ML_CLOUD, mlJson("retired"), KEY);
		((MLJsonConfigImpl) noDeployment.getAIJsonConfig()).setDeploymentType(MLDeploymentType.MODEL);
		result = predict(options(noDeployment, "high"));
		assertEquals(HttpStatus.NOT_FOUND, result.getStatus());
		// Only the end of the message is checked, since text of the evaluator's own comes before
		// the server's message, as the first case shows.
		assertTrue(result.getErrorMessage().endsWith("Deployment with id 'retired' does not exist."), result.getErrorMessage());

		NLUJsonConfigImpl json = new NLUJsonConfigImpl();
		json.setModelId("unknown-model");
		// An NLU configuration with no output fields and an unknown model id.
		IAIConfig noModel = store("AIT No model", AIServiceType.NLU_CLOUD, json, KEY);
		result = predict(options(noModel, "Access reviews"));
		assertEquals(HttpStatus.NOT_FOUND, result.getStatus());
		assertTrue(result.getErrorMessage().endsWith("Model 'unknown-model' was not found."), result.getErrorMessage());
	}
}
