/*
 * Declares the token-based contract for reading, creating, changing, enabling and deleting themes,
 * which ThemeServiceBean offers as both its local and remote view. The bean builds a new
 * ThemeManager from the token on each call, and the operations that change data run under a
 * required transaction.
 */
package com.ibm.openpages.api.service.ejb.theme;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.theme.impl.ThemeServiceException;
import com.ibm.openpages.api.theme.ITheme;
import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.List;
import java.util.Set;

public interface IThemeService extends Service {
    ITheme getTheme(AuroraAccessToken token, Id themeId) throws ThemeServiceException;

    ITheme getTheme(AuroraAccessToken token, String name) throws ThemeServiceException;

    /**
     * Returns the most recently modified theme flagged as default, and fails when no theme has
     * that flag.
     */
    ITheme getDefaultTheme(AuroraAccessToken token) throws ThemeServiceException;

    List<ITheme> getThemes(AuroraAccessToken token, IFindOptions options) throws ThemeServiceException;

    void enableThemes(AuroraAccessToken token, Set<Id> ids, boolean isEnabled) throws ThemeServiceException;

    ITheme createTheme(AuroraAccessToken token, ITheme newTheme) throws ThemeServiceException;

    ITheme updateTheme(AuroraAccessToken token, ITheme theme) throws ThemeServiceException;

    void deleteThemes(AuroraAccessToken token, Set<Id> ids) throws ThemeServiceException;

    /**
     * ThemeManager handles this exactly as it handles deleteThemes.
     */
    void hardDeleteThemes(AuroraAccessToken token, Set<Id> ids) throws ThemeServiceException;
}
