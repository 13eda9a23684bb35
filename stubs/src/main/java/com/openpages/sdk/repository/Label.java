// Stand-in for the platform's Label (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class Label {
}
