// Stand-in for the platform's Controller (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata.dependency;

public @interface Controller {
}
