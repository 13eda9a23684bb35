// Stand-in for the platform's AbstractOpenpagesService (skeleton: members to be written from the callers).
package com.openpages.sdk;

public class AbstractOpenpagesService {
}
