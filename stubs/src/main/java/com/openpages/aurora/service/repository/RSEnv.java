// Stand-in for the platform's RSEnv: sets up the environment the repository service runs in (the server's settings).
package com.openpages.aurora.service.repository;

import com.openpages.aurora.common.AuroraEnv;

public class RSEnv {

    public static void setup() {
        AuroraEnv.setup();
    }
}
