// Stand-in for the platform's OpenpagesService: what every service tells of itself.
package com.openpages.sdk;

public interface OpenpagesService {

    String getName();

    String getDescription();
}
