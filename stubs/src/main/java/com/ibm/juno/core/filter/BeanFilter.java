// Stand-in for the platform's BeanFilter (skeleton: members to be written from the callers).
package com.ibm.juno.core.filter;

public class BeanFilter {
}
