// Stand-in for the platform's PersistentObjectTask (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.filter;

public class PersistentObjectTask {
}
