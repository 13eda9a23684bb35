/*
 * Remote EJB view of the theme service; it adds no methods.
 */
package com.ibm.openpages.api.service.ejb.theme;

public interface IThemeServiceRemote extends IThemeService {
}
