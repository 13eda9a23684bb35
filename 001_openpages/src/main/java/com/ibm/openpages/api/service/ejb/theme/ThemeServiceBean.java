package com.ibm.openpages.api.service.ejb.theme;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.theme.impl.ThemeManager;
import com.ibm.openpages.api.service.ejb.theme.impl.ThemeServiceException;
import com.ibm.openpages.api.theme.ITheme;
import com.openpages.aurora.service.framework.AbstractService;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.OpenpagesContext;

import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Stateless session bean exposing the Theme service.
 */
@Stateless(name="ThemeService", mappedName="ThemeService")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Remote(IThemeServiceRemote.class)
@Local(IThemeServiceLocal.class)
public class ThemeServiceBean extends AbstractService implements IThemeServiceLocal, IThemeServiceRemote {

	private static final long serialVersionUID = -8018324960211755679L;

	/**
	 * Injected by the container and handed to every ServiceContext a manager is built with.
	 */
	@Resource SessionContext ctx;

    /**
     * Function for initializing the ThemeManager class.
     * @param token - authentication token that this EJB uses.
     * @return ThemeManager class for handling behavior.
     */
    private ThemeManager getThemeManager(AuroraAccessToken token) {
        // A fresh manager per call, so the stateless bean keeps no caller state between
        // invocations.
        ThemeManager mgr = new ThemeManager(new ServiceContext(token, ctx));
        mgr.getServiceContext().setAccessToken(token);
        // A null token only skips the locale step; the manager is still built and returned.
        if (token != null)
            try {
                OpenpagesContext.setLocaleId(token.getLocaleId());
            } catch (Throwable e) {
                // Setting the locale is best effort; failures are ignored.
            }
        return mgr;
    }

    /*
     * Function to get a Theme.
     */
	@Override public ITheme getTheme(AuroraAccessToken token, Id themeId)
            throws ThemeServiceException {
        // Reads run under the class-level SUPPORTS attribute: they join a caller's transaction if
        // one exists and never start their own.
        return getThemeManager(token).getTheme(themeId);
    }

    /*
     * Function to get a Theme.
     */
    @Override public ITheme getTheme(AuroraAccessToken token, String name)
            throws ThemeServiceException {
        return getThemeManager(token).getTheme(name);
    }

    /*
     * Function to get the default theme.
     */
    @Override public ITheme getDefaultTheme(AuroraAccessToken token)
            throws ThemeServiceException {
        return getThemeManager(token).getDefaultTheme();
    }

    /*
     * Function to get all themes.
     */
    @Override public List<ITheme> getThemes(AuroraAccessToken token,
            IFindOptions options) throws ThemeServiceException {
    	return getThemeManager(token).getThemes(options);
    }
    
    /*
     * Function to enable or disable a theme.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override public void enableThemes(AuroraAccessToken token, Set<Id> ids, boolean isEnabled)
    		throws ThemeServiceException {
    	// Writes are REQUIRED, unlike the reads, so the rollback the manager requests on failure
    	// covers every id already changed in its loop.
    	getThemeManager(token).enableThemes(ids, isEnabled);
    }
    
    /*
     * Function to create a theme.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override public ITheme createTheme(AuroraAccessToken token, ITheme newTheme)
			throws ThemeServiceException {
		return getThemeManager(token).createTheme(newTheme);
	}

    /*
     * Function to update an existing theme.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override public ITheme updateTheme(AuroraAccessToken token, ITheme theme)
			throws ThemeServiceException {
		return getThemeManager(token).updateTheme(theme);
	}
    
    /*
     * Function to delete one or more themes.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override public void deleteThemes(AuroraAccessToken token, Set<Id> ids)
			throws ThemeServiceException {
    	getThemeManager(token).deleteThemes(ids);
	}

    /*
     * Function to hard delete one or more themes.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override public void hardDeleteThemes(AuroraAccessToken token,
			Set<Id> ids) throws ThemeServiceException {
    	// Ends up on the same manager path as deleteThemes.
    	getThemeManager(token).hardDeleteThemes(ids); 
	}

}
