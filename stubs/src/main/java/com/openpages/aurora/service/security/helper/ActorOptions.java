// Stand-in for the platform's ActorOptions (skeleton: members to be written from the callers).
package com.openpages.aurora.service.security.helper;

public class ActorOptions {
}
