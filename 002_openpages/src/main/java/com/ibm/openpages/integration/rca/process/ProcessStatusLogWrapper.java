/*
 * Wraps a process status logger so callers can report progress as absolute percentages while the
 * logger receives only the increments. Messages are built from localized keys formatted with
 * MessageFormat. The highest percentage seen so far is kept in _percentCompleted. error() formats
 * a message the same way but throws it instead of logging it.
 */
package com.ibm.openpages.integration.rca.process;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.process.IProcessStatusLogger;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.i18n.KeyId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ProcessStatusLogWrapper {

    private final IProcessStatusLogger _logger;
    private final OpenpagesSession _session;
    /**
     * Highest percentage reported so far; it only ever grows.
     */
    private int _percentCompleted = 0;
    /**
     * The getter returns this list itself, so every caller adds to and reads from the same
     * instance.
     */
    private List<String> _warningsAlreadyReported = new ArrayList<>();


	public ProcessStatusLogWrapper(OpenpagesSession session, IProcessStatusLogger logger) {

        this._session = session;
        this._logger = logger;
    }

    public List<String> getWarningsAlreadyReported() {
        return _warningsAlreadyReported;
    }

    protected static String getKeyValue(String keyName, I18NService i18nSvc) throws Exception {
        I18NStringKey key = i18nSvc.getKey(keyName);
        return key.getKeyValue();
    }

    protected static KeyId getKeyId(String keyName, I18NService i18nSvc) throws Exception {
        I18NStringKey key = i18nSvc.getKey(keyName);
        return key.getKeyId();
    }

    /**
     * The logger gets the gain over the stored value and never a negative one: with 30 stored, a
     * call with 50 passes 20 and stores 50, and a later call with 40 passes 0 and keeps 50. args
     * must not be null, and its items fill the {n} placeholders of the key's text.
     */
    public void log(int status, String bundleKey, int percentCompleted, List<String> args) throws Exception {

        I18NService i18nSvc = _session.getI18NService();
        _logger.logMessage(status, MessageFormat.format(getKeyValue(bundleKey, i18nSvc), args.toArray()), Math.max(percentCompleted - _percentCompleted, 0), getKeyId(bundleKey, i18nSvc), args);

        if (percentCompleted > _percentCompleted) {
            _percentCompleted = percentCompleted;
        }
    }

    /**
     * Always ends by throwing ExternalProcessException with the formatted text, the key id and the
     * arguments, so nothing after a call to it runs.
     */
    public void error(String bundleKey, List<String> args, Throwable cause, ErrorMessageId errorMessageId) throws Exception {

        I18NService i18nSvc = _session.getI18NService();
        String msg = MessageFormat.format(getKeyValue(bundleKey, i18nSvc), args.toArray());
        throw new ExternalProcessException(msg, getKeyId(bundleKey, i18nSvc), args, cause, errorMessageId);
    }

    /**
     * Follows the same increment rule as log above but sends only a percentage, with a fixed
     * status of 8.
     */
    public void log(int newPercent) throws Exception {
        _logger.logPercent(8, Math.max(newPercent - _percentCompleted, 0));

        if (newPercent > _percentCompleted) {
            _percentCompleted = newPercent;
        }
    }
}
