// Stand-in for the platform's HomePageConfigurationUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.client.objectprofile.homepage;

public class HomePageConfigurationUtil {
}
