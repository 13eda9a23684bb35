// Stand-in for the platform's IObjectOrder (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public interface IObjectOrder {
}
