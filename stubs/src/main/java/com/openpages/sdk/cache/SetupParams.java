// Stand-in for the platform's SetupParams (skeleton: members to be written from the callers).
package com.openpages.sdk.cache;

public class SetupParams {
}
