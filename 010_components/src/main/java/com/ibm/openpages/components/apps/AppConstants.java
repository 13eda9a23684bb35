/*
 * Holds the app id string that selects the loss event filter.
 */
package com.ibm.openpages.components.apps;

public class AppConstants {
    public static final String LOSS_EVENT_APP = "lossevent";
}
