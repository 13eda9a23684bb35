// Stand-in for the platform's IDisplayType (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.displaytype;

public interface IDisplayType {
}
