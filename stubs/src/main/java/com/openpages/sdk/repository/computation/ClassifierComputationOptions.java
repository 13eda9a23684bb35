// Stand-in for the platform's ClassifierComputationOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.repository.computation;

public class ClassifierComputationOptions {
}
