package com.ibm.openpages.api.workflow.actions.util;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;

/**
 * <p>
 * Provides utility methods for field setter operations.
 * </p>
 */
public class WFActionUtil {
	/**
	 * Sets new field value of provided resource object.
	 * 
	 * @param context
	 *            specifies operation execution context.
	 * @param grcObject
	 *            specifies GRC resource object.
	 * @param field
	 *            specifies field to set.
	 * @throws Exception
	 */
	public static void setFieldValue(IWFOperationContext context, IGRCObject grcObject, IWFFieldSetter field)
			throws Exception {
		// Make sure string variables are replaced in field name
		String propertyName = WFEvaluationUtil.replaceStringAttributes(context, field.getField().getField());

		// Evaluate the field value
		Object propertyValue = WFEvaluationUtil.evaluate(context, field.getValue(),
				WFUtil.isMultiValuedField(grcObject.getType().getName(), propertyName) ? null
						: WFEvaluationUtil.ExpectedType.singleValue);

		// The name after string replacement is used both for the multi-valued check above and for
		// this write, so both refer to the same field. Multi-valued fields are evaluated with no
		// expected type, others as a single value. The operation name and the setter's append flag
		// are passed along.
		WFUtil.setFieldValue(context.getServiceFactory(), grcObject, propertyName, propertyValue, context
				.getOperationName(), field.isAppend());
	}

	/**
	 * Helper method to replace string expressions using provided operation execution context.
	 * 
	 * @param context
	 *            specifies operation execution context.
	 * @param value
	 *            expression to evaluate.
	 * @return returns evaluated expression using provided context.
	 */
	public static String replaceStringExpressions(IWFOperationContext context, String value) {
		// Same replacement that setFieldValue applies to field names.
		return WFEvaluationUtil.replaceStringAttributes(context, value);
	}
}
