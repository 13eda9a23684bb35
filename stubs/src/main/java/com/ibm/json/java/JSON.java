// Stand-in for the platform's JSON (skeleton: members to be written from the callers).
package com.ibm.json.java;

public class JSON {
}
