// Stand-in for the platform's PageParameter (skeleton: members to be written from the callers).
package com.openpages.apps.common.state;

public class PageParameter {
}
