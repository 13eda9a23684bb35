// Stand-in for the platform's SchdOPJobInstance_ (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.store;

public class SchdOPJobInstance_ {
}
