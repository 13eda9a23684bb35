// Stand-in for the platform's PersistenceUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public class PersistenceUtil {
}
