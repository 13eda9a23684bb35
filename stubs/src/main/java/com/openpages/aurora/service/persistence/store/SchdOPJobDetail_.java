// Stand-in for the platform's SchdOPJobDetail_ (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.store;

public class SchdOPJobDetail_ {
}
