/*
 * Base controller for reading, validating, reloading and saving an app configuration, limited to
 * members of the OPAdministrators group. Most operations have two forms: one takes an
 * IConfigServiceAccessStrategy, and the other wraps the configService field in a
 * ConfigServiceAccessStrategy and delegates. The strategies hide whether config comes from a
 * single ConfigService or from one named file of a MultiFileConfigService, whose metadata can name
 * the config and validator classes. View-returning methods fill the Spring Model and return
 * "validationResults", while the void and data-returning forms throw instead and may set the HTTP
 * status.
 */
package com.ibm.openpages.components.apps;

import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.components.rest.controller.OpenPagesRestController;
import com.openpages.apps.common.ConfigService;
import com.openpages.apps.common.IConfigValidator;
import com.openpages.apps.common.MultiFileConfigService;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.admin.configuration.ConfigValidationException;
import com.openpages.sdk.admin.configuration.IConfig;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.common.OpenpagesRuntimeException;
import com.openpages.sdk.i18n.LocaleNotFoundException;

import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.ui.Model;
import org.springframework.util.ClassUtils;

public abstract class AppRestController extends OpenPagesRestController {

    /**
     * Wrapped by every overload that takes no strategy, so a subclass must set it before those are
     * called.
     */
    protected ConfigService configService;

    /**
     * Re-validates the config that the strategy's ConfigService returns from its no-argument
     * getConfig, with reload true, and renders the result; the admin check happens inside
     * validateConfig.
     */
    protected String reloadConfig(IConfigServiceAccessStrategy configServiceAccessStrategy, Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return validateConfig(configServiceAccessStrategy, configServiceAccessStrategy.getConfigService().getConfig(), model, true, request, response);
    }

    /**
     * Each overload without a strategy argument builds a new ConfigServiceAccessStrategy around
     * configService on every call and delegates.
     */
    protected String reloadConfig(Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        IConfigServiceAccessStrategy configServiceAccessStrategy = new ConfigServiceAccessStrategy(configService);
        return reloadConfig(configServiceAccessStrategy, model, request, response);
    }

    /**
     * Core view-returning validation. A non-admin gets the results view with a no-permission
     * message and both error flags false, not an exception. A ConfigValidationException shows its
     * own issues. Any other exception, including one from the admin check or the message lookup,
     * becomes a single ConfigIssue carrying its localized message. On success both flags are false
     * and a success message is added.
     */
    protected String validateConfig(IConfigServiceAccessStrategy configServiceAccessStrategy, IConfig config, Model model, boolean reload, HttpServletRequest request, HttpServletResponse response) throws Exception {

        try {
            if (!isCurrentUserAdmin()) {
                model.addAttribute("hasSyntaxError", false);
                model.addAttribute("hasConfigError", false);
                model.addAttribute("displayMessage", I18NClient.getApplicationText("deck.exception.reloadConfig.no.permission", request));
                return "validationResults";
            }

            configServiceAccessStrategy.validateConfig(config, reload, request);
        } catch (ConfigValidationException e) {
            String view = showExceptionMessageView(e, model, request);
            return view;
        } catch (Exception e) {
            // Puts an unexpected failure into a one-element issue list so the same error view can
            // show it.
            ConfigValidationException e1 = new ConfigValidationException(Arrays.asList(new ConfigIssue(true, e.getLocalizedMessage(), e)));
            return showExceptionMessageView(e1, model, request);
        }

        model.addAttribute("hasSyntaxError", false);
        model.addAttribute("hasConfigError", false);

        // If the message lookup fails, the error is only printed; the view still reports success,
        // just without displayMessage.
        try {
            model.addAttribute("displayMessage", I18NClient.getApplicationText("deck.exception.reloadConfig.success", request));
        } catch (OpenpagesServiceException | OpenpagesSessionException | LocaleNotFoundException e) {
            e.printStackTrace();
        }

        return "validationResults";
    }

    protected String validateConfig(IConfig config, Model model, boolean reload, HttpServletRequest request, HttpServletResponse response) throws Exception {
        IConfigServiceAccessStrategy configServiceAccessStrategy = new ConfigServiceAccessStrategy(configService);
        return validateConfig(configServiceAccessStrategy, config, model, reload, request, response);
    }

    /**
     * Validates a submitted config without reload, then adds bodyContentOnly on both the success
     * and the error results.
     */
    public String validateConfig(IConfigServiceAccessStrategy configServiceAccessStrategy, Model model, HttpServletRequest request, HttpServletResponse response, IConfig config) throws Exception {
        String view = validateConfig(configServiceAccessStrategy, config, model, false, request, response);
        model.addAttribute("bodyContentOnly", true);
        return view;
    }

    /**
     * Throwing variant: a non-admin gets a plain Exception, and validation errors reach the caller
     * unchanged, with no model or status changes.
     */
    public void validateConfig(IConfigServiceAccessStrategy configServiceAccessStrategy, HttpServletRequest request, HttpServletResponse response, IConfig config) throws Exception {
        if (!isCurrentUserAdmin()) {
            throw new Exception("This operation is not allowed.");
        }
        configServiceAccessStrategy.validateConfig(config, false, request);
    }

    public String validateConfig(Model model, HttpServletRequest request, HttpServletResponse response, IConfig config) throws Exception {
        IConfigServiceAccessStrategy configServiceAccessStrategy = new ConfigServiceAccessStrategy(configService);
        return validateConfig(configServiceAccessStrategy, model, request, response, config);
    }

    /**
     * Returns the config for admins. An OpenpagesRuntimeException sets status 500; any other
     * exception, including the non-admin one, sets 400. In both cases the exception is rethrown
     * after the status is set.
     */
    public IConfig fetchConfig(IConfigServiceAccessStrategy configServiceAccessStrategy, Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        IConfig config = null;
        try {
            if (!isCurrentUserAdmin()) {
                throw new Exception("This operation is not allowed.");
            }
            config = configServiceAccessStrategy.getConfig(request);
        } catch (OpenpagesRuntimeException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            throw e;
        } catch (Exception e) {
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            throw e;
        }
        return config;
    }

    public IConfig fetchConfig(Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        IConfigServiceAccessStrategy configServiceAccessStrategy = new ConfigServiceAccessStrategy(configService);
        return fetchConfig(configServiceAccessStrategy, model, request, response);
    }

    /**
     * Unlike fetchConfig, a failure here leaves the response status untouched; the non-admin
     * exception simply propagates.
     */
    public Map<String, Object> fetchConfigMetadata(IConfigServiceAccessStrategy configServiceAccessStrategy, Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (!isCurrentUserAdmin()) {
            throw new Exception("This operation is not allowed.");
        }
        return configServiceAccessStrategy.getConfigResourceMetadataMap(request);
    }

    public Map<String, Object> fetchConfigMetadata(Model model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        IConfigServiceAccessStrategy configServiceAccessStrategy = new ConfigServiceAccessStrategy(configService);
        return fetchConfigMetadata(configServiceAccessStrategy, model, request, response);
    }

    /**
     * Saves, then validates the saved config for the view with reload false. A
     * ConfigValidationException with a fatal issue gets a localized save-failed issue inserted at
     * index 0 and is shown without validating again. A non-fatal one is swallowed, so the flow
     * goes on to the follow-up validation. Other failures set 500 or 400 and rethrow, as in
     * fetchConfig.
     */
    public String updateConfig(IConfigServiceAccessStrategy configServiceAccessStrategy, Model model, HttpServletRequest request, HttpServletResponse response, IConfig config) throws Exception {
        try {
            if (!isCurrentUserAdmin()) {
                throw new Exception("This operation is not allowed.");
            }

            configServiceAccessStrategy.saveConfig(config, request);
        } catch (ConfigValidationException e) {
            if (e.hasFatal()) {
                e.getConfigIssues().add(0, new ConfigIssue(true, I18NClient.getApplicationText("config.ui.validation.save.fatal", request)));
                String view = showExceptionMessageView(e, model, request);
                return view;
            }
        } catch (OpenpagesRuntimeException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            throw e;
        } catch (Exception e) {
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            throw e;
        }

        // Set before validation so the flag is present whichever view validation returns.
        model.addAttribute("bodyContentOnly", true);
        return validateConfig(configServiceAccessStrategy, config, model, false, request, response);
    }

    /**
     * Throwing save variant. Every ConfigValidationException, fatal or not, is rethrown by the
     * first catch, so it never reaches the handlers below that set a status.
     */
    public void updateConfig(IConfigServiceAccessStrategy configServiceAccessStrategy, HttpServletRequest request, HttpServletResponse response, IConfig config) throws Exception {
        try {
            if (!isCurrentUserAdmin()) {
                throw new Exception("This operation is not allowed.");
            }

            configServiceAccessStrategy.saveConfig(config, request);
        } catch (ConfigValidationException e) {
            throw e;
        } catch (OpenpagesRuntimeException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            throw e;
        } catch (Exception e) {
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            throw e;
        }
    }

    public String updateConfig(Model model, HttpServletRequest request, HttpServletResponse response, IConfig config) throws Exception {
        IConfigServiceAccessStrategy configServiceAccessStrategy = new ConfigServiceAccessStrategy(configService);
        return updateConfig(configServiceAccessStrategy, model, request, response, config);
    }

    /**
     * Looks up the group named OPAdministrators on every call and checks whether the current user
     * is a member.
     */
    protected boolean isCurrentUserAdmin() {
        ISecurityService security = getServiceFactory().createSecurityService();
        IUser user = security.getCurrentUser();
        IGroup opAdminGroup = security.getGroup("OPAdministrators");
        return opAdminGroup.hasMember(user);
    }

    /**
     * Builds the error result: hasConfigError true, hasSyntaxError false, a localized errorDetails
     * text, and the exception's issues under deckConfigIssues. If the text lookup fails, it is
     * printed and errorDetails is left out.
     */
    private String showExceptionMessageView(ConfigValidationException e, Model model, HttpServletRequest request) {
        model.addAttribute("hasSyntaxError", false);
        model.addAttribute("hasConfigError", true);

        try {
            model.addAttribute("errorDetails", I18NClient.getApplicationText("deck.exception.reloadConfig.syntax.error.details", request));
        } catch (OpenpagesServiceException | OpenpagesSessionException | LocaleNotFoundException e1) {
            e1.printStackTrace();
        }

        model.addAttribute("deckConfigIssues", e.getConfigIssues());

        return "validationResults";
    }

    /**
     * Hides where config lives, so each controller operation runs unchanged against a
     * single-config service or one file of a multi-file service.
     */
    public interface IConfigServiceAccessStrategy {

        public IConfig getConfig(HttpServletRequest request) throws Exception;
        public Map<String, Object> getConfigResourceMetadataMap(HttpServletRequest request) throws Exception;
        public void validateConfig(IConfig config, boolean reload, HttpServletRequest request) throws Exception;
        public void saveConfig(IConfig config, HttpServletRequest request) throws Exception;
        ConfigService getConfigService();
    }

    /**
     * Forwards each call to the wrapped ConfigService, adding fixed flag arguments to getConfig
     * and validate.
     */
    public static class ConfigServiceAccessStrategy implements IConfigServiceAccessStrategy {

        private ConfigService configService;

        public ConfigServiceAccessStrategy(ConfigService configService) {
            this.configService = configService;
        }

        @Override
        public IConfig getConfig(HttpServletRequest request) throws Exception {
            return configService.getConfig(request, false, true);
        }

        @Override
        public Map<String, Object> getConfigResourceMetadataMap(HttpServletRequest request) throws Exception {
            return configService.getConfigResourceMetadataMap(request);
        }

        @Override
        public void validateConfig(IConfig config, boolean reload, HttpServletRequest request) throws Exception {
            configService.validate(config, reload, request, true);
        }

        @Override
        public void saveConfig(IConfig config, HttpServletRequest request) throws Exception {
            configService.saveConfig(config, request);
        }

        @Override
        public ConfigService getConfigService() {
            return configService;
        }
    }

    /**
     * Targets one named file of a MultiFileConfigService. Metadata is read again on every
     * getConfig, validateConfig and saveConfig call. When present, its configClass and
     * configValidatorClass entries choose the class the config is loaded as and the validator
     * used.
     */
    public static class MultiFileConfigServiceAccessStrategy implements IConfigServiceAccessStrategy {
        MultiFileConfigService multiFileConfigService;
        String fileName;
        /**
         * Null after the two-argument constructor, which makes metadata come from the service's
         * default lookup.
         */
        String metaFileName;

        public MultiFileConfigServiceAccessStrategy(MultiFileConfigService multiFileConfigService, String fileName) {
            this.multiFileConfigService = multiFileConfigService;
            this.fileName = fileName;
        }

        public MultiFileConfigServiceAccessStrategy(MultiFileConfigService multiFileConfigService, String fileName, String metaFileName) {
            this(multiFileConfigService, fileName);
            this.metaFileName = metaFileName;
        }


        @Override
        public IConfig getConfig(HttpServletRequest request) throws Exception {
            Map<String, Object> metaData = getConfigResourceMetadataMap(request);
            IConfig config;
            // ClassUtils.forName with a null loader uses Spring's default class loader. For
            // example, metadata with configClass "a.B" loads fileName as a.B. A non-String value
            // fails the cast.
            if (metaData != null && metaData.get("configClass") != null) {
                config = multiFileConfigService.getConfig(fileName, request, ClassUtils.forName((String) metaData.get("configClass"), null));
            } else {
                config = multiFileConfigService.getConfig(fileName, request);
            }
            return config;
        }

        @Override
        public Map<String, Object> getConfigResourceMetadataMap(HttpServletRequest request) throws Exception {
            if (metaFileName != null) {
                return multiFileConfigService.getConfigResourceMetadataMap(metaFileName, request);
            }
            return multiFileConfigService.getConfigResourceMetadataMap(request);
        }

        @Override
        public void validateConfig(IConfig config, boolean reload, HttpServletRequest request) throws Exception {
            Map<String, Object> metaData = getConfigResourceMetadataMap(request);

            if (metaData != null && metaData.get("configValidatorClass") != null) {
                // A new validator is created through its no-argument constructor on every call.
                // The config's validated flag is cleared before it runs, and reload is not used on
                // this path.
                Class c = ClassUtils.forName((String) metaData.get("configValidatorClass"), null);
                config.setValidated(false);
                multiFileConfigService.validate(config, (IConfigValidator) c.newInstance(), request);
            } else {
                // Without a validator class, the service's own validation runs, with reload passed
                // through.
                multiFileConfigService.validate(config, reload, request, true);
            }
        }

        @Override
        public void saveConfig(IConfig config, HttpServletRequest request) throws Exception {
            Map<String, Object> metaData = getConfigResourceMetadataMap(request);

            // Same metadata lookup as validateConfig, but the validated flag is not cleared before
            // saving.
            if (metaData != null && metaData.get("configValidatorClass") != null) {
                Class c = ClassUtils.forName((String) metaData.get("configValidatorClass"), null);
                multiFileConfigService.saveConfig(config, fileName, (IConfigValidator) c.newInstance(), request);
            } else {
                multiFileConfigService.saveConfig(config, fileName, request);
            }
        }

        @Override
        public ConfigService getConfigService() {
            // reloadConfig uses this to fetch the config through the no-argument getConfig,
            // without fileName.
            return multiFileConfigService;
        }


    }
}
