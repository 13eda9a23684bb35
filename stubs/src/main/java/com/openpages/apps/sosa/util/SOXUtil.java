// Stand-in for the platform's SOXUtil (skeleton: members to be written from the callers).
package com.openpages.apps.sosa.util;

public class SOXUtil {
}
