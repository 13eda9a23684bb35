// Stand-in for the platform's TBCalcPropertyDefCache (skeleton: members to be written from the callers).
package com.openpages.sdk.toolbox;

public class TBCalcPropertyDefCache {
}
