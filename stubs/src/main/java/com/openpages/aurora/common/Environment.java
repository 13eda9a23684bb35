// Stand-in for the platform's Environment (skeleton: members to be written from the callers).
package com.openpages.aurora.common;

public class Environment {
}
