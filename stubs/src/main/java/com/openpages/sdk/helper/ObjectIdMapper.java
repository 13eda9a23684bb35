// Stand-in for the platform's ObjectIdMapper (skeleton: members to be written from the callers).
package com.openpages.sdk.helper;

public class ObjectIdMapper {
}
