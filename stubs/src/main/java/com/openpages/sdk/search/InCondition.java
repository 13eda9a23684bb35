// Stand-in for the platform's InCondition: the attribute is one of the listed values.
package com.openpages.sdk.search;

public class InCondition extends MultiValueCondition {
}
