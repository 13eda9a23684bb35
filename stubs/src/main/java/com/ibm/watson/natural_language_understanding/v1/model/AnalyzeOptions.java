// Stand-in for the platform's AnalyzeOptions (skeleton: members to be written from the callers).
package com.ibm.watson.natural_language_understanding.v1.model;

public class AnalyzeOptions {
}
