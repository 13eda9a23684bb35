// Stand-in for the platform's RegistryException (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.registry;

public class RegistryException extends Exception {
}
