// Stand-in for the platform's Service (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework;

public @interface Service {
}
