/*
 * Remote EJB business view of ITBRuleService, adding no methods of its own.
 */
package com.ibm.openpages.api.service.ejb.rule;

import javax.ejb.Remote;

@Remote
public abstract interface ITBRuleServiceRemote
  extends ITBRuleService
{}
