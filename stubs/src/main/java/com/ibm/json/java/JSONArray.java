// Stand-in for the platform's JSONArray (skeleton: members to be written from the callers).
package com.ibm.json.java;

public class JSONArray {
}
