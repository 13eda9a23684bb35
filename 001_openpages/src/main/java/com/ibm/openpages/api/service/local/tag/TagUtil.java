package com.ibm.openpages.api.service.local.tag;

import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.openpages.sdk.common.validation.ValidationException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for shared methods used by tag services.
 */
public class TagUtil {
    /**
     * Shared by the regex and the error message, so the error shows the same characters the regex
     * checks.
     */
    private static final String ILLEGAL_CHARACTERS_LIST = "!@#$%^*<>+=|'?,.;`~\\\"";
    /**
     * Wrapped in ".*[...].*" so that matches() succeeds when any listed character appears anywhere
     * in the name.
     */
    private static final String ILLEGAL_CHARACTERS_REGEX = ".*["+ILLEGAL_CHARACTERS_LIST.replace( "\\", "\\\\" )+"].*";
    
    public static final int MAX_NAME_LENGTH = 30;
    public static final int MAX_DESC_LENGTH = 100;
    
    /**
     * Validates the tag name.
     * 
     * @param tagName the tag name to be validated. Cannot be <code>null</code>.
     */
    public static void validateTagName(String tagName) {
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile( ILLEGAL_CHARACTERS_REGEX );
        Matcher matcher = pattern.matcher( tagName );
        if (matcher.matches()) {
            // The illegal-character check runs first, so a name that is too long and also has an
            // illegal character reports only the character error.
            throw new ValidationException ( -15107 , ILLEGAL_CHARACTERS_LIST );
        } 
        
        // check the length
        if( tagName.length() > MAX_NAME_LENGTH ) {
            // Length counts UTF-16 code units: 30 is accepted, 31 is rejected.
            throw new ValidationException( -117,
                    Arrays.<Serializable> asList( MAX_NAME_LENGTH, tagName ) );
        }   
    }
    
    /**
     * Validates the tag description.
     * 
     * @param tagDescription the tag description to be validated.
     */
    public static void validateTagDescription(String tagDescription) {
        // check the length
        if( StringUtil.isGood( tagDescription ) && tagDescription.length() > MAX_DESC_LENGTH ) {
            // A description of 100 units is accepted and one of 101 is rejected; a description
            // that fails isGood skips the length check.
            throw new ValidationException( -117,
                    Arrays.<Serializable> asList( MAX_DESC_LENGTH, tagDescription ) );
        }
    }

}
