// Stand-in for the platform's ClassifierResponseDef (skeleton: members to be written from the callers).
package com.openpages.sdk.repository.classifier;

public class ClassifierResponseDef {
}
