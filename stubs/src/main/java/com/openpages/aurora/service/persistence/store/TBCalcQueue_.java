// Stand-in for the platform's TBCalcQueue_ (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.store;

public class TBCalcQueue_ {
}
