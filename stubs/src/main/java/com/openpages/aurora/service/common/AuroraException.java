// Stand-in for the platform's AuroraException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.common;

public class AuroraException extends Exception {
}
