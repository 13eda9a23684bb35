// Stand-in for the platform's SOXConfiguration (skeleton: members to be written from the callers).
package com.openpages.apps.sosa;

public class SOXConfiguration {
}
