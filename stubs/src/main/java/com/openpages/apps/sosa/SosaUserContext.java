// Stand-in for the platform's SosaUserContext (skeleton: members to be written from the callers).
package com.openpages.apps.sosa;

public class SosaUserContext {
}
