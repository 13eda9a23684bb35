// Stand-in for the platform's PropertyTypeNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class PropertyTypeNotFoundException extends Exception {
}
