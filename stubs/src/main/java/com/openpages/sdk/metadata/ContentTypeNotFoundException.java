// Stand-in for the platform's ContentTypeNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class ContentTypeNotFoundException extends Exception {
}
