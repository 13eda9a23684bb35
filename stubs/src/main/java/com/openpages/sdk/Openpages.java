// Stand-in for the platform's Openpages (skeleton: members to be written from the callers).
package com.openpages.sdk;

public class Openpages {
}
