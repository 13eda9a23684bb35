/*
 * Checks a loss-event configuration and returns a list of issues instead of stopping at the first
 * problem. Each enabled locale must name an existing user and have a password. A disabled locale
 * must not be the default locale. The locale issues come first in the returned list, followed by
 * the issues from the inherited add-new-app validation for the same request and configuration.
 */
package com.ibm.openpages.components.lossevent;

import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.components.addNewApp.AddNewAppConfigValidator;
import com.openpages.apps.common.IConfigValidator;
import com.openpages.apps.common.IServiceHelper;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.admin.configuration.IConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class LossEventConfigValidator
       extends AddNewAppConfigValidator
       implements IConfigValidator
{
    
    //Private member variables
    /** The config */
    private LossEventConfig config;
    
    /** Logger */
    private static final Logger logger = Logger.getLogger(LossEventConfigValidator.class);
    
    
    /**
    * validate
    * @param request
    * @param serviceHelper
    * @param config
    * @return
    * @throws Exception
    * @see com.openpages.apps.common.IConfigValidator#validate(javax.servlet.http.HttpServletRequest, com.openpages.apps.common.IServiceHelper, com.openpages.sdk.admin.configuration.IConfig)
    */
    @Override
    public List<ConfigIssue> validate(HttpServletRequest request, IServiceHelper serviceHelper, IConfig config)
           throws Exception
    {
        // A null config also fails this test, so both null and a config of any other type end
        // validation with an exception instead of an issue list.
        if (!(config instanceof LossEventConfig))
        {
            throw new Exception("Expecting instance of LossEventConfig");
        }
        
        // The cast config is kept in a field, so the field holds whichever configuration was
        // validated most recently.
        this.config = (LossEventConfig) config;
        
        List<ConfigIssue> configIssues = new ArrayList<ConfigIssue>();
        
        IServiceFactory serviceFactory = serviceHelper.getServiceFactory(request, config);
        // The configuration service is used here only to look up localized issue messages.
        IConfigurationService configService = serviceFactory.createConfigurationService();
        
        ISecurityService securityService;
        securityService = serviceHelper.getServiceFactory(request, this.config).createSecurityService();
        
        // Each locale is checked on its own: a failure in one locale adds an issue and the loop
        // moves on to the next.
        for (Map.Entry<String, LossEventLocaleConfig> entry : this.config.getLocales().entrySet())
        {
            LossEventLocaleConfig locale = entry.getValue();
            try
            {
                if (locale.isEnabled())
                {
                    /*
                     * This will throw an Exception (which will be caught below) if the user does not exist
                     */
                    securityService.getUser(locale.getUser());
                    
                    // The password is checked only after the user lookup has returned; a missing
                    // user skips this check and lands in the catch block instead.
                    if (!StringUtil.isGood(locale.getPassword()))
                    {
                        String invalidPassword = serviceHelper.getLocalizedApplicationText(configService,
                                                                                           "loss.event.validation.user.invalid.password");
                        // The localized text has a {0} placeholder, which is replaced with the
                        // locale's user name so the message names the user whose password is
                        // missing.
                        invalidPassword = invalidPassword.replace("{0}",
                                                                  locale.getUser());
                        configIssues.add(new ConfigIssue(true,
                                                         invalidPassword));
                    }
                }
                else
                {
                    // A disabled locale is an issue only when its key equals the configured
                    // default locale; disabled non-default locales add nothing.
                    if (entry.getKey().equals(this.config.getDefaultLocale()))
                    {
                        configIssues.add(new ConfigIssue(true,
                                                         serviceHelper.getLocalizedApplicationText(configService,
                                                                                                   "loss.event.validation.defaultLocale.invalid")));
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception from the try block is reported as a user-not-found issue with the
                // exception attached, including one thrown while looking up the password message.
                String userNotFound = serviceHelper.getLocalizedApplicationText(configService,
                                                                                "loss.event.validation.user.not.found");
                userNotFound = userNotFound.replace("{0}",
                                                    locale.getUser());
                configIssues.add(new ConfigIssue(true,
                                                 userNotFound,
                                                 e));
            }
            
        }
        
        // The parent's issues are appended after the locale issues, and the parent receives the
        // original config argument.
        configIssues.addAll(super.validate(request,
                                           serviceHelper,
                                           config));
        return configIssues;
    }

}
