/*
 * Offers the same theme operations as IThemeService but without an access token.
 * ThemeServiceFactory gets an implementation from ServiceDelegateFactory and gives the token
 * there, at lookup time.
 */
package com.ibm.openpages.api.service.ejb.theme;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.theme.impl.ThemeServiceException;
import com.ibm.openpages.api.theme.ITheme;

import java.util.List;
import java.util.Set;

public interface IThemeServiceDelegate {

   ITheme getTheme (Id themeId) throws ThemeServiceException;

   ITheme getTheme (String name) throws ThemeServiceException;

   ITheme getDefaultTheme() throws ThemeServiceException;

   List<ITheme> getThemes(IFindOptions options) throws ThemeServiceException;

   void enableThemes(Set<Id> ids, boolean isEnabled) throws ThemeServiceException;
   
   ITheme createTheme(ITheme newTheme) throws ThemeServiceException;

   ITheme updateTheme(ITheme theme) throws ThemeServiceException;

   void deleteThemes(Set<Id> ids) throws ThemeServiceException;

   /**
    * Runs the same checks and has the same effect as deleteThemes in ThemeManager.
    */
   void hardDeleteThemes(Set<Id> ids) throws ThemeServiceException;   
}
