package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.IAIPlugin;
import com.ibm.openpages.api.service.ejb.ai.impl.factory.AIFactory;
import com.openpages.aurora.service.framework.process.IManagedProcessManager;
import com.openpages.aurora.service.framework.process.ManagedProcessHelper;
import com.openpages.aurora.service.util.SimpleTraceLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates AI options by handing each one to the plugin for its service type
 * and collecting the results.
 */
public class AIEvaluator {
	private static final Logger logger = LoggerFactory.getLogger(AIEvaluator.class);

	public AIEvaluator() {
	}

	/**
	 * Get results from the prediction based on options to an external API that
	 * runs AI models and returns results Generally there is just one option;
	 * however for instance, in a list field scenario such as select checkboxes
	 * or such, you could be passing multiple inputs.
	 * <p>
	 * Runs multiple options, mapped to model name, in parallel as separate managed
	 * processes and waits until all of them are done. A model that fails is left
	 * out of the returned results.
	 */
	public Map<String, IAIModelOutputResults> getPredictionResults(Map<String, IAIOptions> options) {
		SimpleTraceLogUtil.traceStart(logger, "getPredictionResults(Map<String, PredictionInputs>)");

		// Concurrent because worker processes insert at the same time. ConcurrentHashMap rejects
		// null values, so a plugin returning null drops that model through the catch below.
		Map<String, IAIModelOutputResults> outputResultsByModel  = new ConcurrentHashMap<>(0);

		// Each process appends one entry when it ends, on success or failure. The list size is the
		// count of finished processes.
		List<Boolean> procDone = Collections.synchronizedList(new ArrayList<>(options.size()));
		try {
			IManagedProcessManager mgr = ManagedProcessHelper.getManagedProcessManager();
			for(Map.Entry<String, IAIOptions> option : options.entrySet()) {
				  mgr.startManagedProcess(new Runnable() {
					  	@Override
						  public void run() {
						  try {
							  // Runs on the managed process thread, so a plugin lookup failure is
							  // logged and only that model is lost.
							  IAIPlugin aiPlugin = getPlugin(option.getValue().getServiceType());
							  IAIModelOutputResults outputResult = aiPlugin.getPredictionResults(option.getValue());

							  outputResultsByModel.put(option.getKey(), outputResult);
						  } catch (Exception exception) {
							  logger.error("An error occurred while evaluating a connected AI model. The model that caused an issue will be removed from the available results", exception);
						  } finally {
							  // Kept in finally so a failed model still counts as done. Without
							  // this, the wait below would never end.
							  procDone.add(true);
						  }

					  }
				  });
			}
			// Polls every 50 ms until every started process has reported. An empty options map
			// returns at once.
			while (procDone.size() < options.size()) {
				Thread.sleep(50);
			}

		} catch (Exception exception) {
			logger.error(exception.getMessage(), exception);
			// Interruption of the wait, or failure to start a process, surfaces as a
			// RuntimeException.
			throw new RuntimeException(exception);
		} finally {
			SimpleTraceLogUtil.traceEnd(logger, "getPredictionResults(Map<String, PredictionInputs>)");
		}			

		return outputResultsByModel;
	}

	/**
	 * Returns the plugin for the given service type.
	 */
	public IAIPlugin getPlugin(AIServiceType serviceType) {
		// Single lookup point through AIFactory. A subclass can override it to supply another
		// plugin.
		return AIFactory.getPlugin(serviceType);
	}
}
