// Stand-in for the platform's IConfigValidator (skeleton: members to be written from the callers).
package com.openpages.apps.common;

public interface IConfigValidator {
}
