// Stand-in for the platform's OPAppSession (skeleton: members to be written from the callers).
package com.openpages.apps.session;

public class OPAppSession {
}
