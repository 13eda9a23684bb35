// Stand-in for the platform's ClassifierProperty (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ClassifierProperty {
}
