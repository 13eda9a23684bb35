// Stand-in for the platform's ServiceContext (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework;

public class ServiceContext {
}
