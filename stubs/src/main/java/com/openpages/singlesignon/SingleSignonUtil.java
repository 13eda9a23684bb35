// Stand-in for the platform's SingleSignonUtil (skeleton: members to be written from the callers).
package com.openpages.singlesignon;

public class SingleSignonUtil {
}
