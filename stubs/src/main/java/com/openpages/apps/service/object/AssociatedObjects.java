// Stand-in for the platform's AssociatedObjects (skeleton: members to be written from the callers).
package com.openpages.apps.service.object;

public class AssociatedObjects {
}
