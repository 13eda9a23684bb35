// Stand-in for the platform's AuroraHttpContext (skeleton: members to be written from the callers).
package com.openpages.aurora.webapp.util;

public class AuroraHttpContext {
}
