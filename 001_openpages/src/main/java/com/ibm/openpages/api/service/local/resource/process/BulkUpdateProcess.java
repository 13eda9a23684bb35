/*
 * Applies one fixed set of property values to each resource in a list, then builds a completion
 * email that summarizes the outcome. execute walks the resource ids in order. For each one it
 * loads the resource, copies the values onto it through setValues, and saves it only when that
 * leaves the resource dirty. A failure on one resource is logged and counted, and the loop moves
 * on to the next. The counters and the failures map filled during the loop then feed the final
 * status log and the template attributes. configureEmailOptions turns those attributes into the
 * email subject and body.
 */
package com.ibm.openpages.api.service.local.resource.process;

import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ejb.workflow.impl.EvaluationContext;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.process.AbstractLongRunningProcess;
import com.ibm.openpages.api.service.local.resource.ResourceServiceUtil;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.repository.CurrencyProperty;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * BulkUpdateProcess updates a supplied collection of OP Resources with the
 * specified properties.
 * 
 */
public class BulkUpdateProcess extends AbstractLongRunningProcess {

	private static final long serialVersionUID = -7734923133603287962L;
	/**
	 * These keys and KEY_EMAIL_FAILURE_PART are looked up as localized application strings, and
	 * their text is used as templates whose attribute placeholders are filled in.
	 */
	private static final String KEY_EMAIL_BODY = "com.bu.email.template.body";
	private static final String KEY_EMAIL_SUBJECT = "com.bu.email.template.subject";
	private static final String KEY_EMAIL_FAILURE_PART = "com.bu.email.template.failure.part";
	/**
	 * This registry path supplies the cap on how many failures are kept for the email. The cap
	 * defaults to 20 when execute reads it.
	 */
	public static final String ERROR_COUNT = "/OpenPages/Applications/GRCM/Filtered List/Bulk Update Notification Count";

	/**
	 * @param options the resources and the properties to set on them
	 * @param session the session the process runs in
	 */
	public BulkUpdateProcess(BulkUpdateProcessOptions options, OpenpagesSession session) {
		super(245, null, true, true, session);
		
		// Name to display in monitoring
		setName("Bulk Update");
		
		this.options = options;
		
		// With an empty id list no email is sent, which matches configureEmailOptions also
		// skipping that case.
		if (options.getResourceIds().size() == 0) {
			this.sendEmailOnComplete = false;
		}
	}
	
	private BulkUpdateProcessOptions options;
	
	/**
	 * A LinkedHashMap keeps the failures in processing order, so the email lists them in the same
	 * order. A repeated resource id overwrites its earlier entry.
	 */
	private Map<Id, String> failures = new LinkedHashMap<Id, String>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTransactionTimeout() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() throws Exception {
		// Set the initial progress.
		int pctComp, totalResources;
		pctComp = 0;
		totalResources = options.getResourceIds().size();
		// Progress starts at 0. Later calls with code 8 pass the increase since the last report,
		// not the absolute percentage.
		this.log(8, pctComp);

		IServiceFactory factory = getServiceFactory();
		IResourceService resSvc = factory.createResourceService();
		RepositoryService repSvc = session.getRepositoryService();
		
		// Only the number of entries kept in failures is limited by this value. errorCtr still
		// counts every failure.
		int maxErrorCount = Registry.getIntValue(ERROR_COUNT, 20);
		int updateCtr = 0, noChngCtr = 0, errorCtr = 0;
		int currentPctComp, delta;
		
		// Nothing to do if there are no properties to update.
		if (options.getProperties().size() > 0) {
			boolean isDirty;
			for (int i = 0; i < totalResources; i++) {
				// Integer division gives whole percentages. For example, with 3 resources the
				// values are 0, 33 and 66, so deltas of 33 and 33 are logged. The 100 comes only
				// from the final status log.
				currentPctComp = (i * 100) / totalResources; 
	
				// Update every integer percentage change
				delta = currentPctComp - pctComp;
	
				// Update log.
				if (delta > 0) {
					this.log(8, delta);
					pctComp = currentPctComp;
				}
				
				ResourceId resId = null;
				Resource resource = null;
				
				// Each object is processed in turn.
				// If we fail that's ok, log the error and move on to the next.
				try {
					resId = options.getResourceIds().get(i);
					// If the lookup throws, resource stays null, and the catch block falls back to
					// naming the resource by its id.
					resource = repSvc.getResource(resId);

					//Set all the supplied values
					isDirty = setValues(resource);

					if (isDirty) {
						//update any dependent values
						ResourceUtil.evaluateDependencies(resource, session);

						//wrap the resource as a GRC object
						IGRCObject grcObject = ResourceServiceUtil.createGRCObjectForResource(factory, resource);
						
						//save the new version
						resSvc.saveResource(grcObject);
						
						updateCtr++;
					} else {
						noChngCtr++;
					}
				} catch (Exception e) {
					List<String> parameters = null;
					// -2 is the default error id, kept when no IOpenpagesException is found on the
					// exception itself or on its direct cause.
					ErrorMessageId errorMsgId = new ErrorMessageId(-2L);

					IOpenpagesException oe = null;
					if (e instanceof IOpenpagesException) {
						oe = (IOpenpagesException) e;
					} else if (e.getCause() instanceof IOpenpagesException) {
						oe = (IOpenpagesException) e.getCause();
					}

					if (oe != null) {
						if (oe.getParameters() != null) {
							parameters = (List<String>) ResourceUtil.determineErrorArguments((Throwable) oe, session)
									.stream()
									.map(object -> Objects.toString(object, null))
									.collect(Collectors.toList());
						}
						if (oe.getErrorMessage() != null) {
							errorMsgId = oe.getErrorMessage().getErrorId();
						}
					}

					// The full stack trace is logged only when no error message id could be taken
					// from the exception. errorCtr here is still the zero-based number of this
					// failure.
					if (errorMsgId.getId() == -2L) {
							LoggerFactory.getLogger().error("Bulk Update Process.  Error number " + errorCtr + " is a ROCNBC.", e);
					}

					//Determine a name to use in the message
					String message = null;
					if (resource != null) {
						int resourceType = session.getMetaDataService().getContentType(resource.getContentTypeId()).getType();
						message = resource.getName(resourceType == 1);
					} else {
						String msg = session.getI18NService().getApplicationString("com.exception.resource.not.exist", session.getLocaleId()).getTranslatedString();
						// Single quotes are doubled so MessageFormat prints them literally instead
						// of treating them as quoting, leaving only the placeholder to be filled
						// with the id.
						msg = msg.replace("'", "''");
						message = MessageFormat.format(msg, resId.toString());
					}
					this.log(9, message, 0, null, parameters, errorMsgId);

					errorCtr++;
					
					if (errorCtr <= maxErrorCount) {
						// A failure is kept for the email only while under the cap and only when
						// the resource was loaded.
						if (resource != null) {
							String t = session.getI18NService().getErrorString(errorMsgId, session.getLocaleId()).getTranslatedString();
							failures.put(Helper.convert(resId), parameters != null ? MessageFormat.format(t,  parameters.toArray()) : t);
						}
					}
				}
			}
			
			// Status is 16 when nothing failed, 24 when some updates failed and at least one
			// succeeded, and 12 when some failed and none succeeded. For example, 5 ids with 3
			// updated and 2 failed give 24.
			int status = 16;
			if (errorCtr > 0) {
				if (updateCtr > 0) {
					status = 24;
				} else {
					status = 12;
				}
			}

			// The order total, updated, unchanged, failed matches the counts in the English
			// message logged next.
			List<String> parameters = Arrays.asList(new Integer[]{totalResources, updateCtr, noChngCtr, errorCtr}).
				stream().
				map(s -> String.valueOf(s)).
				collect(Collectors.toList());

			this.log(status, 
				"Process Complete. " + updateCtr + " objects updated. " + (noChngCtr > 0 ? noChngCtr + " objects had no changes." : "") + (errorCtr > 0 ? errorCtr + " objects failed to update." : ""), 
				100, 	
				null,
				parameters
			);
			
			Map<String, Object> attributes = new HashMap<>();
			attributes.put("OBJECT_COUNT", totalResources);
			attributes.put("SUCCESSFUL_COUNT", updateCtr);
			attributes.put("SKIPPED_COUNT", noChngCtr);
			attributes.put("FAILED_COUNT", errorCtr);
			// DISPLAY_FAILURE is "none" when there are no failures and "inline" otherwise, so the
			// template can switch the failure section on or off.
			attributes.put("DISPLAY_FAILURE", errorCtr == 0 ? "none" : "inline");

			String failureOutput = "";
			if (errorCtr > 0) {
				String failureStr = session.getI18NService().getApplicationString(KEY_EMAIL_FAILURE_PART, session.getLocaleId()).getTranslatedString();
				Map<String, Object> failureAttributes = new HashMap<>();

				// The failure template is filled once per kept failure, using that resource's id
				// as the context and its message as EXCEPTION. The results are joined into one
				// string, and the shared attribute map is overwritten on each pass.
				for (Id resId : failures.keySet()) {
					String error = failures.get(resId);

					failureAttributes.put("EXCEPTION", error);
					EvaluationContext evalCtx = new EvaluationContext(session.getAuroraSession().getAccessToken(), factory, resId, failureAttributes);
					failureOutput = failureOutput + WFEvaluationUtil.replaceAttributes(evalCtx, failureStr, null, true).toString();
				}
			}

			attributes.put("FAILURES", failureOutput);

			configureEmailOptions(attributes);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize() throws Exception {
		//refresh the session
		Map params = new HashMap();
		// The session is re-initialized with the process's access token and the local-service flag
		// before use.
		params.put("access.token", getAccessToken());
		params.put("use.local.service", new Boolean(true));
		session.reInit(params);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected OpenpagesSession getSession() {
		return session;
	}
	
	/**
	 * Sets all property values on the supplied resource.
	 * 
	 * @param resource The resource instance to set the values
	 * @return true if the resource has unsaved changes
	 * @throws Exception
	 */
	private boolean setValues(Resource resource) throws Exception {

		for (Property prop : options.getProperties()) {
			// Currency values are copied part by part onto the resource's existing currency
			// property. If that property is missing or is not a currency property, the exception
			// propagates to execute and is counted as a failure.
			if (prop instanceof CurrencyProperty) {
				CurrencyProperty currProp = (CurrencyProperty) prop;
				CurrencyProperty existingProp = (CurrencyProperty) resource.getProperty(prop.getPropertyType().getBundleTypeId(), prop.getPropertyType().getPropertyTypeId());

				existingProp.getExchangeRateProperty().setValue(currProp.getExchangeRateProperty().getValue());
				existingProp.getLocalAmountProperty().setValue(currProp.getLocalAmountProperty().getValue());
				existingProp.getLocalCodeProperty().setValue(currProp.getLocalCodeProperty().getValue());
			} else {
				resource.setPropertyValue(prop.getPropertyType().getPropertyTypeId(), prop.getValue());
			}
		}
		
		// The dirty flag decides whether execute saves the resource or counts it as unchanged.
		return resource.isDirty();
	}
	
	private void configureEmailOptions(Map<String, Object> attributes) throws Exception {
		if (this.options.getResourceIds().size() > 0) {
			// The first resource id serves as the evaluation context for the subject and body
			// templates.
			Id resId = Helper.convert(options.getResourceIds().get(0));

			// Get the email template
			I18NApplicationString subject = session.getI18NService().getApplicationString(KEY_EMAIL_SUBJECT,
					session.getLocaleId());
			I18NApplicationString body = session.getI18NService().getApplicationString(KEY_EMAIL_BODY,
					session.getLocaleId());

			// If either template string is missing, the email options stay as they were.
			if (subject == null || body == null) {
				return;
			}

			EmailOptions emailOptions = this.getEmailOptions();

			EvaluationContext evalCtx = new EvaluationContext(session.getAuroraSession().getAccessToken(), getServiceFactory(), resId, attributes);
			
			String subjectStr = WFEvaluationUtil.replaceAttributes(evalCtx, subject.getTranslatedString(), null, true).toString();
			emailOptions.setSubject(subjectStr);

			String bodyStr = WFEvaluationUtil.replaceAttributes(evalCtx, body.getTranslatedString(), null, true).toString();
			emailOptions.setBody(bodyStr);
		}
	}
}
