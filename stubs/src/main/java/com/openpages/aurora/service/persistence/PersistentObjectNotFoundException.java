// Stand-in for the platform's PersistentObjectNotFoundException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public class PersistentObjectNotFoundException extends Exception {
}
