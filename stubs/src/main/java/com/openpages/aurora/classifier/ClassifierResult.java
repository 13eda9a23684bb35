// Stand-in for the platform's ClassifierResult (skeleton: members to be written from the callers).
package com.openpages.aurora.classifier;

public class ClassifierResult {
}
