/*
 * Collects the label text for one I18N key in every locale that the session's I18N service
 * reports, giving one LabelImpl per locale that has a string. Two overloads walk the locales the
 * same way: one takes the key as a string and the other as a KeyId. When altLabel is set and an
 * alternative translation exists, that text replaces the normal translated string. Any failure
 * during the lookups is rethrown as an OpenPagesException.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ILabel;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.i18n.OpenpagesLocale;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for I18N support.
 */
public class I18NUtil {

    /**
     * Get all localized labels of an I18N key for all
     * locales defined in the system.
     * 
     * @param key the I18N key
     * @param session session object
     * @param altLabel whether alternative translated string is enabled
     *  
     * @return a list of ILabel
     */
    public static List<ILabel> getLabels(String key, OpenpagesSession session, boolean altLabel) {
        // A null key skips all lookups and returns this list empty rather than raising an error.
        List<ILabel> result = new ArrayList<ILabel>();
        try {
            if(key!=null) {
                // The locale list is fetched once and drives the loop, with one application-string
                // lookup per locale.
                List<OpenpagesLocale> openpagesLocales = session.getI18NService().getLocales(null);

                for(OpenpagesLocale openpagesLocale : openpagesLocales) {
                    I18NApplicationString applicationString = session.getI18NService().getApplicationString(key, openpagesLocale.getLocaleId());
                    // Locales with no application string for the key are skipped, so the result
                    // can hold fewer labels than there are locales.
                    if (applicationString != null) {
                        // The alternative text wins only when both conditions hold. With altLabel
                        // true and a null alternative, the normal translation is used. With
                        // altLabel false, the normal translation is used even if an alternative
                        // exists.
                        result.add(new LabelImpl(
                                openpagesLocale.getJavaLocale(),
                                altLabel && (applicationString.getTranslatedStringAlt() != null)
                                ? applicationString.getTranslatedStringAlt()
                                                : applicationString.getTranslatedString()));
                    }
                }
            }
        }
        catch(Exception except) {
            // A null session with a non-null key fails inside the try, so it also surfaces here as
            // an OpenPagesException.
            throw new OpenPagesException(except);
        }
        return result;
    }


    /**
     * Same walk as the string-key overload, except each lookup uses the KeyId; a null keyId
     * returns an empty list.
     */
    public static List<ILabel> getLabels(KeyId keyId, OpenpagesSession session, boolean altLabel) {
        List<ILabel> result = new ArrayList<>();
        try {
            if(keyId!=null) {
                List<OpenpagesLocale> openpagesLocales = session.getI18NService().getLocales(null);

                for(OpenpagesLocale openpagesLocale : openpagesLocales) {
                    I18NApplicationString applicationString = session.getI18NService().getApplicationString(keyId, openpagesLocale.getLocaleId());
                    if (applicationString != null) {
                        result.add(new LabelImpl(
                                openpagesLocale.getJavaLocale(),
                                altLabel && (applicationString.getTranslatedStringAlt() != null)
                                        ? applicationString.getTranslatedStringAlt()
                                        : applicationString.getTranslatedString()));
                    }
                }
            }
        }
        catch(Exception except) {
            throw new OpenPagesException(except);
        }
        return result;
    }
}
