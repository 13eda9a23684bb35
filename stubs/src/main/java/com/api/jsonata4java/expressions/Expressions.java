// Stand-in for the platform's Expressions (skeleton: members to be written from the callers).
package com.api.jsonata4java.expressions;

public class Expressions {
}
