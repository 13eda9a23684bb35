package com.ibm.openpages.api.custom.workflow;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.query.ITabularResultSet;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIdField;
import com.ibm.openpages.api.service.IQueryService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.workflow.actions.AbstractCustomAction;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;
import com.openpages.ext.solutions.common.LoggerUtilExtended;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class AssociateQuestionnaireTemplateAction extends AbstractCustomAction {

	private static final Logger logger = LoggerUtilExtended.getLogger("workflow");
	public static String QUESTIONNAIRE_TEMPLATE_PARAM = "questionnaire.template";
	public static String QUESTIONNAIRE_TEMPLATE_SELECT_QUERY = "SELECT [QuestionnaireTemplate].[Resource ID] FROM [QuestionnaireTemplate] WHERE [QuestionnaireTemplate].[Name] = '";
	/**
	 * Static, so it is shared by all instances and overwritten on every run.
	 */
	public static String QUESTIONNAIRE_TEMPLATE;

	/**
	 * <p>
	 * Creates the workflow action with its context and custom properties.
	 * </p>
	 * 
	 * @method AssociateQuestionnaireTemplateAction
	 * @param context {@link IWFOperationContext}
	 * @param properties {@link List<IWFCustomProperty>}
	 * 
	 */
	public AssociateQuestionnaireTemplateAction(IWFOperationContext context, List<IWFCustomProperty> properties) {
		super(context, properties);
	}

	/**
	 * <p>
	 * Looks up the configured questionnaire template by name and associates it
	 * as a child of the current object.
	 * </p>
	 * 
	 * @method process
	 */
	@Override
	protected void process() throws Exception {
		IWFOperationContext context = getContext();
		IServiceFactory serviceFactory = context.getServiceFactory();
		IResourceService rs = serviceFactory.createResourceService();
		IGRCObject qa = context.getResource();

		logger.debug("============Starting AssociateQuestionnaireTemplateAction=================");
		logger.debug("Current GRC Object: " + qa.getName());
		try {
			// Get Questionnaire Property Value
			String questionnaireTemplate = getPropertyValue(QUESTIONNAIRE_TEMPLATE_PARAM);
			QUESTIONNAIRE_TEMPLATE = questionnaireTemplate;
			logger.debug("Questionnaire Property: " + questionnaireTemplate);

			// Escape quotes so the name stays inside the string literal
			String templateName = questionnaireTemplate == null ? null : questionnaireTemplate.replace("'", "''");

			logger.debug("Query Template and associating as children....");
			// Quotes were doubled above, e.g. O'Brien is sent as 'O''Brien'; a missing property is
			// sent as the text 'null'.
			ArrayList<Id> templateList = processQuery(serviceFactory,
					(QUESTIONNAIRE_TEMPLATE_SELECT_QUERY + templateName + "'"));
			logger.debug("Size of the Template List Found: " + templateList.size());
			// Failing here stops the run before anything is associated or saved.
			if (templateList.isEmpty()) {
				throw new Exception("Missing Template or Template not Found");
			}
			
			// No parents are added; every matching template Id becomes a child, so duplicate names
			// associate several templates.
			rs.associate(qa.getId(), Collections.<Id>emptyList(), templateList);
			
			logger.debug("Associated now saving....");
			// Saved before the cache flush, so later workflow steps reread the updated
			// associations.
			rs.saveResource(qa);

			context.flushResourceCache();
		} catch (Exception e) {
			// Every failure, including the not-found case, surfaces as an unchecked exception with
			// the original as its cause.
			throw new RuntimeException(e);
		} finally {
			logger.debug("============Completed AssociateQuestionnaireTemplateAction==============");
		}
	}

	/**
	 * Private method to query the repo.
	 * 
	 * @param serviceFactory Pass in the ServiceFactory 
	 * @param querySelect Pass in the query String
	 * @return List<Id> returns as the Resource id
	 */
	private ArrayList<Id> processQuery(IServiceFactory serviceFactory, String querySelect) {
		IQueryService queryService = serviceFactory.createQueryService();
		IQuery query = queryService.buildQuery(querySelect);
		ITabularResultSet resultSet = query.fetchRows(0);
		ArrayList<Id> list = new ArrayList<Id>();
		for (IResultSetRow row : resultSet) {
			for (IField field : row) {
				logger.debug(field.getName());
				// Only Id fields are collected; the select returns one Resource ID column, so this
				// yields one Id per matching row.
				if (field instanceof IIdField) {
					IIdField idField=(IIdField) field;
					Id value=idField.getValue();
					logger.debug("IIdField: "+value.toString());
					list.add(value);
				}
			}
		}
		return list;
	}
}
