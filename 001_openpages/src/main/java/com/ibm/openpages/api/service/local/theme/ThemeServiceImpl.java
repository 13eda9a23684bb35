/*
 * Exposes theme lookup, listing, creation, update, enabling and deletion to local callers by
 * forwarding each call to a delegate that ThemeServiceFactory builds for the session. Each public
 * operation follows one shape: check its argument, call the delegate, turn a ThemeServiceException
 * into a ThemeException through rethrow, and wrap any other exception in an OpenPagesException
 * whose message names the input. The delegate is created on first use, not in the constructor, and
 * then reused by every later call on the instance.
 */
package com.ibm.openpages.api.service.local.theme;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.IThemeService;
import com.ibm.openpages.api.service.ejb.theme.IThemeServiceDelegate;
import com.ibm.openpages.api.service.ejb.theme.client.ThemeServiceFactory;
import com.ibm.openpages.api.service.ejb.theme.impl.ThemeServiceException;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.theme.ITheme;
import com.ibm.openpages.api.theme.ThemeException;
import com.openpages.sdk.OpenpagesSession;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class ThemeServiceImpl extends BaseService implements IThemeService, Serializable
{

    private static final long serialVersionUID = -2845053211258523150L;
    /**
     * Stays null until getThemeService first succeeds, so a failed creation is tried again on the
     * next call.
     */
    private IThemeServiceDelegate themeService = null;
    private IServiceFactory serviceFactory = null;

    public ThemeServiceImpl(OpenpagesSession session, IServiceFactory serviceFactory)
    {
        super(session);
        this.serviceFactory = serviceFactory;
    }

    private IThemeServiceDelegate getThemeService()
    {
        if (themeService == null)
        {
            try
            {
                // The session here is the one handed to BaseService by the constructor's super
                // call.
                themeService = new ThemeServiceFactory(session, true).getThemeService();
            }
            catch (OpenPagesException e)
            {
                // An OpenPagesException passes through unchanged so it is not wrapped twice; any
                // other failure gets the generic message with the original as cause.
                throw e;
            }
            catch (Exception ose)
            {
                throw new OpenPagesException("Failed to instantiate ThemeService", ose);
            }
        }

        return themeService;
    }

    /*
     * utility from translating between the remote EJB exception and the local exceptions
     */
    public ThemeException rethrow(ThemeServiceException e)
    {
        // Returns rather than throws, so callers write throw rethrow(e) and the compiler treats
        // the catch block as ending the method; the error code, parameters and original exception
        // all carry over.
        return new ThemeException(e.getErrorMessage().getErrorCode(), e.getParameters(), e);
    }

    @Override
    public ITheme getTheme(Id themeId)
    {
        // The argument check runs before the delegate is fetched, so a null id never triggers
        // delegate creation.
        Check.checkNotNull(themeId, "The theme id cannot be null.");

        try
        {
            return getThemeService().getTheme(themeId);
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            // ThemeServiceException is caught first so it keeps its error code as a
            // ThemeException; anything else ends up here as an OpenPagesException naming the id.
            throw new OpenPagesException("Failed to get theme with id " + themeId.toString(), e);
        }
    }

    @Override
    public ITheme getTheme(String name)
    {
        Check.checkNotNull(name, "The theme name cannot be null.");

        try
        {
            return getThemeService().getTheme(name);
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            throw new OpenPagesException("Failed to get theme with name " + name, e);
        }
    }

    @Override
    public ITheme getDefaultTheme()
    {

        try
        {
            // There is no argument to check; which theme counts as default is left to the
            // delegate.
            return getThemeService().getDefaultTheme();
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            throw new OpenPagesException("Failed to get the default theme", e);
        }
    }

    @Override
    public List<ITheme> getThemes(IFindOptions options)
    {
        Check.checkNotNull(options, "The theme options cannot be null.");

        try
        {
            // The options go to the delegate unchanged and its list is returned as is.
            return getThemeService().getThemes(options);
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            throw new OpenPagesException("Failed to get themes with the provided options", e);
        }
    }

    @Override
    public void enableThemes(Set<Id> ids, boolean isEnabled)
    {
        Check.checkNotNull(ids, "The id values cannot be null.");

        try
        {
            // Being a Set, a repeated id is sent only once; the same call enables or disables
            // depending on isEnabled, though the fallback message below always says enable.
            getThemeService().enableThemes(ids, isEnabled);
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            throw new OpenPagesException("Failed to enable themes with the ids: " + ids, e);
        }
    }

    @Override
    public ITheme createTheme(ITheme newTheme)
    {
        Check.checkNotNull(newTheme, "The theme cannot be null.");
        try
        {
            return getThemeService().createTheme(newTheme);
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            // The message calls getName(), so a theme with no name produces "Failed to create new
            // theme with name null".
            throw new OpenPagesException("Failed to create new theme with name " + newTheme.getName(), e);
        }
    }

    @Override
    public ITheme updateTheme(ITheme theme)
    {
        Check.checkNotNull(theme, "The theme cannot be null.");

        try
        {
            return getThemeService().updateTheme(theme);
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            throw new OpenPagesException("Failed to update theme with name " + theme.getName(), e);
        }
    }

    @Override
    public void deleteThemes(Set<Id> ids)
    {
        Check.checkNotNull(ids, "The ids cannot be null");

        try
        {
            getThemeService().deleteThemes(ids);
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            throw new OpenPagesException("Failed to delete themes with the ids: " + ids, e);
        }

    }

    @Override
    public void hardDeleteThemes(Set<Id> ids)
    {
        Check.checkNotNull(ids, "The ids cannot be null");

        try
        {
            getThemeService().hardDeleteThemes(ids);
        }

        catch (ThemeServiceException e)
        {
            throw rethrow(e);
        }

        catch (Exception e)
        {
            // This fallback message is the same as the one in deleteThemes, so only the stack
            // trace shows which delete failed.
            throw new OpenPagesException("Failed to delete themes with the ids: " + ids, e);
        }

    }

}
