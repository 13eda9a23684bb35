/*
 * Local EJB business view of ITBRuleService, adding no methods of its own.
 */
package com.ibm.openpages.api.service.ejb.rule;

import javax.ejb.Local;

@Local
public abstract interface ITBRuleServiceLocal
  extends ITBRuleService
{}
