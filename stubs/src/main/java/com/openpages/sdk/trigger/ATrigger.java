// Stand-in for the platform's ATrigger: marks a handler method whose calls run the trigger definitions of the named operations before and after.
package com.openpages.sdk.trigger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ATrigger {

    String[] operations();
}
