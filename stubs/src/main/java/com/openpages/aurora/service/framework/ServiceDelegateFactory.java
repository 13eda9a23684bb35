// Stand-in for the platform's ServiceDelegateFactory (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework;

public class ServiceDelegateFactory {
}
