// Stand-in for the platform's TBCalcAuroraManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.calc;

public class TBCalcAuroraManager {
}
