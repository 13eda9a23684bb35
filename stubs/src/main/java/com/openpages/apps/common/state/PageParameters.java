// Stand-in for the platform's PageParameters (skeleton: members to be written from the callers).
package com.openpages.apps.common.state;

public class PageParameters {
}
