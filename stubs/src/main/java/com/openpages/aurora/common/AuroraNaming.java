// Stand-in for the platform's AuroraNaming (skeleton: members to be written from the callers).
package com.openpages.aurora.common;

public class AuroraNaming {
}
