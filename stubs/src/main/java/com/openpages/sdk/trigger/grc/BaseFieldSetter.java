// Stand-in for the platform's BaseFieldSetter (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger.grc;

public class BaseFieldSetter {
}
