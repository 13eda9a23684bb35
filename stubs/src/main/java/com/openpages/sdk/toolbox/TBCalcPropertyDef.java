// Stand-in for the platform's TBCalcPropertyDef (skeleton: members to be written from the callers).
package com.openpages.sdk.toolbox;

public class TBCalcPropertyDef {
}
