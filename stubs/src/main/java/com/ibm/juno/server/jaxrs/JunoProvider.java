// Stand-in for the outside serializer library's provider annotation: names the serializers, parsers and filters of a BaseProvider.
package com.ibm.juno.server.jaxrs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JunoProvider {

    Class<?>[] serializers() default {};

    Class<?>[] parsers() default {};

    Class<?>[] filters() default {};
}
