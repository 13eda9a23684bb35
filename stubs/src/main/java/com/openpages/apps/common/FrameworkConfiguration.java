// Stand-in for the platform's FrameworkConfiguration (skeleton: members to be written from the callers).
package com.openpages.apps.common;

public class FrameworkConfiguration {
}
