// Stand-in for the platform's SingleSignonUtil (the container's single sign-on is not rebuilt): users sign in with the log-on form.
package com.openpages.singlesignon;

public class SingleSignonUtil {

    /** Whether the application signs users in through single sign-on; never here. */
    public static boolean isEnabled(String applicationId) {
        return false;
    }
}
