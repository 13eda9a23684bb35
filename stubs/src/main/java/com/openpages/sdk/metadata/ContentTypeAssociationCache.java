// Stand-in for the platform's ContentTypeAssociationCache (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class ContentTypeAssociationCache {
}
